/*
 * Part of the local replacement for the app's servers (stubs/localserver): one request and its
 * answer. It reads the query string, an urlencoded or multipart body and the host, and sends JSON,
 * text, images or a status.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Request {

	/** A file part of a multipart body. */
	static final class Part {
		final String name;
		final String fileName;
		final byte[] data;

		Part(String name, String fileName, byte[] data) {
			this.name = name;
			this.fileName = fileName;
			this.data = data;
		}
	}

	final HttpExchange exchange;
	final String method;
	/** Host name the client asked for, without the port, in lower case. */
	final String host;
	/** Decoded path ("%2F" is a "/" here). */
	final String path;
	/** Query parameters, then the fields of an urlencoded or multipart body (the first value of each name). */
	final Map<String, String> params = new LinkedHashMap<String, String>();
	final List<Part> files = new ArrayList<Part>();
	final byte[] body;

	Request(HttpExchange exchange) throws IOException {
		this.exchange = exchange;
		method = exchange.getRequestMethod();
		String hostHeader = exchange.getRequestHeaders().getFirst("Host");
		if (hostHeader == null) {
			hostHeader = "";
		}
		int colon = hostHeader.lastIndexOf(':');
		host = (colon > 0 && hostHeader.indexOf(']') < colon ? hostHeader.substring(0, colon) : hostHeader).toLowerCase(Locale.US);
		path = exchange.getRequestURI().getPath();
		parseForm(exchange.getRequestURI().getRawQuery());
		body = readAll(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && body.length > 0) {
			String lower = type.toLowerCase(Locale.US);
			if (lower.startsWith("application/x-www-form-urlencoded")) {
				parseForm(new String(body, StandardCharsets.UTF_8));
			}
			else if (lower.startsWith("multipart/form-data")) {
				int b = lower.indexOf("boundary=");
				if (b >= 0) {
					String boundary = type.substring(b + 9).trim();
					if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
						boundary = boundary.substring(1, boundary.length() - 1);
					}
					parseMultipart(boundary);
				}
			}
		}
	}

	String get(String name) {
		return params.get(name);
	}

	String get(String name, String fallback) {
		String value = params.get(name);
		return value == null ? fallback : value;
	}

	int getInt(String name, int fallback) {
		try {
			return Integer.parseInt(params.get(name).trim());
		}
		catch (Exception ex) {
			return fallback;
		}
	}

	double getDouble(String name, double fallback) {
		try {
			return Double.parseDouble(params.get(name).trim());
		}
		catch (Exception ex) {
			return fallback;
		}
	}

	/** Answers 200 with a JSONObject or JSONArray. */
	void json(Object value) throws IOException {
		send(200, "application/json; charset=utf-8", value.toString().getBytes(StandardCharsets.UTF_8));
	}

	void text(String value) throws IOException {
		send(200, "text/plain; charset=utf-8", value.getBytes(StandardCharsets.UTF_8));
	}

	void status(int code, String message) throws IOException {
		send(code, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
	}

	void send(int code, String contentType, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		boolean head = "HEAD".equals(method);
		exchange.sendResponseHeaders(code, head ? -1 : (data.length == 0 ? -1 : data.length));
		if (!head && data.length > 0) {
			OutputStream out = exchange.getResponseBody();
			out.write(data);
			out.close();
		}
	}

	private void parseForm(String raw) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
			if (!params.containsKey(name)) {
				params.put(name, value);
			}
		}
	}

	private static String decode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		}
		catch (Exception ex) {
			// a stray "%" is kept as it is
			return value;
		}
	}

	/** Splits the body on "--boundary" lines: text fields go to params, file fields to files. */
	private void parseMultipart(String boundary) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int partStart = start + delimiter.length;
			if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') {
				break;
			}
			partStart = skipLineEnd(partStart);
			int next = indexOf(body, delimiter, partStart);
			if (next < 0) {
				break;
			}
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
			if (headerEnd < 0 || headerEnd > next) {
				break;
			}
			String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.UTF_8);
			int dataStart = headerEnd + 4;
			int dataEnd = next;
			if (dataEnd - 2 >= dataStart && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') {
				dataEnd -= 2;
			}
			byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
			System.arraycopy(body, dataStart, data, 0, data.length);
			String name = headerValue(headers, "name");
			String fileName = headerValue(headers, "filename");
			if (name != null) {
				if (fileName != null) {
					files.add(new Part(name, fileName, data));
				}
				else if (!params.containsKey(name)) {
					params.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			start = next;
		}
	}

	private int skipLineEnd(int at) {
		if (at < body.length && body[at] == '\r') {
			at++;
		}
		if (at < body.length && body[at] == '\n') {
			at++;
		}
		return at;
	}

	/** The quoted value of name="..." in a Content-Disposition header. */
	private static String headerValue(String headers, String name) {
		String key = " " + name + "=\"";
		int i = headers.indexOf(key);
		if (i < 0) {
			key = ";" + name + "=\"";
			i = headers.indexOf(key);
		}
		if (i < 0) {
			return null;
		}
		int end = headers.indexOf('"', i + key.length());
		return end < 0 ? null : headers.substring(i + key.length(), end);
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
