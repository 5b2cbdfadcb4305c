package com.gallelin.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the fan club's web server, which can't be had here. It listens on port 80 (the
 * hosts file stubs/hosts points the app's host names at this machine) and answers the app's
 * requests under /angrybirdswallpaper/: the wall's messages and the fan pictures are kept in
 * memory, newest first, and the pictures' files in a folder of its own. Forms come in and answers
 * go out in ISO-8859-1, as the app sends and reads them.
 */
public class ServidorFanClub implements HttpHandler {

	static final String PREFIXO = "/angrybirdswallpaper/";
	static final Charset LATIN1 = StandardCharsets.ISO_8859_1;

	private final HttpServer http;
	private final File pasta;
	private final List<JSONObject> mensagens = new ArrayList<JSONObject>();
	private final List<JSONObject> fotos = new ArrayList<JSONObject>();
	private int ultimoId = 0;

	/**
	 * Starts a server with no messages and no pictures, its files in a new temporary folder.
	 */
	public static ServidorFanClub iniciar() throws IOException {
		return new ServidorFanClub(Files.createTempDirectory("fanclub").toFile());
	}

	private ServidorFanClub(File pasta) throws IOException {
		this.pasta = pasta;
		new File(pasta, "fanfotos").mkdirs();
		new File(pasta, "fotosperfil").mkdirs();
		http = HttpServer.create(new InetSocketAddress(80), 0);
		http.createContext(PREFIXO, this);
		http.start();
	}

	public void parar() {
		http.stop(0);
	}

	public synchronized void handle(HttpExchange troca) throws IOException {
		String caminho = troca.getRequestURI().getPath().substring(PREFIXO.length());
		Map<String, String> form = formulario(troca);
		byte[] resposta = new byte[0];
		int status = 200;
		try {
			switch (caminho) {
			case "postar_meme.php":
			case "postar.php":
				mensagens.add(0, new JSONObject().put("id", ++ultimoId).put("nome", form.get("mural_nome"))
						.put("mensagem", form.get("mural_mensagem"))
						.put("foto", Integer.parseInt(form.getOrDefault("mural_foto", "0"))));
				break;
			case "sicronizar.php":
				resposta = new JSONArray(mensagens).toString().getBytes(LATIN1);
				break;
			case "fanfotos/muralfotos.php":
				Files.write(new File(pasta, "fanfotos/" + form.get("mural_foto") + ".jpg").toPath(),
						Base64.getMimeDecoder().decode(form.get("image")));
				fotos.add(0, new JSONObject().put("id", ++ultimoId).put("nome", form.get("mural_nome"))
						.put("foto", form.get("mural_foto")));
				break;
			case "sicronizarfotos.php":
				resposta = new JSONArray(fotos).toString().getBytes(LATIN1);
				break;
			case "deletarfoto.php":
				fotos.removeIf(foto -> foto.optString("foto").equals(form.get("foto")));
				new File(pasta, "fanfotos/" + form.get("foto") + ".jpg").delete();
				break;
			default:
				File arquivo = new File(pasta, caminho);
				if ((caminho.startsWith("fanfotos/") || caminho.startsWith("fotosperfil/")) && arquivo.isFile()) {
					resposta = Files.readAllBytes(arquivo.toPath());
				} else {
					status = 404;
				}
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		troca.getResponseHeaders().set("Content-Type",
				caminho.endsWith(".jpg") ? "image/jpeg" : "application/json; charset=ISO-8859-1");
		troca.sendResponseHeaders(status, resposta.length == 0 ? -1 : resposta.length);
		try (OutputStream saida = troca.getResponseBody()) {
			saida.write(resposta);
		}
	}

	/**
	 * Reads an application/x-www-form-urlencoded body.
	 */
	private static Map<String, String> formulario(HttpExchange troca) throws IOException {
		Map<String, String> campos = new HashMap<String, String>();
		String corpo = new String(troca.getRequestBody().readAllBytes(), LATIN1);
		for (String par : corpo.split("&")) {
			int igual = par.indexOf('=');
			if (igual > 0) {
				campos.put(URLDecoder.decode(par.substring(0, igual), LATIN1),
						URLDecoder.decode(par.substring(igual + 1), LATIN1));
			}
		}
		return campos;
	}
}
