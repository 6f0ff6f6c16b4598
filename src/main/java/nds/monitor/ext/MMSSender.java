/*
 * Base for MMS senders: init loads HTTP timeouts from the web configuration and, when a parameter
 * object is given, also loads a connection, forbidden words, a suffix and a length limit from
 * ad_param for that client. send checks a message against those limits and only then calls the
 * subclass's sendMMS. initHttpClient copies the timeouts onto a web service client, so it needs
 * init to have run first, or every timeout is zero.
 */
package nds.monitor.ext;

import java.util.regex.Pattern;

import nds.control.web.WebUtils;
import nds.query.QueryEngine;
import nds.util.Configurations;
import nds.util.Tools;
import nds.util.Validator;

import org.apache.commons.httpclient.params.HttpClientParams;
import org.codehaus.xfire.client.Client;
import org.json.JSONObject;

public abstract class MMSSender implements MessageSender {
	protected int readTimeout;
	protected int connectTimeout;
	protected String forbidWords;
	/**
	 * Stays null when no forbidden words are configured, which turns off the word check in send.
	 */
	protected Pattern forbidWordsPattern = null;
	/**
	 * Stays -1 if init returns early on a null parameter object; any value of zero or less turns
	 * off the length check in send.
	 */
	protected int mmsLength = -1;
	protected java.sql.Connection conn;
	
	/**
	 * Equals 50600 and is passed to Tools.getInt as the fallback here and in the MMS XML length
	 * check of MMSService.
	 */
	public static final int DEFAULT_MMS_LENGTH = 50000 + 600;
	protected String postfix;

	@Override
	public void init(JSONObject para) throws Exception {

		Configurations conf = (Configurations)WebUtils.getServletContextManager().getActor("nds.web.configs");
		this.readTimeout = Tools.getInt(conf.getProperty("sms.readtimeout", "60"), 60);
		this.connectTimeout = Tools.getInt(conf.getProperty("sms.conntimeout", "60"), 60);
		
		// With a null parameter object only the timeouts are set; conn, forbidWords, postfix and
		// the pattern keep their defaults.
		if(para == null) {
			return;
		}
		java.sql.Connection conn = (java.sql.Connection)para.get("connection");
		this.conn = conn;
		int adClientId = para.getInt("ad_client_id");
		
		this.forbidWords= (String)QueryEngine.getInstance().doQueryOne("select value from ad_param where ad_client_id=? and name='portal.mms.forbidwords'", new Object[] {adClientId}, conn);
		
		if(Validator.isNotNull(this.forbidWords)) {
			// Comma-separated words become one alternation matched anywhere in the body, so "a,b"
			// yields .*(a|b).*, and DOTALL lets the dots cross line breaks.
			this.forbidWordsPattern = Pattern.compile(".*(" + this.forbidWords.replace(',', '|')+").*", Pattern.DOTALL);
		}
		
		this.postfix = (String)QueryEngine.getInstance().doQueryOne("select value from ad_param where ad_client_id=? and name='portal.mms.postfix'", new Object[] {adClientId}, conn);
		
		this.mmsLength = Tools.getInt((String)QueryEngine.getInstance().doQueryOne("select value from ad_param where ad_client_id=? and name='portal.mms.length'", new Object[] {adClientId}, conn), DEFAULT_MMS_LENGTH);
	}
	
	protected void initHttpClient(Client cli) {
		HttpClientParams httpClientParams = new HttpClientParams();          
		// Timeouts are configured in seconds and passed in milliseconds, so the default 60 becomes
		// 60000.
		httpClientParams.setIntParameter("http.socket.timeout",this.readTimeout * 1000);
		httpClientParams.setIntParameter("http.protocol.head-body-timeout", this.readTimeout * 1000);
		httpClientParams.setLongParameter("http.connection-manager.timeout", this.connectTimeout * 1000);
		cli.setProperty("httpClient.params", httpClientParams);
		
		//=========== 超时设置 ===========        
		cli.setProperty("http.timeout", String.valueOf(this.connectTimeout * 1000));
		cli.setProperty("disable-keep-alive", "true");
	}
	
	@Override
	public void send(Message text) throws MessageSendException {
		// Checks run in this order: empty body, body longer than mmsLength in characters, no
		// recipients, then forbidden words. The first failure throws, and sendMMS is not reached.
		if(text.getBodyText() == null || Validator.isNull(text.getBodyText().toString())) {
			//fail to send
			throw new MessageSendException("内容为空");
		}
		if(this.mmsLength>0 && text.getBodyText().length()>this.mmsLength) {
			throw new MessageSendException("内容长度超过" + this.mmsLength);
		}
		if(text.getRecipientCount()==0) {
			throw new MessageSendException("无接收人");
		}
		if(this.forbidWordsPattern!=null && this.forbidWordsPattern.matcher(text.getBodyText().toString()).matches()) {			
			throw new MessageSendException("含有禁用词");
		}
		this.sendMMS(text);
	}
	
	protected abstract void sendMMS(Message text) throws MessageSendException;
	
}
