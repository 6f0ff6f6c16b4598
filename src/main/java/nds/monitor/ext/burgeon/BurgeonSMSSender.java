/*
 * Sends SMS messages through a SOAP service client, using an account, password and service URL
 * read from the web configuration when init runs. sendSMS splits a message's recipients into
 * batches of up to 100 numbers, and sendBatchMessage sends one batch and turns the service's JSON
 * reply into an integer code. The first batch with a nonzero code ends the send with a
 * MessageSendException whose retry flag depends on that code. Before throwing, it records how many
 * addresses the earlier batches covered. init must run before any send or status call, since it
 * creates the service stub.
 */
package nds.monitor.ext.burgeon;

import com.cyrelix.burgeon.sms.BurgeonSmsServiceClient;
import com.cyrelix.burgeon.sms.BurgeonSmsServiceSoap;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import nds.control.web.WebUtils;
import nds.log.Logger;
import nds.log.LoggerManager;
import nds.monitor.ext.Message;
import nds.monitor.ext.MessageSendException;
import nds.monitor.ext.RecipientAddress;
import nds.monitor.ext.SMSSender;
import nds.query.QueryUtils;
import nds.util.Configurations;
import nds.util.Tools;
import nds.util.Validator;

import org.json.JSONObject;

public class BurgeonSMSSender extends SMSSender{
	private Logger logger = LoggerManager.getInstance().getLogger(BurgeonSMSSender.class.getName());
	private String account;
	private String password;
	private String serverURL;
	
	/**
	 * Created in init and null until then.
	 */
	private BurgeonSmsServiceSoap service;
	
	@Override
	public void init(JSONObject context) throws Exception {
		super.init(context);
		Configurations conf = (Configurations)WebUtils.getServletContextManager().getActor("nds.web.configs");
		account = conf.getProperty("sms.account");
		password = conf.getProperty("sms.password");
		// Falls back to a built-in URL when sms.url is not set.
		serverURL = conf.getProperty("sms.url","http://sms.example:30000/webservice/burgeonsmsservice.asmx");
		
		BurgeonSmsServiceClient client = new BurgeonSmsServiceClient();
			
		service = client.getBurgeonSmsServiceSoap(serverURL);		
	}

	/**
	 * 发送一批短信，phones为英文逗号分隔的手机号码。
	 * 返回服务端的Code，调用失败时返回Integer.MIN_VALUE
	 */
	private int sendBatchMessage(int msgId,String content,String phones){
		try{
			// Empty strings fill the other service parameters; phones is the comma-joined batch.
			String s = service.sendSMS2(account, password, "", phones, content, "", "", "");	
			logger.debug("send " + phones + " for " + content + ":"  +s);
			JSONObject jo = new JSONObject(s);
			// A reply without Code counts as 0, which sendSMS treats as success; a non-numeric
			// code becomes -1 through getInt's default.
			String code=jo.optString("Code","0");
			return Tools.getInt(code, -1);
		}catch(Throwable tx){
			logger.error("Fail to process msgid=" + msgId  + ", content=" + content + ", phones=" + phones,tx);
			// Integer.MIN_VALUE marks a failed call or an unparseable reply, kept apart from any
			// code the service returned.
			return Integer.MIN_VALUE;
		}
	}
	
	
	@Override
	public String getStatus() {
		try{
			// Any failure is returned as text instead of thrown, so callers always get a string.
			return service.getCompanyInfo(account, password);
		}catch(Throwable t){
			logger.error("Fail to check connection status of transport of mail session",t);
			return "Fail to get connection status:" + t;
		}
	}



	@Override
	protected void sendSMS(Message msg) throws MessageSendException {
		String content = msg.getBodyText().toString();
		// The postfix is appended once to the content shared by all batches.
		if (this.postfix != null)
			content += this.postfix;
		List<RecipientAddress> ras = msg.getAddresses();
		int cnt = ras.size();
		int successCount = 0;
		int realSuccessCount=0;
		// 每批最多100个号码
		for (int j=0;j < Math.ceil(cnt/100.0);j++)
		{
			// Batch j covers indexes j*100 to j*100+99; for 250 addresses, ceil(2.5)=3 batches
			// cover 0-99, 100-199 and 200-249.
			StringBuffer sb = new StringBuffer();
			int i=0;
			for (i=0; i < 100 && j*100+i < cnt;i++)
			{
				String addr = ras.get(j*100+i).getAddress();
				// Blank addresses are skipped, so a batch may hold fewer than 100 numbers.
				if (Validator.isNotNull(addr))
				{
					sb.append(addr).append(",");
					successCount++;
				}
			}
			
			// A batch whose buffer is two characters or fewer is not sent; otherwise the trailing
			// comma is removed first.
			if (sb.length() > 2)
			{
				sb.deleteCharAt(sb.length()-1);
				int result = this.sendBatchMessage(msg.getId(), content, sb.toString());
				if (result != 0){
					String msgerror=null;
					// canRetry is set only for codes 7, 8, 101, 102, 997 and 9998; every other
					// nonzero code throws with it false.
					boolean canRetry = false;
					switch(result){
						case Integer.MIN_VALUE:
							msgerror = "发送异常,检查日志 " + ((SimpleDateFormat)QueryUtils.dateTimeSecondsFormatter.get()).format(new Date());
							break;										
						case 1:msgerror = "发送内容为空";break;
						case 2:msgerror = "发送内容中存在被禁止词组";break;
						case 3:msgerror = "手机号码不正确";break;
						case 4:msgerror = "手机号码为运营商所禁止";break;
						case 5:msgerror = "手机号码存在黑名单中";break;
						case 6:msgerror = "手机号码不存在白名单中";break;
						case 7:msgerror = "企业欠费,余额已用完";canRetry=true;break;
						case 8:msgerror = "通讯异常";canRetry=true;break;
						case 101:msgerror = "系统错误";canRetry=true;break;
						case 102:msgerror = "短信内容无法到达手机";canRetry=true;break;
						case 997:msgerror = "异常(业务逻辑，传入数据异常)";canRetry=true;break;
						case 998:msgerror = "由于客户端网络问题导致信息发送超时，该信息是否成功下发无法确定";break;
						case 999:msgerror = "发送短信";break;
						case 9998:msgerror = "未发送短信";canRetry=true;break;
						case 9999:msgerror = "短信已发送等待回执";break;	
						default:msgerror="未知错误:" + result;
					}
					// Only addresses from batches accepted before this one are reported as sent.
					msg.setSuccessCount(realSuccessCount);
					throw new MessageSendException(canRetry,msgerror,null);
				}
				// successCount holds the non-blank addresses up to this batch.
				realSuccessCount=successCount;
			}
		}
		// Reached only when every batch that was sent returned 0.
		msg.setSuccessCount(realSuccessCount);
	}

}
