package com.gallelin.angrybirdsphotoeditor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * What the tests share: the app's preferences, pictures, the server's answers, and waiting for
 * the app's threads.
 */
final class Apoio {

	static final String SERVIDOR = "http://photoserver.example/angrybirdswallpaper/";

	static SharedPreferences pref() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("AngryBirdsFanClub", 0);
	}

	static Bitmap imagem(int largura, int altura, int cor) {
		Bitmap imagem = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
		imagem.eraseColor(cor);
		return imagem;
	}

	static byte[] jpeg(int largura, int altura, int cor) {
		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		imagem(largura, altura, cor).compress(Bitmap.CompressFormat.JPEG, 90, saida);
		return saida.toByteArray();
	}

	static File arquivoJpeg(int largura, int altura, int cor) throws IOException {
		File arquivo = File.createTempFile("foto", ".jpg");
		Files.write(arquivo.toPath(), jpeg(largura, altura, cor));
		return arquivo;
	}

	/**
	 * Posts a form (name, value, ...) to the server, as the app does, and returns its answer.
	 */
	static String pedir(String caminho, String... campos) throws IOException {
		HttpURLConnection conexao = (HttpURLConnection) new URL(SERVIDOR + caminho).openConnection();
		conexao.setDoOutput(true);
		StringBuilder corpo = new StringBuilder();
		for (int i = 0; i < campos.length; i += 2) {
			corpo.append(i == 0 ? "" : "&").append(campos[i]).append('=')
					.append(URLEncoder.encode(campos[i + 1], "ISO-8859-1"));
		}
		conexao.getOutputStream().write(corpo.toString().getBytes(StandardCharsets.ISO_8859_1));
		return new String(conexao.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
	}

	/**
	 * The class name of the next screen that the activity started.
	 */
	static String tela(Activity atividade) {
		return shadowOf(atividade).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Clicks a button of an AlertDialog, whose click reaches its listener through the main looper.
	 */
	static void clicar(AlertDialog alerta, int botao) {
		alerta.getButton(botao).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the main looper, where the app's threads post their results, until the condition holds.
	 */
	static void esperar(BooleanSupplier condicao) throws InterruptedException {
		for (int i = 0; i < 200 && !condicao.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(condicao.getAsBoolean());
	}
}
