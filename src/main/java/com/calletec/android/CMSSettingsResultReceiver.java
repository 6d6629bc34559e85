package com.calletec.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Carries the result of CMSSettingsDownloadService back to the screen that started it. It is
 * passed to the service as the "receiver" intent extra, and each result is handed on to the
 * receiver set with setActivityReceiver, on the handler's thread.
 */
public class CMSSettingsResultReceiver extends ResultReceiver {

	/**
	 * Null until setActivityReceiver is called.
	 */
	private Receiver mReceiver;

	public CMSSettingsResultReceiver(Handler handler) {
		super(handler);
	}

	/**
	 * Implemented by the screen that wants the service's result.
	 */
	public interface Receiver {
		public void onReceiveResult(int resultCode, Bundle resultData);
	}

	/**
	 * Passing null stops delivery, so later results are dropped.
	 */
	public void setActivityReceiver(Receiver receiver) {
		mReceiver = receiver;
	}

	/**
	 * A result that arrives before a receiver is set is dropped.
	 */
	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		if (mReceiver != null) {
			mReceiver.onReceiveResult(resultCode, resultData);
		}
	}
}
