package com.calletec.android;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

/**
 * Downloads the CMS settings on its own worker thread when the splash screen starts, then stops.
 * The download, the parse into MyGlobalApp and MyGlobalApp.storeSettings() are the splash
 * screen's own PrefetchSettingData.doInBackground, run here without the splash screen's
 * onPostExecute. Result 1 is sent to the "receiver" extra only when that run ended with
 * CMS_SETTING_ALL_Variables_Refresh set, that is after a full parse; otherwise nothing is sent.
 */
public class CMSSettingsDownloadService extends IntentService {

	/**
	 * IntentService needs a no-argument constructor; the name is given to its worker thread.
	 */
	public CMSSettingsDownloadService() {
		super("CMSSettingsDownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The receiver the starting screen put in the "receiver" extra.
		ResultReceiver receiver = intent.getParcelableExtra("receiver");

		// PrefetchSettingData is an inner class of SplashScreenActivity. Its doInBackground
		// touches only MyGlobalApp and the static appendLog, so a splash instance that is never
		// started serves as its outer object here.
		new SplashScreenActivity().new PrefetchSettingData().doInBackground();

		// Read on the same worker thread right after the download; IntentService handles one
		// intent at a time.
		if (MyGlobalApp.CMS_SETTING_ALL_Variables_Refresh) {
			receiver.send(1, new Bundle());
		}
	}
}
