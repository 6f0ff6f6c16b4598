/*
 * Stand-in for the EMay SDK's service locator (cn.emay.sdk.api.SDKService, served by no
 * registry).
 */
package cn.emay.sdk.api;

public class SDKService {
	public SDKClient getSDKService() {
		return new SDKClient();
	}
}
