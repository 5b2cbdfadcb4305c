package com.gallelin.angrybirdsphotoeditor;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

	@Test
	public void abreComOsBotoes() {
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
		int[] botoes = {R.id.button_editor, R.id.button_perfil, R.id.home_btn_mural, R.id.muralfotos,
				R.id.home_btn_support, R.id.home_btn_get};
		for (int id : botoes) {
			Button botao = (Button) dashboard.findViewById(id);
			assertEquals(View.VISIBLE, botao.getVisibility());
		}
	}
}
