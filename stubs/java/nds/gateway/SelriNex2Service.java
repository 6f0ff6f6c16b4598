/*
 * Part of the gateway stand-in: the SelriNex SOAP service (SMSService contract). validateUser
 * 1 valid, -1 wrong account or password; getBalance the balance; sendSMS 1 sent,
 * or -1 wrong account or password, -2 no balance, -5 no text, -6 no numbers, -7 wrong number.
 * Numbers are separated by ";".
 */
package nds.gateway;

import java.util.List;

import nds.monitor.ext.selrinex2.SMSServiceImpl;

public class SelriNex2Service extends SMSServiceImpl {
	private final Gateway gateway;

	SelriNex2Service(Gateway gateway) {
		this.gateway = gateway;
	}

	public int validateUser(String userName, String password) {
		return gateway.login(userName, password) ? 1 : -1;
	}

	public int getBalance(String userName, String password) {
		return gateway.login(userName, password) ? gateway.balance(userName) : -1;
	}

	public int sendSMS(String smsContent, String mobiles, String userName, String password) {
		List<String> phones = Gateway.phones(mobiles, ";");
		if (!gateway.login(userName, password))
			return -1;
		if (smsContent == null || smsContent.length() == 0)
			return -5;
		if (phones.isEmpty())
			return -6;
		if (!Gateway.validPhones(phones))
			return -7;
		if (gateway.balance(userName) < phones.size())
			return -2;
		gateway.accept("selrinex2", userName, phones, smsContent);
		return 1;
	}
}
