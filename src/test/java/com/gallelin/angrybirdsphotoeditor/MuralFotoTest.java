/*
 * Runs the fan pictures grid and the picture posting screen against a local server that is started
 * before each test and stopped after it. Tests fill the server through Apoio.pedir with the same
 * form fields the app sends, then read it back to check what the app posted or deleted. The grid
 * and the posts work on threads, so tests wait on the main looper with Apoio.esperar before
 * asserting.
 */
package com.gallelin.angrybirdsphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallelin.stubs.ServidorFanClub;

import java.io.FileNotFoundException;
import java.net.URL;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * The fan pictures and PostarFoto, which posts to them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MuralFotoTest {

	private ServidorFanClub servidor;

	@Before
	public void iniciar() throws Exception {
		servidor = ServidorFanClub.iniciar();
	}

	@After
	public void parar() {
		servidor.parar();
	}

	@Test
	public void gradeBaixaAsFotosToqueMostraOAutorPressaoLongaApaga() throws Exception {
		// Posts two pictures as base64 JPEG form fields: a red one by Ana named 11, and a blue one
		// by Bia named 22.
		Apoio.pedir("fanfotos/muralfotos.php", "image", Base64.getEncoder().encodeToString(Apoio.jpeg(60, 60, Color.RED)),
				"mural_nome", "Ana", "mural_foto", "11");
		Apoio.pedir("fanfotos/muralfotos.php", "image", Base64.getEncoder().encodeToString(Apoio.jpeg(60, 60, Color.BLUE)),
				"mural_nome", "Bia", "mural_foto", "22");
		MuralFoto mural = Robolectric.buildActivity(MuralFoto.class).setup().get();
		GridView grade = mural.gridview;
		// The adapter is set only once the list has arrived from the server, so its presence marks
		// the end of loading.
		Apoio.esperar(() -> grade.getAdapter() != null);
		assertEquals(2, grade.getAdapter().getCount());

		// Cell 0 comes back blue, so the grid lists the newest picture first. The pixel is checked
		// by ranges because JPEG shifts colours slightly.
		ImageView celula = (ImageView) grade.getAdapter().getView(0, null, grade);
		Apoio.esperar(() -> celula.getDrawable() != null);
		int cor = ((BitmapDrawable) celula.getDrawable()).getBitmap().getPixel(30, 30);
		assertTrue(Color.blue(cor) > 200 && Color.red(cor) < 50);

		// A tap shows the author of that cell in a toast.
		grade.performItemClick(celula, 0, 0);
		assertEquals("Picture by Bia", ShadowToast.getTextOfLatestToast());

		// A long press deletes the picture on the server and restarts the grid. Afterwards only
		// picture 11 is listed, and opening 22.jpg fails with the FileNotFoundException that
		// HttpURLConnection raises for a missing file.
		grade.getOnItemLongClickListener().onItemLongClick(grade, celula, 0, 0);
		Apoio.esperar(() -> shadowOf(mural).peekNextStartedActivity() != null);
		assertEquals(MuralFoto.class.getName(), Apoio.tela(mural));
		JSONArray restantes = new JSONArray(Apoio.pedir("sicronizarfotos.php"));
		assertEquals(1, restantes.length());
		assertEquals("11", restantes.getJSONObject(0).getString("foto"));
		try {
			new URL(Apoio.SERVIDOR + "fanfotos/22.jpg").openStream();
			throw new AssertionError("fanfotos/22.jpg was not deleted");
		} catch (FileNotFoundException apagada) {
		}
	}

	@Test
	public void postarFotoDaCameraComONomeDoPerfil() throws Exception {
		Apoio.pref().edit().putString("perfil", "Ana").commit();
		PostarFoto postar = Robolectric.buildActivity(PostarFoto.class).setup().get();
		// Posting before taking a picture only shows a toast.
		postar.findViewById(R.id.postarfoto).performClick();
		assertEquals("You need first take a picture!", ShadowToast.getTextOfLatestToast());

		postar.findViewById(R.id.foto).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(postar).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(postar).getNextStartedActivity().getAction());
		Bitmap foto = Apoio.imagem(80, 60, Color.GREEN);
		// The camera bitmap becomes the preview as the same object, and the instruction text
		// changes.
		postar.onActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent().putExtra("data", foto));
		assertSame(foto, ((BitmapDrawable) postar.previa.getDrawable()).getBitmap());
		assertEquals("Here is the preview of your picture!", postar.instrucao.getText().toString());

		// With the server stopped, the post's progress dialog closes, a toast reports the failure
		// and no screen starts, so the user can try again.
		servidor.parar();
		postar.findViewById(R.id.postarfoto).performClick();
		Apoio.esperar(() -> !postar.dialog.isShowing());
		assertEquals("Can't connect with the server!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(postar).getNextStartedActivity());

		// After the server restarts, the same picture posts, the grid opens, and the server lists
		// the picture under the profile name.
		servidor = ServidorFanClub.iniciar();
		postar.findViewById(R.id.postarfoto).performClick();
		Apoio.esperar(() -> shadowOf(postar).peekNextStartedActivity() != null);
		assertEquals(MuralFoto.class.getName(), Apoio.tela(postar));
		JSONObject postada = new JSONArray(Apoio.pedir("sicronizarfotos.php")).getJSONObject(0);
		assertEquals("Ana", postada.getString("nome"));
	}

	/** A device with Wi-Fi and no mobile radio opens both walls, and the pictures load. */
	@Test
	public void soComWifiAbreOsMuraisEBaixaAsFotos() throws Exception {
		// With the mobile network reported as null and Wi-Fi connected, both walls open from the
		// dashboard and the grid loads the one posted picture.
		ConnectivityManager rede = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(rede).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(rede).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		Apoio.pref().edit().putBoolean("primeira", true).commit();
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
		dashboard.findViewById(R.id.home_btn_mural).performClick();
		assertEquals(Mural.class.getName(), Apoio.tela(dashboard));
		dashboard.findViewById(R.id.muralfotos).performClick();
		assertEquals(MuralFoto.class.getName(), Apoio.tela(dashboard));

		Apoio.pedir("fanfotos/muralfotos.php", "image", Base64.getEncoder().encodeToString(Apoio.jpeg(60, 60, Color.RED)),
				"mural_nome", "Ana", "mural_foto", "11");
		MuralFoto mural = Robolectric.buildActivity(MuralFoto.class).setup().get();
		Apoio.esperar(() -> mural.gridview.getAdapter() != null);
		assertEquals(1, mural.gridview.getAdapter().getCount());
	}

	@Test
	public void saudacaoNaPrimeiraVisitaENaoNaSeguinte() {
		// The greeting dialog with the profile name appears on the first open. The second open
		// leaves that dialog as the latest one, so no new greeting was created.
		Apoio.pref().edit().putString("perfil", "Ana").commit();
		Robolectric.buildActivity(PostarFoto.class).setup();
		Dialog saudacao = ShadowDialog.getLatestDialog();
		assertTrue(saudacao.isShowing());
		assertTrue(((TextView) saudacao.findViewById(R.id.hello)).getText().toString().startsWith("Hi Ana!"));

		Robolectric.buildActivity(PostarFoto.class).setup();
		assertSame(saudacao, ShadowDialog.getLatestDialog());
	}
}
