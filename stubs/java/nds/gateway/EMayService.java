/*
 * Part of the gateway stand-in: the EMay gateway, both as the SOAP SDK service (SDKClient
 * contract, /sdk/SDKService) and as the HTTP calls of the EMay SDK clients (/sdkproxy/<call>,
 * form fields cdkey, password, phone, message). Codes: 0 done; 17 send failed (wrong account or
 * password, or no balance); 307 a number that does not start with 0 or 1; registEx 10 for a
 * wrong key. A balance asked with a wrong password is refused.
 */
package nds.gateway;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import nds.monitor.ext.emay.SDKClient;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class EMayService implements SDKClient, HttpHandler {
	private final Gateway gateway;

	EMayService(Gateway gateway) {
		this.gateway = gateway;
	}

	public double getBalance(String account, String password) {
		if (!gateway.login(account, password))
			throw new IllegalArgumentException("17 wrong account or password");
		return gateway.balance(account);
	}

	public int sendSMS(String account, String password, String sendTime, List<String> mobiles, String smsContent,
			String addSerial, String srcCharset, int smsPriority) {
		if (!gateway.login(account, password) || gateway.balance(account) < mobiles.size())
			return 17;
		if (mobiles.isEmpty() || !Gateway.validPhones(mobiles))
			return 307;
		gateway.accept("emay", account, mobiles, smsContent);
		return 0;
	}

	public int registEx(String account, String password, String key) {
		if (!gateway.login(account, password))
			return 10;
		return key != null && key.equals(gateway.setting("account." + account + ".key", password)) ? 0 : 10;
	}

	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> f = Gateway.form(ex);
		String call = ex.getRequestURI().getPath().substring("/sdkproxy/".length());
		try {
			String answer;
			if (call.equals("getBalance"))
				answer = String.valueOf(getBalance(f.get("cdkey"), f.get("password")));
			else if (call.equals("sendSMS"))
				answer = String.valueOf(sendSMS(f.get("cdkey"), f.get("password"), null,
						Gateway.phones(f.get("phone"), ","), f.get("message"), f.get("addserial"), "UTF-8", 0));
			else
				throw new IllegalArgumentException("no call " + call);
			Gateway.reply(ex, "text/plain", answer);
		} catch (IllegalArgumentException e) {
			Gateway.reply(ex, 500, "text/plain", e.getMessage());
		}
	}
}
