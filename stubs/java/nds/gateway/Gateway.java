/*
 * The gateway stand-in: one server for the SMS and MMS gateways that the module's senders and
 * clients talk to. Accounts, passwords and balances come from gateway.properties (or the file
 * named by -Dgateway.config); every message it accepts goes to its outbox, printed on standard
 * output, and lowers the account's balance by one per phone. Each contract listens where the
 * module reaches it: addresses built into the code through stubs/hosts, configured ones
 * (sms.url) at 127.0.0.1:8083.
 * Start: stubs/run.sh main nds.gateway.Gateway
 */
package nds.gateway;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class Gateway {
	private static Gateway instance;
	private final Properties settings = new Properties();
	private final Map<String, Integer> balances = new HashMap<String, Integer>();
	private final List<String> outbox = new ArrayList<String>();
	private final Map<String, HttpServer> servers = new HashMap<String, HttpServer>();

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("gateway stand-in started");
	}

	/** Starts the gateway in this process once; later calls give the running one. */
	public static synchronized Gateway start() throws Exception {
		if (instance == null) {
			Gateway gateway = new Gateway();
			gateway.listen();
			instance = gateway;
		}
		return instance;
	}

	private Gateway() throws Exception {
		String path = System.getProperty("gateway.config");
		try (InputStream in = path != null ? new FileInputStream(path)
				: Gateway.class.getClassLoader().getResourceAsStream("gateway.properties")) {
			settings.load(in);
		}
	}

	private void listen() throws Exception {
		serve("127.0.0.2", 8080, "/NOSmsPlatform/services/BusinessService",
				new SoapHandler(nds.monitor.ext.dodoca.BusinessService.class, new DodocaService(this)));
		serve("127.0.0.1", 8083, "/webservice/burgeonsmsservice.asmx",
				new SoapHandler(com.cyrelix.burgeon.sms.BurgeonSmsServiceSoap.class, new BurgeonService(this)));
		serve("127.0.0.1", 8083, "/api.php", new EachWeService(this));
		serve("127.0.0.1", 8083, "/WebServices/SmsService.asmx/", new SelriNexService(this));
		serve("127.0.0.4", 80, "/services/SMSService/",
				new SoapHandler(nds.monitor.ext.selrinex2.SMSService.class, new SelriNex2Service(this)));
		serve("127.0.0.3", 80, "/services/esmsservice",
				new SoapHandler(com.sylazo.webservice.esmsservicePortType.class, new SylazoService(this)));
		EMayService emay = new EMayService(this);
		serve("127.0.0.5", 8080, "/sdk/SDKService", new SoapHandler(nds.monitor.ext.emay.SDKClient.class, emay));
		serve("127.0.0.5", 8080, "/sdkproxy/", emay);
	}

	private void serve(String address, int port, String path, HttpHandler handler) throws Exception {
		String key = address + ":" + port;
		HttpServer server = servers.get(key);
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress(address, port), 0);
			server.start();
			servers.put(key, server);
		}
		server.createContext(path, handler);
	}

	/** The setting of the gateway stand-in, or the default. */
	public String setting(String name, String defaultValue) {
		return settings.getProperty(name, defaultValue);
	}

	/** The phones of a list, blanks left out. */
	public static List<String> phones(String list, String separator) {
		List<String> phones = new ArrayList<String>();
		for (String p : (list == null ? "" : list).split(separator))
			if (p.trim().length() > 0)
				phones.add(p.trim());
		return phones;
	}

	/** A phone number is digits that start with 0 or 1. */
	public static boolean validPhones(List<String> phones) {
		for (String p : phones)
			if (!p.matches("[01][0-9]*"))
				return false;
		return true;
	}

	/** The form fields of a request: its query and, for a POST, its body (UTF-8). */
	public static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
		for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0)
				fields.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
		}
		return fields;
	}

	/** Answers the text with status 200. */
	public static void reply(HttpExchange ex, String contentType, String text) throws IOException {
		reply(ex, 200, contentType, text);
	}

	/** Answers the text with the status. */
	public static void reply(HttpExchange ex, int status, String contentType, String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", contentType + "; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Whether the account exists with this password. */
	public synchronized boolean login(String account, String password) {
		return account != null && password != null && password.equals(settings.getProperty("account." + account + ".password"));
	}

	public synchronized int balance(String account) {
		Integer b = balances.get(account);
		return b != null ? b : Integer.parseInt(settings.getProperty("account." + account + ".balance", "0"));
	}

	/** Takes a message for the phones into the outbox and charges one per phone. */
	public synchronized void accept(String gateway, String account, List<String> phones, String text) {
		balances.put(account, balance(account) - phones.size());
		for (String phone : phones) {
			String line = gateway + " account=" + account + " to=" + phone + " text=" + text;
			outbox.add(line);
			System.out.println("OUTBOX " + line);
		}
	}

	/** The outbox lines so far ("<gateway> account=<a> to=<phone> text=<text>"). */
	public synchronized List<String> outbox() {
		return new ArrayList<String>(outbox);
	}

	/** Sets an account's balance, as a top-up or a spent account at the provider would. */
	public synchronized void setBalance(String account, int balance) {
		balances.put(account, balance);
	}
}
