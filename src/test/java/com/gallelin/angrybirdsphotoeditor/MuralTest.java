/*
 * Runs the message wall, with its bird gallery and send field, and the separate posting screen
 * against a local server restarted around each test. Messages posted by Apoio.pedir or by the app
 * are read back from sicronizar.php, which returns a JSON array. Rejected input must reach neither
 * the server nor a new screen.
 */
package com.gallelin.angrybirdsphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.gallelin.stubs.ServidorFanClub;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The fan wall and PostarMural, which posts to it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MuralTest {

	private ServidorFanClub servidor;

	@Before
	public void iniciar() throws Exception {
		servidor = ServidorFanClub.iniciar();
	}

	@After
	public void parar() {
		servidor.parar();
	}

	private static TextView texto(View linha, int id) {
		return (TextView) linha.findViewById(id);
	}

	@Test
	public void mostraAsMensagensDoServidorAsDoPerfilEmSuasCores() throws Exception {
		// Ana posts a plain message, and Bia posts one with bird 3 through the other endpoint. The
		// profile is stored as lowercase "ana", so matching it against "Ana" ignores case.
		Apoio.pedir("postar.php", "mural_nome", "Ana", "mural_mensagem", "Oi");
		Apoio.pedir("postar_meme.php", "mural_nome", "Bia", "mural_mensagem", "Olá", "mural_foto", "3");
		Apoio.pref().edit().putString("perfil", "ana").commit();
		Mural mural = Robolectric.buildActivity(Mural.class).setup().get();
		Apoio.esperar(() -> mural.listview.getAdapter() != null);

		ListAdapter lista = mural.listview.getAdapter();
		assertEquals(2, lista.getCount());
		// Row 0 is Bia, so the newest message comes first, and the message is shown in quotes.
		View bia = lista.getView(0, null, mural.listview);
		View ana = lista.getView(1, null, mural.listview);
		assertEquals("Bia", texto(bia, R.id.text_nome).getText().toString());
		assertEquals("\"Olá\"", texto(bia, R.id.text_mensagem).getText().toString());
		assertEquals("Ana", texto(ana, R.id.text_nome).getText().toString());
		// The profile's own rows use red for the name and blue for the message; other rows keep a
		// different colour.
		assertEquals(Color.parseColor("#d5002c"), texto(ana, R.id.text_nome).getCurrentTextColor());
		assertEquals(Color.parseColor("#015daa"), texto(ana, R.id.text_mensagem).getCurrentTextColor());
		assertNotEquals(Color.parseColor("#d5002c"), texto(bia, R.id.text_nome).getCurrentTextColor());
	}

	@Test
	public void postaComOPassaroEscolhido() throws Exception {
		Apoio.pref().edit().putString("perfil", "Ana").commit();
		Mural mural = Robolectric.buildActivity(Mural.class).setup().get();
		// Gallery position 3 is sent to the server as bird 4 and stored in the "foto" preference
		// as 3, so the server value is the position plus one.
		mural.gallery.performItemClick(null, 3, 3);
		((EditText) mural.findViewById(R.id.mensagem)).setText("Vamos!");
		mural.findViewById(R.id.enviar).performClick();
		// After sending, the wall starts itself again, so a started activity marks the post as
		// done.
		Apoio.esperar(() -> shadowOf(mural).peekNextStartedActivity() != null);

		JSONObject postada = new JSONArray(Apoio.pedir("sicronizar.php")).getJSONObject(0);
		assertEquals("Ana", postada.getString("nome"));
		assertEquals("Vamos!", postada.getString("mensagem"));
		assertEquals(4, postada.getInt("foto"));
		assertEquals(3, Apoio.pref().getInt("foto", 0));
		assertEquals(Mural.class.getName(), Apoio.tela(mural));
	}

	@Test
	public void recusaMensagemVaziaOuPalavrao() throws Exception {
		Mural mural = Robolectric.buildActivity(Mural.class).setup().get();
		EditText mensagem = (EditText) mural.findViewById(R.id.mensagem);
		// An empty field and a message with a blocked word are each refused with a toast; the
		// server stays empty and no screen starts.
		mural.findViewById(R.id.enviar).performClick();
		assertEquals("The message field are empty.", ShadowToast.getTextOfLatestToast());
		mensagem.setText("oh shit");
		mural.findViewById(R.id.enviar).performClick();
		assertEquals("Please do not talk dirty word.", ShadowToast.getTextOfLatestToast());

		assertEquals(0, new JSONArray(Apoio.pedir("sicronizar.php")).length());
		assertNull(shadowOf(mural).getNextStartedActivity());
	}

	/**
	 * With the server down, the wall and the fan pictures go back to Dashboard with "error", and
	 * their threads end without an uncaught exception, which would close the app.
	 */
	@Test
	public void semServidorVoltaAoDashboard() throws Exception {
		// Collects uncaught exceptions from any thread into a list instead of letting them end the
		// run, and puts the previous handler back in finally.
		servidor.parar();
		List<Throwable> falhas = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler anterior = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, falha) -> falhas.add(falha));
		try {
			// Each of the two screens must start Dashboard with the "error" extra set to "error".
			for (Class<? extends Activity> tela : new Class[] {Mural.class, MuralFoto.class}) {
				Activity aberta = Robolectric.buildActivity(tela).setup().get();
				Apoio.esperar(() -> shadowOf(aberta).peekNextStartedActivity() != null);
				Intent volta = shadowOf(aberta).getNextStartedActivity();
				assertEquals(Dashboard.class.getName(), volta.getComponent().getClassName());
				assertEquals("error", volta.getStringExtra("error"));
			}
			// Gives the loading threads time to end, so a late exception still lands in the list.
			Thread.sleep(200);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(anterior);
		}
		assertEquals(new ArrayList<Throwable>(), falhas);
		// Restarts the server so that the @After method has a running server to stop.
		servidor = ServidorFanClub.iniciar();
	}

	@Test
	public void postarMuralAvisaSemServidorEGuardaNomeEMensagem() throws Exception {
		// The posting screen keeps the typed name and message after a failed send. The retry posts
		// them without retyping, and the name is saved as the "perfil" preference.
		PostarMural postar = Robolectric.buildActivity(PostarMural.class).setup().get();
		((EditText) postar.findViewById(R.id.nome)).setText("Caio");
		((EditText) postar.findViewById(R.id.mensagem)).setText("Bom dia");
		servidor.parar();
		postar.findViewById(R.id.enviar).performClick();
		Apoio.esperar(() -> "Can't connect with the server!".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(postar).getNextStartedActivity());

		servidor = ServidorFanClub.iniciar();
		postar.findViewById(R.id.enviar).performClick();
		Apoio.esperar(() -> shadowOf(postar).peekNextStartedActivity() != null);

		JSONObject postada = new JSONArray(Apoio.pedir("sicronizar.php")).getJSONObject(0);
		assertEquals("Caio", postada.getString("nome"));
		assertEquals("Bom dia", postada.getString("mensagem"));
		assertEquals("Caio", Apoio.pref().getString("perfil", ""));
		assertEquals(Mural.class.getName(), Apoio.tela(postar));
	}

	@Test
	public void postarMuralRecusaVazioNomeReservadoEPalavrao() throws Exception {
		// Each case holds a name, a message and the expected toast. A blank field and the reserved
		// name in the third case both get the empty-field toast, and a blocked word gets its own
		// toast. Every case opens a fresh screen, and none of them reaches the server.
		String[][] casos = {{"", "Oi", "The name field or the message field are empty."},
				{"Caio", "", "The name field or the message field are empty."},
				{"pixelnestmobile", "Oi", "The name field or the message field are empty."},
				{"Caio", "you ass here", "Please do not talk dirty word."}};
		for (String[] caso : casos) {
			PostarMural postar = Robolectric.buildActivity(PostarMural.class).setup().get();
			((EditText) postar.findViewById(R.id.nome)).setText(caso[0]);
			((EditText) postar.findViewById(R.id.mensagem)).setText(caso[1]);
			postar.findViewById(R.id.enviar).performClick();
			assertEquals(caso[2], ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(postar).peekNextStartedActivity());
		}
		assertEquals(0, new JSONArray(Apoio.pedir("sicronizar.php")).length());
	}
}
