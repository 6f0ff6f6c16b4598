/*
 * Sends SMS through the SDK Client, which init builds from the account and password in the web
 * configuration, so init must run before getStatus or sendSMS. sendSMS appends the postfix to the
 * body, splits the recipients into batches of up to 1000 non-blank numbers and passes each batch
 * to sendBatchMessage. sendBatchMessage turns any thrown error into Integer.MIN_VALUE. The first
 * nonzero result is mapped to an error text and a retry flag, the success count so far is stored
 * on the message, and MessageSendException is thrown, so later batches are never submitted.
 */
package nds.monitor.ext.emaysdk42;

import cn.emay.sdk.client.api.Client;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nds.control.web.WebUtils;
import nds.log.Logger;
import nds.log.LoggerManager;
import nds.monitor.ext.Message;
import nds.monitor.ext.MessageSendException;
import nds.monitor.ext.RecipientAddress;
import nds.monitor.ext.SMSSender;
import nds.monitor.ext.emay.EMaySMSSender;
import nds.query.QueryUtils;
import nds.util.Configurations;
import nds.util.Tools;
import nds.util.Validator;

import org.json.JSONObject;

public class EMaySDK42Sender extends SMSSender
{
	private Logger logger = LoggerManager.getInstance().getLogger(EMaySMSSender.class.getName());
	private String account;
	private String password;
	private Client service;
	private SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
	
	public void init(JSONObject context)  throws Exception
	{
		super.init(context);
		// The configuration is fetched from the servlet context manager under "nds.web.configs",
		// and the cast assumes that actor is a Configurations.
		Configurations conf = (Configurations)  WebUtils.getServletContextManager().getActor("nds.web.configs");
		this.account = conf.getProperty("sms.account");
		this.password = conf.getProperty("sms.password");
		// One Client is created per init and shared by getBalance and sendBatchMessage.
		this.service = new Client(account, password);		
	}
	private double getBalance() throws Exception
	{
		return service.getBalance();
		
	}
	
	/**
	 * Never throws: any Throwable from the balance query is logged and returned as part of the
	 * status string.
	 */
	public String getStatus()
	{
		try
		{
			double balance = getBalance();
			logger.debug("account:"+account + ", balance:" + balance);
			return "账户名:" + account + ",余额 :" + balance;
		}
		catch(Throwable t)
		{
			logger.error("Fail to check connection status of transport of mail session", t);
			return "Fail to get connection status:" + t ; 
		}
	}
	
	/**
	 * Copies the list into an array for the client and returns the client's result code. Any
	 * Throwable is logged and becomes Integer.MIN_VALUE, which sendSMS reports as a local
	 * exception rather than a provider code.
	 */
	private int  sendBatchMessage(int msgId, String content, List<String> phones )
	{
		
		try
		{
			String[] ps = new String[phones.size()];
			for(int i=0; i<ps.length; i++)
			{
				ps[i] = phones.get(i);
			}
			String sendTime = fmt.format(new Date());
			
			return service.sendSMS(ps, content, 3);
			
			
		}
		catch(Throwable tx)
		{
			logger.error("Fail to process msgid="+ msgId +", content=" + content + ", phones=" + phones, tx); 
			return Integer.MIN_VALUE;
		}
	}
	
	protected void sendSMS(Message msg) throws MessageSendException
	{
		String content = msg.getBodyText().toString();
		if(postfix != null) content += postfix;
		List<RecipientAddress> ras = msg.getAddresses();
		int cnt = ras.size();
		int successCount = 0;
		int realSuccessCount =0;
		//EMay限制每次提交的号码 <=   1000
		for(int j=0; j< Math.ceil(cnt / 1000.0); j++)
		{
			List<String> list = new ArrayList<String>();
			int i=0;
			// Blank addresses are skipped but still use up a slot, so a batch can hold fewer than
			// 1000 numbers.
			for( ; i< 1000 && j*1000 + i<cnt; i++)
			{
				String addr = ras.get(j*1000 + i).getAddress();
				if(Validator.isNotNull(addr))
				{
					list.add(addr);
					successCount ++;
				}
			}
			// A batch made only of blank addresses is not sent.
			if(list.size() > 0)
			{
				int result = sendBatchMessage(msg.getId(), content, list);
				// A result of 0 means the batch was accepted. The count becomes successCount, the
				// non-blank addresses up to this batch.
				if(result == 0)
				{
					realSuccessCount = successCount;
				}
				else
				{
					String msgerror = null;
					boolean canRetry = false;
					// Only code 17 is marked retryable; every other failure, including unknown
					// codes, is final.
					switch(result)
					{
						case Integer.MIN_VALUE:
							msgerror = "发送异常,检查日志 " + ((SimpleDateFormat) QueryUtils.dateTimeSecondsFormatter.get()).format(new Date());
							break;
						case -1:
							msgerror = "发送信息失败,短信内容长度越界";
							break;
						case 17:
							msgerror = "发送信息失败,检查账户或余额";
							canRetry = true;
							break; 
						case  303:
							msgerror = "由于客户端网络问题导致信息发送超时，该信息是否成功下发无法确定";
							break;
						case  305:
							msgerror = "服务器端返回错误，错误的返回值（返回值不是数字字符串）";
							break;
						case 307:
							msgerror = "目标电话号码不符合规则，电话号码必须是以0、1开头";
							logger.error("Fail to sedn message id="+msg.getId() + ", content=" + content + ", phones=" + Tools.toString(list, ","));
							break;
						case 997:
							msgerror = "平台返回找不到超时的短信，该信息是否成功无法确定";
							break;
						default:
							msgerror = "未知错误";
					}
					//更新发送状态
					msg.setSuccessCount(realSuccessCount);
					throw new MessageSendException(canRetry, msgerror, null);
				}
			}
		}
		
		//更新发送状态
		msg.setSuccessCount(realSuccessCount);
	}

	
}
