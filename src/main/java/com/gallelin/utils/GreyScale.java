package com.gallelin.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

public class GreyScale {

	/**
	 * Returns a new bitmap of the same size where each pixel is the luminance of the source pixel
	 * in red, green and blue. Alpha is kept.
	 */
	public static Bitmap doGreyscale(Bitmap src) {
		int largura = src.getWidth();
		int altura = src.getHeight();
		int[] pixels = new int[largura * altura];
		src.getPixels(pixels, 0, largura, 0, 0, largura, altura);

		for (int i = 0; i < pixels.length; i++) {
			int cor = pixels[i];
			int cinza = (int) (0.299 * Color.red(cor) + 0.587 * Color.green(cor) + 0.114 * Color.blue(cor));
			pixels[i] = Color.argb(Color.alpha(cor), cinza, cinza, cinza);
		}

		Bitmap resultado = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
		resultado.setPixels(pixels, 0, largura, 0, 0, largura, altura);
		return resultado;
	}
}
