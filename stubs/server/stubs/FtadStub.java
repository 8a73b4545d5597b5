/*
 * Stand-in for the Ftad ad server (adserver.example), which can't be had here. /ftad/appadreq
 * answers with the "ftad" JSON the SDK parses: the ads of its small list that belong to the
 * request's publisherid and whose view type is in its adtype (a comma list; empty means all), and
 * the server tasks. An unknown publisher gets an answer with no ads. It also serves the ads'
 * images (/ftad/img/, PNG files from stubs/ftad/), landing pages (/ftad/page/), task and stat
 * URLs (/ftad/task/, each hit kept in stats) and the download ads' app (/ftad/apk/towers.apk, 64 KB
 * sent in two halves a little over a second apart, so that a download shows progress;
 * /ftad/apk/stream.apk is sent with no length).
 */
package stubs;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class FtadStub implements HttpHandler {
	static final String BASE = "http://adserver.example/ftad/";
	static final String[] KEYS = { "adviewtype", "adtitle", "adviewurl1", "adviewurl2", "adviewurl3", "adviewparam1",
			"adviewparam2", "adviewparam3", "adclicktype", "adclickurl1", "adclickurl2", "adclickurl3", "adclickslogan" };
	// publisher id, then the values of KEYS
	static final String[][] ADS = {
		{ "ding-publisher", "2", "Tower sale", "", BASE + "img/icon.png", "", "Tower sale", "All towers half price today",
			"#FFFFFF", "1", BASE + "page/sale.html", "", "", "" },
		{ "ding-publisher", "7", "Window", "", "", BASE + "page/window.html", "", "", "", "", "", "", "", "" },
		{ "ding-publisher", "8.2", "Door", "", "", BASE + "page/door.html", "Open the door", "Pull down", "", "", "", "",
			"", "" },
		{ "ding-popup", "3", "Big picture", BASE + "img/banner.png", "", "", "", "", "", "3", BASE + "page/picture.html",
			BASE + "img/thumb.png", "", "" },
		{ "ding-download", "2", "Ding Towers", "", BASE + "img/icon.png", "", "Ding Towers", "Get the full game",
			"#FFFFFF", "4", BASE + "apk/towers.apk", "", "com.example.towers", "All towers, all levels" },
		{ "ding-download-stream", "2", "Stream", "", "", "", "Stream", "Length unknown", "#FFFFFF", "4",
			BASE + "apk/stream.apk", "", "com.example.stream", "" },
		{ "ding-download-gone", "2", "Gone", "", "", "", "Gone", "No such app", "#FFFFFF", "4", BASE + "apk/gone.apk",
			"", "com.example.gone", "" } };
	public static final List<String> stats = Collections.synchronizedList(new ArrayList<String>());
	static final String TASKS = "{\"task\":[{\"tasktype\":\"1\",\"taskurl\":\"" + BASE + "task/show\"},"
			+ "{\"tasktype\":\"2\",\"taskurl\":\"" + BASE + "task/click\"}]}";

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/ftad/".length());
		if (path.equals("appadreq")) {
			StubServer.send(exchange, 200, "application/json", answer(StubServer.query(exchange.getRequestURI().getRawQuery())).getBytes("UTF-8"));
		} else if (path.startsWith("img/") && new File("stubs/ftad", path.substring(4)).isFile()) {
			StubServer.send(exchange, 200, "image/png", Files.readAllBytes(new File("stubs/ftad", path.substring(4)).toPath()));
		} else if (path.startsWith("page/")) {
			StubServer.send(exchange, 200, "text/html", ("<html><body><h1>" + path.substring(5)
					+ "</h1></body></html>").getBytes("UTF-8"));
		} else if (path.startsWith("task/")) {
			String query = exchange.getRequestURI().getRawQuery();
			stats.add(query == null ? path : path + "?" + query);
			StubServer.send(exchange, 200, "text/plain", "ok".getBytes("UTF-8"));
		} else if (path.equals("apk/towers.apk")) {
			byte[] half = new byte[32 * 1024];
			exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
			exchange.sendResponseHeaders(200, half.length * 2);
			OutputStream out = exchange.getResponseBody();
			out.write(half);
			out.flush();
			try {
				Thread.sleep(1200);
			} catch (InterruptedException e) {
			}
			out.write(half);
			out.close();
		} else if (path.equals("apk/stream.apk")) {
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(new byte[10000]);
			exchange.getResponseBody().close();
		} else {
			StubServer.send(exchange, 404, "text/plain", new byte[0]);
		}
	}


	static String answer(Map<String, String> params) {
		String publisher = params.get("publisherid");
		String adtype = params.get("adtype");
		StringBuilder ads = new StringBuilder();
		for (String[] ad : ADS) {
			if (ad[0].equals(publisher) && (adtype == null || adtype.length() == 0
					|| Arrays.asList(adtype.split(",")).contains(ad[1]))) {
				ads.append(ads.length() > 0 ? "," : "").append("{");
				for (int i = 0; i < KEYS.length; i++) {
					ads.append(i > 0 ? "," : "").append('"').append(KEYS[i]).append("\":\"").append(ad[i + 1]).append('"');
				}
				ads.append("}");
			}
		}
		StringBuilder json = new StringBuilder("{\"ftad\":{\"version\":\"3.0\",\"sessionid\":\"s-");
		json.append(System.currentTimeMillis()).append("\",\"ftaduserid\":\"u-").append(publisher).append('"');
		if (ads.length() > 0) {
			json.append(",\"adclickresult\":0,\"tasks\":").append(TASKS);
			json.append(",\"adcontents\":{\"interval\":30,\"adcontent\":[").append(ads).append("]}");
		}
		return json.append("}}").toString();
	}
}
