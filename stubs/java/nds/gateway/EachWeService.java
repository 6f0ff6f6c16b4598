/*
 * Part of the gateway stand-in: the EachWe HTTP API (api.php). Form fields username, password,
 * method, mobile, msg; the answer is <response><error>..</error><message>..</message>...
 * Without method it answers the balance (remainder) and the expiry date. Errors: 1 no login,
 * 2 wrong login, 6 no balance, 10 no numbers, 11 no text, 13 wrong number.
 */
package nds.gateway;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class EachWeService implements HttpHandler {
	private final Gateway gateway;

	EachWeService(Gateway gateway) {
		this.gateway = gateway;
	}

	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> f = Gateway.form(ex);
		String user = f.get("username");
		int error = 0;
		String extra = "";
		if (user == null || user.length() == 0 || f.get("password") == null)
			error = 1;
		else if (!gateway.login(user, f.get("password")))
			error = 2;
		else if ("sendsms".equals(f.get("method"))) {
			List<String> phones = Gateway.phones(f.get("mobile"), ",");
			String text = f.get("msg");
			if (phones.isEmpty())
				error = 10;
			else if (text == null || text.length() == 0)
				error = 11;
			else if (!Gateway.validPhones(phones))
				error = 13;
			else if (gateway.balance(user) < phones.size())
				error = 6;
			else
				gateway.accept("eachwe", user, phones, text);
		} else if (f.get("method") == null)
			extra = "<remainder>" + gateway.balance(user) + "</remainder><expire>"
					+ gateway.setting("account." + user + ".expire", "2099-12-31") + "</expire>";
		else
			error = 4;
		Gateway.reply(ex, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><error>" + error
				+ "</error><message>" + (error == 0 ? "ok" : "error " + error) + "</message>" + extra + "</response>");
	}
}
