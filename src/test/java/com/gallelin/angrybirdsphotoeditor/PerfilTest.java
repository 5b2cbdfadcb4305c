/*
 * Exercises the profile and contact activities under Robolectric, building each one through its
 * full lifecycle before touching its views. The profile tests type a name, click the go button,
 * then inspect the shared preferences returned by Apoio.pref() and the next activity the screen
 * started. The contact test checks that the screen opens an email chooser by itself and then
 * finishes.
 */
package com.gallelin.angrybirdsphotoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PerfilTest {

	/**
	 * setup runs create, start and resume, so nome and the go button exist before a test writes
	 * text into them.
	 */
	private Perfil abrir() {
		return Robolectric.buildActivity(Perfil.class).setup().get();
	}

	@Test
	public void salvaONomeEAbreODashboard() {
		Perfil perfil = abrir();
		perfil.nome.setText("Ana");
		perfil.findViewById(R.id.go).performClick();

		assertEquals("Ana", Apoio.pref().getString("perfil", ""));
		assertTrue(Apoio.pref().getBoolean("primeira", false));
		assertEquals(Dashboard.class.getName(), shadowOf(perfil).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void recusaNomeVazioPalavraoEPixelnest() {
		// Each row pairs a name that must be refused with the exact toast text the screen should
		// show for it.
		String[][] casos = {{"", "Please, tell us what's your name! =D"},
				{"Big Shit", "Please do not talk dirty word."},
				{"PixelNest fan", "You are not Pixelnest Mobile!"}};
		for (String[] caso : casos) {
			// A fresh activity per case means getNextStartedActivity only sees what that case's
			// click started.
			Perfil perfil = abrir();
			perfil.nome.setText(caso[0]);
			perfil.findViewById(R.id.go).performClick();
			assertEquals(caso[1], ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(perfil).getNextStartedActivity());
		}
		// Checked after all three refusals: neither key was written, so a refused name never
		// reaches the preferences.
		assertFalse(Apoio.pref().contains("perfil"));
		assertFalse(Apoio.pref().contains("primeira"));
	}

	@Test
	public void contatoAbreOEmailDoSuporte() {
		Contato contato = Robolectric.buildActivity(Contato.class).setup().get();
		Intent escolha = shadowOf(contato).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, escolha.getAction());
		// The actual send intent is carried inside the chooser under EXTRA_INTENT.
		Intent email = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("message/rfc822", email.getType());
		assertArrayEquals(new String[] {"support@pixelnestmobile.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(contato.isFinishing());
	}
}
