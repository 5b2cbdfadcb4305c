package com.gallelin.utils;

import android.content.Context;

import com.gallelin.angrybirdsphotoeditor.Dashboard;

/**
 * Connection check bound to a context, for the screens that ask it more than once.
 */
public class Conexao {

	private Context contexto;

	public Conexao(Context contexto) {
		this.contexto = contexto;
	}

	public boolean conectado() {
		return Dashboard.conectado(contexto);
	}
}
