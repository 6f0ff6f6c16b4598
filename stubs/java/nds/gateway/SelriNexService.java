/*
 * Part of the gateway stand-in: the SelriNex HTTP service (SmsService.asmx). GetBalance (CoreId)
 * answers <double>; SendSms (CoreId, Userid, Password, Phone, Content) answers <int>: the count
 * sent, or -10 text too long (over 500 characters), -20 no such user or wrong password, -30 no
 * balance, -40 no numbers, -50 no text. The corp id names the account.
 */
package nds.gateway;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class SelriNexService implements HttpHandler {
	private static final String NS = " xmlns=\"http://tempuri.org/\"";
	private final Gateway gateway;

	SelriNexService(Gateway gateway) {
		this.gateway = gateway;
	}

	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> f = Gateway.form(ex);
		String path = ex.getRequestURI().getPath();
		String answer;
		if (path.endsWith("/GetBalance")) {
			answer = "<double" + NS + ">" + gateway.balance(f.get("CoreId")) + "</double>";
		} else if (path.endsWith("/SendSms")) {
			answer = "<int" + NS + ">" + send(f) + "</int>";
		} else {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		Gateway.reply(ex, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>" + answer);
	}

	private int send(Map<String, String> f) {
		String user = f.get("Userid");
		List<String> phones = Gateway.phones(f.get("Phone"), ",");
		String text = f.get("Content");
		if (!gateway.login(user, f.get("Password")) || !user.equals(f.get("CoreId")))
			return -20;
		if (phones.isEmpty())
			return -40;
		if (text == null || text.length() == 0)
			return -50;
		if (text.length() > 500)
			return -10;
		if (gateway.balance(user) < phones.size())
			return -30;
		gateway.accept("selrinex", user, phones, text);
		return phones.size();
	}
}
