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
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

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
