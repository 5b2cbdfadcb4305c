/*
 * Checks that Frame.addFrame surrounds a picture with a 6-pixel white border: a 100x50 red bitmap
 * comes back 112x62.
 */
package com.gallelin.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameTest {

	@Test
	public void molduraDeSeisPixelsEmVolta() {
		Bitmap foto = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
		foto.eraseColor(Color.RED);
		Bitmap moldura = new Frame().addFrame(foto);
		assertEquals(112, moldura.getWidth());
		assertEquals(62, moldura.getHeight());
		// x=4 lies inside the 6-pixel border, while (56,31) is the centre of the result and falls
		// in the red picture.
		assertEquals(Color.WHITE, moldura.getPixel(4, 31));
		assertEquals(Color.RED, moldura.getPixel(56, 31));
	}
}
