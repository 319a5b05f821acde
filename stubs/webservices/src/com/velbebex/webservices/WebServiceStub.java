/*
 * Stand-in for the app's PHP web service: a small HTTP server on 127.0.0.1 that answers the
 * endpoints the app calls under /webservices/, each answer computed from an in-memory Store.
 * It also serves the pictures and videos it hands out under /webservices/files/.
 * Each group of endpoints registers itself with on(name, endpoint).
 */
package com.velbebex.webservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebServiceStub {

	/** One endpoint: answers the request's JSON (or any text). */
	public interface Endpoint {
		Object answer(Request request) throws Exception;
	}

	/** A request's parameters: the query's, and a form or multipart body's. */
	public static class Request {
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();

		/** The parameter, "" when it was not sent. */
		public String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}
	}

	public final Store store;
	/** The URI of every request, in the order they came. */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private HttpServer server;
	private String baseUrl;

	public WebServiceStub(Store store) {
		this.store = store;
		new Accounts(this);
		new More(this);
		new People(this);
		new Notices(this);
		new FindFriend(this);
		new Photos(this);
		new Feed(this);
		new Messages(this);
		new Challenges(this);
	}

	public void on(String name, Endpoint endpoint) {
		endpoints.put(name, endpoint);
	}

	/** Starts on the port (0: a free one); answers the base URL the app is to use. */
	public String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/webservices/", this::handle);
		server.start();
		baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/webservices/";
		return baseUrl;
	}

	public void stop() {
		server.stop(0);
	}

	/** The URL under which a stored file is served; the placeholder picture's for "". */
	public String fileUrl(String name) {
		return baseUrl + "files/" + (name.equals("") ? "placeholder.png" : name);
	}

	/** The member with that id, or null. */
	public JSONObject member(String id) {
		return store.find("members", "id", id);
	}

	/** The member's first and last name. */
	public String fullName(JSONObject member) throws JSONException {
		return member.getString("firstname") + " " + member.getString("lastname");
	}

	/** The member's profile picture URL (the placeholder where they have none). */
	public String picture(JSONObject member) throws JSONException {
		return fileUrl(member.getString("profile_img"));
	}

	/** The answer most endpoints give: a type_id ("1" done, "0" refused) and a message. */
	public static JSONObject answer(String typeId, String msg) throws JSONException {
		return new JSONObject().put("type_id", typeId).put("msg", msg);
	}

	/** The time now as the service writes it. */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	private void handle(HttpExchange exchange) throws IOException {
		requests.add(exchange.getRequestURI().toString());
		String path = exchange.getRequestURI().getPath().substring("/webservices/".length());
		int status = 200;
		byte[] body;
		try {
			if (path.startsWith("files/")) {
				body = store.file(path.substring("files/".length()));
				if (body == null) {
					status = 404;
					body = new byte[0];
				}
			} else {
				Endpoint endpoint = endpoints.get(path);
				if (endpoint == null) {
					status = 404;
					body = ("no endpoint " + path).getBytes("UTF-8");
				} else {
					Request request = new Request();
					parseQuery(exchange.getRequestURI().getRawQuery(), request);
					parseBody(exchange, request);
					body = String.valueOf(endpoint.answer(request)).getBytes("UTF-8");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = String.valueOf(e).getBytes("UTF-8");
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void parseQuery(String query, Request request) throws UnsupportedEncodingException {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				request.params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	private static void parseBody(HttpExchange exchange, Request request) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parseQuery(out.toString("UTF-8"), request);
		} else if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(out.toByteArray(), type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""), request);
		}
	}

	/** A multipart body: a text part becomes a parameter; a file part a file, its file name the parameter. */
	private static void parseMultipart(byte[] body, String boundary, Request request) throws IOException {
		String text = new String(body, "ISO-8859-1");
		for (String part : text.split(Pattern.quote("--" + boundary))) {
			int headersEnd = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(part);
			if (headersEnd < 0 || !name.find() || name.start() > headersEnd) {
				continue;
			}
			byte[] data = part.substring(headersEnd + 4, part.length() - 2).getBytes("ISO-8859-1");
			Matcher filename = Pattern.compile(";\\s*filename=\"([^\"]*)\"").matcher(part.substring(0, headersEnd));
			if (filename.find()) {
				request.files.put(name.group(1), data);
				request.params.put(name.group(1), filename.group(1));
			} else {
				request.params.put(name.group(1), new String(data, "UTF-8"));
			}
		}
	}
}
