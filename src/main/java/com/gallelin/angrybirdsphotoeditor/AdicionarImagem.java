/*
 * Draws one draggable overlay: either a resource bitmap scaled by a percentage, optionally
 * mirrored and greyscaled, or a placeholder drawable with a line of text in a chosen size and
 * color. onSizeChanged centers the overlay, onDraw paints it at the x and y fields, and
 * onTouchEvent moves those fields while a press that began inside the drawable is held. The bounds
 * set during onDraw are what the next touch is tested against.
 */
package com.gallelin.angrybirdsphotoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.gallelin.utils.GreyScale;

public class AdicionarImagem extends View{
	 BitmapDrawable img;
	 private int larguraImg;
	 private int alturaImg;
	 /**
	  * Top-left corner of the drawable in view coordinates. For text, x is also the horizontal
	  * center and y the baseline.
	  */
	 int x;
	 int y;
	 private int larguraTela;
	 private int alturaTela;
	 private boolean selecionou;
	 String texto = null;
	 int size = 35;
	 Paint paint;
	 int color = Color.WHITE;
	 boolean cinza = false;
	 GreyScale cinza_funcao = new GreyScale();
	 Context contexto;
	 
	 
	 /**
	  * tamanho is a percentage and invertido multiplies the horizontal scale. For example, tamanho
	  * 50 with invertido -1 on a 200x100 image gives scale (-0.5, 0.5), a mirrored 100x50 bitmap.
	  */
	 public AdicionarImagem(Context context, int imagem, int tamanho, int invertido, boolean cinza) {
	        super(context, null);
	        
	        contexto = context;
	        
	        this.cinza = cinza;
	        
            Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), imagem);
			
	        int width = bitmapOrg.getWidth(); 
            int height = bitmapOrg.getHeight(); 
            float newWidth = 0;
    		float newHeight = 0;
    		
	        // The integer arithmetic runs before the float assignment, so the product truncates:
	        // width 199 at 50 percent gives 99, a scale of about 0.4975.
	        newWidth = width * tamanho / 100;
	       
	        newHeight = height * tamanho / 100;  
	       
	        float scaleWidth = newWidth / width;
	          
	        float scaleHeight = newHeight / height;    
	        
	        // a negative "invertido" mirrors the image horizontally
	        Matrix matrix = new Matrix();
	        matrix.postScale(invertido*scaleWidth, scaleHeight);
	        
	        Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);
	        
	        if(cinza){
	        	 resizedBitmap = GreyScale.doGreyscale(resizedBitmap);
	        }
	      
	        img = new BitmapDrawable(resizedBitmap);
	        
	        larguraImg = img.getIntrinsicWidth();
	        alturaImg = img.getIntrinsicHeight();
	 }
	 
	 /**
	  * The placeholder drawable is drawn and supplies the size and bounds used for centering and
	  * touch tests. The text is drawn over it.
	  */
	 public AdicionarImagem(Context context, String texto, int size, int color) {
	        super(context, null);
	        
	        contexto = context;
	        
	        this.texto = texto;
	    	img = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.montagem_fantasma));
	        this.size = size;
	        this.color = color;
	        
	        larguraImg = img.getIntrinsicWidth();
	        alturaImg = img.getIntrinsicHeight();
	 }
	
	    @Override
	    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	        super.onSizeChanged(w, h, oldw, oldh);
	        
	        larguraTela = w;
	        alturaTela = h;
	        
	        // Centers the drawable: a 480-wide view with a 100-wide image gives x = 190.
	        x = (w/2)-(larguraImg/2);
	        y = (h/2)-(alturaImg/2);
	    }
	  
	    @Override
	    public void onDraw(Canvas canvas) {
	    	super.onDraw(canvas);
	    	        
	        if(texto == null){
		        img.setBounds(x,y,x+larguraImg, y+alturaImg);
		        img.draw(canvas);
	    	}else{
	    		img.setBounds(x,y,x+larguraImg, y+alturaImg);
		        img.draw(canvas);
		        Typeface font = Typeface.createFromAsset(contexto.getAssets(),"font/FEASFBRG.TTF");
			    // Only white text gets the stroked outline. It is drawn first, so the filled text
			    // painted next lies on top of it.
			    if(color == Color.WHITE){
			    	// yellow outline behind white text
			    	Paint paint2 = new Paint();
				    paint2.setARGB(255, 255, 210, 0);
				    paint2.setTextAlign(Align.CENTER);
				    paint2.setTextSize(size);
				    paint2.setStyle(Style.STROKE);
				    paint2.setStrokeWidth(2);
				    paint2.setTypeface(font);
				    // With CENTER alignment the text is centered on x with its baseline at y,
				    // which is the drawable's top-left corner.
				    canvas.drawText(texto, x, y, paint2);    
			    
			    }
			    
			    paint = new Paint();
			    paint.setColor(color);
			    paint.setTextSize(size);
			    paint.setTypeface(font);
			    paint.setTextAlign(Align.CENTER);
			    paint.setShadowLayer(2, 1, 1, Color.BLACK);
			    canvas.drawText(texto, x, y, paint);
		        				
			}
	    }
	    
	    @Override
	    public boolean onTouchEvent(MotionEvent event){
	        super.onTouchEvent(event);  
	        
	        float x = event.getX();
	        float y = event.getY();
	        
	        switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	            	// The hit test uses the bounds set by the last onDraw, so a drag can only
	            	// start on the image as it is currently drawn.
	            	selecionou = img.copyBounds().contains((int)x, (int)y); 
	               
	                break;
	               
	            case MotionEvent.ACTION_MOVE:
	                if(selecionou){
	                    
	                    // Offsets by half the size so the finger stays at the drawable's center.
	                    this.x = ((int) x)-larguraImg/2;
	                    this.y = ((int) y)-alturaImg/2;
	                }
	                break;
	               
	            case MotionEvent.ACTION_UP:
	                selecionou = false;
	                break;
	        }
	       
	        
	        invalidate();
	        // Returning false on an ACTION_DOWN outside the image tells the framework not to send
	        // the rest of that gesture here, which leaves it to views below.
	        return selecionou;
	    }  

	 }
