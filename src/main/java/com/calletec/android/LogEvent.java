/*
 * Sends one event report to a server as an HTTP GET on its own thread. Each static log overload
 * fills the unused data parts with empty strings and starts a new LogEvent. run then joins the
 * parts with '|', URL-encodes them and sends the request, ignoring the reply. Overloads that take
 * a location send it as the pa parameter. Overloads that take an int section send it as b, unless
 * it is 0. Any exception, such as one from a null data part, ends with a printed stack trace and
 * no retry.
 */
package com.calletec.android;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

public class LogEvent extends Thread {
	private String _server = "";
	private String _id = "";
	private String _location = "";
	private int _section = 0;
	private int _logType = 0;
	private String _data1 = "";
	private String _data2 = "";
	private String _data3 = "";

	public LogEvent() {}

	public LogEvent(String server, String id, int section, int logType, String data1, String data2, String data3) {
		this._server = server;
		this._id = id;
		this._section = section;
		this._logType = logType;
		this._data1 = data1;
		this._data2 = data2;
		this._data3 = data3;
	}

	public LogEvent(String server, String id, String location, int logType, String data1, String data2, String data3) {
		this._server = server;
		this._id = id;
		this._location = location;
		this._logType = logType;
		this._data1 = data1;
		this._data2 = data2;
		this._data3 = data3;
	}

	public static void log(String server, String id, String location, int logType, String data1, String data2, String data3) {
		new LogEvent(server, id, location, logType, data1, data2, data3).start();
	}

	public static void log(String server, String id, String location, int logType, String data1, String data2) {
		new LogEvent(server, id, location, logType, data1, data2, "").start();
	}

	public static void log(String server, String id, String location, int logType, String data1) {
		new LogEvent(server, id, location, logType, data1, "", "").start();
	}

	public static void log(String server, String id, String location, int logType) {
		new LogEvent(server, id, location, logType, "", "", "").start();
	}


	public static void log(String server, String id, int section, int logType, String data1, String data2, String data3) {
		new LogEvent(server, id, section, logType, data1, data2, data3).start();
	}

	public static void log(String server, String id, int section, int logType, String data1, String data2) {
		new LogEvent(server, id, section, logType, data1, data2, "").start();
	}

	public static void log(String server, String id, int section, int logType, String data1) {
		new LogEvent(server, id, section, logType, data1, "", "").start();
	}

	public static void log(String server, String id, int section, int logType) {
		new LogEvent(server, id, section, logType, "", "", "").start();
	}

	public void run() {
		try {
			String data;

			// Pipes are stripped from each part because '|' is the separator used when the parts
			// are joined below.
			_data1 = _data1.replace("|", "");
			_data2 = _data2.replace("|", "");
			_data3 = _data3.replace("|", "");

			// Positions are kept: data2 is added when data3 is set, even if data2 is empty. So
			// ('a', '', 'c') gives 'a||c', while ('a', 'b', '') gives 'a|b'.
			data = _data1;
			if (!_data2.isEmpty() || !_data3.isEmpty()) data += "|" + _data2;
			if (!_data3.isEmpty()) data += "|" + _data3;

			String theURL;
			// Section 0 selects the location form. The location constructors leave the section at
			// 0, and a section overload called with 0 sends an empty pa value.
			if (this._section == 0) {
				// URLEncoder turns spaces into '+', which is then rewritten to %20. A literal plus
				// is already encoded as %2B, so the rewrite does not affect it.
				theURL = String.format(Locale.US,
						"%s/callback?s=-20&gp=%s&pa=%s&f=e%d&go=%s",
						_server,
						_id,
						URLEncoder.encode(_location,"UTF-8").replaceAll("\\+", "%20"),
						_logType,
						URLEncoder.encode(data,"UTF-8").replaceAll("\\+", "%20"));
			} else {
				theURL = String.format(Locale.US,
						"%s/callback?s=-20&gp=%s&b=%d&f=e%d&go=%s",
						_server,
						_id,
						_section,
						_logType,
						URLEncoder.encode(data,"UTF-8").replaceAll("\\+", "%20"));
			}

			URL url = new URL(theURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// This bounds only the connect phase, to 2000 ms.
			conn.setConnectTimeout(2000);
			conn.setRequestMethod("GET");
			conn.addRequestProperty("Cache-Control", "no-cache");
			conn.connect();

			// Reading the response code makes the request actually go out and waits for the reply;
			// the code itself is discarded.
			conn.getResponseCode();

			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
