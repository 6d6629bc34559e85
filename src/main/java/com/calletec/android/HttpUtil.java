package com.calletec.android;

/**
 * Helpers for building HTTP request bodies by hand.
 */
public class HttpUtil {

	/**
	 * One text field of a multipart/form-data body: the "--boundary" line, the
	 * Content-Disposition header naming the field, a blank line, the value and a line end. The
	 * caller writes the parts in order and closes the body with "--boundary--".
	 */
	public static String getRequestParameter(String boundary, String name, String value) {
		// The multipart format requires CRLF line ends; a value containing the boundary line would
		// end the part early.
		return "--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"" + name + "\"\r\n"
				+ "\r\n"
				+ value + "\r\n";
	}
}
