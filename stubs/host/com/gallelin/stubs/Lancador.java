package com.gallelin.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gallelin.angrybirdsphotoeditor.Dashboard;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part, as a phone's launcher: with the server stand-in up, it starts the launcher
 * activity, Dashboard, writes its screen to target/dashboard.png and prints the visible texts.
 * Run it with: mvn -q test -Dtest=Lancador
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Lancador {

	@Test
	public void iniciar() throws Exception {
		ServidorFanClub servidor = ServidorFanClub.iniciar();
		try {
			View tela = Robolectric.buildActivity(Dashboard.class).setup().get().getWindow().getDecorView();
			Bitmap imagem = Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888);
			tela.draw(new Canvas(imagem));
			try (FileOutputStream saida = new FileOutputStream("target/dashboard.png")) {
				imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
			}
			imprimir(tela);
		} finally {
			servidor.parar();
		}
	}

	private static void imprimir(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				imprimir(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
