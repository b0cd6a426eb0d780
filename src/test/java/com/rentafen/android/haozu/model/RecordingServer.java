/*
 * Stands in for the backend as a loopback HTTP server. The constructor binds to a free port and
 * points the api.host system property at it. For each request, handle decodes the query into
 * lastParams and answers with a fixed empty JSON listing. stop shuts the server down and clears
 * the property. A test constructs it before the code under test makes its request, and stops it in
 * a finally block.
 */
package com.rentafen.android.haozu.model;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers every signed call with an empty "ok" listing page and keeps the parameters of the last
 * request, so a test can see what a search asked for.
 */
class RecordingServer implements HttpHandler {

	private final HttpServer server;
	/**
	 * Volatile because handle runs on the server's thread while the test reads the field on its
	 * own thread; each request replaces the whole map.
	 */
	volatile Map<String, String> lastParams = new HashMap<String, String>();

	RecordingServer() throws IOException {
		// Port 0 lets the system choose a free port, which is read back for api.host below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
		System.setProperty("api.host", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				// Pairs with no '=' or with an empty name are skipped; in "a=b=c" the value is
				// "b=c", because only the first '=' splits the pair.
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		lastParams = params;
		byte[] body = "{\"status\":\"ok\",\"total\":0,\"properties\":[]}".getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		// Giving the exact byte length sends the body with a fixed length rather than chunked.
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	void stop() {
		server.stop(0);
		System.clearProperty("api.host");
	}
}
