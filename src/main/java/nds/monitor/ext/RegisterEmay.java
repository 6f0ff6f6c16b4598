/*
 * A command that registers this client with the remote SMS service, using the account, password
 * and key from the web configuration. The work happens in register, which maps any non-zero result
 * code to an exception; execute always throws.
 */
package nds.monitor.ext;

import java.rmi.RemoteException;

import nds.control.ejb.Command;
import nds.control.event.DefaultWebEvent;
import nds.control.util.ValueHolder;
import nds.control.web.WebUtils;
import nds.monitor.ext.emay.SDKClient;
import nds.monitor.ext.emay.SDKServiceClient;
import nds.util.Configurations;
import nds.util.NDSException;

public class RegisterEmay extends Command{
	//注册软件
	public String register() throws Exception{
		
		Configurations conf = (Configurations) WebUtils.getServletContextManager().getActor("nds.web.configs");
		String account = conf.getProperty("sms.account");
		String password = conf.getProperty("sms.password");
		// When sms.key is not configured, the password is used as the key.
		String key = conf.getProperty("sms.key", password);
		
		SDKClient service = new SDKServiceClient().getSDKService();
		
		int code = service.registEx(account, password, key);
		// Only code 0 counts as success; each listed code gets its own fixed message, and any
		// other code gets the default message.
		if(code!=0) {
			String msg = "";
			switch(code) {
			case 10: msg="\u5ba2\u6237\u7aef\u6ce8\u518c\u5931\u8d25"; break;
			case 101: msg="\u5ba2\u6237\u7aef\u7f51\u7edc\u6545\u969c"; break;
			case 305: msg="\u670d\u52a1\u5668\u7aef\u8fd4\u56de\u9519\u8bef\uff0c\u9519\u8bef\u7684\u8fd4\u56de\u503c"; break;
			case 999: msg="\u64cd\u4f5c\u9891\u7e41";break;
			default: msg="\u672a\u77e5";break;
			}
			throw new NDSException(msg);
		}
		
		return "\u6ce8\u518c\u6210\u529f";
	}
	
	public ValueHolder execute(DefaultWebEvent event)
			  throws NDSException, RemoteException { 
		// This command does nothing through the event path; callers have to use register.
		throw new NDSException("No action");
	}
}
