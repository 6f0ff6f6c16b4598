/*
 * Sends SMS through an SDKClient obtained from SDKServiceClient in init, with credentials from
 * "sms.account" and "sms.password"; init must run before any other method uses service. sendSMS
 * packs non-empty recipient addresses into lists of up to 200 and sends each through
 * sendBatchMessage. The first nonzero result maps to a message and retry flag and is thrown as
 * MessageSendException after the success count of earlier lists is recorded. getStatus reports the
 * balance.
 */
package nds.monitor.ext.emay;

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
import nds.query.QueryUtils;
import nds.util.Configurations;
import nds.util.Validator;

import org.json.JSONObject;

public class EMaySMSSender_xfire extends SMSSender{
	private Logger logger = LoggerManager.getInstance().getLogger(EMaySMSSender_xfire.class.getName());
	
	private String account;
	private String password;
	/**
	 * SDKClient has no import, so it comes from this same package.
	 */
	private SDKClient service;	
	
	@Override
	public void init(JSONObject context)throws Exception{
		super.init(context);
		
		Configurations conf = (Configurations)WebUtils.getServletContextManager().getActor("nds.web.configs");
		
		account = conf.getProperty("sms.account");
		password = conf.getProperty("sms.password");
		service = new SDKServiceClient().getSDKService();		
	}
	
	private double getBalance()throws Exception{
		return this.service.getBalance(account,password);	    
	}
	
	/**
	 * Never throws; a failure is logged and the throwable text returned in place of the balance.
	 */
	public String getStatus(){
		try{
			double balance = getBalance();
			logger.debug("account:" + account + ", balance:" + balance);
			return "账户名:"+account + ",余额 :" + balance;			
		}catch(Throwable t){
			logger.error("Fail to check connection status of transport of mail session",t);
			return "Fail to get connection status:" + t;
		}
	}	
	
	/**
	 * Returns the SDK result, 0 counting as success in sendSMS; any throwable is logged and mapped
	 * to Integer.MIN_VALUE.
	 */
	private int sendBatchMessage(int msgId, String content, List<String> phones){    	
		try{			
			// Unlike the first argument pair, the third argument is null here, and content is sent
			// as UTF-8.
			return this.service.sendSMS(account, password, null, phones, content, null, "UTF-8", 5);
		}catch(Throwable tx){
			logger.error("Fail to process msgid=" + msgId + ", content=" + content + ", phones=" + phones,tx);
			return Integer.MIN_VALUE;
		}
	}

	@Override
	protected void sendSMS(Message msg) throws MessageSendException {

		String content = msg.getBodyText().toString();
		if(postfix!=null) content = content + postfix;
		List< RecipientAddress > ras = msg.getAddresses();
		int cnt = ras.size();
		int successCount = 0;
		int realSuccessCount = 0;
		// ceil(cnt/200.0) lists, e.g. 201 recipients give one list of 200 and one of 1; no
		// recipients gives no call at all.
		for(int j=0;j<Math.ceil(cnt/200.0);j++){
			List<String> list = new ArrayList();
			int i = 0;
			for(;i<200 && j*200+i<cnt;i++){
				String addr = ras.get(j*200+i).getAddress();
				if(Validator.isNotNull(addr)){
					list.add(addr);
					successCount++;
				}
			}
			
			if(list.size()>0){
				int result = sendBatchMessage(msg.getId(), content, list);
				if(result!=0){
					String msgerror = null;
					boolean canRetry = false;
					// Only codes 18 and 101 mark the failure retryable; every unlisted code gives
					// the generic message.
					switch(result){
						
			            case Integer.MIN_VALUE:msgerror="发送异常,检查日志 " + ((SimpleDateFormat)QueryUtils.dateTimeSecondsFormatter.get()).format(new Date());break;
						case 17: msgerror="发送信息失败";break;
						case 18: msgerror="发送定时信息失败";canRetry=true;break;
						case 101: msgerror="客户端网络故障";canRetry=true;break;
						case 305: msgerror="服务器端返回错误，错误的返回值（返回值不是数字字符串）";break;
						case 307: msgerror="目标电话号码不符合规则，电话号码必须是以0、1开头";break;
						case 997: msgerror="平台返回找不到超时的短信，该信息是否成功无法确定";break;
						case 998: msgerror="由于客户端网络问题导致信息发送超时，该信息是否成功下发无法确定";break;	
						default :msgerror="未知错误";				
					}
					
					// Counts only recipients of lists that already succeeded, e.g. 201 recipients
					// with a failing second list record 200.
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
