/*
 * Sends MMS through a web-service port whose account and password are read from the web
 * configuration. init creates the port, passes its underlying client to initHttpClient, and fails
 * if the balance is below 1. init then clears the postfix. sendMMS reads the message body as the
 * id of an MMS record, builds one XML document from it with MMSService.toMMSXML, and rejects the
 * message if the serialized XML is longer than mmsLength. For each batch of up to 50 numbers it
 * rewrites the //mms/phone node in that same document and submits it. main is a standalone balance
 * query.
 */
package nds.monitor.ext.sylazo;

import com.sylazo.webservice.esmsserviceClient;
import com.sylazo.webservice.esmsservicePortType;

import java.util.List;

import nds.control.web.WebUtils;
import nds.log.Logger;
import nds.log.LoggerManager;
import nds.monitor.ext.MMSSender;
import nds.monitor.ext.MMSService;
import nds.monitor.ext.Message;
import nds.monitor.ext.MessageSendException;
import nds.monitor.ext.RecipientAddress;
import nds.util.Configurations;
import nds.util.NDSException;
import nds.util.Tools;
import nds.util.Validator;

import org.codehaus.xfire.client.Client;
import org.dom4j.Document;
import org.dom4j.Node;
import org.json.JSONObject;

public class SylazoSender extends MMSSender
{
	private Logger logger = LoggerManager.getInstance().getLogger(SylazoSender.class.getName());
		
	private String account;
	private String password;
	
	private esmsservicePortType service;
	
	private final static int DEFAULT_MMS_LENGTH = 1024 * 50;
	
	public void init(JSONObject context) throws Exception
	{
		super.init(context);
		Configurations conf = (Configurations)  WebUtils.getServletContextManager().getActor("nds.web.configs");
		this.account = conf.getProperty("mms.account");
		this.password = conf.getProperty("mms.password");
		this.service = new esmsserviceClient().getesmsserviceHttpPort();
		Client client = Client.getInstance(service);
		super.initHttpClient(client);
		// Also fails when getAmount returns text that cannot be read as an integer, because
		// getBalance then returns -1.
		if(getBalance() < 1)
		{
			throw new NDSException("余额不足");
		}
		//no need to append any postfix
		postfix = "";
	}
	
	private int getBalance() throws NDSException
	{
		String amount = service.getAmount(account, password, "");
		logger.debug("balance: " +  amount);
		// Returns -1 when the service's text is not an integer.
		return Tools.getInt(amount, -1);
	}
	
	public String getStatus()
	{
		try
		{
			return "账户名:" + account + ",剩余彩信数量:" + getBalance();
		}
		catch(Throwable t)
		{
			logger.error("Fail to check connection status of transport of mail session", t);
			return "Fail to get connection status:" + t ; 
		}
	}
	
	protected void sendMMS(Message msg) throws MessageSendException
	{
		List<RecipientAddress> ras = msg.getAddresses();
		int cnt = ras.size();
		int successCount = 0;
		// The body must hold only the numeric record id; for example, a body of "15" selects
		// record 15. Any unreadable body maps to -1 and is rejected as not set, without retry.
		int mmsId = Tools.getInt(msg.getBodyText().toString(), -1);
		if(mmsId == -1)
		{
			throw new MessageSendException(false, "内容中未设置U_MMS.ID", null);
		}
		//构造彩信XML
		
		Document doc = null;
		try
		{
			// The inherited conn is passed to the XML builder, and any conversion failure is
			// reported as non-retryable.
			doc = MMSService.toMMSXML(mmsId, msg.getId(), conn, "");
		}
		catch(Throwable t)
		{
			logger.error("Fail to convert mms id="+ mmsId+" as xml document", t);
			throw new MessageSendException(false, "彩信转换失败(u_mms.id="+mmsId+"):" + t, null);
		}
		
		//serialize to string to compute its length
		int len = doc.asXML().length();
		// The length check runs before any batch is sent, so an oversized message reaches no
		// recipient.
		if(len > this.mmsLength)
		{
			throw new MessageSendException(false, "彩信长度(" +len+")超过阈值(" + mmsLength + "), 请用小图片或减少文字",null);
		}
		//该接口一次最多只能发送50个号码
		for(int j=0; j< Math.ceil(cnt / 50.0); j++)
		{
			StringBuilder phones = new StringBuilder();
			int i=0;
			for( ; i< 50 && j*50 + i<cnt; i++)
			{
				String addr = ras.get(j*50 + i).getAddress();
				if(Validator.isNotNull(addr))
				{
					phones.append(addr).append(",");
					successCount ++;
				}
			}
			if(phones.length() > 2)
			{
				//去掉最后一个逗号
				phones.deleteCharAt(phones.length() - 1);
				// The same document is reused for every batch, and setting the node's text
				// replaces the previous batch's numbers.
				Node node = doc.selectSingleNode("//mms/phone");
				node.setText(phones.toString());
				// The service's reply is only logged. successCount counts non-blank addresses
				// found, not replies.
				String res = service.sendMms(doc.asXML(), account, password);
				logger.debug("send sms for msgid=" + msg.getId() + ", with result=" +res);
			}
		}
		//更新发送
		msg.setSuccessCount(successCount);
	}
	
	/**
	 * A standalone check that queries the balance with fixed credentials and prints it.
	 */
	public static void main(String[] args) throws Exception
	{
		esmsservicePortType service = new esmsserviceClient().getesmsserviceHttpPort();
		
		
		String account = "demo_account";
		String password  = "<password>";
		System.out.println("account="+account+", passwd=" + password);
		// 查询余额
		String amount = service.getAmount(account, password, "");
		System.out.println("balance: " +  amount);
		
	}
	
	
}
