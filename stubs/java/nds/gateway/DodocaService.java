/*
 * Part of the gateway stand-in: the Dodoca SMS gateway (BusinessService contract). Codes:
 * validateUser 1 valid, 0 not; sendBatchMessage a task id, or -1 no balance, -2 wrong account or
 * password, -6 empty text, -7 no numbers, -5 (other error) a wrong number; getUserInfo the
 * remaining message count.
 */
package nds.gateway;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nds.monitor.ext.dodoca.BusinessServiceServiceImpl;

public class DodocaService extends BusinessServiceServiceImpl {
	private final Gateway gateway;
	private final Map<Integer, List<String>> tasks = new HashMap<Integer, List<String>>();

	DodocaService(Gateway gateway) {
		this.gateway = gateway;
	}

	public int validateUser(String account, String password) {
		return gateway.login(account, password) ? 1 : 0;
	}

	public String getUserInfo(String account, String password) {
		return gateway.login(account, password) ? String.valueOf(gateway.balance(account)) : "-2";
	}

	public synchronized int sendBatchMessage(String account, String password, String destmobile, String msgText) {
		if (!gateway.login(account, password))
			return -2;
		if (msgText == null || msgText.length() == 0)
			return -6;
		List<String> phones = Gateway.phones(destmobile, ";");
		if (phones.isEmpty())
			return -7;
		if (!Gateway.validPhones(phones))
			return -5;
		if (gateway.balance(account) < phones.size())
			return -1;
		gateway.accept("dodoca", account, phones, msgText);
		int task = tasks.size() + 1;
		tasks.put(task, phones);
		return task;
	}

	/** The task's phones with their state, "phone:DELIVRD" separated by ";". */
	public synchronized String getReceipt(String account, String password, int taskID) {
		if (!gateway.login(account, password))
			return "-2";
		List<String> phones = tasks.get(taskID);
		if (phones == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (String p : phones)
			sb.append(sb.length() > 0 ? ";" : "").append(p).append(":DELIVRD");
		return sb.toString();
	}
}
