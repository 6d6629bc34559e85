// Stand-in for the ZXing Android client's Intents: the intent actions of its scanner screens (the
// client app is not served as a library here). The actions are not final, so an app that hosts
// the screens itself can point them at its own package.
package com.google.zxing.client.android;

public final class Intents {
	private Intents() {
	}

	public static final class Scan {
		/**
		 * Unlike ZXing's Scan, no extra names such as RESULT are kept.
		 */
		public static String ACTION = "com.google.zxing.client.android.SCAN";

		private Scan() {
		}
	}

	public static final class Share {
		public static String ACTION = "com.google.zxing.client.android.SHARE";

		private Share() {
		}
	}

	public static final class Encode {
		public static String ACTION = "com.google.zxing.client.android.ENCODE";

		private Encode() {
		}
	}

	public static final class SearchBookContents {
		public static String ACTION = "com.google.zxing.client.android.SEARCH_BOOK_CONTENTS";

		private SearchBookContents() {
		}
	}

	public static final class WifiConnect {
		public static String ACTION = "com.google.zxing.client.android.WIFI_CONNECT";

		private WifiConnect() {
		}
	}
}
