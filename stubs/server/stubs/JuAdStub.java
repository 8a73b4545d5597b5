/*
 * Stand-ins for the JuAd network's servers, which can't be had here (registered in StubServer).
 * JuAdStub is the ad server (ads.example): /result.ad answers a known ADID with the
 * document.write("...") ad the SDK shows, a link to a landing page and an image of the asked size,
 * both served under /result.ad/, and fails (404) for an unknown ADID. Geocoder
 * (ditu.google.cn/maps/geo) gives the nearest place of a small table for q=lat,lng; CellLocator
 * (www.google.com/loc/json) locates a cell tower of a small table; Conversion
 * (cvt.mydas.mobi/handleConversion) takes a conversion report.
 */
package stubs;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class JuAdStub implements HttpHandler {
	// The ad ids the ad server knows: the JuAd ration's key2 in hiproxy.json.
	static final String[] ADIDS = { "juad-ding" };
	static final String BASE = "http://ads.example/result.ad/";

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = StubServer.query(exchange.getRequestURI().getRawQuery());
		try {
			if (path.equals("/result.ad") && Arrays.asList(ADIDS).contains(q.get("ADID"))) {
				int w = Integer.parseInt(q.get("SzWid")), h = Integer.parseInt(q.get("SzLen"));
				String ad = "document.write(\"<a href='" + BASE + "landing?ADID=" + q.get("ADID")
						+ "'><img src='" + BASE + "banner.png?w=" + w + "&h=" + h + "' width='" + w
						+ "' height='" + h + "'/></a>\");";
				StubServer.send(exchange, 200, "text/javascript; charset=utf-8", ad.getBytes("UTF-8"));
			} else if (path.equals("/result.ad/landing")) {
				String page = "<html><head><title>Ding ad</title></head><body><h1>Ding Deluxe</h1>"
						+ "<a href='" + BASE + "app.apk'>Download</a></body></html>";
				StubServer.send(exchange, 200, "text/html; charset=utf-8", page.getBytes("UTF-8"));
			} else if (path.equals("/result.ad/banner.png")) {
				BufferedImage image = new BufferedImage(Integer.parseInt(q.get("w")),
						Integer.parseInt(q.get("h")), BufferedImage.TYPE_INT_RGB);
				Graphics g = image.getGraphics();
				g.setColor(new Color(0x20, 0x90, 0x50));
				g.fillRect(0, 0, image.getWidth(), image.getHeight());
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(image, "png", png);
				StubServer.send(exchange, 200, "image/png", png.toByteArray());
			} else if (path.equals("/result.ad/app.apk")) {
				exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=app.apk");
				StubServer.send(exchange, 200, "application/vnd.android.package-archive", new byte[0]);
			} else {
				StubServer.send(exchange, 404, "text/plain", new byte[0]);
			}
		} catch (RuntimeException e) {
			StubServer.send(exchange, 400, "text/plain", new byte[0]);
		}
	}

	/** Reverse geocoding: the Placemark of the nearest place within a degree, else status 602. */
	public static class Geocoder implements HttpHandler {
		// latitude, longitude, country, province, city, address
		static final String[][] PLACES = {
				{ "39.9087", "116.3975", "China", "Beijing", "Beijing", "1 Chang'an Avenue, Dongcheng" },
				{ "31.2304", "121.4737", "China", "Shanghai", "Shanghai", "100 Nanjing Road, Huangpu" },
				{ "23.1291", "113.2644", "China", "Guangdong", "Guangzhou", "8 Zhongshan Road, Yuexiu" },
				{ "22.5431", "114.0579", "China", "Guangdong", "Shenzhen", "6 Shennan Avenue, Futian" },
				{ "30.2741", "120.1551", "China", "Zhejiang", "Hangzhou", "3 Hubin Road, Shangcheng" } };

		public void handle(HttpExchange exchange) throws IOException {
			String q = StubServer.query(exchange.getRequestURI().getRawQuery()).get("q");
			String[] best = null;
			// Only the five places of PLACES can be found. Google's geocoder resolves any point it
			// has map data for. A point matches when its squared difference in degrees is under 1.
			// For example, 39.5,116.0 gives Beijing, since 0.167 + 0.158 ≈ 0.33 is under 1. But
			// 35.0,116.0 is more than a degree from every place, so it gets code 602.
			double bestDistance = 1;
			try {
				String[] latLng = q.split(",");
				for (String[] place : PLACES) {
					double dLat = Double.parseDouble(latLng[0]) - Double.parseDouble(place[0]);
					double dLng = Double.parseDouble(latLng[1]) - Double.parseDouble(place[1]);
					if (dLat * dLat + dLng * dLng < bestDistance) {
						bestDistance = dLat * dLat + dLng * dLng;
						best = place;
					}
				}
				JSONObject answer = new JSONObject().put("name", q);
				if (best == null) {
					answer.put("Status", new JSONObject().put("code", 602));
				} else {
					JSONObject area = new JSONObject().put("AdministrativeAreaName", best[3])
							.put("Locality", new JSONObject().put("LocalityName", best[4]));
					JSONObject country = new JSONObject().put("CountryName", best[2])
							.put("AdministrativeArea", area);
					JSONObject placemark = new JSONObject().put("address", best[5])
							.put("AddressDetails", new JSONObject().put("Country", country));
					answer.put("Status", new JSONObject().put("code", 200))
							.put("Placemark", new JSONArray().put(placemark));
				}
				StubServer.send(exchange, 200, "application/json", answer.toString().getBytes("UTF-8"));
			} catch (RuntimeException e) {
				StubServer.send(exchange, 400, "text/plain", new byte[0]);
			} catch (JSONException e) {
				StubServer.send(exchange, 400, "text/plain", new byte[0]);
			}
		}
	}

	/** Cell-tower location: the place of the first known tower in the request, else 404. */
	public static class CellLocator implements HttpHandler {
		// mcc, mnc, lac, cell id, latitude, longitude, country, region, city, street, number
		static final String[][] CELLS = {
				{ "460", "0", "4153", "10351", "39.9087", "116.3975", "China", "Beijing", "Beijing", "Chang'an Avenue", "1" },
				{ "460", "1", "9520", "33731", "31.2304", "121.4737", "China", "Shanghai", "Shanghai", "Nanjing Road", "100" },
				{ "460", "3", "13824", "3841", "23.1291", "113.2644", "China", "Guangdong", "Guangzhou", "Zhongshan Road", "8" } };

		public void handle(HttpExchange exchange) throws IOException {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			try {
				// Only the towers listed in CELLS are located, each by an exact match of all four
				// codes. The first known tower in the request decides the answer, and the rest of
				// the request body is ignored. Google's locator is not limited to a fixed table
				// like this.
				JSONArray towers = new JSONObject(body.toString("UTF-8")).getJSONArray("cell_towers");
				for (int i = 0; i < towers.length(); i++) {
					JSONObject t = towers.getJSONObject(i);
					String key = t.getInt("mobile_country_code") + "," + t.getInt("mobile_network_code") + ","
							+ t.getInt("location_area_code") + "," + t.getInt("cell_id");
					for (String[] c : CELLS) {
						if (key.equals(c[0] + "," + c[1] + "," + c[2] + "," + c[3])) {
							JSONObject address = new JSONObject().put("country", c[6]).put("region", c[7])
									.put("city", c[8]).put("street", c[9]).put("street_number", c[10]);
							JSONObject location = new JSONObject().put("latitude", Double.parseDouble(c[4]))
									.put("longitude", Double.parseDouble(c[5])).put("address", address);
							byte[] answer = new JSONObject().put("location", location).toString().getBytes("UTF-8");
							StubServer.send(exchange, 200, "application/json", answer);
							return;
						}
					}
				}
				StubServer.send(exchange, 404, "text/plain", new byte[0]);
			} catch (JSONException e) {
				StubServer.send(exchange, 400, "text/plain", new byte[0]);
			}
		}
	}

	/** Conversion report: 200 for a goal, a user id and firstlaunch 0 or 1, else 400. */
	public static class Conversion implements HttpHandler {
		public void handle(HttpExchange exchange) throws IOException {
			Map<String, String> q = StubServer.query(exchange.getRequestURI().getRawQuery());
			boolean valid = q.get("goalId") != null && q.get("goalId").length() > 0 && q.get("auid") != null
					&& q.get("auid").length() > 0 && ("1".equals(q.get("firstlaunch")) || "0".equals(q.get("firstlaunch")));
			StubServer.send(exchange, valid ? 200 : 400, "text/plain", new byte[0]);
		}
	}
}
