/*
 * Wall-message posting screen: the user enters a name and a message, which are sent as a form
 * POST. On success, the name is saved as the profile and the Mural screen opens. onCreate prefills
 * the name from the shared preferences file. The send button checks the message with palavrao and
 * checks the fields, then runs postarMural on a new thread and passes its boolean result to
 * handler, which runs the follow-up on the main thread.
 */
package com.gallelin.angrybirdsphotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class PostarMural extends Activity {
	TextView titulo;
	private static final String NOME = "AngryBirdsFanClub";
	Handler handler = new Handler();
	@Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.postarmural); 
	    
	    titulo = (TextView)findViewById(R.id.titulo);
	    // Loading Font Face
	    Typeface font = Typeface.createFromAsset(getAssets(), "font/FEASFBRG.TTF");
	    titulo.setTypeface(font);
	    final EditText nome = (EditText)findViewById(R.id.nome);
	    final EditText mensagem = (EditText)findViewById(R.id.mensagem);
	    
	    SharedPreferences pref = getSharedPreferences(NOME, MODE_PRIVATE);
	    String perfil = pref.getString("perfil", "");
	    
	    nome.setText(perfil);
	    
	    ImageView logo = (ImageView)findViewById(R.id.logo_principal);
	    logo.setOnClickListener(new View.OnClickListener() 
	    {
	        public void onClick(View v) 
	        {
	       finish();
	        }
	        });  
	    Button enviar = (Button)findViewById(R.id.enviar);
	    enviar.setOnClickListener(new View.OnClickListener() 
	    {
	        public void onClick(View v) 
	        {
	        	// Only the message is checked for listed words. The name must not equal the
	        	// reserved value, and neither field may be empty.
	        	if (!palavrao(mensagem.getText().toString().toLowerCase())) {
	        		if (!nome.getText().toString().equals("pixelnestmobile") && !nome.getText().toString().equals("") && !mensagem.getText().toString().equals("")){
		        		final String autor = nome.getText().toString();
		        		final String texto = mensagem.getText().toString();
		        		// The network is used off the main thread, where Android does not allow it
		        		new Thread() {
		        			public void run() {
		        				// Blocking network call. Its result decides below whether the
		        				// profile is saved and Mural opens, or an error toast appears.
		        				final boolean postou = postarMural(autor, texto);
		        				handler.post(new Runnable() {
		        					public void run() {
		        						if (postou) {
		        							salvarPerfil(autor);
		        							startActivity(new Intent(PostarMural.this, Mural.class));
		        						} else {
		        							Toast.makeText(getBaseContext(), "Can't connect with the server!", Toast.LENGTH_LONG).show();
		        						}
		        					}
		        				});
		        			}
		        		}.start();
	        		} else {
	        			Toast.makeText(getBaseContext(), "The name field or the message field are empty.", Toast.LENGTH_LONG).show(); 
	        		}
	        	}else {
	        			Toast.makeText(getBaseContext(), "Please do not talk dirty word.", Toast.LENGTH_LONG).show();
	        	}
	        }
	        });  
	}
	
	/**
	 * The entries carry trailing spaces, but palavrao trims each one, so "sex " is searched as the
	 * whole word "sex".
	 */
	public String[] badwords = {"sex ", "sexo ", "fuck ", "f**k ", "f.u.c.k ", "shit ", "s.h.i.t ", "vagina ", "dick ", "d.i.c.k ",
			"ass ", "asshole ", "hell ", "bitch"};
	
	/**
	 * Returns true if any trimmed, quoted entry appears between word boundaries in the message.
	 * For "hello hell" it matches "hell"; for "shell" nothing matches, because there is no
	 * boundary between "s" and "h".
	 */
	public boolean palavrao(String mensagem) {
		
		Boolean palavraoBoolean = false;
		for (int i=0; i<badwords.length; i++) {
			if (Pattern.compile("\\b" + Pattern.quote(badwords[i].trim()) + "\\b").matcher(mensagem).find()){
				palavraoBoolean = true;
			}
		}
		
		return palavraoBoolean;
		
	}
		
	static ArrayList<NameValuePair> nameValuePairs; 
	  static String result = null;
	  static InputStream is = null;
	  static JSONArray jArray;
	  static StringBuilder sb = null;
	/**
	 * Sends nome and mensagem as form fields. Returns true once the request completes, or false
	 * after logging any exception. The static nameValuePairs is rebuilt on every call, and the
	 * response body is opened and closed unread.
	 */
	public boolean postarMural(String nome, String mensagem) {

			//http post
		try {
			nameValuePairs = new ArrayList<NameValuePair>();
		    nameValuePairs.add(new BasicNameValuePair("mural_nome",nome));
		    nameValuePairs.add(new BasicNameValuePair("mural_mensagem",mensagem));
		        HttpClient httpclient = new DefaultHttpClient();
		        HttpPost httppost = new HttpPost("http://pixelnestmobile.example/angrybirdswallpaper/postar.php");
		        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		        HttpResponse response = httpclient.execute(httppost);
		        HttpEntity entity = response.getEntity();
		        is = entity.getContent();
		        is.close();

		}catch(Exception e){
		        Log.e("log_tag", "Error in http connection"+e.toString());
		        return false;
		}
		return true;
	}
	
	@Override
    public void onPause () {
    	super.onPause();
    	// Because the screen closes on pause, starting Mural or leaving the app ends it, so going
    	// back does not return to the filled form.
    	finish();
    }
	/**
	 * Writes the author under the "perfil" key, the same key onCreate reads to prefill the name.
	 */
	public void salvarPerfil(String pPerfil) {
		SharedPreferences pref = getSharedPreferences(NOME, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("perfil", pPerfil); // value to store
		editor.commit();
	}
}
