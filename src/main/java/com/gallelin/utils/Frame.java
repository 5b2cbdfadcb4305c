/*
 * Pads a bitmap by the border width on every side into a new ARGB_8888 bitmap, centers the
 * original on it and strokes a white rectangle around the image area, using two static paints set
 * up once in the static block.
 */
package com.gallelin.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class Frame {

	private static final Paint sPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private static final Paint sStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private static final int PHOTO_BORDER_COLOR = Color.WHITE;
	private static final float PHOTO_BORDER_WIDTH = 6;
	
	static {
		// The stroke is centered on the rectangle edge, so 3 of its 6 pixels cover the image and 3
		// cover the padding.
		sStrokePaint.setStrokeWidth(PHOTO_BORDER_WIDTH);
		sStrokePaint.setStyle(Paint.Style.STROKE);
		sStrokePaint.setColor(PHOTO_BORDER_COLOR);
	}
	
	Bitmap addFrame(Bitmap bitmap) {
		int sourceWidth = bitmap.getWidth();
		int sourceHeight = bitmap.getHeight();
		int originWidth = sourceWidth;
		int originHeight = sourceHeight;
		// The compound assignment adds the float 12 and narrows the result back to int.
		sourceWidth += PHOTO_BORDER_WIDTH * 2;
		sourceHeight += PHOTO_BORDER_WIDTH * 2;
		// The canvas is the bordered size; for example, a 100x50 bitmap gets a 112x62 canvas and
		// offsets of 6.
		int width = sourceWidth;
		int height = sourceHeight;

		// Center the source bitmap on the enlarged canvas
		float dx = (width - originWidth) / 2f;
		float dy = (height - originHeight) / 2f;
		Bitmap bitmapWithBorder = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmapWithBorder);
		canvas.drawBitmap(bitmap, dx, dy, sPaint);
		canvas.drawRect(dx, dy, originWidth + dx, originHeight + dy, sStrokePaint);
				
		
		// The input bitmap is left unchanged and unrecycled.
		return bitmapWithBorder;
	}
}
