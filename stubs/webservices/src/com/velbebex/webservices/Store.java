/*
 * Part of the stand-in for the app's PHP web service (stubs/webservices): its in-memory store.
 * Each table is a list of JSON rows; a row gets an "id" when it is inserted without one.
 */
package com.velbebex.webservices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Store {

	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private int nextId = 1;

	/**
	 * A store filled from seed.json, which lies beside this code (stubs/webservices/seed): each key
	 * a table of rows, but "files", the names of the pictures and videos beside it to serve.
	 */
	public static Store seeded() {
		try {
			Store store = new Store();
			JSONObject seed = new JSONObject(new String(read("seed.json"), "UTF-8"));
			for (Iterator<String> names = seed.keys(); names.hasNext();) {
				String name = names.next();
				JSONArray rows = seed.getJSONArray(name);
				for (int i = 0; i < rows.length(); i++) {
					if (name.equals("files")) {
						store.putFile(rows.getString(i), read(rows.getString(i)));
					} else {
						store.insert(name, rows.getJSONObject(i));
					}
				}
			}
			return store;
		} catch (JSONException | IOException e) {
			throw new IllegalStateException("seed", e);
		}
	}

	private static byte[] read(String resource) throws IOException {
		InputStream in = Store.class.getResourceAsStream("/" + resource);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	public synchronized List<JSONObject> table(String name) {
		List<JSONObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JSONObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** Adds the row, giving it the next "id" unless it has one; answers the row. */
	public synchronized JSONObject insert(String name, JSONObject row) {
		try {
			if (!row.has("id")) {
				row.put("id", String.valueOf(nextId));
			}
			nextId = Math.max(nextId, Integer.parseInt(row.getString("id")) + 1);
		} catch (JSONException | NumberFormatException e) {
			throw new IllegalArgumentException(e);
		}
		table(name).add(row);
		return row;
	}

	/** The rows of the table whose key holds the value. */
	public synchronized List<JSONObject> where(String name, String key, String value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : table(name)) {
			if (value.equals(row.optString(key))) {
				found.add(row);
			}
		}
		return found;
	}

	/** The first row whose key holds the value, or null. */
	public synchronized JSONObject find(String name, String key, String value) {
		List<JSONObject> found = where(name, key, value);
		return found.isEmpty() ? null : found.get(0);
	}

	public synchronized void putFile(String name, byte[] data) {
		files.put(name, data);
	}

	public synchronized byte[] file(String name) {
		return files.get(name);
	}
}
