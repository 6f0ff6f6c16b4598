/*
 * Base class for SMS senders: it checks a message against limits set for each client before
 * handing it to the subclass's sendSMS. setChannelType sets the suffix of the configuration keys,
 * so it must be called before init for "sms2" keys to be read. init loads connect and read
 * timeouts from web configuration and, given a context, the client's forbidden words, postfix and
 * length limit from ad_param. The helper methods apply the same timeouts to HttpURLConnection and
 * XFire clients.
 */
package nds.monitor.ext;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Connection;
import java.util.regex.Pattern;

import nds.control.web.WebUtils;
import nds.query.QueryEngine;
import nds.util.Configurations;
import nds.util.Tools;
import nds.util.Validator;

import org.apache.commons.httpclient.params.HttpClientParams;
import org.codehaus.xfire.client.Client;
import org.json.JSONObject;

public abstract class SMSSender implements MessageSender {
	/**
	 * Timeouts are in seconds, default 60, and are multiplied by 1000 for the HTTP APIs.
	 */
	protected int readTimeout;
	protected int connectTimeout;
	protected String forbidWords;
	protected Pattern forbidWordsPattern = null;
	/**
	 * Any value of zero or below turns off the length check in send.
	 */
	protected int smsLength = -1;
	protected String postfix;
	/**
	 * "2" for SMS2, empty for every other type, and null until setChannelType is called.
	 */
	protected String channelPostfix;

	public void setChannelType(MessageType ct) {
		if (MessageType.SMS2.equals(ct))
			channelPostfix = "2";
		else
			channelPostfix = "";
	}

	public void init(JSONObject context) throws Exception {
		//是否分通道
		Configurations conf = (Configurations) WebUtils.getServletContextManager().getActor("nds.web.configs");
		readTimeout = Tools.getInt(conf.getProperty(
				"sms" + channelPostfix + ".readtimeout", "60"), 60);
		connectTimeout = Tools.getInt(conf.getProperty(
				"sms" + channelPostfix + ".conntimeout", "60"), 60);
		// Without a context only the timeouts are set; the forbidden-word and length checks keep
		// their defaults, so send skips them.
		if (context == null)
			return;
		Connection conn = (Connection) context.get("connection");
		int adClientId = context.getInt("ad_client_id");
		forbidWords = (String) QueryEngine.getInstance().doQueryOne(
				"select value from ad_param where ad_client_id=? and name='portal.sms.forbidwords'",
				new Object[] { adClientId }, conn);
		// A comma list becomes a regex alternation, e.g. "a,b" gives ".*(a|b).*", which matches
		// any body containing either word, across line breaks too. Words are used as regex text.
		if (Validator.isNotNull(forbidWords))
			forbidWordsPattern = Pattern.compile(".*("
					+ forbidWords.replace(',', '|') + ").*", Pattern.DOTALL);

		postfix = (String) QueryEngine.getInstance().doQueryOne(
				"select value from ad_param where ad_client_id=? and name='portal.sms.postfix'",
				new Object[] { adClientId }, conn);

		// A missing or non-numeric length gives -1, which leaves length unchecked.
		smsLength = Tools
				.getInt((String) QueryEngine
						.getInstance()
						.doQueryOne(
								"select value from ad_param where ad_client_id=? and name='portal.sms.length'",
								new Object[] { adClientId }, conn), -1);
	}

	protected HttpURLConnection openHttpConnection(String urlstr, String method)
			throws MalformedURLException, IOException {
		// setDoOutput(true) lets callers write a request body, and "Connection: close" asks the
		// server not to keep the connection open.
		HttpURLConnection urlc = (HttpURLConnection) new URL(urlstr).openConnection();
		urlc.setRequestMethod(method);
		urlc.setDoOutput(true);
		urlc.setConnectTimeout(connectTimeout * 1000);
		urlc.setReadTimeout(readTimeout * 1000);
		urlc.setRequestProperty("Connection", "close");
		return urlc;
	}

	protected void initHttpClient(Client client) {
        HttpClientParams params = new HttpClientParams();
        // The read timeout covers socket reads and the wait between head and body; the connect
        // timeout covers the connection-manager wait.
        params.setIntParameter("http.socket.timeout", readTimeout * 1000);
        params.setIntParameter("http.protocol.head-body-timeout", readTimeout * 1000);
        params.setLongParameter("http.connection-manager.timeout", connectTimeout * 1000);
		
        client.setProperty("httpClient.params", params);
        client.setProperty("http.timeout",String.valueOf( connectTimeout * 1000));
        client.setProperty("disable-keep-alive", "true");
		
	}
	
	public void send(Message msg) throws MessageSendException {
		// The checks run in order (empty body, length, recipients, forbidden words), and the first
		// to fail throws, so sendSMS is not called. For example, with smsLength 70, a body of 71
		// characters fails with "内容长度超过70".
		if (msg.getBodyText() == null
				|| Validator.isNull(msg.getBodyText().toString()))
			throw new MessageSendException("内容为空");
		if (smsLength > 0 && msg.getBodyText().length() > smsLength)
			throw new MessageSendException("内容长度超过" + smsLength);
		if (msg.getRecipientCount() == 0)
			throw new MessageSendException("无接收人");
		if (forbidWordsPattern != null
				&& forbidWordsPattern.matcher(msg.getBodyText().toString())
						.matches())
			throw new MessageSendException("含有禁用词");
		sendSMS(msg);
	}

	protected abstract void sendSMS(Message msg) throws MessageSendException;

}
