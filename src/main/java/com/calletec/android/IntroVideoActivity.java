package com.calletec.android;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

/**
 * Plays a YouTube video inside the app when no app on the device handles vnd.youtube links. The
 * VIDEO_ID extra is a video id, or a full URL that is loaded as it is, as in
 * ProfileActivity.startVideo. Links followed from the page stay in this web view.
 */
public class IntroVideoActivity extends Activity {

	private WebView mVideoWebView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro_video);

		String videoID = getIntent().getStringExtra("VIDEO_ID");
		String webURL;
		if (videoID.startsWith("http://") || videoID.startsWith("https://")) {
			webURL = videoID;
		} else {
			webURL = String.format(Locale.getDefault(), "https://m.youtube.com/watch?v=%s", videoID);
		}

		mVideoWebView = (WebView) findViewById(R.id.introVideoWebView);
		// The YouTube page needs JavaScript and DOM storage to play.
		mVideoWebView.getSettings().setJavaScriptEnabled(true);
		mVideoWebView.getSettings().setDomStorageEnabled(true);
		mVideoWebView.setWebChromeClient(new WebChromeClient());
		// Without a WebViewClient, followed links would leave for an outside app. This client
		// keeps them in this view.
		mVideoWebView.setWebViewClient(new WebViewClient());
		mVideoWebView.loadUrl(webURL);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mVideoWebView.onResume();
	}

	/**
	 * Pausing the web view stops the video while the screen is not shown.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mVideoWebView.onPause();
	}

	@Override
	protected void onDestroy() {
		// The view is destroyed here so that the page and its playback do not outlive the screen.
		mVideoWebView.destroy();
		super.onDestroy();
	}
}
