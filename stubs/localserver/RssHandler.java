/*
 * Part of the local replacement for the app's servers (stubs/localserver): RSS news feeds built
 * from data/rss.json: the news search by place (news.google.com /news?geo=<place>&output=rss, the
 * place being a city of data/places.json) and the fixed feeds (by host and path), one of them in
 * the FeedBurner format.
 */
package localserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class RssHandler {

	private static final DateTimeFormatter GMT = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US).withZone(ZoneOffset.UTC);
	private static final DateTimeFormatter OFFSET = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).withZone(ZoneOffset.UTC);

	private RssHandler() {
	}

	/**
	 * /news?geo=<place>&output=rss: the news of the place, newest first. Each item's description
	 * is the news search's HTML block: the image (if any), then a div of class "lh" with the
	 * linked title, the source and the summary.
	 */
	static void search(Request request) throws Exception {
		Store store = LocalServer.store;
		JSONObject city = store.city(request.get("geo"));
		JSONArray items = city == null ? null : store.rss.getJSONObject("places").optJSONArray(city.getString("name"));
		String place = city == null ? request.get("geo", "") : Store.fullName(city);
		StringBuilder xml = start(false, place + " - News", "https://news.google.com/news?geo=" + URLEncoder.encode(place, "UTF-8").replace("+", "%20"), "News for " + place);
		for (JSONObject item : newestFirst(items)) {
			String link = item.getString("link");
			String source = item.getString("source");
			StringBuilder html = new StringBuilder("<table border=\"0\" cellpadding=\"2\" cellspacing=\"7\"><tr>");
			if (item.has("image")) {
				html.append("<td width=\"80\" align=\"center\" valign=\"top\"><a href=\"").append(link).append("\"><img src=\"")
						.append(item.getString("image")).append("\" alt=\"\" border=\"1\" width=\"80\" height=\"80\" /></a></td>");
			}
			html.append("<td valign=\"top\"><div class=\"lh\"><a href=\"").append(link).append("\"><b>").append(item.getString("title"))
					.append("</b></a><br /><font size=\"-1\"><b><font color=\"#6f6f6f\">").append(source)
					.append("</font></b></font><br /><font size=\"-1\">").append(item.getString("summary")).append("</font></div></td></tr></table>");
			xml.append("<item>");
			element(xml, "title", item.getString("title") + " - " + source);
			element(xml, "link", link);
			xml.append("<guid isPermaLink=\"false\">").append(escape(link)).append("</guid>");
			element(xml, "pubDate", GMT.format(Instant.parse(item.getString("published"))));
			element(xml, "description", html.toString());
			xml.append("</item>");
		}
		send(request, xml);
	}

	/** A fixed feed of data/rss.json "feeds", by host and path; 404 if there is none. */
	static void feed(Request request) throws Exception {
		JSONObject feed = LocalServer.store.rss.getJSONObject("feeds").optJSONObject(request.host + request.path);
		if (feed == null) {
			request.status(404, "no feed at " + request.host + request.path);
			return;
		}
		boolean feedburner = feed.optBoolean("feedburner");
		StringBuilder xml = start(feedburner, feed.getString("title"), feed.getString("link"), feed.getString("description"));
		for (JSONObject item : newestFirst(feed.getJSONArray("items"))) {
			String link = item.getString("link");
			Instant published = Instant.parse(item.getString("published"));
			xml.append("<item>");
			element(xml, "title", item.getString("title"));
			element(xml, "link", link);
			xml.append("<guid isPermaLink=\"false\">").append(escape(link)).append("</guid>");
			if (feedburner) {
				element(xml, "pubDate", OFFSET.format(published));
				// the summary, then the feed's share block, which starts with a clearing div
				element(xml, "description", "<p>" + item.getString("summary") + "</p><div style=\"clear:left\"></div><p><a href=\"" + link
						+ "\">Read more</a></p>");
				if (item.has("image")) {
					String image = item.getString("image");
					// The length is always 0 in this stub, where RSS 2.0 gives the enclosure's
					// size in bytes.
					xml.append("<enclosure url=\"").append(escape(image)).append("\" length=\"0\" type=\"").append(imageType(image)).append("\" />");
				}
				element(xml, "feedburner:origLink", link);
			}
			else {
				element(xml, "pubDate", GMT.format(published));
				element(xml, "description", item.getString("summary"));
			}
			xml.append("</item>");
		}
		send(request, xml);
	}

	private static StringBuilder start(boolean feedburner, String title, String link, String description) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"");
		if (feedburner) {
			xml.append(" xmlns:feedburner=\"http://rssnamespace.org/feedburner/ext/1.0\"");
		}
		xml.append("><channel>");
		element(xml, "title", title);
		element(xml, "link", link);
		element(xml, "description", description);
		element(xml, "language", "en-us");
		return xml;
	}

	private static void send(Request request, StringBuilder xml) throws Exception {
		xml.append("</channel></rss>\n");
		request.send(200, "application/rss+xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The items by "published", newest first; none for null. */
	private static List<JSONObject> newestFirst(JSONArray items) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; items != null && i < items.length(); i++) {
			list.add(items.getJSONObject(i));
		}
		list.sort((a, b) -> b.optString("published").compareTo(a.optString("published")));
		return list;
	}

	private static void element(StringBuilder xml, String name, String text) {
		xml.append('<').append(name).append('>').append(escape(text)).append("</").append(name).append('>');
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String imageType(String url) {
		String lower = url.toLowerCase(Locale.US);
		return lower.endsWith(".png") ? "image/png" : lower.endsWith(".gif") ? "image/gif" : "image/jpeg";
	}
}
