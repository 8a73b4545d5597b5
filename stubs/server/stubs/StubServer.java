/*
 * Stand-in for the ad networks' servers, which can't be had here: one plain JDK HTTP server on
 * 127.0.0.1:80. stubs/hosts maps every host the code names to 127.0.0.1, so the SDKs reach it by
 * their own URLs. Tests and the start run it in-process.
 */
package stubs;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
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
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/result.ad", new JuAdStub());
		server.createContext("/maps/geo", new JuAdStub.Geocoder());
		server.createContext("/loc/json", new JuAdStub.CellLocator());
		server.createContext("/handleConversion", new JuAdStub.Conversion());
		server.start();
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
