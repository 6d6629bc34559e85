package com.calletec.android;

import android.app.Activity;
import android.content.Intent;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Where the test JVM behaves unlike a device, these shadows make it behave as the device does; every
 * test gets them (src/test/resources/robolectric.properties).
 */
public class DeviceShadows {
	/**
	 * The Facebook SDK 3.23.1 asks for chunked streaming on every Graph API connection, a GET too.
	 * Android's HttpURLConnection sends such a GET as it is; the JVM's turns it into a write that
	 * fails (doOutput is false), so the request would never leave the test JVM. This makes the
	 * connection as the SDK does, without the chunked streaming.
	 */
	@Implements(className = "com.facebook.Request", isInAndroidSdk = false)
	public static class FacebookRequest {
		@Implementation
		protected static HttpURLConnection createConnection(URL url) throws IOException {
			// This opens the same connection the SDK opens, minus the chunked streaming mode, so
			// the JVM sends a GET as a GET.
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// The header is the default locale as Locale.toString gives it, for example en_US.
			connection.setRequestProperty("Accept-Language", Locale.getDefault().toString());
			return connection;
		}
	}

	/**
	 * Robolectric's ShadowActivity keeps setResult's code and data to itself; on a device they are
	 * the activity's own (Activity.mResultCode, mResultData), where LoginActivity reads them.
	 */
	@Implements(Activity.class)
	public static class ResultActivity extends ShadowActivity {
		@RealObject
		private Activity mActivity;

		@Implementation
		@Override
		protected void setResult(int resultCode, Intent data) {
			super.setResult(resultCode, data);
			// super keeps Robolectric's own copy for its getters. The fields are set as well, by
			// name, so the names must match Activity's private fields.
			ReflectionHelpers.setField(mActivity, "mResultCode", resultCode);
			ReflectionHelpers.setField(mActivity, "mResultData", data);
		}
	}
}
