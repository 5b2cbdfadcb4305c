/*
 * Runs the home screen. onCreate opens Perfil on top when the "primeira" preference is unset, lays
 * out the screen, and queues ad setup. It then shows a rating dialog on some visit counts, bumps
 * the stored visit count, and wires each button to another activity or the store page. It also
 * shows the last saved montage from the file path kept under "imagem", and onResume reloads that
 * montage so one saved while away appears on return. Screens that need the server open only when
 * conectado reports a connection, and persistent state lives in the NOME preference file.
 */
package com.gallelin.angrybirdsphotoeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Leadbolt.AdController;
import com.airpush.android.Airpush;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;

public class Dashboard extends Activity{
	private static final String NOME = "AngryBirdsFanClub";
	private Handler handler = new Handler();
	String result = null;
	InputStream is = null;
	InputStream aux = null;
	StringBuilder sb=null;
	JSONArray jArray;
	/**
	 * Menu item ids used in onCreateOptionsMenu and matched back in onMenuItemSelected.
	 */
	protected static final int CONTATO = Menu.FIRST;
	protected static final int RATE = Menu.FIRST + 1;
	TextView titulo;
	ImageView ultimaMontagem;
	LinearLayout layoutMontagem;
	Animation animationFadeIn;
	SharedPreferences pref;
	int visitas;
	int[] birds = {R.drawable.pajarito7, R.drawable.pajarito2, R.drawable.pajarito3, R.drawable.pajarito4, 
			R.drawable.pajarito5, R.drawable.pajarito6, R.drawable.pajarito1, R.drawable.pajarito8
	};
	ArrayList<NameValuePair> nameValuePairs;
	ArrayList<NameValuePair> nameValuePairsUpdate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Kept in a field because onResume reads it too.
        pref = getSharedPreferences(NOME,MODE_PRIVATE);
        // When "primeira" has never been saved, it reads as false and Perfil opens on top. This
        // class never writes the key; Perfil does.
        boolean primeira = pref.getBoolean("primeira",false);
        
        // Perfil is started before this layout is set, so it lands on top while this activity is
        // still being created beneath it.
        if(!primeira){
        	Intent bemvindo = new Intent(Dashboard.this,Perfil.class);
        	startActivity(bemvindo);
        }
        
        setContentView(R.layout.dashboard);
        
        // Posting defers the ad setup to a later turn of the main thread's queue, after onCreate
        // has returned.
        handler.post(new Runnable () {
	        public void run () {
	        	
	    		Airpush airpush = new Airpush(getApplicationContext(), "AIRPUSH_APP_ID","AIRPUSH_API_KEY", true, true, true);
	    		AdController myController = new AdController(getApplicationContext(),"LEADBOLT_SECTION_ID");
	    		myController.loadNotification();
	        }
	 	 });
        titulo = (TextView) findViewById(R.id.titulo);
        
        Typeface font = Typeface.createFromAsset(getAssets(),"font/FEASFBRG.TTF");
        titulo.setTypeface(font);
        
        // Read before salvarVisitas increments it, so the test sees the count of earlier launches.
        // A stored 15 shows the dialog and saves 16; the dialog next fires at a stored 45.
        visitas = pref.getInt("visitas", 0);
        
        // ask for a rating every 30 visits
        if(visitas % 30 == 15){
        	AlertDialog.Builder alerta = new AlertDialog.Builder(Dashboard.this);
    		alerta.setMessage("Hi Angry Bird lover! Do you like this app? Please give us 5 stars!");
    		alerta.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {					
    				 // Opens the store listing through whichever app handles ACTION_VIEW for this
    				 // URI.
    				 Uri uri = Uri.parse("https://market.android.com/details?id=com.gallelin.angrybirdsphotoeditor");
    		         startActivity(new Intent(Intent.ACTION_VIEW,uri));
    			}
    		});
    		// The handler is empty, so tapping this button only closes the dialog.
    		alerta.setNegativeButton("Maybe later...", new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {					
    				
    			}
    		});
    		alerta.show();
        }
        
        // Counts every onCreate, which includes the activity being recreated, for example after a
        // rotation, and not just fresh launches.
        salvarVisitas();
        
        Button btn_mural = (Button) findViewById(R.id.home_btn_mural);
        btn_mural.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Checked on each tap, since connectivity can change after the screen opens.
				if(conectado(Dashboard.this)){
					Intent chat = new Intent(Dashboard.this,Mural.class);
					startActivity(chat);
				}else{
					Toast.makeText(Dashboard.this, "Can't connect with the server!", Toast.LENGTH_SHORT).show();
				}
			}
		});
        
        Button btn_suport = (Button) findViewById(R.id.home_btn_support);
        btn_suport.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent contato = new Intent(Dashboard.this,Contato.class);
				startActivity(contato);
			}
		});
        
        Button btn_get = (Button) findViewById(R.id.home_btn_get);
        btn_get.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Uri uri = Uri.parse("https://market.android.com/details?id=com.gallelin.angrybirdsphotoeditor");
		         startActivity(new Intent(Intent.ACTION_VIEW,uri));
			}
		});
        
        Button btn_editor = (Button) findViewById(R.id.button_editor);
        btn_editor.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent montagem = new Intent(Dashboard.this,MontagemFoto.class);
				startActivity(montagem);
			}
		});
        
        Button btn_perfil = (Button) findViewById(R.id.button_perfil);
        btn_perfil.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent perfil = new Intent(Dashboard.this,Perfil.class);
				startActivity(perfil);
			}
		});
        
        Button btn_murofotos = (Button) findViewById(R.id.muralfotos);
        btn_murofotos.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if(conectado(Dashboard.this)){
					Intent muralfoto = new Intent(Dashboard.this,MuralFoto.class);
					startActivity(muralfoto);
				}else{
					Toast.makeText(Dashboard.this, "Can't connect with the server!", Toast.LENGTH_SHORT).show();
				}
			}
		});
        
        animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein);
        
        layoutMontagem = (LinearLayout)findViewById(R.id.layoutMontagem);
        ultimaMontagem = (ImageView)findViewById(R.id.ultimaMontagem);
        
        // show the last saved montage, if any
        if(!pref.getString("imagem","").equals("")){
	        try{
		        // A missing or unreadable file throws into the catch, which logs the error and
		        // hides the panel.
		        FileInputStream in = new FileInputStream(pref.getString("imagem",""));
		        BufferedInputStream buf = new BufferedInputStream(in);
		        Bitmap bMap = BitmapFactory.decodeStream(buf);
		        ultimaMontagem.setImageBitmap(bMap); 
		        if(in != null)
		        {
		         in.close();
		        } 
		        if(buf != null)
		        {
		         buf.close();
		        }
		        layoutMontagem.startAnimation(animationFadeIn);
	        } catch (Exception e){
	           Log.e("Error reading file", e.toString());
	           // On failure the panel is removed from the layout rather than shown empty.
	           layoutMontagem.setVisibility(View.GONE);
	        }
    }else{
    	layoutMontagem.setVisibility(View.GONE);
    }
 }
    
    /**
     * Reads, increments and commits in one step. commit writes synchronously, so the next read of
     * "visitas" sees the new value.
     */
    public void salvarVisitas(){
	    
	    pref = getSharedPreferences(NOME,MODE_PRIVATE);
	    int visita = pref.getInt("visitas", 0);
	    
	    visita++;
	    
	    Editor editor = pref.edit();
	    editor.putInt("visitas", visita);
	    editor.commit();
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu){
    	super.onCreateOptionsMenu(menu);
    	menu.add(0,CONTATO,0,"Support").setIcon(R.drawable.suport);
    	menu.add(0,RATE,0,"Rate this").setIcon(R.drawable.star);
    	// Returning true makes the menu show.
    	return true;
	}
    
    @Override
    public boolean onMenuItemSelected(int featureID, MenuItem item){
    	switch (item.getItemId()) {
    	
		case RATE:
			 Uri uri = Uri.parse("https://market.android.com/details?id=com.gallelin.angrybirdsphotoeditor");
	         startActivity(new Intent(Intent.ACTION_VIEW,uri));
		break;
		case CONTATO:
		 Intent suporte = new Intent(Dashboard.this,Contato.class);
		 startActivity(suporte);
		break;
		}
		return true;
    	
    }
    
    /**
     * Checks mobile data first, then Wi-Fi. A device without one of the two has no NetworkInfo for
     * it, and that type counts as not connected. Any exception yields false.
     */
    public static boolean conectado(Context context){
		boolean status = false;
		
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected()){
				// Mobile data wins when both are up; Wi-Fi is tested only when mobile is down or
				// absent.
				status = true;
				Log.d("Conectividade","Status de conexão 3G: "+cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected());
			
			}else if(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()){
				status = true;
				Log.d("Conectividade","Status de conexão Wifi: "+cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected());
					
			}else{
				status = false;
				// If either NetworkInfo is null, this log line throws. The catch below then
				// returns false, the same result this branch sets.
				Log.e("Conectividade","Status de conexão Wifi: "+cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected());
				Log.e("Conectividade","Status de conexão 3G: "+cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected());
			}
			
		} catch (Exception e) {
			status = false;
			Log.e("Conectividade",e.toString());
		}
		
		return status;
	}
	
/**
 * Runs after every onCreate as well, so on first start the montage is decoded and faded in twice.
 * pref is always set by then because onCreate assigns it.
 */
protected void onResume() {
        super.onResume();
        
        if(!pref.getString("imagem","").equals("")){
	    	
	    	try{
	        FileInputStream in = new FileInputStream(pref.getString("imagem",""));
	        BufferedInputStream buf = new BufferedInputStream(in);
	        Bitmap bMap = BitmapFactory.decodeStream(buf);
	        ultimaMontagem.setImageBitmap(bMap); 
	        
	        if (in != null) {
	         in.close();
	        } 
	        if (buf != null) {
	         buf.close();
	        }
	        // Made visible again because an earlier empty path or failed read may have left the
	        // panel GONE.
	        layoutMontagem.setVisibility(View.VISIBLE);
	        layoutMontagem.startAnimation(animationFadeIn);
	       } catch (Exception e) {
	        Log.e("Error reading file", e.toString());
	        layoutMontagem.setVisibility(View.GONE);
	       }
    }else{
    	layoutMontagem.setVisibility(View.GONE);
    }
}
}
