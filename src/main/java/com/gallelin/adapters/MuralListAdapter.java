/*
 * Turns a list of Mensagem records into list rows that show the quoted message, the sender name
 * and a profile picture. The picture is either a random local bird drawable or a JPEG fetched on a
 * background thread and posted back through the handler. Rows whose sender matches the stored
 * "perfil" name, ignoring case, get their own text colors. mensagemAtual is overwritten on every
 * getView call, so it only holds the row built last.
 */
package com.gallelin.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallelin.angrybirdsphotoeditor.R;
import com.gallelin.objects.Mensagem;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class MuralListAdapter extends BaseAdapter{
	/**
	 * Dashboard uses the same preference file name, so the "perfil" key read here comes from that
	 * shared store.
	 */
	private static final String NOME = "AngryBirdsFanClub";
	private List<Mensagem> lista;
	private Context context;
	Mensagem mensagemAtual;
	/**
	 * Created along with the adapter, so it posts to the constructing thread's looper. Download
	 * threads rely on it to touch the ImageView on that thread.
	 */
	Handler handler = new Handler();
	
	public MuralListAdapter(Context context, List<Mensagem> lista){
		this.context = context;
		this.lista = lista;
	}

	@Override
	public int getCount() {
		return lista.size();
	}

	@Override
	public Object getItem(int position) {
		return lista.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup group) {
		mensagemAtual = lista.get(position);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call; the recycled view passed in is replaced, not
		// reused.
		view = inflater.inflate(R.layout.mensagem_item, null);
		TextView mensagem = (TextView) view.findViewById(R.id.text_mensagem);
		TextView nome = (TextView) view.findViewById(R.id.text_nome);
		ImageView foto = (ImageView) view.findViewById(R.id.foto_perfil);
		
		mensagem.setText("\""+mensagemAtual.mensagem+"\"");
		nome.setText(mensagemAtual.nome);
		// foto picks the picture source: below 200 gives a random bird, above 200 downloads an
		// image named by the number (512 fetches .../512.jpg), and exactly 200 leaves the layout's
		// own image.
		if(mensagemAtual.foto<200){
			// no uploaded photo: show a random bird
			int num = (int) (Math.random()*wallpapers.length);
			foto.setImageResource(wallpapers[num]);
		}else if(mensagemAtual.foto > 200){
			downloadImagem(foto, String.valueOf(mensagemAtual.foto));
		}
		
		SharedPreferences pref = context.getSharedPreferences(NOME, Context.MODE_PRIVATE);
		String perfil = pref.getString("perfil", "");
		if(perfil.equalsIgnoreCase(mensagemAtual.nome)){
			mensagem.setTextColor(Color.parseColor("#015daa"));
			nome.setTextColor(Color.parseColor("#d5002c"));
		}

		return view;
	}
	
	private void downloadImagem(final ImageView foto, final String fotourl){
		new Thread () {
			 public void run () { 
				 String urlImg = "http://fanclub.example/angrybirdswallpaper/fotosperfil/"+fotourl+".jpg";
				 
				 try {
					URL url = new URL(urlImg);
					InputStream is = url.openStream();
					final Bitmap imagem = BitmapFactory.decodeStream(is);
					is.close();
					
				    handler.post(new Runnable() 
						{
							public void run()
							{
								// decodeStream yields null for data it cannot decode, and the row
								// then keeps whatever image it already had.
								if(imagem != null){
									foto.setImageBitmap(imagem);
								}
							}
						});
					
				} catch (MalformedURLException e) {
				} catch (IOException e) {
					Log.e("Erro ao fazer o download", e.getMessage(), e);
				}
		 }
		}.start();
	    
	}
	
	    /**
	     * Math.random() stays below 1, so the random index always falls within these eight
	     * entries.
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


}
