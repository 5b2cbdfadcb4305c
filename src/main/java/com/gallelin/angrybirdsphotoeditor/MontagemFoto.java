/*
 * Builds a photo montage: a background photo comes from the camera or the gallery, and text and
 * picture overlays are stacked on top of it. photoFrom starts the pick at launch, and
 * onActivityResult sets the background and keeps a greyscale copy for the toggle. Each confirmed
 * text or sticker dialog passes its view to empilhar, which keeps the imagem and camadas stack in
 * step with the layout; the undo button pops it. Save, share and post copy layoutPrincipal's
 * drawing cache into a bitmap. Save and share write it as a JPEG under external storage and record
 * the path in preferences, while posting uploads it on a worker thread.
 */
package com.gallelin.angrybirdsphotoeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;
import android.widget.Toast;

import com.gallelin.adapters.GalleryAdapterMontagem;
import com.gallelin.utils.Conexao;
import com.gallelin.utils.GreyScale;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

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

public class MontagemFoto extends Activity{

	/**
	 * Name of the private preference file: salvarImagem writes the "imagem" key to it, and
	 * postarImagem reads the "perfil" key from it.
	 */
	private static final String  NOME                    = "AngryBirdsFanClub";
	static JSONArray             jArray;
	static ArrayList<NameValuePair> nameValuePairs;
	static String                result                  = null;
	/**
	 * Receives the response stream of the last upload in postarImagem. It is assigned on the
	 * worker thread and closed at once without being read.
	 */
	static InputStream           is                      = null;
	static StringBuilder         sb                      = null;
	/**
	 * Request code for the gallery pick. It must differ from TIRAR_FOTO, because onActivityResult
	 * tells the two results apart only by this number.
	 */
	int                          PEGARGALERIA            = 1;
	int                          TIRAR_FOTO              = 2;
	/**
	 * Full-colour background. It stays null until a photo comes back, and the grey toggle does
	 * nothing while it is null.
	 */
	Bitmap                       bitmap                  = null;
	RelativeLayout               layoutPrincipal;
	/**
	 * Created when the activity is constructed, on the main thread, so runnables posted from the
	 * upload thread run where dialogs and toasts may be touched.
	 */
	private Handler              handler                 = new Handler();
	/**
	 * Holds the progress dialog of postarImagem. The dialog-building methods use their own local
	 * named dialog, which hides this field inside them.
	 */
	Dialog                       dialog;
	/**
	 * Overlays act as a stack. camadas is the number already added and the index of the next free
	 * slot. The array starts with room for 50 and grows by 50 whenever it is full.
	 */
	View                         imagem[]                = new View[50];
	int                          camadas                 = 0;
	LinearLayout                 actionbar;
	/**
	 * Asked after every save from the main screen; the offer to post appears only when conectado()
	 * returns true.
	 */
	Conexao                      conectado;
	Gallery                      gallery;
	 Animation                   animationFadeIn;
	 Animation                   animationFadeOut;
     Button voltar;
	 SlidingDrawer               addimagem;
	 ImageView                   seta;
	 /**
	  * One converter, shared by the background toggle and every sticker preview.
	  */
	 GreyScale                   pretobranco = new GreyScale();
     /**
      * Computed once each time a new background arrives, so toggling grey needs no reconversion.
      * fundo_cinza records which of the two is shown.
      */
     Bitmap                      bitmap_cinza;
     boolean						 fundo_cinza = false;
     TextView 					 titulo;
     /**
      * size, color, imagem_size, invertido and cinza are fields, not dialog locals, so the last
      * text choice carries over into the next text dialog. Each sticker dialog starts again at
      * half size and in colour, as its preview does.
      */
     int 						 size = 35;
     int 						 color = Color.WHITE;
     String 					 text = "Your Text Here";
     int 						  imagem_size = 50;
     /**
      * Holds either 1 or -1 and is multiplied into the horizontal scale factor, so -1 mirrors the
      * sticker.
      */
     int						  invertido = 1;
     boolean					  cinza = false;
     /**
      * Last capture of the layout, taken by whichever save, share or post handler ran most
      * recently.
      */
     Bitmap 					  imagem_bitmap;
 	/**
 	 * Path of the last JPEG written by salvarSD or share.
 	 */
 	String 						  foto_sd;

    /**
     * onItemClick indexes this array by the clicked gallery position. Entries 0 and 1 and the last
     * one are handled as actions, and only positions 2 up to length-2 are passed to addImagem as
     * sticker resources.
     */
    private Integer[]            stickers     = {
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
            R.drawable.montagem_more,
            
            };
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or those lookups would return
		// null.
		setContentView(R.layout.montagemfoto);
		
		  conectado = new Conexao(this);
		  voltar = (Button) findViewById(R.id.voltar);
		  voltar.setVisibility(View.GONE); 
		  
		  layoutPrincipal 				= (RelativeLayout) findViewById(R.id.layoutPrincipal);
		  // Keeps a rendered bitmap of the whole montage, which the save, share and post handlers
		  // copy with Bitmap.createBitmap.
		  layoutPrincipal.setDrawingCacheEnabled(true);

	      actionbar = (LinearLayout) findViewById(R.id.action_bar);
	      animationFadeIn = AnimationUtils.loadAnimation(this,R.anim.fadein);
	      animationFadeOut = AnimationUtils.loadAnimation(this,R.anim.fadeout);
	      actionbar.startAnimation(animationFadeIn);
	      
	      // Opens the source chooser straight away. The background appears only later, when
	      // onActivityResult receives the picked or captured photo.
	      photoFrom();
		  
			addimagem = (SlidingDrawer)findViewById(R.id.addimagem);
			seta = (ImageView)findViewById(R.id.handle);
			// The drawer starts open to match the visible action bar. The two listeners then keep
			// the arrow icon and the action bar in step with the drawer's state.
			addimagem.open();
			addimagem.setOnDrawerOpenListener(new OnDrawerOpenListener() {
				public void onDrawerOpened() 
				{
					seta.setImageResource(R.drawable.setabaixo);
	                actionbar.setVisibility(View.VISIBLE);
	                actionbar.startAnimation(animationFadeIn);
				}
			});
			
			addimagem.setOnDrawerCloseListener(new OnDrawerCloseListener() 
			{
				public void onDrawerClosed() 
				{
					seta.setImageResource(R.drawable.setacima);
	                actionbar.startAnimation(animationFadeOut);
	                actionbar.setVisibility(View.GONE);
				}
			});
			
		  	gallery = (Gallery) findViewById(R.id.gallery);
	        gallery.setAdapter(new GalleryAdapterMontagem(this));
	        
	        // Item 0 toggles the grey background, item 1 adds text, the last one offers the premium version
	        gallery.setOnItemClickListener(new OnItemClickListener() 
	        {
	            public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
	            {
	            	
                  // The null check guards bitmap_cinza too, since both are assigned together only
                  // after a photo has arrived.
                  if(position==0 && bitmap!=null)
            	  {
                	  if(fundo_cinza== false)
                	  {
        	        	  fundo_cinza= true;
                		  layoutPrincipal.setBackgroundDrawable(new BitmapDrawable(bitmap_cinza));
                	  }
                	  else
                	  {
        	        	  fundo_cinza= false;
                		  layoutPrincipal.setBackgroundDrawable(new BitmapDrawable(bitmap));
                	  }
            	  }
        
                  if(position==1)
            	  {
        	        	 dialogTexto();
            	  }
                  // With the 27 entries in stickers, positions 2 to 25 open the sticker dialog and
                  // position 26 opens the premium offer. The four ifs test disjoint ranges, so at
                  // most one of them runs per click.
                  if(position>1 && position != stickers.length-1)
            	  {
        	        	addImagem(stickers[position]);
            	  }
                  if(position==stickers.length-1)
            	  {
            		  getPremium();
            	  }
	            }
	        });
	        
	  
	        voltar.setOnClickListener(new OnClickListener() 
			{
				public void onClick(View v) 
				{	
			        // Pops the most recently added overlay. The button is only visible while camadas
			        // is above zero, so camadas never drops below zero from here.
			        camadas--;
			        // The popped entry stays in the array until the next push overwrites that
			        // slot.
			        layoutPrincipal.removeView(imagem[camadas]); 
                    if(camadas==0)
                    {
    					voltar.setVisibility(View.GONE); 
                    }
				}
			});
	        
	     
	        
	        Button share = (Button) findViewById(R.id.share);
	        share.setOnClickListener(new OnClickListener() 
			{
		        public void onClick(View v) 
				{
		        	
	        		// The controls are hidden before the drawing cache is copied and shown again
	        		// once sharing has been handed off.
	        		actionbar.setVisibility(View.GONE);
	        		addimagem.setVisibility(View.GONE);

		        	imagem_bitmap = Bitmap.createBitmap(layoutPrincipal.getDrawingCache());	
		    		// share returns null when the JPEG could not be written; then no chooser
		    		// opens, and share has already shown its own toast.
		    		File file = share(imagem_bitmap);
		    		if(file != null)
		    		{
		            // Sends the saved JPEG as a file URI stream with a subject and a text, offered
		            // through a system chooser.
		            Intent sendIntent = new Intent(Intent.ACTION_SEND);
		            sendIntent.setType("image/jpeg");
		            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "I love Angry Birds!");
		            sendIntent.putExtra(Intent.EXTRA_TEXT, "Hi! I made this montage with Angry Birds Photo Editor. You can also do this, download the application from the Android Market: https://market.android.com/details?id=com.gallelin.angrybirdsphotoeditor \n Enjoy!");
		            sendIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(file));
		            startActivity(Intent.createChooser(sendIntent, "Email:"));   
		    		}
	        		// The controls come back whether or not the share went ahead.
	        		actionbar.setVisibility(View.VISIBLE);
	        		addimagem.setVisibility(View.VISIBLE);
				}
			});
	        
	        // The save button hides the controls, and salvarSD shows them again whether or not the
	        // write succeeds.
	        Button salvarSD = (Button) findViewById(R.id.button_rate);
	        salvarSD.setOnClickListener(new OnClickListener() 
	    	{
	          public void onClick(View v) 
	          {
	      		actionbar.setVisibility(View.GONE);
	      		addimagem.setVisibility(View.GONE);

	        	imagem_bitmap = Bitmap.createBitmap(layoutPrincipal.getDrawingCache());	
	    		salvarSD(imagem_bitmap);
	            // The offer to post to the fan wall appears only when Conexao reports a
	            // connection. Otherwise the save ends there.
	            if(conectado.conectado() == true)
	            {
	            	postarImagemDialog(imagem_bitmap);
	            }
	          }
	        });
	}
	
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	 {
		    // The camera intent is started without an output file, so the result carries only a
		    // small bitmap under the "data" extra.
		    if (requestCode==TIRAR_FOTO) {

		        if (resultCode==Activity.RESULT_OK) 
		        {
		           bitmap 		 	   =(Bitmap)data.getExtras().get("data");
		           // The grey copy is rebuilt for every new background, so the toggle in the
		           // gallery always matches the current photo.
		           bitmap_cinza 	   = pretobranco.doGreyscale(bitmap);
		           layoutPrincipal.setBackgroundDrawable(new BitmapDrawable(bitmap));
		        }
		        else if (resultCode==Activity.RESULT_CANCELED) 
		        {
		           // Cancelling the camera leaves the previous background, if any, in place.
		           Toast.makeText(this, "Canceled", Toast.LENGTH_SHORT).show();
		        }
		        else
		        {
		           Toast.makeText(this, "Exit", Toast.LENGTH_SHORT).show();   
		        }

		    }
		    
		   // The gallery branch reacts only to RESULT_OK, so a cancelled pick is ignored silently.
		   if (requestCode == PEGARGALERIA  && resultCode == RESULT_OK) 
		   {
	           Uri imageUri = data.getData();
	           // Decoding through ShrinkBitmap keeps the picked image near 300 by 300 pixels
	           // instead of loading it at full size.
	           bitmap 		 	   = ShrinkBitmap(imageUri, 300, 300);
	           bitmap_cinza 	   = pretobranco.doGreyscale(bitmap);
		       layoutPrincipal.setBackgroundDrawable(new BitmapDrawable(bitmap));
		   }
	 }
	 
	 /**
	  * Decodes in two passes: first only the bounds, then the pixels with a sample size taken from
	  * the larger ratio. For a 1200 by 1600 image and a 300 by 300 target, heightRatio is
	  * ceil(5.33) = 6 and widthRatio is 4, so inSampleSize becomes 6. It also locks the screen to
	  * portrait or landscape to match the photo's shape. On an IOException the trace is printed
	  * and the result is null, unless the second decode had already finished.
	  */
	 Bitmap ShrinkBitmap(Uri uri, int width, int height)
	    {
		 BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
			bmpFactoryOptions.inJustDecodeBounds = true;
			Bitmap bitmap = null;
			
		        try 
		        {
					InputStream entrada = getContentResolver().openInputStream(uri);
					// With inJustDecodeBounds set, the decode returns null and only fills outWidth
					// and outHeight.
					bitmap = BitmapFactory.decodeStream(entrada, null, bmpFactoryOptions);
					entrada.close();
		            // Float division followed by ceil rounds the ratio up, so any overshoot,
		            // however small, raises the sample size.
		            int heightRatio = (int)Math.ceil(bmpFactoryOptions.outHeight/(float)height);
		            int widthRatio = (int)Math.ceil(bmpFactoryOptions.outWidth/(float)width);
		           if (bmpFactoryOptions.outHeight>bmpFactoryOptions.outWidth) 
		            {
		            	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		            }
		            
		            else
		            {
		            	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		            }

		            // When the image already fits in both dimensions, inSampleSize keeps its
		            // default and the image decodes at full size.
		            if (heightRatio > 1 || widthRatio > 1) 
		            {
		            	if (heightRatio > widthRatio) 
		            	{
		            		bmpFactoryOptions.inSampleSize = heightRatio;
		                } 
		            	else
		            	{
		            		bmpFactoryOptions.inSampleSize = widthRatio;
		                }
		            }
		            bmpFactoryOptions.inJustDecodeBounds = false;
					// The stream is opened again because the bounds pass has already read the
					// first one.
					entrada = getContentResolver().openInputStream(uri);
					bitmap = BitmapFactory.decodeStream(entrada, null, bmpFactoryOptions);
					entrada.close();
				} 
		        catch (IOException e) 
		        {
					e.printStackTrace();
				}

		        
			    return bitmap;
	    }
	  
	 
	 
	    /**
	     * Saves the capture as a JPEG at quality 100, named with a fourteen-digit timestamp to the
	     * second. Two saves in the same second therefore write to the same file. The caller has
	     * hidden the controls, and they are shown again at the end on both paths.
	     */
	    public void salvarSD(Bitmap bitmap)
	    {
			Date data = new Date(System.currentTimeMillis());
			SimpleDateFormat formatador = new SimpleDateFormat("yyyyMMddHHmmss");
			String dataformatada = formatador.format(data);
			foto_sd = Environment.getExternalStorageDirectory().getAbsolutePath()+"/AngryBirdsFanClub/picture"+dataformatada+".JPEG";

		File sdCard = Environment.getExternalStorageDirectory();
		File dir = new File (sdCard.getAbsolutePath() +"/AngryBirdsFanClub");
		// The result of mkdirs is not checked. If the folder cannot be made, the write below fails
		// and the error toast is shown.
		dir.mkdirs();

		File file = new File(foto_sd);
		try
		{
			OutputStream outStream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
			outStream.close();
			// The path goes into preferences under "imagem" once the file is written.
			salvarImagem(foto_sd);

		    Toast.makeText(this, "The image was successfully saved in SD CARD ", Toast.LENGTH_SHORT).show();

		} catch(Exception e){
		    // Any exception from opening, compressing or closing ends up here, so the user sees
		    // this toast and salvarImagem is skipped.
		    Toast.makeText(this, "The image could not be saved in SD CARD ", Toast.LENGTH_SHORT).show();
		}
		actionbar.setVisibility(View.VISIBLE);
		addimagem.setVisibility(View.VISIBLE);
	    }
	    
	    
		/**
		 * Always writes to the same picture.JPEG, so each share overwrites the previous one. It
		 * returns null if the write failed.
		 */
		public File share(Bitmap bitmap)
		{
			// Uses the same folder as salvarSD but a fixed file name, and it records the path in
			// preferences just as a save does.
			foto_sd = Environment.getExternalStorageDirectory().getAbsolutePath()+"/AngryBirdsFanClub/picture.JPEG";
		File sdCard = Environment.getExternalStorageDirectory();
		File dir = new File (sdCard.getAbsolutePath() +"/AngryBirdsFanClub");
		dir.mkdirs();
		File file = new File(foto_sd);
		
		try
		{
			OutputStream outStream = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
			outStream.close();
			salvarImagem(foto_sd);
		} catch(Exception e){
			Toast.makeText(this, "The image could not be shared", Toast.LENGTH_SHORT).show();
			return null;
		}

		// Returns a new File for the path that was just written.
		return new File(foto_sd);
		}
		
		/**
		 * Opens the text dialog, whose title view doubles as a live preview. Every control there
		 * reads the current EditText content and applies the shared size and color fields. OK
		 * pushes a text overlay built from those fields.
		 */
		private void dialogTexto()
		{
		    final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
			dialog.setContentView(R.layout.dialogmontagemtext);
		    Button                       ok                      = (Button) dialog.findViewById(R.id.button_ok);
		    final EditText 				 texto   			 = (EditText)   dialog.findViewById(R.id.texto);
		    final TextView 				 titulo  			 = (TextView)   dialog.findViewById(R.id.titulo);
			// The typeface is loaded from assets each time the dialog opens, and it is applied
			// only to the preview title.
			Typeface font = Typeface.createFromAsset(getAssets(), "font/FEASFBRG.TTF");  
			titulo.setTypeface(font);
		    SeekBar sb = (SeekBar) dialog.findViewById(R.id.size);
		    // Shows the size carried over from the last text (35 at first). It is set before the
		    // listener is attached, so this call does not overwrite size.
		    sb.setProgress(size);
		    sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		    {
		    	  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
		    	  {
		    		  // Moving the bar redraws the preview with the current text and colour, and
		    		  // stores the new value in size for the overlay and for later dialogs.
		    		  text   = texto.getText().toString();
		    	 	  titulo.setText(text);
		    	 	  titulo.setTextSize(progress);
		    	 	  titulo.setTextColor(color);
		    	 	  size = progress;
		    	  }

		    	  public void onStartTrackingTouch(SeekBar seekBar) 
		    	  {}

		    	  public void onStopTrackingTouch(SeekBar seekBar) 
		    	  {}
		    });
		    // Each colour button stores its colour in color and redraws the preview at the current
		    // size. The choice carries over to the next text dialog.
		    final Button white = (Button) dialog.findViewById(R.id.white);
		    white.setOnClickListener(new OnClickListener() 
		    {
		        public void onClick(View v) 
		        {
		        	color = Color.WHITE;
		        	text   = texto.getText().toString();
		   	 		titulo.setText(text);
		   	 		titulo.setTextSize(size);
		   	 		titulo.setTextColor(color);
		        }
		    });
		    
		    final Button black = (Button) dialog.findViewById(R.id.black);
		    black.setOnClickListener(new OnClickListener() 
		    {
		        public void onClick(View v) 
		        {
		        	color = Color.BLACK;
		        	text   = texto.getText().toString();
		   	 		titulo.setText(text);
		   	 		titulo.setTextSize(size);
		   	 		titulo.setTextColor(color);
		        }
		    });
		    
		    final Button blue = (Button) dialog.findViewById(R.id.blue);
		    // Every button from blue onwards is painted in its own colour from code. White and
		    // black take their look from the layout.
		    blue.setBackgroundColor(Color.BLUE);
		    blue.setOnClickListener(new OnClickListener() 
		    {
		        public void onClick(View v) 
		        {
		        	color = Color.BLUE;
		        	text   = texto.getText().toString();
		   	 		titulo.setText(text);
		   	 		titulo.setTextSize(size);
		   	 		titulo.setTextColor(color);
		        }
		    });
		    
		    
		    final Button green = (Button) dialog.findViewById(R.id.green);
		    green.setBackgroundColor(Color.GREEN);
		    green.setOnClickListener(new OnClickListener() 
		    {
		        public void onClick(View v) 
		        {
		        	color = Color.GREEN;
		        	text   = texto.getText().toString();
		   	 		titulo.setText(text);
		   	 		titulo.setTextSize(size);
		   	 		titulo.setTextColor(color);
		        }
		    });
		    
		    final Button red = (Button) dialog.findViewById(R.id.red);
		    red.setBackgroundColor(Color.RED);
		    red.setOnClickListener(new OnClickListener() 
		    {
		        public void onClick(View v) 
		        {
		        	color = Color.RED;
		        	text   = texto.getText().toString();
		   	 		titulo.setText(text);
		   	 		titulo.setTextSize(size);
		   	 		titulo.setTextColor(color);
		        }
		    });
		    
		    final Button yellow = (Button) dialog.findViewById(R.id.yellow);
		    yellow.setBackgroundColor(Color.YELLOW);
		    yellow.setOnClickListener(new OnClickListener() 
		    {
		        public void onClick(View v) 
		        {
		        	color = Color.YELLOW;
		        	text   = texto.getText().toString();
		   	 		titulo.setText(text);
		   	 		titulo.setTextSize(size);
		   	 		titulo.setTextColor(color);
		        }
		    });
		    
		    final Button magenta = (Button) dialog.findViewById(R.id.magenta);
		    magenta.setBackgroundColor(Color.MAGENTA);
		    magenta.setOnClickListener(new OnClickListener() 
		    {
		        public void onClick(View v) 
		        {
		        	color = Color.MAGENTA;
		        	text   = texto.getText().toString();
		   	 		titulo.setText(text);
		   	 		titulo.setTextSize(size);
		   	 		titulo.setTextColor(color);
		        }
		    });
		    
		    final Button cyan = (Button) dialog.findViewById(R.id.cyan);
		    cyan.setBackgroundColor(Color.CYAN);
		    cyan.setOnClickListener(new OnClickListener() 
		    {
		        public void onClick(View v) 
		        {
		        	color = Color.CYAN;
		        	text   = texto.getText().toString();
		   	 		titulo.setText(text);
		   	 		titulo.setTextSize(size);
		   	 		titulo.setTextColor(color);
		        }
		    });
		    
			ok.setOnClickListener(new OnClickListener()
	        {
	            public void onClick(View view) 
	            {
	            	// An empty text closes the dialog without adding anything, so camadas and the undo
	            	// button are left unchanged.
	            	if(!texto.getText().toString().equals(""))
	            	{
	            	// The overlay gets the text together with whatever size and color the fields
	            	// hold at this moment, which may come from an earlier dialog if nothing was
	            	// changed.
	            	empilhar(new AdicionarImagem(MontagemFoto.this,texto.getText().toString(),size,color));
    				 dialog.dismiss();
	            	}
	            	else
	            	{
	            		dialog.dismiss();
	            	}

	            }
	        });
			dialog.show();
		}
		
		/**
		 * Opens the sticker dialog for one drawable resource. The size bar, the flip control and
		 * the grey control each rebuild the preview from the original resource, using the current
		 * imagem_size, invertido and cinza. OK pushes an overlay made from those three values.
		 */
		private void addImagem(final int imagem_res) 
		{
			
		    final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
			dialog.setContentView(R.layout.dialogbirdaddimagem);
		    Button                       ok                      = (Button) dialog.findViewById(R.id.button_ok);
		    final ImageView 		     preview   			 = (ImageView)  dialog.findViewById(R.id.preview);
		    imagem_size = 50;
		    cinza = false;
		    // Decoded at full size. The preview below is a separately scaled copy of it.
		    Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(),imagem_res);

	   		int width = bitmapOrg.getWidth();
	   		int height = bitmapOrg.getHeight();
	   		
	   		// The first preview is always at half size: for a 200 by 100 resource that is 100 by
	   		// 50, a scale of 0.5.
	   		float newWidth = (float) (width * 0.5);
	   		float newHeight = (float) (height * 0.5);
	   		float scaleWidth = newWidth / width;
	   		float scaleHeight = newHeight / height;

	   		// A negative horizontal scale mirrors the sticker
	   		Matrix matrix = new Matrix();
	   		matrix.postScale(invertido*scaleWidth, scaleHeight);

	   		// The filter flag smooths the scaled pixels. A negative x scale from invertido
	   		// produces the mirrored image.
	   		Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0,width, height, matrix, true);
	   		
	   		preview.setImageBitmap(resizedBitmap);
	   		
	   		
	   		ImageView flip = (ImageView)  dialog.findViewById(R.id.flip);
	   		ImageView grey = (ImageView)  dialog.findViewById(R.id.grey);

		    SeekBar sb = (SeekBar) dialog.findViewById(R.id.size);
		    // This is called before the listener is attached; imagem_size was set to 50 above.
		    sb.setProgress(50);
		    sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
		    {
		    	  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) 
		    	  {
		    		  // Progress 0 is ignored, so imagem_size keeps its last non-zero value and
		    		  // the preview stays as it was.
		    		  if(progress != 0)
		    		  {
		    			  // The resource is decoded afresh on every change, so scaling always
		    			  // starts from the original and never builds on an earlier resize.
		    			  Bitmap bitmapOrg1 = BitmapFactory.decodeResource(getResources(),imagem_res);
		
		    			  int width1 = bitmapOrg1.getWidth();
		    			  int height1 = bitmapOrg1.getHeight();
		
		    			  // The product and the division by 100 are done in int before the cast,
		    			  // so the size is truncated. A width of 150 at 33 gives 4950 / 100 = 49,
		    			  // a scale of about 0.327 rather than 0.33.
		    			  float newWidth1 = (float) (width1 * progress / 100);
		    			  float newHeight1 = (float) (height1 * progress / 100);
		    			  float scaleWidth1 = newWidth1 / width1;
		    			  float scaleHeight1 = newHeight1 / height1;
		
		    			  Matrix matrix1 = new Matrix();
		    			  matrix1.postScale(invertido*scaleWidth1, scaleHeight1);
		
		    			  Bitmap resizedBitmap1 = Bitmap.createBitmap(bitmapOrg1, 0, 0,width1, height1, matrix1, true);
		    			  
		    			  // Greyscale is applied after scaling, to the smaller bitmap.
		    			  if(cinza == true)
	    				  {
		    				  resizedBitmap1 = pretobranco.doGreyscale(resizedBitmap1);
	    				  }

		    			  preview.setImageBitmap(resizedBitmap1);

		    	 	  	  // imagem_size is updated only after the preview has been built, so the
		    	 	  	  // OK button always uses the size that the preview shows.
		    	 	  	  imagem_size = progress;
		    		  }
		    	  }

		    	  public void onStartTrackingTouch(SeekBar seekBar) 
		    	  {}

		    	  public void onStopTrackingTouch(SeekBar seekBar) 
		    	  {}
		    });
		    flip.setOnClickListener(new OnClickListener() 
		    {
		        public void onClick(View v) 
		        {
		    		  // Flipping flips the sign of invertido and rebuilds the preview at the
		    		  // current size and grey state. The new sign also applies to later size
		    		  // changes in this dialog.
		    		  Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(),imagem_res);

		    		  if(invertido == 1)
		    		  {
		    			  invertido = -1;
		    		  }
		    		  else
		    		  {
		    			  invertido = 1;
		    		  }
		    		  
			    	  int width = bitmapOrg.getWidth();
			    	  int height = bitmapOrg.getHeight();
			    	   		
		    		  float newWidth = (float) (width * imagem_size / 100);
		    		  float newHeight = (float) (height * imagem_size / 100);
		    		  float scaleWidth = newWidth / width;
		    		  float scaleHeight = newHeight / height;
			    		
		    		  Matrix matrix = new Matrix();
		    		  matrix.postScale(invertido*scaleWidth, scaleHeight);
		    		 
			    	  Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0,width, height, matrix, true);
				   		
				   	  if(cinza == true)
 				      {
				   		  resizedBitmap = pretobranco.doGreyscale(resizedBitmap);
 				      }
				   
				   	  preview.setImageBitmap(resizedBitmap);

		        }
		    });
		    
		    grey.setOnClickListener(new OnClickListener() 
		    {
		        public void onClick(View v) 
		        {
		    		  // Toggles greyscale and rebuilds the preview in the same way as flip,
		    		  // keeping the current size and mirror.
		    		  if(cinza == false)
		    		  {
		    			  cinza = true;
		    		  }
		    		  else
		    		  {
		    			  cinza = false;
		    		  }
		    		  
			    	  Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(),imagem_res);

			    	  int width = bitmapOrg.getWidth();
			    	  int height = bitmapOrg.getHeight();
			    	   		
		    		  float newWidth = (float) (width * imagem_size / 100);
		    		  float newHeight = (float) (height * imagem_size / 100);
		    		  float scaleWidth = newWidth / width;
		    		  float scaleHeight = newHeight / height;
			    		
		    		  Matrix matrix = new Matrix();
		    		  matrix.postScale(invertido*scaleWidth, scaleHeight);
		    		 
			    	  Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0,width, height, matrix, true);
				   		
				   	  if(cinza == true)
 				      {
				   		  resizedBitmap = pretobranco.doGreyscale(resizedBitmap);
 				      }
				   
				   	  preview.setImageBitmap(resizedBitmap);

		        }
		    });
		    
			ok.setOnClickListener(new OnClickListener()
	        {
	            public void onClick(View view) 
	            {
	            	// The overlay receives the size as a percentage, the mirror sign and the grey
	            	// flag, so it matches the preview.
	            	empilhar(new AdicionarImagem(MontagemFoto.this,imagem_res,imagem_size,invertido,cinza));
    				// The mirror resets so the next sticker starts unflipped.
    				invertido = 1;
    				dialog.dismiss();
	            }
	        });
			dialog.show();
		}
		
		
		/**
		 * Pushes an overlay onto the stack, growing the array by 50 when it is full, and shows the
		 * undo button.
		 */
		private void empilhar(View camada)
		{
			// The stack grows only when it is full. For example, when the 51st overlay is pushed
			// onto the 50 slots, copyOf creates an array of 100.
			if(camadas == imagem.length)
			{
				imagem = Arrays.copyOf(imagem, camadas + 50);
			}
			imagem[camadas] = camada;
			// The view is stored in the array before it is added to the layout, so undo can later
			// remove exactly this view.
			layoutPrincipal.addView(camada);
			camadas++;
			// The undo button appears as soon as at least one overlay exists.
			voltar.setVisibility(View.VISIBLE);
		}
		
	    /**
	     * Shows the source chooser. Each button starts an activity for result with its own request
	     * code and closes the chooser, and onActivityResult then handles what comes back.
	     */
	    private void photoFrom() 
	    {
	        final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
	        dialog.setContentView(R.layout.photofrom);

	        Button camera = (Button) dialog.findViewById(R.id.fotografar);
	        camera.setOnClickListener(new OnClickListener() 
	        {
	          public void onClick(View v) 
	          {
	            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
	            startActivityForResult(intent, TIRAR_FOTO);	
	            dialog.dismiss();
	          }
	        });

	        Button galeria = (Button) dialog.findViewById(R.id.gallery);
	        galeria.setOnClickListener(new OnClickListener() 
	    	{
	          public void onClick(View v) 
	          {
	      		// The pick targets the media store's external images, and the result returns a
	      		// content URI in getData.
	      		Intent i = new Intent(Intent.ACTION_PICK,android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	      		startActivityForResult(i,PEGARGALERIA);
	      		dialog.dismiss();
	          }
	        });

	        dialog.show();
	      }
	    
		/**
		 * Asks whether to post the capture. Yes starts the upload, while No leaves the editor
		 * open.
		 */
		public void postarImagemDialog(final Bitmap bitmap)
		{ 
		    AlertDialog.Builder alerta = new AlertDialog.Builder(this);  
		    alerta.setMessage("Hello! Do you like post this picture in Fan Pictures area?");
		    alerta.setPositiveButton("Yes!", new DialogInterface.OnClickListener()  
		    {  
		        public void onClick(DialogInterface dialog, int whichButton)
		        {  
		        	postarImagem(bitmap);
		        }  
		    });
		    alerta.setNegativeButton("No, thanks!", new DialogInterface.OnClickListener()  
		    {  
		        public void onClick(DialogInterface dialog, int whichButton)  
		        {
		        	
		        }  
		    }); 
		    alerta.show();  
		}
		
		/**
		 * Same question as postarImagemDialog, but No closes the activity.
		 */
		public void postarImagemDialogBack(final Bitmap bitmap)
		{ 
		    AlertDialog.Builder alerta = new AlertDialog.Builder(this);  
		    alerta.setMessage("Hello! Do you like post this picture in Fan Pictures area?");
		    alerta.setPositiveButton("Yes!", new DialogInterface.OnClickListener()  
		    {  
		        public void onClick(DialogInterface dialog, int whichButton)
		        {  
		        	postarImagem(bitmap);
		        }  
		    });
		    alerta.setNegativeButton("No, thanks!", new DialogInterface.OnClickListener()  
		    {  
		        public void onClick(DialogInterface dialog, int whichButton)  
		        {
		        	finish();
		        }  
		    }); 
		    alerta.show();  
		}
		
		/**
		 * Yes opens the premium version's store page with ACTION_VIEW. No closes the editor
		 * through finish().
		 */
		public void getPremium()
		{ 
		    AlertDialog.Builder alerta = new AlertDialog.Builder(this);  
		    alerta.setMessage("Hello! Do you want more stickers for your photos editions? Get the Premium version now! ");
	        alerta.setPositiveButton("Get premium version!", new DialogInterface.OnClickListener()  
		    {  
		        public void onClick(DialogInterface dialog, int whichButton)
		        {  
		    		Uri uri = Uri.parse("https://market.android.com/details?id=com.gallelin.angrybirdspremium");
		    		startActivity(new Intent(Intent.ACTION_VIEW, uri));
		        }  
		    });
		    alerta.setNegativeButton("No, thanks!", new DialogInterface.OnClickListener()  
		    {  
		        public void onClick(DialogInterface dialog, int whichButton)  
		        {
		        	finish();
		        }  
		    }); 
		    alerta.show();  
		}
		
		// Uploads the picture as Base64 to the fan pictures wall, then opens it
		public void postarImagem(final Bitmap bitmap)
		{
			// The progress dialog can be cancelled, so the user may dismiss it while the upload
			// keeps running.
			dialog = ProgressDialog.show(this,"Connecting...", " Please Wait", false, true);
			dialog.show();

			// The network work runs on its own thread, and all UI changes from it go through
			// handler.
			new Thread()
			{
				public void run()
				{
					SharedPreferences      pref = getSharedPreferences(NOME, MODE_PRIVATE);
					int                    qualidade = 90;
					// A random number from 0 to 99,999,999 is sent as mural_foto.
					String foto = String.valueOf(new SecureRandom().nextInt(100000000));
					
					ByteArrayOutputStream 	  bao = new ByteArrayOutputStream();  
					// qualidade is the JPEG quality, 90 on the 0 to 100 scale.
					bitmap.compress(Bitmap.CompressFormat.JPEG, qualidade, bao);
					byte[]                 ba = bao.toByteArray();  
					String ba1=Base64.encodeBytes(ba);  
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();  
					nameValuePairs.add(new BasicNameValuePair("image",ba1));
					nameValuePairs.add(new BasicNameValuePair("mural_nome",pref.getString("perfil", "")));
					nameValuePairs.add(new BasicNameValuePair("mural_foto",foto));
					try
					{
						
						HttpClient httpclient = new DefaultHttpClient();         
						HttpPost httppost = new HttpPost("http://photos.example/angrybirdswallpaper/fanfotos/muralfotos.php");
						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));                             
						HttpResponse response = httpclient.execute(httppost);  
						HttpEntity entity = response.getEntity();  
						is = entity.getContent();
						is.close();
				    	
						// After 2000 ms on the main thread, the dialog closes and this activity
						// finishes, and the fan wall activity opens.
						handler.postDelayed(new Runnable() 
						{    
							
							public void run() 
						    {
								dialog.dismiss();
								finish();
								startActivity(new Intent(MontagemFoto.this, MuralFoto.class));   
						    }               
						}, 2000);   
					 
					} 
					catch (Exception e)
					{  
						// On failure the progress dialog closes and the user is told.
						Log.e("log_tag", "Error in http connection "+e.toString());
						// The failure path posts to the main thread, since the dialog and the
						// toast cannot be touched from the worker thread.
						handler.post(new Runnable() 
						{
							public void run() 
						    {
								dialog.dismiss();
								Toast.makeText(MontagemFoto.this, "Can't connect with the server!", Toast.LENGTH_SHORT).show();
						    }
						});
					}

				}
			}.start();
		}
		
		/**
		 * Called by salvarSD and share after a successful write, so "imagem" always holds the last
		 * file written by either of them.
		 */
		public void salvarImagem(String imagem)
		{
			
			// Preference file NOME in private mode. commit() writes synchronously.
			SharedPreferences pref = getSharedPreferences(NOME, MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("imagem", imagem);
			editor.commit(); 
		}
		
		
		  /**
		   * Offers four choices before leaving: save, share, post or close. Unlike the main save
		   * button, this save does not offer to post afterwards, and this dialog stays open after
		   * save or share.
		   */
		  private void beforeClose() 
		    {
		        final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
		        dialog.setContentView(R.layout.dialogmontagemclose);

		        Button salvar = (Button) dialog.findViewById(R.id.salvarsd);
		        salvar.setOnClickListener(new OnClickListener() 
		        {
		          public void onClick(View v) 
		          {
	        		// Controls are hidden before the capture. salvarSD shows them again.
	        		actionbar.setVisibility(View.GONE);
	        		addimagem.setVisibility(View.GONE);

		        	imagem_bitmap = Bitmap.createBitmap(layoutPrincipal.getDrawingCache());	
		    		salvarSD(imagem_bitmap);
		            
		          }
		        });

		        Button share = (Button) dialog.findViewById(R.id.share);
		        share.setOnClickListener(new OnClickListener() 
		        {
		          public void onClick(View v) 
		          {
			        		actionbar.setVisibility(View.GONE);
			        		addimagem.setVisibility(View.GONE);

				        	// Same capture and share steps as the main share button.
				        	imagem_bitmap = Bitmap.createBitmap(layoutPrincipal.getDrawingCache());	
				    		File file = share(imagem_bitmap);
				    		if(file != null)
				    		{
				            Intent sendIntent = new Intent(Intent.ACTION_SEND);
				            sendIntent.setType("image/jpeg");
				            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "I love Angry Birds!");
				            sendIntent.putExtra(Intent.EXTRA_TEXT, "Hi! I made this montage with Angry Birds Photo Editor. You can also do this, download the application from the Android Market: https://market.android.com/details?id=com.gallelin.angrybirdsphotoeditor \n Enjoy!");
				            sendIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(file));
				            startActivity(Intent.createChooser(sendIntent, "Email:"));   
				    		}
			        		actionbar.setVisibility(View.VISIBLE);
			        		addimagem.setVisibility(View.VISIBLE);        
		          }
		        });
		        Button postar = (Button) dialog.findViewById(R.id.post);
		        postar.setOnClickListener(new OnClickListener() 
		    	{
		          public void onClick(View v) 
		          {
		      		// Posting from here skips the confirmation and starts the upload directly.
		      		actionbar.setVisibility(View.GONE);
		      		addimagem.setVisibility(View.GONE);
		      		
		      		imagem_bitmap = Bitmap.createBitmap(layoutPrincipal.getDrawingCache());	
		    		postarImagem(imagem_bitmap);
		          }
		        });
		        Button close = (Button) dialog.findViewById(R.id.close);
		        close.setOnClickListener(new OnClickListener() 
				{
					public void onClick(View v) 
					{	
				        // Close ends the activity without saving anything.
				        finish();
					}
				});
		        dialog.show();
		      }
	

	  // Any key asks what to do with the montage once something was added, otherwise it closes
	  public boolean onKeyDown(int keyCode, KeyEvent event) 
	    {
		    	// camadas counts the overlays still on the photo, so once every overlay has been
		    	// undone, the editor closes at once without asking.
		    	if(camadas!=0)
		    	{
		    	    beforeClose();
		    	}
		    	else
		    	{
		    		finish();
		    	}

	      return false;
	    }
	  
	    /**
	     * Passes every touch to the default Activity handling.
	     */
	    public boolean onTouchEvent(MotionEvent event)
	    {
			return super.onTouchEvent(event);
	    }
}
