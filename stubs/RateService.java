/*
 * Stand-in for the app's web service (webservice.php), which cannot be had here. It answers
 * action=SelectData with the rows of a rates table, read from a CSV file on every request:
 * {"status":"Success","pipe_info":"[{\"gp_cover\":\"60\",...}]"}.
 *
 * Run: java stubs/RateService.java PORT [CSV file, default stubs/rates.csv]
 * It listens on 127.0.0.1; the app reaches it through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class RateService {

	public static void main(String[] args) throws IOException {
		Path table = Path.of(args.length > 1 ? args[1] : "stubs/rates.csv");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1",
				Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> answer(exchange, table));
		server.start();
		System.out.println("RateService on 127.0.0.1:" + args[0] + ", rates from " + table);
	}

	static void answer(HttpExchange exchange, Path table) throws IOException {
		String query = exchange.getRequestURI().getQuery();
		int code = 200;
		String reply;
		if (exchange.getRequestURI().getPath().endsWith("/webservice.php")
				&& "action=SelectData".equals(query)) {
			reply = "{\"status\":\"Success\",\"pipe_info\":\""
					+ rows(table).replace("\"", "\\\"") + "\"}";
		} else {
			code = 404;
			reply = "{\"status\":\"Unknown request\"}";
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(code, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The table as a JSON array of objects, one per row, each value as text. */
	static String rows(Path table) throws IOException {
		List<String> lines = Files.readAllLines(table, StandardCharsets.UTF_8);
		String[] names = lines.get(0).split(",");
		StringBuilder json = new StringBuilder("[");
		for (String line : lines.subList(1, lines.size())) {
			if (line.isBlank()) {
				continue;
			}
			String[] values = line.split(",");
			json.append(json.length() > 1 ? ",{" : "{");
			for (int i = 0; i < names.length; i++) {
				json.append(i > 0 ? "," : "").append('"').append(names[i].trim())
						.append("\":\"").append(values[i].trim()).append('"');
			}
			json.append('}');
		}
		return json.append(']').toString();
	}
}
