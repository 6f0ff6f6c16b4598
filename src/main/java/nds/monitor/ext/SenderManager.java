/*
 * A singleton, created on first use, that builds a MessageSender for a given MessageType. The
 * first getInstance reads the class names for the SMS, second-SMS and MMS senders from web
 * properties; the second-SMS class defaults to the SMS class. Mail, notice and chat senders are
 * built directly, while the configured classes are loaded by reflection through their no-argument
 * constructors. SMS senders are also told their channel type, and any load failure becomes an
 * NDSRuntimeException.
 */
package nds.monitor.ext;

import nds.control.web.WebUtils;
import nds.log.Logger;
import nds.log.LoggerManager;
import nds.util.NDSRuntimeException;

public class SenderManager {
	private static Logger logger = LoggerManager.getInstance().getLogger(
			SenderManager.class.getName());

	private static SenderManager instance = null;
	private String smsSenderClassName;
	private String smsSender2ClassName;
	private String mmsSenderClassName;

	
	private SenderManager() {
		
	}

	/**
	 * synchronized, so concurrent first calls create and initialise only one instance.
	 */
	public static synchronized SenderManager getInstance() {
		if (instance == null) {
			instance = new SenderManager();
			instance.init();
		}
		return instance;
	}

	/**
	 * Calling this again re-reads the three properties.
	 */
	public void init() {	
		smsSenderClassName = WebUtils.getProperty(
				"sms.sender",
			"nds.monitor.ext.dodoca.DodocaSMSSender");
		smsSender2ClassName = WebUtils.getProperty(
				"sms2.sender",
				smsSenderClassName);
		mmsSenderClassName = WebUtils.getProperty("mms.sender", "nds.monitor.ext.sylazo.SylazoSender");
	}

	/**
	 * 创建参数指定类型的MessageSender
	 * 
	 * @param type
	 */
	public MessageSender createMessageSender(MessageType type) {
		MessageSender sender = null;

		switch (type) {
		case MAIL:
			sender = new MailSender();
			break;
		case SMS:
			try {
				// The class needs an accessible no-argument constructor and must extend SMSSender;
				// a failed cast is caught here and reported as a load failure.
				sender = (MessageSender) Class.forName(smsSenderClassName).newInstance();
				((SMSSender)sender).setChannelType(MessageType.SMS);
			} catch (Throwable t) {
				logger.error("fail to load " + smsSenderClassName
						+ " as MessageSender", t);
				throw new NDSRuntimeException("Fail to load class "
						+ smsSenderClassName + ":" + t.getMessage());
			}
			break;
		case NOTICE:
			sender = new NoticeSender();
			break;
		case CHAT:
			sender = new ChatSender();
			break;
		case SMS2:
			try {
				sender = (MessageSender) Class.forName(smsSender2ClassName).newInstance();
				((SMSSender)sender).setChannelType(MessageType.SMS2);
			} catch (Throwable t) {
				throw new NDSRuntimeException("Fail to load class "
						+ smsSender2ClassName + ":" + t.getMessage());
			}
			break;
		case MMS://彩信
			try {
				sender = (MessageSender) Class.forName(mmsSenderClassName).newInstance();
			} catch (Throwable t) {
				throw new NDSRuntimeException("Fail to load class "
						+ mmsSenderClassName + ":" + t.getMessage());
			}
			break;
		default:
			// Only types not listed above reach this branch.
			throw new NDSRuntimeException("unsupported " + type.getType());
		}
		return sender;
	}
}
