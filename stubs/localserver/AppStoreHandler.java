/*
 * Part of the local replacement for the app's servers (stubs/localserver): the app store's
 * details page (play.google.com /store/apps/details?id=<package>) for the apps of
 * data/store.json, with the "Current Version" block that the app's version check reads.
 */
package localserver;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

final class AppStoreHandler {

	private AppStoreHandler() {
	}

	/** The details page of the app "id"; 404 for an unknown app. */
	static void details(Request request) throws Exception {
		JSONObject app = null;
		for (JSONObject candidate : LocalServer.store.apps) {
			if (candidate.getString("id").equals(request.get("id"))) {
				app = candidate;
			}
		}
		if (app == null) {
			request.status(404, "We're sorry, the requested URL was not found on this server.");
			return;
		}
		// Only the title and two information blocks, far less than the real Play Store details
		// page.
		String html = "<!doctype html><html><head><meta charset=\"utf-8\"><title>" + escape(app.getString("title")) + "</title></head><body>"
				+ "<h1>" + escape(app.getString("title")) + "</h1>"
				+ "<div class=\"additional-information\">"
				+ info("Current Version", app.getString("version"))
				+ info("Requires Android", app.getString("requires"))
				+ "</div></body></html>\n";
		request.send(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** One block of the additional information: the label, then the value in an inner span. */
	private static String info(String label, String value) {
		return "<div class=\"hAyfc\"><div class=\"BgcNfc\">" + label + "</div><span class=\"htlgb\"><div class=\"IQ1z0d\"><span class=\"htlgb\">"
				+ escape(value) + "</span></div></span></div>";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
