/*
 * Sends one ad-banner event, such as a click, to a remote ads endpoint as a fire-and-forget HTTP
 * GET on its own thread. The static log methods build a BannerEvent from their arguments and start
 * it. run formats the fields into a query string, opens the connection and reads the status code,
 * which is then dropped. Failures are only printed, so callers get no result or error back.
 */
package com.calletec.android;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

public class BannerEvent extends Thread {
    private String _action;
    private int _adID;
    private String _apiKey;
    private String _deviceID;
    private int _pubID;
    private int _userID;
    private int _view;
    /**
     * The full constructor sets this to 21; the no-argument constructor leaves it at 0.
     */
    private int _deviceType = 0;
    private int _appID = 0;

    /**
     * The defaults assigned first are all overwritten by the parameters below.
     */
    public BannerEvent(String apiKey, int pubId, int adId, String action, int view, String deviceId, int userId, int appId) {
        this._apiKey = "";
        this._pubID = 0;
        this._adID = 0;
        this._action = "";
        this._view = 0;
        this._deviceID = "";
        this._userID = 0;
        this._apiKey = apiKey;
        this._pubID = pubId;
        this._adID = adId;
        this._action = action;
        this._view = view;
        this._deviceType = 21;
        this._deviceID = deviceId;
        this._userID = userId;
        this._appID = appId;
    }

    /**
     * Each call starts a new thread of its own; no pool is used.
     */
    public static void log(String apiKey, int pubId, int adId, String action, int view, String deviceId, int userId, int appId) {
        new BannerEvent(apiKey, pubId, adId, action, view, deviceId, userId, appId).start();
    }

    public static void logClick(String apiKey, int pubId, int adId, int view, String deviceId, int userId, int appId) {
        log(apiKey, pubId, adId, "log-click", view, deviceId, userId, appId);
    }

    /**
     * Passes userId 0, which makes run pick the URL that has no userid parameter.
     */
    public static void log(String apiKey, int pubId, int adId, String action, int view, String deviceId, int appId) {
        new BannerEvent(apiKey, pubId, adId, action, view, deviceId, 0, appId).start();
    }

    @Override // java.lang.Thread, java.lang.Runnable
    public void run() {
        try {
            // A _userID of 0 selects the first format, e.g. action "log-click", adId 5 gives
            // "?action=log-click&adid=5&deviceid=…". Any other value inserts "&userid=N" after
            // adid. Locale.ROOT keeps %d output in ASCII digits whatever the device locale.
            String requestUrl = this._userID == 0 ? String.format(Locale.ROOT, "%s?action=%s&adid=%d&deviceid=%s&devicetype=%d&view=%d&pubid=%d&key=%s&appid=%d", "https://apiv2.adsdirectory.example/api/ads/index.php", this._action, this._adID, this._deviceID, this._deviceType, this._view, this._pubID, this._apiKey, this._appID) : String.format(Locale.ROOT, "%s?action=%s&adid=%d&userid=%d&deviceid=%s&devicetype=%d&view=%d&pubid=%d&key=%s&appid=%d", "https://apiv2.adsdirectory.example/api/ads/index.php", this._action, this._adID, this._userID, this._deviceID, this._deviceType, this._view, this._pubID, this._apiKey, this._appID);
            URL url = new URL(requestUrl);
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
            // Only a connect timeout of 5000 ms is set; reading the response uses the default
            // timeout.
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.addRequestProperty("Cache-Control", "no-cache");
            httpURLConnection.connect();
            // Sends the request and waits for the status line; the code and body are not used.
            httpURLConnection.getResponseCode();
            httpURLConnection.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves _deviceType and _appID at 0.
     */
    public BannerEvent() {
        this._apiKey = "";
        this._pubID = 0;
        this._adID = 0;
        this._action = "";
        this._view = 0;
        this._deviceID = "";
        this._userID = 0;
    }
}
