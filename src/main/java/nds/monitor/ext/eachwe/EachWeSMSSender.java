/*
 * Sends SMS through an HTTP API whose account, password and URL come from configuration keys built
 * with channelPostfix, so init must run before any other method. sendSMS splits recipients into
 * comma-joined batches of up to 50 and hands each to sendBatchMessage, which posts through
 * sendRequest. Every response is XML converted to JSON, and the "error" field of its "response"
 * element is 0 on success. sendSMS stops at the first failing batch, throwing MessageSendException
 * after recording how many recipients earlier batches reached. getStatus reports the remaining
 * message count via getBalance.
 */
package nds.monitor.ext.eachwe;

import java.io.BufferedReader;
import java.io.InputStreamReader;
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
import nds.util.NDSException;
import nds.util.Validator;

import org.json.JSONObject;
import org.json.XML;

public class EachWeSMSSender extends SMSSender{
	private Logger logger = LoggerManager.getInstance().getLogger(EachWeSMSSender.class.getName());
	
	private String account;
	private String password;
	/**
	 * API endpoint used for both the balance query and sending; a default applies when the
	 * configuration key is absent.
	 */
	private String serverURL; //http://sms2.eachwe.com/api.php
	
	@Override
	public void init(JSONObject context)throws Exception{
		super.init(context);
		
		Configurations conf = (Configurations)WebUtils.getServletContextManager().getActor("nds.web.configs");
		
		// Keys are "sms" + channelPostfix + ".account" and so on, so a postfix of "2" reads
		// "sms2.account", "sms2.password" and "sms2.url".
		account = conf.getProperty("sms" + this.channelPostfix + ".account");
		password = conf.getProperty("sms" + this.channelPostfix + ".password");
		serverURL = conf.getProperty("sms" + this.channelPostfix + ".url", "http://sms2.eachwe.com/api.php");
	}
	
	/**
	 * Encodes params with RestUtils.delimit and writes them as the request body, then reads the
	 * reply in the charset taken from the response content type; null params send an empty body.
	 */
	private String sendRequest(String apiURL, Map<String,String> params, String method)throws Exception{
		String queryString = params == null? "" : RestUtils.delimit(params.entrySet(),true);
		HttpURLConnection conn = openHttpConnection(apiURL, method);
		conn.connect();
		// getBytes uses the platform default charset, so non-ASCII message text depends on the JVM
		// setting.
		conn.getOutputStream().write(queryString.getBytes());		
		String charset = RestUtils.getChareset(conn.getContentType());
		BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(),charset));

		StringBuffer buffer = new StringBuffer();
		String line = null;
		// readLine drops line breaks, so the returned text is all lines joined with no separator.
		while((line=reader.readLine())!=null){
			buffer.append(line);
		}
		
		reader.close();
		conn.disconnect();
		
		String msg = buffer.toString();
		return msg;
	}
	
	/**
	 * Posts only the credentials, with no method parameter; a nonzero error throws NDSException,
	 * otherwise the expire value is logged and "remainder" returned.
	 */
	private int getBalance()throws Exception{
		HashMap map = new HashMap();
		map.put("username", account);
		map.put("password", password);
		String msg = sendRequest(serverURL, map, "POST");
		logger.debug(msg);
		JSONObject jo = XML.toJSONObject(msg).getJSONObject("response");
		if(jo.getInt("error")!=0){
			throw new NDSException("Fail to get balance(error=" + jo.getInt("error") + ")");			
		}else{
			logger.info("Expire date for EachWe Sms Service:" + jo.get("expire"));
			return jo.getInt("remainder");
		}
	}
	
	/**
	 * Never throws: returns the API error code, 0 on success, or Integer.MIN_VALUE when the
	 * request or parsing fails, so sendSMS handles every outcome through the return value.
	 */
	private int sendBatchMessage(int msgId, String content, String phones){    	
		String url = this.serverURL;		
		HashMap map = new HashMap();
		map.put("username", account);
		map.put("password", password);
		map.put("method", "sendsms");
		map.put("mobile", phones);
		map.put("msg", content);
		String msg = null;
		try{
			msg = sendRequest(url,map,"POST");
			logger.debug(msg);
			JSONObject jo = XML.toJSONObject(msg).getJSONObject("response");
			// optString yields an empty string when "message" is missing, whereas getInt on a
			// missing "error" throws and ends up as Integer.MIN_VALUE.
			String retmsg = jo.optString("message");
			int error = jo.getInt("error");
			if(error!=0){
				logger.error("Send msg id=" + msgId + " failed: error=" + error + ", message=" + retmsg );
			}
			
			return error;		
		}catch(Throwable tx){
			logger.error("Fail to process msgid=" + msgId + ", content=" + content + ", phones=" + phones,tx);
			return Integer.MIN_VALUE;
		}
		
	}
	
	/**
	 * Never throws; on failure the status text carries the throwable instead of the balance.
	 */
	public String getStatus(){
		try{
			return "账户名:"+account + ",剩余短信数量:" + getBalance();			
		}catch(Throwable t){
			logger.error("Fail to check connection status of transport of mail session",t);
			return "Fail to get connection status:" + t;
		}
	}	

	@Override
	protected void sendSMS(Message msg) throws MessageSendException {

		String content = msg.getBodyText().toString();
		// The postfix is appended once and then sent with every batch.
		if(postfix!=null) content = content + postfix;
		List< RecipientAddress > ras = msg.getAddresses();
		int cnt = ras.size();
		int successCount = 0;
		int realSuccessCount = 0;
		// ceil(cnt/50.0) batches, e.g. 120 recipients give 3 batches covering indices 0-49, 50-99
		// and 100-119; an empty list gives no batch and a success count of 0.
		for(int j=0;j<Math.ceil(cnt/50.0);j++){
			StringBuffer sb = new StringBuffer();
			int i = 0;
			// Stops at 50 slots or the end of the list; empty addresses are skipped but still use
			// a slot, so a batch can hold fewer than 50 numbers.
			for(;i<50 && j*50+i<cnt;i++){
				String addr = ras.get(j*50+i).getAddress();
				if(Validator.isNotNull(addr)){
					sb.append(addr).append(",");
					// Counts every non-empty address seen so far, including those of the current
					// batch that has not yet been sent.
					successCount++;
				}
			}
			
			if(sb.length()>2){
				//移除最后的,
				sb.deleteCharAt(sb.length()-1);
				int result = sendBatchMessage(msg.getId(), content, sb.toString());
				if(result!=0){
					String msgerror = null;
					boolean canRetry = false;
					// Maps the API error code to a message; only codes 2 and 3 are marked
					// retryable, and Integer.MIN_VALUE points to the log with the current time.
					switch(result){
						case Integer.MIN_VALUE:msgerror="发送异常,检查日志 " + ((SimpleDateFormat)QueryUtils.dateTimeSecondsFormatter.get()).format(new Date());break;
						case 1 :msgerror="缺少登录信息";break;
						case 2 :msgerror="登录信息错误";canRetry=true;break;
						case 3 :msgerror="帐号已过期";canRetry=true;break;
						case 4 :msgerror="未知方法";break;
						case 5 :msgerror="手机号码、信息内容为空";break;
						case 6 :msgerror="额度已用完";break;
						case 7 :msgerror="发送条数超过XXX条，请等待管理员审核";break;
						case 8 :msgerror="新密码为空";break;
						case 10 :msgerror="手机号码为空";break;
						case 11 :msgerror="短信内容为空";break;
						case 12 :msgerror="短信内容中有禁用词";break;
						case 13 :msgerror="输入手机号码格式不正确";break;
						case 14 :msgerror="输入小灵通号码格式不正确";break;
						case 15 :msgerror="小灵通号码不是网通的号码";break;
						case 16 :msgerror="号码不是手机或小灵通号码";break;
						case 17 :msgerror="小灵通短信长度不能超过50个字";break;
						case 18 :msgerror="时间格式错误";break;
						case 21 :msgerror="手机号码格式不对";break;
						case 22 :msgerror="短信内容为空";break;
						case 30 :msgerror="密码错误";break;
						case 40 :msgerror="灵信帐号不存在";break;
						case 41 :msgerror="费用不足";break;
						case 42 :msgerror="帐号过期";break;
						case 43 :msgerror="达到每日最多发送量";break;
						case 44 :msgerror="TaskID不合法";break;
						case 3097 :msgerror="序列号密码错误";break;
						case 3098 :msgerror="参数错误";break;
						case 3099 :msgerror="发送失败";break;
						case 3100 :msgerror="没有信息";break;
						default :msgerror="未知错误";				
					}
					
					// Records only recipients of batches that already succeeded, e.g. with 120
					// recipients and a failing second batch the count is 50 and the third batch is
					// never sent.
					msg.setSuccessCount(realSuccessCount);
					throw new MessageSendException(canRetry,msgerror,null);
				}else{
					//成功
					realSuccessCount = successCount;
				}
			}
		}
		
		//只有没有发生错误才设置此值
		msg.setSuccessCount(realSuccessCount);	
	}
}
