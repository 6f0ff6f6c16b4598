/*
 * Stand-in for the EMay SDK client (cn.emay.sdk.api.SDKClient, served by no registry): the calls
 * EMaySMSSender makes, sent as HTTP form posts to the EMay gateway at
 * http://sdk.emay.example:8080/sdkproxy/<call> (the gateway stand-in, reached through
 * stubs/hosts). The gateway answers a number: the balance, or 0 / an EMay error code.
 */
package cn.emay.sdk.api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class SDKClient {
	static final String GATEWAY = "http://sdk.emay.example:8080/sdkproxy/";

	public double getBalance(String account, String password) throws Exception {
		return Double.parseDouble(post("getBalance", "cdkey", account, "password", password));
	}

	public int sendSMS(String account, String password, String sendTime, List<String> mobiles, String content,
			String addSerial, String charset, int priority) throws Exception {
		return Integer.parseInt(post("sendSMS", "cdkey", account, "password", password, "phone",
				String.join(",", mobiles), "message", content, "addserial", addSerial == null ? "" : addSerial,
				"priority", String.valueOf(priority)));
	}

	/** Posts the name/value pairs to the gateway call and gives the answer's text. */
	public static String post(String call, String... fields) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2)
			form.append(i > 0 ? "&" : "").append(fields[i]).append('=')
					.append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
		HttpURLConnection conn = (HttpURLConnection) new URL(GATEWAY + call).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		try (InputStream in = conn.getInputStream()) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			return bytes.toString("UTF-8").trim();
		} finally {
			conn.disconnect();
		}
	}
}
