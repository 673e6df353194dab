package com.tordevio.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tordevio.wk.ZlibJsonCodec;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * STAND-IN for the content server, which can't be had here. Serves a folder of
 * books, one folder "au_id-o_id" each, holding pubInfo.json and its wfiles under
 * their names, on 127.0.0.1 at a free port:
 *   /pub?a=AU&amp;o=O     the pub info, mode-1 encrypted with the 0-0 key
 *   /wfile?name=NAME  a wfile; its .json wfiles (root, index, chapters) mode-1 encrypted
 *                     with the book's au-o key, pictures raw
 * and 404 for anything it does not hold.
 */
public class ContentServer implements HttpHandler {

	final File books;

	HttpServer server;

	public ContentServer(File books) {
		this.books = books;
	}

	public ContentServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		byte[] body = null;
		try {
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/pub")) {
				File pubInfo = new File(books, query.get("a") + "-" + query.get("o") + "/pubInfo.json");
				if (pubInfo.isFile()) {
					body = ZlibJsonCodec.encodeJson(read(pubInfo));
				}
			} else if (path.equals("/wfile") && query.get("name") != null) {
				body = wfile(query.get("name"));
			}
		} catch (Exception e) {
			body = null;
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	private byte[] wfile(String name) throws Exception {
		File[] folders = books.listFiles();
		for (File book : folders == null ? new File[0] : folders) {
			File file = new File(book, name);
			if (!file.isFile() || !file.getCanonicalPath().startsWith(book.getCanonicalPath())) {
				continue;
			}
			if (name.endsWith(".json") && !name.equals("pubInfo.json")) {
				JSONObject pubInfo = new JSONObject(read(new File(book, "pubInfo.json")));
				String key = ZlibJsonCodec.buildKey(1, pubInfo.optInt("au_id"), pubInfo.optInt("o_id"));
				byte[] cipher = ZlibJsonCodec.encryptString(1, read(file), key);
				byte[] framed = new byte[cipher.length + 2];
				framed[0] = 0x78;
				framed[1] = 1;
				System.arraycopy(cipher, 0, framed, 2, cipher.length);
				return framed;
			}
			return Files.readAllBytes(file.toPath());
		}
		return null;
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	private static Map<String, String> parseQuery(String query) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return map;
	}
}
