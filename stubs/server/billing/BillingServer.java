package billing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the provider's billing API, which can't be had here. It answers, from its data
 * file (accounts and rates by dial prefix), GET ?type=sip&action=...&username=...&password=...
 * with XML: login gives bal; callback a status naming both numbers (it dials nothing); rates
 * sel, des, dp and cur of the longest matching prefix; refill error (the status) and newbal.
 * Wrong credentials get HTTP 403. It takes no payment: no voucher is valid unless a caller adds
 * one to {@link #vouchers}.
 * Run: java stubs/server/billing/BillingServer.java PORT [DATA_FILE]
 */
public class BillingServer implements HttpHandler {
	/** username to { password, balance, currency } */
	private final Map<String, String[]> accounts = new HashMap<String, String[]>();
	/** dial prefix to { sell rate, currency, destination } */
	private final Map<String, String[]> rates = new HashMap<String, String[]>();
	/** voucher code to the amount it adds; empty unless a caller adds one */
	public final Map<String, Double> vouchers = new HashMap<String, Double>();
	private final HttpServer server;

	public BillingServer(String dataFile, int port) throws IOException {
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+", 5);
			if (f[0].equals("account")) {
				accounts.put(f[1], new String[] { f[2], f[3], f[4] });
			} else if (f[0].equals("rate")) {
				rates.put(f[1], new String[] { f[2], f[3], f[4] });
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String[] account = accounts.get(q.get("username"));
		String action = String.valueOf(q.get("action"));
		String body = null;
		int status = 200;
		if (account == null || !account[0].equals(q.get("password"))) {
			status = 403;
		} else if (action.equals("login")) {
			body = tag("bal", account[1] + " " + account[2]);
		} else if (action.equals("callback")) {
			body = tag("status", "Callback requested: " + q.get("from") + " will be called and connected to " + q.get("to"));
		} else if (action.equals("rates")) {
			body = rate(String.valueOf(q.get("number")));
		} else if (action.equals("refill")) {
			body = refill(account, q.get("voucher"));
		} else {
			status = 400;
		}
		byte[] bytes = body == null ? new byte[0] : ("<response>" + body + "</response>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private String rate(String number) {
		String digits = number.replaceAll("^(\\+|00)", "");
		for (int length = digits.length(); length > 0; length--) {
			String[] rate = rates.get(digits.substring(0, length));
			if (rate != null) {
				return tag("sel", rate[0]) + tag("des", rate[2]) + tag("dp", digits.substring(0, length)) + tag("cur", rate[1]);
			}
		}
		return tag("error", "No rate for " + number);
	}

	private synchronized String refill(String[] account, String voucher) {
		Double amount = vouchers.remove(voucher);
		if (amount == null) {
			return tag("error", "Invalid voucher");
		}
		account[1] = String.format(Locale.ROOT, "%.2f", Double.parseDouble(account[1]) + amount);
		return tag("error", "Refill successful") + tag("newbal", account[1] + " " + account[2]);
	}

	private static String tag(String name, String value) {
		return "<" + name + ">" + value + "</" + name + ">";
	}

	public static void main(String[] args) throws IOException {
		BillingServer server = new BillingServer(args.length > 1 ? args[1] : "stubs/server/billing/billing.txt", Integer.parseInt(args[0]));
		System.out.println("Billing stand-in on http://127.0.0.1:" + server.getPort() + "/");
	}
}
