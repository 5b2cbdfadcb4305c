/*
 * Shows the shared photo wall as a grid. After a connectivity check through Dashboard, procurar
 * fetches the photo list on a worker thread and parses the JSON array into Foto objects in
 * foto_lista. It then gives the grid its adapter through the Handler on the main thread. A tap
 * shows the photo's author, and a long press calls deletar, which asks the server to delete that
 * photo and then restarts the screen. onPause finishes the Activity, so every reload or return is
 * a fresh onCreate.
 */
package com.gallelin.angrybirdsphotoeditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallelin.adapters.MuralFotoAdapter;
import com.gallelin.objects.Foto;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MuralFoto extends Activity  {
	
	
	
	//Aux
	InputStream         is =null;
	InputStream         aux =null;
	/**
	 * Holds the sync response body written by procurar's thread; a read failure sets it to empty,
	 * so the parse that follows fails.
	 */
	String              result = null;
	StringBuilder       sb=null;
	JSONArray 			jArray;
	ArrayList<NameValuePair> nameValuePairs;
	ArrayList<NameValuePair> nameValuePairsUpdate;
	GridView gridview;
	/**
	 * Filled in the server's order before the adapter is set, so grid positions index this list
	 * directly in the click handlers.
	 */
	List<Foto> foto_lista = new ArrayList<Foto>();
	private ProgressDialog dialog;
	TextView titulo;
	private Uri imageUri;

	/**
	 * Bound to the main thread when the Activity is constructed; worker threads post their UI work
	 * through it.
	 */
	private Handler handler = new Handler();
	
	private static final int TIRAR_FOTO = 1020394857;
	
	
	//*************************************************************************************************************************
    //********************************************** M E T O D O   P R I N C I P A L *******************************************
    //************************************************************************************************************************* 
	
	public void onCreate(Bundle savedInstanceState) {
	
	    super.onCreate(savedInstanceState);
	     setContentView(R.layout.muralfoto);
	    
	    // The user can cancel the dialog; otherwise it is dismissed by procurar's posted runnables
	    // or by the offline branch below.
	    dialog = ProgressDialog.show(this, "Connecting...", " Please Wait", false,true);
    	dialog.show();
    	
    	//Seta a fonte no Titulo
 		titulo = (TextView)findViewById(R.id.titulo);
 		Typeface font = Typeface.createFromAsset(getAssets(), "font/FEASFBRG.TTF");
 		titulo.setTypeface(font);
    
 		//Antes de se conectar com o Servidor, verifica se o celular esta conectado a internet
		if(conectado(this) == true){
 	    	//Sincornizar com Fotos do Mural
 	    	procurar();
 	    }else{
 	    	// Without a connection no fetch starts, so the dialog is closed here and the grid
 	    	// stays empty; the buttons wired below still work.
 	    	dialog.dismiss();
 	    	Toast.makeText(this, "Can't connect with the server!", Toast.LENGTH_SHORT).show();
 	    }
	    
		//Botao voltar, leva a tela principal
	    ImageView voltar = (ImageView) findViewById(R.id.logo_principal);
	    voltar.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) { 
	        	startActivity(new Intent(MuralFoto.this, Dashboard.class));    
	        }
	    });
	    //Botao Postar, leva a tela PostarFoto
	    Button postarfoto = (Button) findViewById(R.id.postarfoto);
	    postarfoto.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) { 
	        	startActivity(new Intent(MuralFoto.this, PostarFoto.class)); 
	        }
	    });
	    //Botao atualizar
	    Button atualizar = (Button) findViewById(R.id.button_sinc);
        atualizar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Refresh starts a new MuralFoto, which fetches the list again, while this one
                // finishes in onPause.
                startActivity(new Intent(MuralFoto.this, MuralFoto.class));
            }
        });
	    
	    
	    gridview = (GridView) findViewById(R.id.gridview);
	    gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	           // Positions match foto_lista because the adapter is built from that same list.
	           Toast.makeText(MuralFoto.this.getBaseContext(),
	           "Picture by "+ foto_lista.get(position).nome, Toast.LENGTH_SHORT).show();
	            
	        }
	    });	    
	    gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

	        @Override
	        public boolean onItemLongClick(AdapterView<?> parent, View view,
	                int position, long id) {
	            
	           // The photo's foto string, as received from the server for that entry, is the key
	           // sent for deletion.
	           deletar(foto_lista.get(position).foto);
	           
	           // Returning false leaves the long press unconsumed.
	           return false;
	        }
	    });

	    
	    
	}//********************************************************************************************************************
	//********************************* Fim onCreate *************************************************************************
	//********************************************************************************************************************
	

	
	
	
	
	//---------Procurar Imagens no Servidor------------------------------------------------------------------------------------
	public void procurar(){
		nameValuePairs = new ArrayList<NameValuePair>();
		// The sync request carries a single placeholder pair.
		nameValuePairs.add(new BasicNameValuePair("nada", "nada"));
		
		Thread t = new Thread(){
       		  public void run(){
		       		try{
		       			HttpClient httpclient = new DefaultHttpClient();
		       			// Runs on the worker thread; any failure jumps to the catch, which leaves
		       			// for Dashboard with an error extra and finishes this screen, then returns
		       			// before reading.
		       			HttpPost httppost = new HttpPost("http://photoserver.example/angrybirdswallpaper/sicronizarfotos.php");
		       			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		       			
		       			HttpResponse response = httpclient.execute(httppost);
		       			HttpEntity entity = response.getEntity();
		       			is = entity.getContent();  
		       		}catch(Exception e){
		       			Log.e("log_tag", "Error in http connection"+e.toString());
		       			handler.post(new Runnable() {
							public void run() {
								dialog.dismiss();
								Intent it = new Intent(MuralFoto.this, Dashboard.class);
						        it.putExtra("error", "error");
						        startActivity(it);
						        finish();
							}
						});
		       			return;
		       		}
		       		try{
		       			// Reads the body as ISO-8859-1 line by line and rejoins the lines with
		       			// newlines; the 8 is the reader's buffer size in chars.
		       			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"),8);
		       			sb = new StringBuilder();
		       			sb.append(reader.readLine() + "\n");
		       			
		       			String line="0";
		       			while ((line = reader.readLine()) != null) {
		       				sb.append(line + "\n");
		       			}
		       			result=sb.toString();
		       			
		       		}catch(Exception e){
		       			Log.e("log_tag", "Error converting result "+e.toString());
		       			//Uma resposta que nao se leu segue como uma que nao se entende
		       			result="";
		       		}finally{
		       			try{ is.close(); }catch(Exception e){ }
		       		}
		       		//parse json data
		       			try{
		       				// An empty or unreadable result makes this throw JSONException, and
		       				// the catch below then sends the user to Dashboard.
		       				jArray = new JSONArray(result);
		       				
		       				for(int i=0;i<jArray.length();i++){
			       				JSONObject json_data = jArray.getJSONObject(i);
			       	            
			       	            // Every element needs id, nome and foto, or the parse aborts; foto
			       	            // is read here as a string, unlike the integer avatar number in
			       	            // Mural.
			       	            int id  = json_data.getInt("id");
			       	            String ct_nome  = json_data.getString("nome");
			       	            String ct_foto  = json_data.getString("foto");
			       	            
			       	            Foto foto_objeto = new Foto();
			       	            foto_objeto.foto=ct_foto;
			       	            foto_objeto.nome=ct_nome;
			       	            foto_lista.add(foto_objeto);
			       	            		       	            
			       	        }
		       				//Atualiza a grade com as fotos encontradas
		       				handler.post(new Runnable() {
								public void run() {
									// The adapter is set only after the whole list has been
									// parsed, on the main thread.
									gridview.setAdapter(new MuralFotoAdapter(MuralFoto.this, foto_lista));
									dialog.dismiss();
								}
							});
		       				
		       			}catch(JSONException e1){
		       				handler.post(new Runnable() {
		        				public void run() {
		        					dialog.dismiss();
		        					// No finish here; onPause ends this Activity once Dashboard
		        					// comes to the front.
		        					Intent it = new Intent(MuralFoto.this, Dashboard.class);
		    				        it.putExtra("error", "error");
		    				        startActivity(it);
		        				}
		        			});
		       			} catch (ParseException e1) {
		       				e1.printStackTrace();
		       			 }
		       		
		            }; 
       		  };
       		  t.start();
	}//--------------------------------------------------------------------------------------------------------------------------------------	
	
	
	
	
	
	
	
	public void deletar(final String foto){
		// Replaces the shared nameValuePairs with the photo key before starting the thread. The
		// thread posts it, closes the response unread, and on success restarts MuralFoto so the
		// grid is fetched again. Any exception instead leads to Dashboard with an error extra.
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("foto", foto));
		
		
		Thread t = new Thread(){
       		  public void run(){
		       		try{
		       			HttpClient httpclient = new DefaultHttpClient();
		       			HttpPost httppost = new HttpPost("http://photoserver.example/angrybirdswallpaper/deletarfoto.php");
		       			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		       			
		       			HttpResponse response = httpclient.execute(httppost);
		       			HttpEntity entity = response.getEntity();
		       			is = entity.getContent();  
		       			is.close();
		       		}catch(Exception e){
		       			Log.e("log_tag", "Error in http connection"+e.toString());
		       			handler.post(new Runnable() {
							public void run() {
								dialog.dismiss();
								Intent it = new Intent(MuralFoto.this, Dashboard.class);
						        it.putExtra("error", "error");
						        startActivity(it);
						        finish();
							}
						});
		       			return;
		       		}
		       		handler.post(new Runnable() {
						public void run() {
							// Any request that completes counts as success, whatever the server
							// answered; the new instance reloads the list without the deleted
							// photo.
							startActivity(new Intent(MuralFoto.this, MuralFoto.class));  
						}
					});
		       		
		       		
		            }; 
       		  };
       		  t.start();
       		  
		
		
		
	}


		@Override
	protected void onPause() {
		
		super.onPause();
		// Any pause ends this Activity, so returning to the photo wall always rebuilds it through
		// onCreate.
		finish();
	}
	//----Metodo CONECTADO: a mesma verificacao do Dashboard
	public static boolean conectado(Context c)
    {
		// Delegates to Dashboard so both screens use one connectivity check.
		return Dashboard.conectado(c);
	}
	//----fim-----
}
