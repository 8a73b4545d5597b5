/*
 * Stand-in for the ad networks' servers, which can't be had here: one plain JDK HTTP server on
 * 127.0.0.1:80. stubs/hosts maps every host the code names to 127.0.0.1, so the SDKs reach it by
 * their own URLs. Tests and the start run it in-process.
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {
	private static HttpServer server;

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/imocha/", new ImochaStub());
		server.createContext("/ftad/", new FtadStub());
		server.createContext("/result.ad", new JuAdStub());
		server.createContext("/maps/geo", new JuAdStub.Geocoder());
		server.createContext("/loc/json", new JuAdStub.CellLocator());
		server.createContext("/handleConversion", new JuAdStub.Conversion());
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** The decoded parameters of a raw query string. */
	static Map<String, String> query(String raw) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
