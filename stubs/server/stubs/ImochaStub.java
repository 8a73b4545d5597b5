/*
 * Stand-in for the imocha ad server, which can't be had here (served by StubServer under
 * http://imocha.example/imocha/). It knows one app and its ad space: the ad request answers the XML
 * ad (type, image URL, click URL, tracking URL) for them and an error answer for any other ids; it
 * serves the ad's image, its landing page (which asks for microphone levels and offers a download),
 * the download and the tracking URL, whose hits it counts.
 */
package stubs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class ImochaStub implements HttpHandler {
	public static final String APP = "ding-app", SPACE = "ding-space";
	private static final String BASE = "http://imocha.example/imocha/";
	public static final AtomicInteger tracked = new AtomicInteger();

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/imocha/".length());
		Map<String, String> query = StubServer.query(exchange.getRequestURI().getRawQuery());
		String space = query.get("space");
		boolean known = SPACE.equals(space);
		if (path.equals("ad") && known && APP.equals(query.get("app"))) {
			String q = "?space=" + space;
			StubServer.send(exchange, 200, "text/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
					+ "<imocha><ad type=\"image\"><image>" + BASE + "image" + q + "</image><click>" + BASE + "page" + q
					+ "</click><track>" + BASE + "track" + q + "</track></ad></imocha>").getBytes("UTF-8"));
		} else if (path.equals("ad")) {
			StubServer.send(exchange, 404, "text/xml",
					"<imocha><error>unknown app or ad space</error></imocha>".getBytes("UTF-8"));
		} else if (path.equals("image") && known) {
			StubServer.send(exchange, 200, "image/png", Files.readAllBytes(new File("stubs/server/stubs/imocha_banner.png").toPath()));
		} else if (path.equals("page") && known) {
			StubServer.send(exchange, 200, "text/html", ("<html><body><script>"
					+ "function iMochaMicrophoneCallback(level) { document.getElementById('level').innerHTML = level; }"
					+ "</script><p>Blow into the microphone: <span id=\"level\">0</span></p>"
					+ "<button onclick=\"iMocha.startMicrophone(true)\">Start</button>"
					+ "<button onclick=\"iMocha.stopMicrophone()\">Stop</button>"
					+ "<p><a href=\"" + BASE + "download/" + space + ".apk\">Download</a></p></body></html>").getBytes("UTF-8"));
		} else if (path.equals("track") && known) {
			tracked.incrementAndGet();
			StubServer.send(exchange, 200, "text/plain", new byte[0]);
		} else if (path.equals("download/" + SPACE + ".apk")) {
			StubServer.send(exchange, 200, "application/vnd.android.package-archive",
					("imocha download for " + SPACE).getBytes("UTF-8"));
		} else {
			StubServer.send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
		}
	}
}
