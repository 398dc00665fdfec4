/*
 * Stand-in for the platform's server (everything behind MMDHttpPost.baseUrl, shopImageUrl and YZM): a small working
 * replacement on 127.0.0.1 built on the JDK's HTTP server. It answers POST /wechat.php/Api/<action> with the
 * JSON the app reads, computed from the in-memory state of Db (seeded from seed.json beside it), and serves
 * the files under www/ (images, the update package). Used by the tests and by the start.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StandInServer {
	public interface Action {
		JSONObject run(Req q) throws Exception;
	}

	private final HttpServer http;
	private final Map<String, Action> actions = new HashMap<String, Action>();
	public final Db db;
	public final String base;

	public StandInServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		db = new Db(this);
		StartActions.register(this);
		AccountActions.register(this);
		MoneyActions.register(this);
		ProfileActions.register(this);
		LoanActions.register(this);
		CardActions.register(this);
		ShopActions.register(this);
		AboutActions.register(this);
		http.createContext("/", this::handle);
		http.start();
	}

	public static StandInServer start() throws IOException {
		return new StandInServer();
	}

	public void stop() {
		http.stop(0);
	}

	/** Registers the reply to one action of the app; returns the one it replaces, so that a test can put it back. */
	public Action on(String action, Action a) {
		return actions.put(action, a);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			reply(ex);
		} catch (org.json.JSONException e) {
			throw new IOException(e);
		}
	}

	private void reply(HttpExchange ex) throws IOException, org.json.JSONException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type;
		int code = 200;
		if (path.startsWith("/wechat.php/Api/")) {
			Action a = actions.get(path.substring("/wechat.php/Api/".length()));
			JSONObject reply;
			if (a == null) {
				code = 404;
				reply = new JSONObject().put("status", false).put("message", "未知操作");
			} else {
				try {
					synchronized (db) {
						reply = a.run(new Req(this, form(ex)));
					}
				} catch (Exception e) {
					code = 500;
					reply = new JSONObject().put("status", false).put("message", "服务器错误");
				}
			}
			body = ascii(reply.toString()).getBytes(StandardCharsets.UTF_8);
			type = "application/json; charset=utf-8";
		} else {
			InputStream in = StandInServer.class.getResourceAsStream("/www" + path);
			if (in == null) {
				code = 404;
				body = new byte[0];
			} else {
				body = in.readAllBytes();
				in.close();
			}
			type = path.endsWith(".png") ? "image/png" : "application/octet-stream";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> f = new HashMap<String, String>();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		ex.getRequestBody().transferTo(buf);
		for (String pair : buf.toString("UTF-8").split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int i = pair.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
			f.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		return f;
	}

	/** JSON with every non-ASCII character escaped, as the app's HTTP client decodes the body without a charset. */
	private static String ascii(String s) {
		StringBuilder b = new StringBuilder(s.length());
		for (char c : s.toCharArray()) {
			if (c < 128) {
				b.append(c);
			} else {
				b.append(String.format("\\u%04x", (int) c));
			}
		}
		return b.toString();
	}
}
