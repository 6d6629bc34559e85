package com.calletec.android;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import android.util.Log;

/**
 * The two Google sign-in requests made by FragmentLogin, run on the caller's background thread.
 * Both return the response body as JSON, or null when the request or the parse fails.
 */
public class GoogleGetAccessToken {

	/**
	 * Trades the authorization code from the sign-in page for tokens: a form POST to address with
	 * code, client_id, client_secret, redirect_uri and grant_type.
	 */
	public JSONObject gettoken(String address, String code, String client_id, String client_secret, String redirect_uri, String grant_type) {
		try {
			// Each value is URL-encoded so an & or = in the code or secret cannot split the form
			// into extra fields.
			String params = "code=" + URLEncoder.encode(code, "UTF-8")
					+ "&client_id=" + URLEncoder.encode(client_id, "UTF-8")
					+ "&client_secret=" + URLEncoder.encode(client_secret, "UTF-8")
					+ "&redirect_uri=" + URLEncoder.encode(redirect_uri, "UTF-8")
					+ "&grant_type=" + URLEncoder.encode(grant_type, "UTF-8");

			HttpURLConnection urlc = (HttpURLConnection) (new URL(address)).openConnection();
			urlc.setRequestMethod("POST");
			// Needed before getOutputStream, which refuses to give a body stream otherwise.
			urlc.setDoOutput(true);
			urlc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = urlc.getOutputStream();
			os.write(params.getBytes("UTF-8"));
			os.close();

			// getInputStream throws on an HTTP error status, so an error reply returns null here
			// rather than its JSON body.
			return new JSONObject(IP_Methods.convertStreamToString(urlc.getInputStream(), "UTF-8"));
		} catch (Exception e) {
			Log.e("GoogleGetAccessToken", e.toString());
			return null;
		}
	}

	/**
	 * Asks address (the token info page) about token. FragmentLogin passes the id_token from
	 * gettoken's answer, so it is sent as the id_token parameter.
	 */
	public JSONObject getUserTokenInfo(String address, String token) {
		try {
			// Encoded because the token goes into the query string.
			HttpURLConnection urlc = (HttpURLConnection) (new URL(address + "?id_token=" + URLEncoder.encode(token, "UTF-8"))).openConnection();
			urlc.setRequestMethod("GET");

			return new JSONObject(IP_Methods.convertStreamToString(urlc.getInputStream(), "UTF-8"));
		} catch (Exception e) {
			Log.e("GoogleGetAccessToken", e.toString());
			return null;
		}
	}
}
