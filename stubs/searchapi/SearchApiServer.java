/*
 * Stand-in for the product-search API server, which can't be had here: a small HTTP server on
 * 127.0.0.1 that answers the app's search POST or GET from the products in products.tsv beside
 * this file, and serves one placeholder image for every product.
 */
package searchapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SearchApiServer {
	private static final File DATA = new File("stubs/searchapi");

	/** The form of every search received, oldest first. */
	public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final List<String[]> products = new ArrayList<String[]>();
	private final byte[] image;
	private final HttpServer server;

	public SearchApiServer() throws IOException {
		for (String line : Files.readAllLines(new File(DATA, "products.tsv").toPath())) {
			if (!line.startsWith("#")) {
				products.add(line.split("\t"));
			}
		}
		image = Files.readAllBytes(new File(DATA, "placeholder.png").toPath());
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				if (path.equals("/search")) {
					answer(exchange, "application/json", search(form(exchange.getRequestBody(), exchange.getRequestURI().getRawQuery())));
				} else if (path.equals("/image.png")) {
					answer(exchange, "image/png", image);
				} else {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
				}
			}
		});
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void stop() {
		server.stop(0);
	}

	private byte[] search(Map<String, String> form) throws IOException {
		requests.add(form);
		String[] keywords = value(form, "keywords").toLowerCase(Locale.ROOT).split("\\s+");
		String category = value(form, "categoryId");
		String from = value(form, "priceFrom");
		String to = value(form, "priceTo");
		List<Map<String, Object>> matches = new ArrayList<Map<String, Object>>();
		for (String[] p : products) {
			double price = Double.parseDouble(p[3]);
			boolean match = (category.isEmpty() || category.equals(p[1]))
					&& (from.isEmpty() || price >= Double.parseDouble(from))
					&& (to.isEmpty() || price <= Double.parseDouble(to));
			for (String keyword : keywords) {
				match &= p[2].toLowerCase(Locale.ROOT).contains(keyword);
			}
			if (match) {
				Map<String, Object> item = new LinkedHashMap<String, Object>();
				item.put("productId", p[0]);
				item.put("subject", p[2]);
				item.put("imageUrl", url("/image.png"));
				item.put("detailUrl", url("/product/" + p[0]));
				item.put("salePrice", "US $" + p[3]);
				item.put("price", "US $" + p[4]);
				matches.add(item);
			}
		}
		String pageNo = value(form, "pageNo");
		String pageSize = value(form, "pageSize");
		int size = pageSize.isEmpty() ? 20 : Integer.parseInt(pageSize);
		int start = Math.min(matches.size(), ((pageNo.isEmpty() ? 1 : Integer.parseInt(pageNo)) - 1) * size);
		List<Map<String, Object>> page = matches.subList(start, Math.min(matches.size(), start + size));
		Map<String, Object> answer = new HashMap<String, Object>();
		if (!page.isEmpty()) {
			Map<String, Object> result = new LinkedHashMap<String, Object>();
			result.put("errorCode", 0);
			result.put("total", matches.size());
			result.put("items", page);
			answer.put("result", result);
		}
		return new ObjectMapper().writeValueAsBytes(answer);
	}

	private static String value(Map<String, String> form, String key) {
		String value = form.get(key);
		return value == null ? "" : value.trim();
	}

	private static Map<String, String> form(InputStream body, String query) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = body.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : (bytes.toString("UTF-8") + "&" + (query == null ? "" : query)).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void answer(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
