/*
 * Camera-photo posting screen: the user takes a picture, sees it as a preview and uploads it with
 * the stored profile name. onCreate reads the profile and a visit counter from the shared
 * preferences file, shows a timed greeting on some visits and wires the click handlers.
 * onActivityResult stores the camera bitmap and marks the preview with the "ok" tag, which
 * postarFoto requires before it starts a background upload thread. That thread reports back
 * through handler, which was created on the main thread, so the dialog and navigation calls run
 * there.
 */
package com.gallelin.angrybirdsphotoeditor;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.ArrayList;

import net.iharder.Base64;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class PostarFoto extends Activity {
	TextView titulo, hello, instrucao;
	private static final String NOME = "AngryBirdsFanClub";
	Handler handler = new Handler();
	LinearLayout hello_layout;
	ImageView previa;
	Bitmap bitmap;
	ProgressDialog dialog;
	/**
	 * Request code passed to startActivityForResult and matched in onActivityResult to recognise
	 * the camera's reply.
	 */
	static final private int TIRAR_FOTO = 1020394857;
	int visitas;
	String perfil;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.postarfoto); 
	    
	    titulo = (TextView)findViewById(R.id.titulo);
	    // Loading Font Face
	    Typeface font = Typeface.createFromAsset(getAssets(), "font/FEASFBRG.TTF");
	    titulo.setTypeface(font);
	    
	    previa = (ImageView)findViewById(R.id.foto);
	    // The tag doubles as a state flag: "no" until a photo arrives and "ok" afterwards.
	    // postarFoto checks it before uploading.
	    previa.setTag("no");
	    
	    instrucao = (TextView)findViewById(R.id.textoBemVindo);
	    
	    hello_layout = (LinearLayout)findViewById(R.id.hello_layout);
	    hello_layout.setOnClickListener(new View.OnClickListener() 
	    {
	    	public void onClick(View v) {
	        	Uri uri = Uri.parse("https://market.android.com/details?id=com.gallelin.angrybirdspremium");
	        	startActivity(new Intent(Intent.ACTION_VIEW, uri));
	        }
	        });
	    
	    SharedPreferences pref = getSharedPreferences(NOME, MODE_PRIVATE);
	    perfil = pref.getString("perfil", "");
	    visitas = pref.getInt("visitasPostarFotos", 0);
	    
	    // The counter is read before salvarVisitas increments it, so the greeting appears on the
	    // first visit (0) and then on visits 5, 10 and so on.
	    if(visitas % 5 == 0) {
	    	dialogbird(perfil);
	    }
	    
	    salvarVisitas();
	    
	    ImageView logo = (ImageView)findViewById(R.id.logo_principal);
	    logo.setOnClickListener(new View.OnClickListener() 
	    {
	        public void onClick(View v) 
	        {
	       finish();
	        }
	        });  
	    
	    ImageView fotografar = (ImageView)findViewById(R.id.foto);
	    fotografar.setOnClickListener(new View.OnClickListener() 
	    {
	        public void onClick(View v) 
	        {
	        	Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
	        	startActivityForResult(intent, TIRAR_FOTO);        	
	        }
	        });  
	    Button postar = (Button)findViewById(R.id.postarfoto);
	    postar.setOnClickListener(new View.OnClickListener() 
	    {
	        public void onClick(View v) 
	        {
	        	postarFoto();
	        }
	        });  
	}
    
 /**
  * Shows a themed dialog greeting the profile name and closes it after 7000 ms through handler.
  * The local dialog here is separate from the ProgressDialog field used by postarFoto.
  */
 private void dialogbird(String nome){  
	 final Dialog dialog = new Dialog(this,R.style.CustomDialogTheme);
     dialog.setContentView(R.layout.dialogbird);
	 hello = (TextView)dialog.findViewById(R.id.hello);  
	 hello.setText("Hi "+ nome +"! In this area you can post your pictures. Obscene and nude photos are not allowed, please respect! Enjoy!");
     dialog.show();  
 	handler.postDelayed(new Runnable(){ 
     	 public void run() {
     		 dialog.dismiss();
     	 }
      }, 7000); 
 }
 

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (requestCode == TIRAR_FOTO) {

    		if (resultCode == Activity.RESULT_OK) {
    			// When no output location is given, the camera app returns a small bitmap under
    			// the "data" extra. That bitmap is kept in the field so the upload thread can
    			// compress it.
    			Bundle extras = data.getExtras();
              	bitmap = (Bitmap)extras.get("data");

                previa.setImageBitmap(bitmap);

                previa.setTag("ok");
                instrucao.setText("Here is the preview of your picture!");
        	}else if (resultCode == Activity.RESULT_CANCELED) {
                 Toast.makeText(this, "Canceled", Toast.LENGTH_SHORT).show();
        	}else {
        		Toast.makeText(this, "Exit", Toast.LENGTH_SHORT).show();
        	}
      }
    }	
 
	/**
	 * Shared static fields. postarFoto declares its own local list, so of these fields only is
	 * gets assigned there.
	 */
	static ArrayList<NameValuePair> nameValuePairs; 
	  static String result = null;
	  static InputStream is = null;
	  static JSONArray jArray;
	  static StringBuilder sb = null;
	public void postarFoto() {

		// Uploads only after a picture has been taken; otherwise the toast below explains why
		// nothing happened.
		if(previa.getTag().equals("ok")) {
			// Cancelable progress dialog, dismissed by the handler callbacks on both success and
			// failure.
			dialog=ProgressDialog.show(PostarFoto.this,"Connecting...", " Please Wait",false,true);
			dialog.show();
		      Thread t=new Thread(){
		          public void run(){
					SharedPreferences pref = getSharedPreferences(NOME, MODE_PRIVATE);

					// A random number from 0 to 9,999,999, sent as the mural_foto form field.
					String foto = String.valueOf(new SecureRandom().nextInt(10000*1000));
					ByteArrayOutputStream bao = new ByteArrayOutputStream();
					// The bitmap is compressed to JPEG at quality 90 and then turned into Base64
					// text, because the form entity carries only strings.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bao);
					byte[] ba = bao.toByteArray();
					String ba1 = Base64.encodeBytes(ba);
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("image",ba1));
					nameValuePairs.add(new BasicNameValuePair("mural_nome",pref.getString("perfil", "")));
					nameValuePairs.add(new BasicNameValuePair("mural_foto",foto));


					try{
					    HttpClient httpclient = new DefaultHttpClient();
					    HttpPost httppost = new HttpPost("http://pixelnestmobile.example/angrybirdswallpaper/fanfotos/muralfotos.php");
					    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					    // The response body is opened and closed without being read. Any exception
					    // from building or sending the request goes to the catch below.
					    HttpResponse response = httpclient.execute(httppost);
			            HttpEntity  entity = response.getEntity();
					    is = entity.getContent();
					    is.close();
					    // Back on the main thread, this screen closes and MuralFoto opens.
					    handler.post(new Runnable() { public void run() {
							dialog.dismiss();
					    	finish();
					    	startActivity(new Intent(PostarFoto.this, MuralFoto.class));
					    }});
					}catch(Exception e){
					    Log.e("log_tag", "Error in http connection "+e.toString());
					    handler.post(new Runnable() { public void run() {
							dialog.dismiss();
							Toast.makeText(PostarFoto.this, "Can't connect with the server!", Toast.LENGTH_SHORT).show();
					    }});
					}
		          }
		      };
		      t.start();
		
		} else {
			Toast.makeText(PostarFoto.this, "You need first take a picture!", Toast.LENGTH_SHORT).show();
		}
		
	}
  
	/**
	 * Reads the counter, adds one and commits it, so the next onCreate sees the incremented value.
	 */
	public void salvarVisitas() {
		SharedPreferences pref = getSharedPreferences(NOME, MODE_PRIVATE);
		int visita  = pref.getInt("visitasPostarFotos", 0);
		visita = visita + 1;
		
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt("visitasPostarFotos", visita); // value to store
		editor.commit();
	}
	
	/**
	 * Saves the given name under the "perfil" key that onCreate and the upload thread read.
	 */
	public void salvarPerfil(String pPerfil) {
		SharedPreferences pref = getSharedPreferences(NOME, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("perfil", pPerfil); // value to store
		editor.commit();
	}

}
