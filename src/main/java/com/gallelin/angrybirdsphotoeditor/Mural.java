/*
 * Runs the message wall screen: it counts visits in shared preferences, lets the user pick an
 * avatar from a gallery and write a message in a sliding drawer, and loads the wall from the
 * server. procurar and postarMural do their network work on plain threads. They hand results back
 * through the Handler to the main thread, which owns the views. The worker threads write the
 * shared fields is, result, nameValuePairs and mensagem_lista before they post. Because onPause
 * finishes the Activity, refreshing or posting works by starting a fresh Mural, which reloads
 * everything in onCreate.
 */
package com.gallelin.angrybirdsphotoeditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ParseException;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.gallelin.adapters.GalleryAdapter;
import com.gallelin.adapters.MuralListAdapter;
import com.gallelin.objects.Mensagem;
import com.gallelin.utils.Conexao;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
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
import org.json.JSONException;
import org.json.JSONObject;

public class Mural extends Activity  {
	
	SlidingDrawer conversar;
	Button postar;
	ImageView foto;
	TextView nome_perfil;
	Gallery gallery;
	String mural_texto;
	TextView mural;
	
	InputStream         is =null;
	InputStream         aux =null;
	String              result = null;
	StringBuilder       sb=null;
	JSONArray 			jArray;
	ArrayList<NameValuePair> nameValuePairs;
	ArrayList<NameValuePair> nameValuePairsUpdate;
	ListView listview;
	List<Mensagem> mensagem_lista = new ArrayList<Mensagem>();
	private ProgressDialog dialog;
	TextView titulo;
	/**
	 * Preferences file read and written here under the keys visitasMural, foto and perfil.
	 */
	private static final String NOME="AngryBirdsFanClub";
	Conexao conectado; 
	int visitas; 
	
	/**
	 * Created while the Activity is constructed on the main thread, so runnables posted to it from
	 * worker threads run on the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * palavrao trims each entry and matches it as a whole word, so the trailing space in "hell "
	 * has no effect there.
	 */
	public String[] badwords = {"sex", "fuck", "f**k", "f.u.c.k", "shit", "s.h.i.t", "vagina", "dick", "d.i.c.k", "ass", "hell ", "bitch"};
	
	
	


	// Indice do array das Fotos que estao dentro do res/drawable
	private Integer[] wallpapers=	{	R.drawable.pajarito7, R.drawable.pajarito1, R.drawable.pajarito2, R.drawable.pajarito3, 
										R.drawable.pajarito4, R.drawable.pajarito5, R.drawable.pajarito6, R.drawable.pajarito8};

		
	public void onCreate(Bundle savedInstanceState) {
	
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.mural);
	    
	    conectado = new Conexao(this);
	    
	    listview = (ListView)findViewById(R.id.listview);
    	// The user can cancel the dialog; otherwise it stays up until a runnable posted from
    	// procurar dismisses it.
    	dialog = ProgressDialog.show(this, "Connecting...", " Please Wait", false,true);
    	dialog.show();
    	
    	//Seta a fonte no Titulo
 		titulo = (TextView)findViewById(R.id.titulo);
 		Typeface font = Typeface.createFromAsset(getAssets(), "font/FEASFBRG.TTF");
 		titulo.setTypeface(font);
 		//Conta o quantas vezes numero de vezes que acessou -------------------------------------------
    	final SharedPreferences pref = getSharedPreferences(NOME, MODE_PRIVATE);
		// visitas keeps the count from before this visit, and salvarVisitas then stores count + 1;
		// for example, a stored 4 gives visitas 4 and a saved 5.
		visitas = pref.getInt("visitasMural", 0);
		salvarVisitas();
    	
    	postar= (Button) findViewById(R.id.postar);
    	conversar = (SlidingDrawer) findViewById(R.id.conversar);
    	
    	//Ações ao abrir e fechar o painel de postar
    	conversar.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
	        public void onDrawerOpened() {
	        	// Hiding the list leaves the screen to the compose area while the drawer is open;
	        	// the close listener below brings the list back.
	        	listview.setVisibility(View.GONE);
	        	postar.setPressed(true);
	        }
	    });
	    conversar.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
	        public void onDrawerClosed() {
	        	listview.setVisibility(View.VISIBLE);
	        }
	    });
	    // Action ao clicar do botao "Postar"
	    postar.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) { 
	        	conversar.animateOpen(); 
	        }
	    });
	    
	    //Get User Info e atualiza nome e foto
	    foto = (ImageView) findViewById(R.id.foto_perfil);
	    // The saved index picks the avatar and defaults to the first wallpaper; it must be in 0..7
	    // to fit this 8-entry array.
	    foto.setImageResource(wallpapers[pref.getInt("foto", 0)]);
	    // A tag guarda o indice da foto no array wallpapers
	    foto.setTag(pref.getInt("foto", 0));
	    nome_perfil= (TextView) findViewById(R.id.text_nome);
	    nome_perfil.setText(pref.getString("perfil",""));
	    
	    //Gallery com as fotos utilizadas no Mural
		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setAdapter(new GalleryAdapter(this));
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Ao clicado em uma foto é atualizado com a seleção escolhida
			public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
				// The clicked position indexes wallpapers directly, so the gallery's items must
				// line up with that array; the tag keeps the index for posting and saving.
				foto.setImageResource(wallpapers[position]);
				foto.setTag(position);
			}
		});		

	    
	    
		final EditText mensagem = (EditText) findViewById(R.id.mensagem);
		final Button enviar = (Button) findViewById(R.id.enviar);
		enviar.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) { 
	        	final String nome= pref.getString("perfil","");
	        	// The server gets a 1-based avatar number: index 0 is posted as "1" and index 7 as
	        	// "8".
	        	final String foto_postar = String.valueOf((Integer) foto.getTag() + 1);
	        	//Checa palavroes
	        	if (palavrao(mensagem.getText().toString().toLowerCase()) == false){
		        	//Checa se o campo nao esta vazio
		        	if(!(mensagem.getText().toString().equals(""))){
			        	// Reached only when the lowercased text passed palavrao and is not exactly
			        	// empty; a message made only of spaces still gets here.
			        	final String texto = mensagem.getText().toString();
			        	//Posta fora da thread principal, onde o Android nao deixa usar a rede
			        	new Thread(){
			        		public void run(){
			        			// postarMural blocks on the network, hence this worker thread; its
			        			// result goes through the Handler so the toast, the preference
			        			// write and the restart happen on the main thread.
			        			final boolean postou = postarMural(nome, texto, foto_postar);
			        			handler.post(new Runnable() {
			        				public void run() {
			        					if (postou == true){
			        						salvarFoto((Integer) foto.getTag());
			        						// Starting a new Mural reloads the wall with the new
			        						// message, and this instance finishes in onPause.
			        						startActivity(new Intent(Mural.this, Mural.class));
			        					}else{
			        						Toast.makeText(getBaseContext(),"Can't connect with the server!",Toast.LENGTH_LONG).show();
			        					}
			        				}
			        			});
			        		}
			        	}.start();
		        	}else{
						Toast.makeText(getBaseContext(),"The message field are empty.",Toast.LENGTH_LONG).show();
					}
	        	}else{
					Toast.makeText(getBaseContext(),"Please do not talk dirty word.",Toast.LENGTH_LONG).show();
				}
	        }
	       //Salvar Foto no SharedPreferences
	       private void salvarFoto(Integer tag) {
		    	// The avatar index is stored only after a successful post, so the next Mural opens
		    	// with the same picture.
		    	SharedPreferences pref = getSharedPreferences(NOME, MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putInt("foto", tag);
				editor.commit();
			}
	    });	
		ImageView home = (ImageView) findViewById(R.id.logo_principal);
	    home.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) { 
	        	startActivity(new Intent(Mural.this, Dashboard.class));    
	        }
	    });
	    
	    Button atualizar = (Button) findViewById(R.id.button_sinc);
        atualizar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Refresh restarts the screen; the new instance's onCreate fetches the wall again.
                startActivity(new Intent(Mural.this, Mural.class));
            }
        });
		
	    //Sincronizar com a lista de mensagens
	    if (conectado.conectado()  == true){
	    	// procurar only starts the fetch thread and returns at once; without a connection the
	    	// user is sent to Dashboard instead.
	    	procurar();
	    }else{
	    	Intent it = new Intent(this, Dashboard.class);
			startActivity(it);
	    }
	    
	}//--------------------------------------------------------------------------------------------- 
	//---------------------Fim onCreate----------------------------------------------------------
	//-------------------------------------------------------------------------------------------
	
	//Salva o numero de vezes que a pessoa acessou
	public void salvarVisitas(){
		// Reads the stored count again rather than using visitas, then increments it and commits
		// synchronously; a missing key counts as 0, so the first visit stores 1.
		SharedPreferences pref = getSharedPreferences(NOME, MODE_PRIVATE);
		int visita = pref.getInt("visitasMural", 0);
		//Salva o numero de visitas
		visita=visita+1;
    	SharedPreferences.Editor editor = pref.edit();
    	editor.putInt("visitasMural", visita);
    	editor.commit();
	}
	
	//---------Procurar Mensagens no Servidor------------------------------------------------------------------------------------
	public void procurar(){
		nameValuePairs = new ArrayList<NameValuePair>();
		// The sync request carries one placeholder pair; postarMural also writes this field,
		// replacing it with its own list.
		nameValuePairs.add(new BasicNameValuePair("nada", "nada"));
		
		Thread t = new Thread(){
       		  public void run(){
		       		try{
		       			HttpClient httpclient = new DefaultHttpClient();
		       			HttpPost httppost = new HttpPost("http://photoserver.example/angrybirdswallpaper/sicronizar.php");
		       			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		       			
		       			// Runs on the worker thread; any failure here, network or otherwise, takes
		       			// the catch below.
		       			HttpResponse response = httpclient.execute(httppost);
		       			HttpEntity entity = response.getEntity();
		       			is = entity.getContent();  
		       		}catch(Exception e){
		       			Log.e("log_tag", "Error in http connection"+e.toString());
		       			handler.post(new Runnable() {
							public void run() {
								dialog.dismiss();
								// Sends the user to Dashboard with an error extra and finishes
								// this screen; the return below stops the thread before it reads
								// the stream.
								Intent it = new Intent(Mural.this, Dashboard.class);
						        it.putExtra("error", "error");
						        startActivity(it);
						        finish();
							}
						});
		       			return;
		       		}
		       		try{
		       			// Reads the body as ISO-8859-1 one line at a time and rejoins the lines
		       			// with newlines; the 8 is the reader's buffer size in chars.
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
		       			// Closes the stream on every path, and a failure on close is ignored.
		       			try{ is.close(); }catch(Exception e){ }
		       		}
		       		//parse json data
		       			try{
		       				// An empty or unreadable result makes this throw JSONException, and
		       				// the catch below then sends the user to Dashboard.
		       				jArray = new JSONArray(result);
		       				
		       				for(int i=0;i<jArray.length();i++){
			       				JSONObject json_data = jArray.getJSONObject(i);
			       	            
			       	            // Every element must carry id, nome, mensagem and foto. A missing
			       	            // key, or a value that can't be read as the requested type, throws
			       	            // and aborts the whole parse, though elements already added stay
			       	            // in mensagem_lista.
			       	            int id  = json_data.getInt("id");
			       	            String ct_nome  = json_data.getString("nome");
			       	            String ct_mensagem  = json_data.getString("mensagem");
			       	            int ct_foto  = json_data.getInt("foto");
			       	            
			       	            Mensagem mensagem_objeto = new Mensagem();
			       	            mensagem_objeto.mensagem=ct_mensagem;
			       	            mensagem_objeto.nome=ct_nome;
			       	            mensagem_objeto.foto=ct_foto;
			       	            // The list is filled on this worker thread and handed to the
			       	            // adapter only after the loop, inside the posted runnable.
			       	            mensagem_lista.add(mensagem_objeto);
			       	            		       	            
			       	        }
		       				//Atualiza a lista com as mensagens encontradas
		       				handler.post(new Runnable() {
								public void run() {
									atualizarLista();
									dialog.dismiss();
								}
							});
		       				
		       			}catch(JSONException e1){
		       				handler.post(new Runnable() {
		        				public void run() {
		        					dialog.dismiss();
		        					// Unlike the connection-failure path, this one doesn't call
		        					// finish; onPause ends the Activity once Dashboard covers it.
		        					Intent it = new Intent(Mural.this, Dashboard.class);
		    				        it.putExtra("error", "error");
		    				        startActivity(it);
		        				}
		        			});
		       			} catch (ParseException e1) {
		       				e1.printStackTrace();
		       			 }
		       		
		            } 
       		  };//-----------Fim THREAD
       		  t.start();
	}
	//----Fim procurar ----------------------------------------------------------------------

	
	protected void atualizarLista() {
		// Called on the main thread after procurar has finished filling mensagem_lista, and it
		// sets a new adapter each time.
		listview.setAdapter(new MuralListAdapter(this, mensagem_lista));
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Any pause ends this Activity, so each visit to the wall starts from a fresh onCreate and
		// a fresh fetch.
		finish();
	}
	
	
	
	
	/**
	 * Expects lowercased text. Each word is trimmed and quoted so that characters like * and .
	 * match literally, then wrapped in word boundaries, so "assess" doesn't match "ass" while "you
	 * ass" does. The loop checks every word and returns true if any of them matched.
	 */
	public boolean palavrao(String mensagem){
		boolean palavroes = false;
		 for (int i = 0; i < badwords.length; i++) {
			 if(Pattern.compile("\\b" + Pattern.quote(badwords[i].trim()) + "\\b").matcher(mensagem).find()){
				 palavroes = true;
			 }
		 }
		return palavroes;
	}
	
	
	//Metodo de postar mensagem no Mural
    public boolean postarMural(final String nome,final String mensagem,final String foto){
    	// Blocks the calling thread for the request, so callers run it off the main thread. It
    	// replaces the shared nameValuePairs with the three form fields, sends them and closes the
    	// response stream unread. It returns true whenever the request completes without an
    	// exception, whatever the HTTP status.
    	boolean sucesso=false;
		
			nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("mural_nome",nome));
			nameValuePairs.add(new BasicNameValuePair("mural_mensagem",mensagem));
			nameValuePairs.add(new BasicNameValuePair("mural_foto",foto));
			try{
     			HttpClient httpclient = new DefaultHttpClient();
     			HttpPost httppost = new HttpPost("http://photoserver.example/angrybirdswallpaper/postar_meme.php");
     			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
     			
     			HttpResponse response = httpclient.execute(httppost);
     			HttpEntity entity = response.getEntity();
     			is = entity.getContent();  
     			is.close();
     			sucesso=true;
     		}catch(Exception e){
     			Log.e("log_tag", "Error in http connection"+e.toString());
     		}
 		return sucesso;
    }
   
}
