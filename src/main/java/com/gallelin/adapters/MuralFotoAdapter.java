/*
 * Feeds a grid from a list of pictures. Each request for a cell builds a 100 by 100 centre-cropped
 * image view and starts a download of the picture named by that list entry. When the download
 * finishes, the bitmap is set on the thread that built the adapter. The constructor stores the
 * caller's list itself, so the count follows any change the caller makes to it.
 */
package com.gallelin.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.gallelin.objects.Foto;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Grid adapter for the fan pictures. Each cell downloads its picture from the server.
 */
public class MuralFotoAdapter extends BaseAdapter{
	private List<Foto> lista;
	private Context context;
	/**
	 * Created with the adapter, so it binds to the looper of the constructing thread. Posted
	 * results run there, where views may be touched.
	 */
	Handler handler = new Handler();

	public MuralFotoAdapter(Context context, List<Foto> lista){
		this.context = context;
		this.lista = lista;
	}

	public int getCount() {
		return lista.size();
	}

	public Object getItem(int position) {
		return lista.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup group) {
		ImageView foto = new ImageView(context);
		foto.setScaleType(ImageView.ScaleType.CENTER_CROP);
		foto.setLayoutParams(new GridView.LayoutParams(100, 100));
		// Every call starts a fresh download, even for a position already shown. The view is
		// returned empty and filled in later.
		downloadImagem(foto, lista.get(position).foto);
		return foto;
	}

	/**
	 * Fetches the picture on a new thread and sets it through handler, on the thread that created
	 * this adapter.
	 */
	private void downloadImagem(final ImageView foto, final String fotourl){
		new Thread () {
			public void run () {
				try {
					// The file name is the entry's foto field plus the jpg extension, under the
					// server's fan pictures folder.
					InputStream is = new URL("http://photoserver.example/angrybirdswallpaper/fanfotos/"+fotourl+".jpg").openStream();
					final Bitmap imagem = BitmapFactory.decodeStream(is);
					is.close();
					handler.post(new Runnable() {
						public void run() {
							// decodeStream gives null when the bytes are not an image, and then
							// the cell stays empty.
							if(imagem != null){
								foto.setImageBitmap(imagem);
							}
						}
					});
				} catch (IOException e) {
					// A network failure is only logged. The cell stays blank and the thread ends.
					Log.e("Erro ao fazer o download", e.getMessage(), e);
				}
			}
		}.start();
	}
}
