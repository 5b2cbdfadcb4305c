/*
 * Fills a gallery widget with one picture per entry of a constant table of drawables, each 120 by
 * 60 pixels and scaled to fit. The count is the table length, and each view shows the drawable at
 * its position.
 */
package com.gallelin.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.gallelin.angrybirdsphotoeditor.R;

/**
 * Gallery of the eight birds a message can carry on the wall, in the order of Mural's wallpapers.
 */
public class GalleryAdapter extends BaseAdapter{

	private Context myContext;

	/**
	 * Position order is table order. Position 0 shows pajarito7, positions 1 to 6 show pajarito1
	 * to pajarito6, and position 7 shows pajarito8.
	 */
	private Integer[] wallpapers = {
			R.drawable.pajarito7,
			R.drawable.pajarito1,
			R.drawable.pajarito2,
			R.drawable.pajarito3,
			R.drawable.pajarito4,
			R.drawable.pajarito5,
			R.drawable.pajarito6,
			R.drawable.pajarito8
	};

	public GalleryAdapter(Context c) {
		myContext = c;
	}

	public int getCount() {
		return wallpapers.length;
	}

	/**
	 * Returns the position rather than the drawable, so getItem and getItemId give the same
	 * number.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new view is built on every call, and the recycled view is ignored. A position outside 0 to
	 * 7 throws ArrayIndexOutOfBoundsException.
	 */
	public View getView(int posicao, View clone, ViewGroup pai) {
		ImageView imageView = new ImageView(myContext);
		imageView.setImageResource(wallpapers[posicao]);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imageView.setLayoutParams(new Gallery.LayoutParams(120, 60));
		return imageView;
	}
}
