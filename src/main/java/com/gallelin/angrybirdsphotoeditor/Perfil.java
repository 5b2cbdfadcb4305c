/*
 * Profile screen that shows the stored player name, checks a new name and saves it before opening
 * the Dashboard. onCreate fills the name field from the shared preferences file and wires two
 * click handlers. The go button runs palavrao and a reserved-text check, then calls
 * salvarPrimeiraVisita and salvarPerfil, which write to the same file that the other screens read.
 */
package com.gallelin.angrybirdsphotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Pattern;

public class Perfil extends Activity{
	TextView nome, titulo;
	LinearLayout hello_layout, nome_layout;
	String nome_perfil;
	boolean primeira;
	int passaro_perfil;
	int posicao = 0;
	Handler handler = new Handler();
	
    /**
     * Preferences file name. PostarFoto and PostarMural open the same file, so the "perfil" value
     * saved here is the one they read.
     */
    private static final String NOME = "AngryBirdsFanClub";

	@Override  
	public void onCreate(Bundle icicle) {  
		super.onCreate(icicle);  
		setContentView(R.layout.perfil);
		
	    nome = (TextView)findViewById(R.id.nome);
	    nome_layout = (LinearLayout)findViewById(R.id.name_layout);
	    titulo = (TextView)findViewById(R.id.titulo);
	    // Loading Font Face
	    Typeface font = Typeface.createFromAsset(getAssets(), "font/FEASFBRG.TTF");
	    titulo.setTypeface(font);   
	    
	    SharedPreferences pref = getSharedPreferences(NOME, MODE_PRIVATE);
	    // Defaults to an empty string when no profile has been saved yet; in that case the go
	    // button refuses until a name is typed.
	    nome_perfil = pref.getString("perfil", "");
	    nome.setText(nome_perfil);

	    hello_layout = (LinearLayout)findViewById(R.id.hello_layout);
	    hello_layout.setOnClickListener(new View.OnClickListener() 
	    {
	    	public void onClick(View v) {
	        	Uri uri = Uri.parse("https://market.android.com/details?id=com.gallelin.angrybirdspremium");
	        	startActivity(new Intent(Intent.ACTION_VIEW, uri));
	        }
	        });
	   
	    Button go = (Button)findViewById(R.id.go);
	    go.setOnClickListener(new View.OnClickListener() 
	    {
	        public void onClick(View v) 
	        {
	        	// The checks run in order: non-empty text, no listed word in the lowercased text,
	        	// then no reserved text. Only when all three pass are both preference keys written
	        	// and the Dashboard opened.
	        	if (!nome.getText().toString().equals("")) {
	        		if (!palavrao(nome.getText().toString().toLowerCase())){
		        		if (!nome.getText().toString().toLowerCase().contains("pixelnest")) {
		        			salvarPrimeiraVisita();
		        			salvarPerfil(nome.getText().toString());
		        			startActivity(new Intent(Perfil.this, Dashboard.class));
		        		}else {
		        			Toast.makeText(getBaseContext(), "You are not Pixelnest Mobile!", Toast.LENGTH_LONG).show(); 
		        		}
	        		}else {
	        			Toast.makeText(getBaseContext(), "Please do not talk dirty word.", Toast.LENGTH_LONG).show(); 
	        		}
	        	}else {
	        		Toast.makeText(Perfil.this, "Please, tell us what's your name! =D", Toast.LENGTH_SHORT).show();
	        	}
	        }
	        });	
	}
	
	public String[] badwords = {"sex", "fuck", "f**k", "f.u.c.k", "shit", "s.h.i.t", "vagina", "dick", "d.i.c.k",
			"ass", "hell ", "bitch"};
	
	/**
	 * Returns true when any entry of badwords occurs as a whole word. Each entry is trimmed,
	 * quoted so that dots and asterisks match literally, and wrapped in word boundaries. For
	 * example, "my ass" matches "ass", but "class" does not.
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
	
	public void salvarPrimeiraVisita() {
		SharedPreferences pref = getSharedPreferences(NOME, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("primeira", true); // value to store
		editor.commit();
	}
	
	public void salvarPerfil(String pPerfil) {
		SharedPreferences pref = getSharedPreferences(NOME, MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("perfil", pPerfil); // value to store
		editor.commit();
	}
}
