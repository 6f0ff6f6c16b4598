/*
 * Contract for a message channel: initialise it from configuration, report its status, then send
 * messages.
 */
package nds.monitor.ext;

import org.json.JSONObject;

public interface MessageSender{
	//初始化 包括读取配置等 
	public void init(JSONObject context) throws Exception;
	
	//获取本消息发送器运行状态， 如MailSender会显示与邮件服务器连接情况
	public String getStatus(); 
	
	//发送消息   
	public void send(final Message msg) throws MessageSendException;

}
