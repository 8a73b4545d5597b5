/*
 * Stand-in for the ad networks' servers, which can't be had here: one plain JDK HTTP server on
 * 127.0.0.1:80, and the HTTPS cell-tower locator on 127.0.0.1:443 with the key the build makes
 * (target/stub-tls.p12, which the test JVM also trusts). stubs/hosts maps every host the code
 * names to 127.0.0.1, so the SDKs reach it by their own URLs. Tests and the start run it in-process.
 */
package stubs;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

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
		server.createContext("/handleConversion", new JuAdStub.Conversion());
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();

		HttpsServer tls = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
		tls.createContext("/loc/json", new JuAdStub.CellLocator());
		tls.setExecutor(Executors.newCachedThreadPool());
		tls.start();
	}

	private static SSLContext tlsContext() throws IOException {
		try {
			char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"));
			keys.load(in, password);
			in.close();
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, password);
			// The first provider's TLS, as for the app's own connections (Conscrypt under Robolectric).
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(factory.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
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
