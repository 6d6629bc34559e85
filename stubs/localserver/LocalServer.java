/*
 * Part of the local replacement for the app's servers (stubs/localserver): the servers and the
 * dispatcher. Every host the app names resolves to 127.0.0.1 (stubs/localserver/hosts, given to
 * the JVM as -Djdk.net.hosts.file), where this answers on port 443 (HTTPS, key store from the
 * system properties localserver.keystore and localserver.keystore.pass), port 80 (HTTP) and port
 * 8787 (HTTP, the redemption long poll). Requests are routed by path, since the app's paths do not
 * collide across its hosts; a route may also name a host. The data set is read from data/ (system
 * property localserver.data, by default stubs/localserver/data under the working directory).
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LocalServer {

	/** Answers one request. */
	interface Handler {
		void handle(Request request) throws Exception;
	}

	private static final class Route {
		final String host;
		final String path;
		final Handler handler;

		Route(String host, String path, Handler handler) {
			this.host = host;
			this.path = path;
			this.handler = handler;
		}

		boolean matches(Request request) {
			if (host != null && !host.equals(request.host)) {
				return false;
			}
			return path.endsWith("/") ? request.path.startsWith(path) : request.path.equals(path);
		}
	}

	/** Set while a server of this JVM is up, whichever class loader started it. */
	private static final String STARTED_PROPERTY = "localserver.started";
	private static final List<Route> ROUTES = new ArrayList<Route>();
	private static final List<HttpServer> servers = new ArrayList<HttpServer>();
	private static ExecutorService executor;
	static volatile Store store;

	static {
		// the search server (SearchServerURL), the city directory (SurfYellowDirectoryURL), the event log (LOGGER_API_URL)
		route(null, "/callback", SearchHandler::callback);
		route(null, "/directory.php", SearchHandler::directory);
		route(null, "/events", ContentHandler::events);
		// the app's own literal hosts
		route(null, "/ywsettings/index.php", ContentHandler::settings);
		route(null, "/api/ads/index.php", AdsHandler::api);
		route(null, "/push-notification.js", AdsHandler::push);
		route(null, "/api/sso/user.php", AccountHandler::user);
		route(null, "/ywusers/favorites.php", AccountHandler::favorites);
		route(null, "/wyldreviews/reviews.php", ReviewHandler::list);
		route(null, "/reviews/write-review.php", ReviewHandler::write);
		route(null, "/flag-review.php", ReviewHandler::flag);
		route(null, "/thumbs.php", ReviewHandler::thumbs);
		route(null, "/ratings/business-login.php", ReviewHandler::businessLogin);
		route(null, "/ratings/make-top-review.php", ReviewHandler::makeTop);
		route(null, "/ratings/delete-response.php", ReviewHandler::deleteResponse);
		route(null, "/ratings/business_response.php", ReviewHandler::postResponse);
		route(null, "/ywservices/index.php", ContentHandler::services);
		route(null, "/ywproof/claim.php", ContentHandler::claim);
		route(null, "/App/News/", ContentHandler::news);
		route(null, "/App/Movies/", ContentHandler::movies);
		route(null, "/profileimages/", ContentHandler::profileImage);
		// the outside services that the app's jobs call, by host
		route("api.flightstats.com", FlightStatsHandler.PREFIX, FlightStatsHandler::airportStatus);
		route("maps.googleapis.com", "/maps/api/geocode/json", GeocodeHandler::geocode);
		route("maps.google.com", "/maps/geo", GeocodeHandler::legacy);
		route("news.google.com", "/news", RssHandler::search);
		route("feeds.feedblitz.com", "/", RssHandler::feed);
		route("www.vnews.com", "/SpecialPages/RSSHeadlines", RssHandler::feed);
		route("play.google.com", "/store/apps/details", AppStoreHandler::details);
		// stand-ins for the sign-in services (a plain test user)
		route("accounts.google.com", "/o/oauth2/token", SignInHandler::googleToken);
		route("www.googleapis.com", "/oauth2/v1/tokeninfo", SignInHandler::googleTokenInfo);
		route("api.twitter.com", "/oauth/request_token", SignInHandler::twitterRequestToken);
		route("api.twitter.com", "/oauth/access_token", SignInHandler::twitterAccessToken);
		route("api.twitter.com", "/1.1/users/show.json", SignInHandler::twitterUser);
		route("graph.facebook.com", "/", SignInHandler::facebook);
		// A new route goes above with its host (null for every host) and path, e.g.
		// route("api.example", "/some/path", SomeHandler::method);
		// Everything else is a file under data/www (ContentHandler.file) or 404.
	}

	private LocalServer() {
	}

	/** Adds a route: host null matches every host; a path that ends with "/" matches as a prefix. */
	private static void route(String host, String path, Handler handler) {
		ROUTES.add(new Route(host, path, handler));
	}

	/** Starts the servers once per JVM; later calls (from this or another class loader) do nothing. */
	public static synchronized void start() {
		if (System.getProperty(STARTED_PROPERTY) != null) {
			return;
		}
		store = Store.load(new File(System.getProperty("localserver.data", "stubs/localserver/data")).getAbsoluteFile());
		executor = Executors.newFixedThreadPool(16, runnable -> {
			Thread thread = new Thread(runnable, "localserver");
			thread.setDaemon(true);
			return thread;
		});
		try {
			// listens where the hosts file points the app's hosts (127.0.0.1 as shipped)
			InetAddress loopback = InetAddress.getByName("search.directory.example");
			String keyStore = System.getProperty("localserver.keystore");
			if (keyStore != null) {
				HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 50);
				https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStore, System.getProperty("localserver.keystore.pass", ""))));
				servers.add(https);
			}
			servers.add(HttpServer.create(new InetSocketAddress(loopback, 80), 50));
			servers.add(HttpServer.create(new InetSocketAddress(loopback, 8787), 50));
			for (HttpServer server : servers) {
				server.createContext("/", LocalServer::dispatch);
				server.setExecutor(executor);
				server.start();
			}
		}
		catch (Exception ex) {
			stopServers();
			throw new IllegalStateException("local server: " + ex, ex);
		}
		System.setProperty(STARTED_PROPERTY, "true");
	}

	/** Stops the servers this class started; the data set's changes are dropped. */
	public static synchronized void stop() {
		if (servers.isEmpty()) {
			return;
		}
		stopServers();
		System.clearProperty(STARTED_PROPERTY);
	}

	private static void stopServers() {
		for (HttpServer server : servers) {
			server.stop(0);
		}
		servers.clear();
		if (executor != null) {
			executor.shutdownNow();
			executor = null;
		}
		store = null;
	}

	private static SSLContext sslContext(String path, String password) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(path)) {
			keys.load(in, password.toCharArray());
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, password.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(factory.getKeyManagers(), null, null);
		return context;
	}

	private static void dispatch(HttpExchange exchange) throws IOException {
		try {
			Request request = new Request(exchange);
			Handler handler = ContentHandler::file;
			for (Route route : ROUTES) {
				if (route.matches(request)) {
					handler = route.handler;
					break;
				}
			}
			try {
				handler.handle(request);
			}
			catch (Exception ex) {
				System.err.println("localserver: " + request.method + " " + request.host + request.path + ": " + ex);
				if (exchange.getResponseCode() < 0) {
					request.status(500, String.valueOf(ex));
				}
			}
		}
		finally {
			exchange.close();
		}
	}
}
