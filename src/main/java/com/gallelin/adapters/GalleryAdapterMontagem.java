/*
 * Feeds a Gallery with a fixed list of drawable resources, building one new ImageView per
 * position. Item and id are both the position itself, so the order of the wallpapers array is the
 * only link from a selected position back to a drawable.
 */
package com.gallelin.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.gallelin.angrybirdsphotoeditor.R;

public class GalleryAdapterMontagem extends BaseAdapter{
	
	private Context myContext;
	
	 public GalleryAdapterMontagem(Context c) {
		           myContext = c;
		        }
	 
	 public int getCount() {
			return wallpapers.length;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}
	 
	 /**
	  * Order here defines positions: index 0 is shown first. getCount follows the array length, so
	  * adding or removing entries needs no other change.
	  */
	 private Integer[] wallpapers = {
			 R.drawable.montagem_grey,
			 R.drawable.montagem_text,
			 R.drawable.montagem_dialog,
			 R.drawable.montagem_dialog2,
			 R.drawable.angrybirds,
			 R.drawable.logo,
			 R.drawable.pajarito7,
			 R.drawable.montagem_redoculos,
			 R.drawable.montagem_red,
			 R.drawable.montagem_red2,
			 R.drawable.pajarito1,
			 R.drawable.montagem_branco,
			 R.drawable.pajarito2,
			 R.drawable.montagem_azul,
			 R.drawable.pajarito3,
			 R.drawable.pajarito4,
			 R.drawable.pajarito5,
			 R.drawable.montagem_preto,
			 R.drawable.pajarito6,
			 R.drawable.montagem_amarelo,
			 R.drawable.pajarito8,
			 R.drawable.montagem_eagle,
			 R.drawable.montagem_coracao,
			 R.drawable.montagem_porco,
			 R.drawable.montagem_porco2,
			 R.drawable.montagem_porco3,
			 R.drawable.montagem_more
	 };

	 /**
	  * posicao must lie in 0 to wallpapers.length-1 or the array read throws. Each call builds a
	  * new view rather than reusing the one passed in.
	  */
	 public View getView(int posicao, View clone, ViewGroup pai) {
		            ImageView imageView = new ImageView(myContext);
		            imageView.setImageResource(wallpapers[posicao]);
		            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		            imageView.setLayoutParams(new Gallery.LayoutParams(120, 60));
		            return imageView;
		 }
	 
	 /**
	  * Returns 1/2^|offset|: offset 0 gives 1, offset 1 or -1 gives 0.5, and offset -3 gives
	  * 0.125.
	  */
	 public float getScale(boolean focused, int offset) {
			    return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
			}
	}
