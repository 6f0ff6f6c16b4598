/*
 * Stand-in for the EMay SDK 4.2 client (cn.emay.sdk.client.api.Client, served by no registry):
 * an account's balance and sends, through the same gateway calls as cn.emay.sdk.api.SDKClient.
 */
package cn.emay.sdk.client.api;

import java.util.Arrays;

import cn.emay.sdk.api.SDKClient;

public class Client {
	private final String account;
	private final String password;
	private final SDKClient sdk = new SDKClient();

	public Client(String account, String password) {
		this.account = account;
		this.password = password;
	}

	public double getBalance() throws Exception {
		return sdk.getBalance(account, password);
	}

	public int sendSMS(String[] mobiles, String content, int priority) throws Exception {
		return sdk.sendSMS(account, password, null, Arrays.asList(mobiles), content, null, "UTF-8", priority);
	}
}
