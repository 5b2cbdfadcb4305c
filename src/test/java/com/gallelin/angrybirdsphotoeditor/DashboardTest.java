/*
 * Drives the home screen through Robolectric, covering its buttons and menu, the first-run
 * hand-off to the profile screen, the visit counter and rating prompt, the preview of the last
 * saved montage, and the connection check before the online walls. Robolectric clears shared
 * preferences between tests, so each test starts empty. Most tests store "primeira" as true first,
 * so that opening the dashboard starts no screen before the clicks are checked.
 */
package com.gallelin.angrybirdsphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTest {

	static final String LOJA = "https://market.android.com/details?id=com.gallelin.angrybirdsphotoeditor";

	/**
	 * botoes and telas are parallel arrays: the button at index i must open the screen at index i,
	 * so the two arrays change together.
	 */
	private final int[] botoes = {R.id.button_editor, R.id.button_perfil, R.id.home_btn_mural, R.id.muralfotos,
			R.id.home_btn_support};
	private final Class<?>[] telas = {MontagemFoto.class, Perfil.class, Mural.class, MuralFoto.class, Contato.class};

	/**
	 * setup runs create, start and resume, so the dashboard's start-up work is done before the
	 * test looks at it.
	 */
	private Dashboard abrir() {
		return Robolectric.buildActivity(Dashboard.class).setup().get();
	}

	private static String tela(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void abreComOsBotoesEPedePerfilAteHaverNome() {
		// On a first open with empty preferences, every button is shown, the profile screen is
		// started, the visit count is 1 and no rating dialog appears. Once the profile is saved
		// with the name "Ana", a second open starts nothing and the count reaches 2.
		Dashboard dashboard = abrir();
		for (int id : botoes) {
			assertTrue(dashboard.findViewById(id).isShown());
		}
		assertTrue(dashboard.findViewById(R.id.home_btn_get).isShown());
		assertEquals(Perfil.class.getName(), tela(shadowOf(dashboard).getNextStartedActivity()));
		assertEquals(1, Apoio.pref().getInt("visitas", 0));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		Perfil perfil = Robolectric.buildActivity(Perfil.class).setup().get();
		((TextView) perfil.findViewById(R.id.nome)).setText("Ana");
		perfil.findViewById(R.id.go).performClick();
		assertEquals(Dashboard.class.getName(), tela(shadowOf(perfil).getNextStartedActivity()));

		assertNull(shadowOf(abrir()).getNextStartedActivity());
		assertEquals(2, Apoio.pref().getInt("visitas", 0));
	}

	@Test
	public void pedeAvaliacaoNaVisita15() {
		// Marks the first run as done and stores a visit count of 15. Opening then shows the
		// rating dialog, and its positive button opens the store page with a view intent.
		Apoio.pref().edit().putBoolean("primeira", true).putInt("visitas", 15).commit();
		Dashboard dashboard = abrir();

		AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alerta.isShowing());
		Apoio.clicar(alerta, AlertDialog.BUTTON_POSITIVE);
		Intent loja = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, loja.getAction());
		assertEquals(LOJA, loja.getDataString());
	}

	@Test
	public void mostraAUltimaMontagemQuandoHa() throws Exception {
		// Three cases run in order. No saved path keeps the montage panel gone, and a path to a
		// missing file keeps it gone too. A real 40 by 30 JPEG makes the panel visible with a
		// bitmap 40 pixels wide.
		Apoio.pref().edit().putBoolean("primeira", true).commit();
		assertEquals(View.GONE, abrir().layoutMontagem.getVisibility());

		Apoio.pref().edit().putString("imagem", "/nao/existe/picture.JPEG").commit();
		assertEquals(View.GONE, abrir().layoutMontagem.getVisibility());

		Apoio.pref().edit().putString("imagem", Apoio.arquivoJpeg(40, 30, Color.BLUE).getPath()).commit();
		Dashboard dashboard = abrir();
		assertEquals(View.VISIBLE, dashboard.layoutMontagem.getVisibility());
		assertEquals(40, ((BitmapDrawable) dashboard.ultimaMontagem.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void botoesEMenuAbremSuasTelas() {
		Apoio.pref().edit().putBoolean("primeira", true).commit();
		Dashboard dashboard = abrir();
		ShadowActivity sombra = shadowOf(dashboard);
		// getNextStartedActivity removes the intent it returns, so each click is checked only
		// against its own start.
		for (int i = 0; i < botoes.length; i++) {
			dashboard.findViewById(botoes[i]).performClick();
			assertEquals(telas[i].getName(), tela(sombra.getNextStartedActivity()));
		}
		dashboard.findViewById(R.id.home_btn_get).performClick();
		assertEquals(LOJA, sombra.getNextStartedActivity().getDataString());

		// CONTATO and RATE are menu item ids taken from Dashboard. clickMenuItem runs the menu
		// handler without opening the menu.
		sombra.clickMenuItem(Dashboard.CONTATO);
		assertEquals(Contato.class.getName(), tela(sombra.getNextStartedActivity()));
		sombra.clickMenuItem(Dashboard.RATE);
		assertEquals(LOJA, sombra.getNextStartedActivity().getDataString());
	}

	@Test
	public void semConexaoMuralEFotosAvisam() {
		Apoio.pref().edit().putBoolean("primeira", true).commit();
		ConnectivityManager rede = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reports the mobile network as present but disconnected, so the connection check fails.
		// Both online walls then show the toast and start nothing.
		shadowOf(rede).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));
		Dashboard dashboard = abrir();
		for (int id : new int[] {R.id.home_btn_mural, R.id.muralfotos}) {
			dashboard.findViewById(id).performClick();
			assertEquals("Can't connect with the server!", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(dashboard).getNextStartedActivity());
		}
	}
}
