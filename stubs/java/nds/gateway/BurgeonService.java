/*
 * Part of the gateway stand-in: the Burgeon SMS gateway (BurgeonSmsServiceSoap contract).
 * SendSMS2 answers JSON {"Code":"<code>"}: 0 sent, 1 empty content, 3 wrong number, 7 no balance,
 * 997 wrong account or password. GetCompanyInfo answers the account and its balance as JSON.
 */
package nds.gateway;

import java.util.List;

import org.json.JSONObject;

import com.cyrelix.burgeon.sms.BurgeonSmsServiceImpl;

public class BurgeonService extends BurgeonSmsServiceImpl {
	private final Gateway gateway;

	BurgeonService(Gateway gateway) {
		this.gateway = gateway;
	}

	public String sendSMS2(String userID, String userPwd, String sendTime, String mobiless, String smsContent,
			String addSerial, String smstype, String channel) {
		List<String> phones = Gateway.phones(mobiless, ",");
		String code;
		if (!gateway.login(userID, userPwd))
			code = "997";
		else if (smsContent == null || smsContent.length() == 0)
			code = "1";
		else if (phones.isEmpty() || !Gateway.validPhones(phones))
			code = "3";
		else if (gateway.balance(userID) < phones.size())
			code = "7";
		else {
			gateway.accept("burgeon", userID, phones, smsContent);
			code = "0";
		}
		return new JSONObject().put("Code", code).toString();
	}

	public String getCompanyInfo(String userID, String userPwd) {
		if (!gateway.login(userID, userPwd))
			return new JSONObject().put("Code", "997").toString();
		return new JSONObject().put("Code", "0").put("UserID", userID).put("Balance", gateway.balance(userID)).toString();
	}
}
