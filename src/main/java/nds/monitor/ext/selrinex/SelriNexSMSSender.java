/*
 * Sends SMS through an HTTP service whose base URL, corp id, account and password are read from
 * the web configuration in init. sendRequest writes the form-encoded parameters as the request
 * body and returns the response text. getBalance and sendBatchMessage pull an integer out of the
 * first <double> or <int> element by plain string search, returning Integer.MIN_VALUE when a tag
 * is missing or the value cannot be read. sendSMS splits recipients into comma-joined batches and
 * interprets each batch's integer result.
 */
package nds.monitor.ext.selrinex;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nds.control.web.WebUtils;
import nds.log.Logger;
import nds.log.LoggerManager;
import nds.monitor.ext.Message;
import nds.monitor.ext.MessageSendException;
import nds.monitor.ext.RecipientAddress;
import nds.monitor.ext.SMSSender;
import nds.query.QueryUtils;
import nds.rest.RestUtils;
import nds.util.Configurations;
import nds.util.Tools;
import nds.util.Validator;

import org.json.JSONObject;

public class SelriNexSMSSender extends SMSSender
{
	private Logger logger = LoggerManager.getInstance().getLogger(SelriNexSMSSender.class.getName());
	
	private String account;
	private String password;
	private String corpId;
	private String serverURL;
	
	public void init(JSONObject context) throws Exception
	{
		super.init(context);
		Configurations conf = (Configurations)  WebUtils.getServletContextManager().getActor("nds.web.configs");
		this.corpId = conf.getProperty("sms.corpid");
		this.account = conf.getProperty("sms.account");
		this.password = conf.getProperty("sms.password");
		// When sms.url is not set, a built-in default service address is used.
		this.serverURL = conf.getProperty("sms.url", "http://203.0.113.10:8083/WebServices/SmsService.asmx");
	}
	
	/**
	 * The parameters are encoded with RestUtils.delimit and written to the connection body, so
	 * they are not appended to apiURL even when method is "GET". Response lines are concatenated
	 * with no separator, so line breaks are dropped, and the charset is taken from the response
	 * content type.
	 */
	private String sendRequest(String apiURL, Map<String, String> params, String method) throws Exception
	{
		String queryString = (params == null) ? "" : RestUtils.delimit(params.entrySet(), true);
		HttpURLConnection conn = openHttpConnection(apiURL, method);
		conn.connect();
		OutputStream out = conn.getOutputStream();
		out.write(queryString.getBytes());
		String charset = RestUtils.getChareset(conn.getContentType());
		BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), charset));
		String line;
		StringBuffer buffer = new StringBuffer();
		while((line=reader.readLine()) != null)
		{
			buffer.append(line);
		}
		reader.close();
		conn.disconnect();
		String msg = buffer.toString();
		return msg;
	}
	
	/**
	 * Returns the integer inside the first <double> element. For "<double
	 * xmlns=\"x\">120</double>" the search moves to the first '>' after the tag and reads "120",
	 * giving 120. A missing tag, or a value Tools.getInt cannot read, gives Integer.MIN_VALUE.
	 */
	private int getBalance() throws Exception
	{
		String url = this.serverURL + "/GetBalance";
		Map<String, String> map = new HashMap<String, String>();
		// The corp id is sent under the key "CoreId", as in sendBatchMessage.
		map.put("CoreId", this.corpId);
		String msg = sendRequest(url, map, "GET");
		//解析
		int pidx = msg.indexOf("<double");
		if(pidx < 0) return  Integer.MIN_VALUE;
		pidx = msg.indexOf(">", pidx);
		if(pidx < 0) return  Integer.MIN_VALUE;
		int eidx = msg.indexOf("</double>", pidx);
		if(eidx < 0) return  Integer.MIN_VALUE;
		String val =  msg.substring(pidx+1, eidx);
		return Tools.getInt(val, Integer.MIN_VALUE);
	}
	
	/**
	 * phones is one comma-separated string of up to 50 numbers. SendTime and ModuleName are always
	 * sent empty.
	 */
	private int  sendBatchMessage(String content, String phones )
	{
		
		String url = this.serverURL + "/SendSms";
		Map<String, String> map = new HashMap<String, String>();
		map.put("CoreId", this.corpId);
		map.put("Userid", this.account);
		map.put("Password", this.password);
		map.put("Phone", phones);
		map.put("Content", content);
		map.put("SendTime", "");
		map.put("ModuleName", "");
			
		String msg = null;
		try
		{
		 // Transport failures are logged and mapped to Integer.MIN_VALUE, which sendSMS reports as
		 // a local exception.
		 msg = sendRequest(url, map, "GET");
		}
		catch(Throwable tx)
		{
			logger.error("Fail to process: content=" + content + ", phones=" + phones, tx); 
			return Integer.MIN_VALUE;
		}
		//解析
		int pidx = msg.indexOf("<int");
		if(pidx < 0) 
		{
			logger.error("Fail to parse msg returned from selrinex:" + msg);
			return  Integer.MIN_VALUE;
		}
		pidx = msg.indexOf(">", pidx);
		if(pidx < 0)
		{
			logger.error("Fail to parse msg returned from selrinex:" + msg);
			return  Integer.MIN_VALUE;
		}
		int eidx = msg.indexOf("</int>", pidx);
		if(eidx < 0)
		{
			logger.error("Fail to parse msg returned from selrinex:" + msg);
			return  Integer.MIN_VALUE;
		}
		String val =  msg.substring(pidx+1, eidx);
		int rt = Tools.getInt(val, Integer.MIN_VALUE);
		// Integer.MIN_VALUE is also the parse default, so an unreadable value is logged here and
		// then returned as that same failure code.
		if(rt == Integer.MIN_VALUE)
		{
			logger.error("Fail to parse msg returned from selrinex:" + msg);
		}
		return  rt;
	}
	
	public String getStatus()
	{
		try
		{
			// If the balance cannot be parsed, Integer.MIN_VALUE appears literally in the status
			// text.
			return "账户名:" + account + ",剩余短信数量:" + getBalance();
		}
		catch(Throwable t)
		{
			logger.error("Fail to check connection status of transport of mail session", t);
			return "Fail to get connection status:" + t ; 
		}
	}
	
	/**
	 * Sends comma-separated batches of up to 50 numbers, skipping empty addresses. A negative
	 * result stops later batches and throws; only -20 and -30 are retryable. A non-negative result
	 * is taken as the number sent and added to realSuccessCount.
	 */
	protected void sendSMS(Message msg) throws MessageSendException
	{
		String content = msg.getBodyText().toString();
		if(postfix != null) content += postfix;
		
		List<RecipientAddress> ras = msg.getAddresses();
		int cnt = ras.size();
		int successCount = 0;
		int realSuccessCount = 0;
		//一次最多只能提交50个号码
		for(int j=0; j< Math.ceil(cnt / 50.0); j++)
		{
			StringBuffer sb = new StringBuffer();
			int i=0;
			for( ; i< 50 && j*50 + i<cnt; i++)
			{
				String addr = ras.get(j*50 + i).getAddress();
				if(Validator.isNotNull(addr))
				{
					sb.append(addr).append(",");
					successCount ++;
				}
			}
			// The batch is sent only when the buffer holds more than two characters; the trailing
			// comma is then dropped, so "a,b," becomes "a,b".
			if(sb.length() > 2)
			{
				//去掉最后一个逗号
				sb.deleteCharAt(sb.length() - 1);
				int result = sendBatchMessage(content, sb.toString());
				logger.debug("send sms for msgid=" + msg.getId() + ", with result=" +result);
				// The result is logged at debug level before it is checked, so failing batches
				// also appear in the debug log.
				if(result < 0)
				{
					String msgerror = null;
					boolean canRetry = false;
					switch(result)
					{
						
						case Integer.MIN_VALUE:
							msgerror = "发送异常,检查日志 " + ((SimpleDateFormat) QueryUtils.dateTimeSecondsFormatter.get()).format(new Date());
							break;
						case -10:
							msgerror = "内容字符超长";
							break;
						case -20:
							msgerror = "用户没有找到或密码错";
							canRetry = true;
							break; 
						case  -40:
							msgerror = "系统错误，发送号码为空";
							break;
						case -50:
							msgerror = "系统错误，发送内容为空";
							break;
						case -30:
							msgerror = "余额不足";
							canRetry = true;
							break;
						default:
							msgerror = "未知错误";
					}
					//更新发送状态
					msg.setSuccessCount(realSuccessCount);
					throw new MessageSendException(canRetry, msgerror, null);
				}
				else
				{
					logger.debug("msg count:" + result);
					// Results add up across batches; batches that return 50 and 20 give 70.
					realSuccessCount += result;
				}
			}
		}
		
		//更新发送状态
		msg.setSuccessCount(realSuccessCount);
	}


}
