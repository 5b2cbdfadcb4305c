/*
 * Exercises the montage editor: choosing a background from the camera or the gallery, turning it
 * grey, adding and undoing text and sticker layers, saving and posting, sharing, the premium
 * prompt, the back key, and dragging a layer. A new editor is opened before each test. Items are
 * chosen by tapping gallery positions: position 0 toggles grey, 1 adds text, 8 adds a red triangle
 * sticker and 26 asks for premium. The main layout's children are the layers, so its child count
 * measures layers added and undone.
 */
package com.gallelin.angrybirdsphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.gallelin.stubs.ServidorFanClub;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MontagemFotoTest {

	private MontagemFoto montagem;

	@Before
	public void abrir() {
		montagem = Robolectric.buildActivity(MontagemFoto.class).setup().get();
	}

	/** Taps a gallery item, as the user does in the drawer. */
	private void item(int posicao) {
		// Taps with a null view; the position and the id are both the given index.
		montagem.gallery.performItemClick(null, posicao, posicao);
	}

	/** Clicks a button of the latest dialog and returns the request it started for a result. */
	private ShadowActivity.IntentForResult pedir(int botao) {
		// The editor shows a dialog with the source buttons as soon as it opens. Clicking one
		// starts an activity for a result, whose request code the test then feeds back to
		// onActivityResult.
		ShadowDialog.getLatestDialog().findViewById(botao).performClick();
		return shadowOf(montagem).getNextStartedActivityForResult();
	}

	private Bitmap fundo() {
		return ((BitmapDrawable) montagem.layoutPrincipal.getBackground()).getBitmap();
	}

	/**
	 * True when red, green and blue are equal, which is what the grey filter produces.
	 */
	private static boolean cinza(int cor) {
		return Color.red(cor) == Color.green(cor) && Color.green(cor) == Color.blue(cor);
	}

	/**
	 * Text layers come from item 1: the dialog gets the text, size 60 from the seek bar and the
	 * red colour button, then OK. Returns the newest child if it is a layer, otherwise null. An
	 * empty text adds no layer, so the return value is then whatever child came last.
	 */
	private AdicionarImagem adicionarTexto(String texto) {
		item(1);
		Dialog dialogo = ShadowDialog.getLatestDialog();
		((EditText) dialogo.findViewById(R.id.texto)).setText(texto);
		((SeekBar) dialogo.findViewById(R.id.size)).setProgress(60);
		dialogo.findViewById(R.id.red).performClick();
		dialogo.findViewById(R.id.button_ok).performClick();
		View ultima = montagem.layoutPrincipal.getChildAt(montagem.layoutPrincipal.getChildCount() - 1);
		return ultima instanceof AdicionarImagem ? (AdicionarImagem) ultima : null;
	}

	@Test
	public void fotoDaCameraViraOFundoECancelarAvisa() {
		// The camera returns its picture in the "data" extra, and that same bitmap object becomes
		// the background. A cancelled result only shows a toast.
		ShadowActivity.IntentForResult camera = pedir(R.id.fotografar);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Bitmap foto = Apoio.imagem(160, 120, Color.rgb(200, 40, 40));
		montagem.onActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent().putExtra("data", foto));
		assertSame(foto, fundo());

		montagem.onActivityResult(camera.requestCode, Activity.RESULT_CANCELED, null);
		assertEquals("Canceled", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void fotoDaGaleriaEncolheSegueOFormatoEFicaCinza() throws Exception {
		ShadowActivity.IntentForResult galeria = pedir(R.id.gallery);
		assertEquals(Intent.ACTION_PICK, galeria.intent.getAction());

		// Gallery pictures shrink to a quarter on each side, and their shape sets the screen
		// orientation. A 600 by 1200 picture becomes 150 by 300 in portrait; a 1200 by 900 picture
		// becomes 300 by 225 in landscape.
		Uri retrato = Uri.fromFile(Apoio.arquivoJpeg(600, 1200, Color.rgb(40, 200, 40)));
		montagem.onActivityResult(galeria.requestCode, Activity.RESULT_OK, new Intent().setData(retrato));
		assertEquals(150, fundo().getWidth());
		assertEquals(300, fundo().getHeight());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, montagem.getRequestedOrientation());

		Uri paisagem = Uri.fromFile(Apoio.arquivoJpeg(1200, 900, Color.rgb(200, 40, 40)));
		montagem.onActivityResult(galeria.requestCode, Activity.RESULT_OK, new Intent().setData(paisagem));
		Bitmap colorido = fundo();
		assertEquals(300, colorido.getWidth());
		assertEquals(225, colorido.getHeight());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, montagem.getRequestedOrientation());
		assertFalse(cinza(colorido.getPixel(10, 10)));

		// The first tap on item 0 greys the background at the same size. A second tap brings back
		// the very same coloured bitmap object, not a copy.
		item(0);
		assertTrue(cinza(fundo().getPixel(10, 10)));
		assertEquals(colorido.getWidth(), fundo().getWidth());
		item(0);
		assertSame(colorido, fundo());
	}

	@Test
	public void textoComTamanhoECorViraCamadaTextoVazioNao() {
		// Adds one text layer with "Oi", size 60 and red, which makes the undo button visible. A
		// following empty text adds no layer, so the count rises by one only.
		int antes = montagem.layoutPrincipal.getChildCount();
		AdicionarImagem texto = adicionarTexto("Oi");
		assertEquals("Oi", texto.texto);
		assertEquals(60, texto.size);
		assertEquals(Color.RED, texto.color);
		assertEquals(View.VISIBLE, montagem.voltar.getVisibility());

		adicionarTexto("");
		assertEquals(antes + 1, montagem.layoutPrincipal.getChildCount());
	}

	@Test
	public void adesivoComTamanhoEspelhadoECinzaEVoltarTira() {
		int antes = montagem.layoutPrincipal.getChildCount();
		item(8); // montagem_red: a red triangle of 100 x 100 pointing right
		Dialog dialogo = ShadowDialog.getLatestDialog();
		((SeekBar) dialogo.findViewById(R.id.size)).setProgress(40);
		dialogo.findViewById(R.id.flip).performClick();
		dialogo.findViewById(R.id.grey).performClick();
		dialogo.findViewById(R.id.button_ok).performClick();

		Bitmap adesivo = ((AdicionarImagem) montagem.layoutPrincipal.getChildAt(antes)).img.getBitmap();
		assertEquals(40, adesivo.getWidth());
		assertEquals(0, Color.alpha(adesivo.getPixel(1, 3)));
		assertNotEquals(0, Color.alpha(adesivo.getPixel(38, 3)));
		assertTrue(cinza(adesivo.getPixel(30, 20)));

		// Undo removes the only layer and hides its button once no layers are left.
		montagem.voltar.performClick();
		assertEquals(antes, montagem.layoutPrincipal.getChildCount());
		assertEquals(View.GONE, montagem.voltar.getVisibility());
	}

	@Test
	public void maisDeCinquentaCamadasCabemEVoltarTiraAUltima() {
		// Adds 52 layers (50 texts, then a sticker, then a text), so nothing stops additions at
		// 50. Two undos remove the last two, leaving 50 added.
		int antes = montagem.layoutPrincipal.getChildCount();
		for (int i = 0; i < 50; i++) {
			adicionarTexto("Oi");
		}
		item(8);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
		adicionarTexto("Oi");
		assertEquals(antes + 52, montagem.layoutPrincipal.getChildCount());
		montagem.voltar.performClick();
		montagem.voltar.performClick();
		assertEquals(antes + 50, montagem.layoutPrincipal.getChildCount());
	}

	@Test
	public void salvarGravaOJpegEPostarLevaAsFotosDosFas() throws Exception {
		// Starts the local fan club server for this test and stops it in finally, even when an
		// assertion fails.
		ServidorFanClub servidor = ServidorFanClub.iniciar();
		try {
			Apoio.pref().edit().putString("perfil", "Ana").commit();
			// The rate button saves the montage as a JPEG in the app's folder on external storage,
			// records the path under "imagem" and shows a toast. The alert's positive button then
			// posts the picture with the profile name and opens the fan pictures.
			montagem.findViewById(R.id.button_rate).performClick();

			File foto = new File(Apoio.pref().getString("imagem", ""));
			assertEquals(new File(Environment.getExternalStorageDirectory(), "AngryBirdsFanClub"), foto.getParentFile());
			assertNotNull(BitmapFactory.decodeStream(new FileInputStream(foto)));
			assertEquals("The image was successfully saved in SD CARD ", ShadowToast.getTextOfLatestToast());

			Apoio.clicar(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
			// The post runs on its own thread. esperar runs the main looper until a screen is
			// started, and peek leaves the intent in place for the next assertion.
			Apoio.esperar(() -> shadowOf(montagem).peekNextStartedActivity() != null);
			assertEquals(MuralFoto.class.getName(), shadowOf(montagem).getNextStartedActivity().getComponent().getClassName());
			JSONObject postada = new JSONArray(Apoio.pedir("sicronizarfotos.php")).getJSONObject(0);
			assertEquals("Ana", postada.getString("nome"));
			URL arquivo = new URL(Apoio.SERVIDOR + "fanfotos/" + postada.getString("foto") + ".jpg");
			assertNotNull(BitmapFactory.decodeStream(arquivo.openStream()));
		} finally {
			servidor.parar();
		}
	}

	@Test
	public void compartilharEnviaOArquivo() {
		// Sharing writes picture.JPEG in the app's folder and wraps a send intent, with that file
		// as its stream, in a chooser.
		montagem.findViewById(R.id.share).performClick();
		File foto = new File(Environment.getExternalStorageDirectory(), "AngryBirdsFanClub/picture.JPEG");
		assertTrue(foto.isFile());
		Intent escolha = shadowOf(montagem).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
		Intent envio = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, envio.getAction());
		assertEquals(Uri.fromFile(foto), envio.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void recusarOPremiumFechaOEditor() {
		// Item 26 opens the premium alert, and its negative button finishes the editor.
		item(26);
		Apoio.clicar(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertTrue(montagem.isFinishing());
	}

	@Test
	public void teclaComCamadasPerguntaSemCamadasFecha() {
		// With a layer present, back opens the save dialog and the editor stays open. After the
		// layer is undone, back finishes the editor.
		adicionarTexto("Oi");
		montagem.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(montagem.isFinishing());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.salvarsd));

		montagem.voltar.performClick();
		montagem.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(montagem.isFinishing());
	}

	@Test
	public void camadaSegueODedoQueAToca() {
		// A sticker laid out at 300 by 400 places itself at x 110 when drawn. A touch down at (10,
		// 10) misses it and returns false, so the move to (250, 300) leaves it at x 110, y 160. A
		// touch at (150, 200) grabs it, and the same move of (100, 100) takes it to (210, 260).
		AdicionarImagem adesivo = new AdicionarImagem(montagem, R.drawable.pajarito1, 100, 1, false);
		adesivo.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		adesivo.layout(0, 0, 300, 400);
		adesivo.draw(new Canvas(Apoio.imagem(300, 400, Color.BLACK)));
		assertEquals(110, adesivo.x);

		assertFalse(adesivo.onTouchEvent(toque(MotionEvent.ACTION_DOWN, 10, 10)));
		adesivo.onTouchEvent(toque(MotionEvent.ACTION_MOVE, 250, 300));
		assertEquals(110, adesivo.x);
		assertEquals(160, adesivo.y);

		assertTrue(adesivo.onTouchEvent(toque(MotionEvent.ACTION_DOWN, 150, 200)));
		adesivo.onTouchEvent(toque(MotionEvent.ACTION_MOVE, 250, 300));
		assertEquals(210, adesivo.x);
		assertEquals(260, adesivo.y);
	}

	/**
	 * A single-pointer event with down time, event time and meta state all 0.
	 */
	private static MotionEvent toque(int acao, float x, float y) {
		return MotionEvent.obtain(0, 0, acao, x, y, 0);
	}
}
