/*
 * Delivers a Message as an HTML or plain-text email through a JavaMail Session found by JNDI. init
 * reads the return path, default sender, debug flag and session name from the web configuration,
 * and it must run before send or getStatus because both use the session it stores. send builds a
 * commons-mail HtmlEmail from the message's sender, recipients, body, priority and optional
 * attachment, then records on the message how many recipients succeeded. Attachments come either
 * from a monitor folder or from the attachment store named in an Attach servlet URL, and partial
 * SMTP failures become a MessageSendException that sorts the message's recipients by outcome.
 */
package nds.monitor.ext;

import com.Ostermiller.util.CGIParser;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.mail.Address;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.internet.MimeUtility;
import javax.naming.Context;
import javax.naming.InitialContext;

import nds.control.web.AttachmentManager;
import nds.control.web.WebUtils;
import nds.log.Logger;
import nds.log.LoggerManager;
import nds.monitor.MonitorManager;
import nds.schema.Column;
import nds.schema.Table;
import nds.schema.TableManager;
import nds.util.Attachment;
import nds.util.Configurations;
import nds.util.NDSRuntimeException;
import nds.util.Tools;
import nds.util.Validator;

import org.apache.commons.mail.HtmlEmail;
import org.json.JSONObject;

public class MailSender implements MessageSender {
	
	private static Logger logger = LoggerManager.getInstance().getLogger(MailSender.class.getName()); 
	/**
	 * Return path for bounces. When the property is null, send does not set one on the email.
	 */
	private String bounceAddress; 
	private String defaultFromAddress;
	/**
	 * Looked up once in init and shared by every send and getStatus call on this instance.
	 */
	private Session msession; 
	private boolean debug=false; 
	
	@Override
	public void init(JSONObject context) throws Exception{
		Configurations conf = (Configurations)WebUtils.getServletContextManager().getActor("nds.web.configs");		
		bounceAddress = conf.getProperty("email.returnpath");
		defaultFromAddress = conf.getProperty("email.default.from");
		debug = "true".equals(conf.getProperty("email.debug"));
		String mailSessionJNDIName = conf.getProperty("jndi.mailsession", "mail/MailSession");
        Context ctx = new InitialContext();
        msession = (Session)ctx.lookup(mailSessionJNDIName);
	}	

	@Override
	public String getStatus() {
		try{
			// Reports whether the session's default transport is connected. Any failure, including
			// a session that init never set, is returned as text instead of thrown.
			return (this.msession.getTransport().isConnected())?"Connected":"Not connected yet";
		}catch(Throwable t){
			logger.error("Fail to check connection status of transport of mail session", t);
			return "Fail to get connection status:" + t; 
		}
	}

	public void send(final Message msg) throws MessageSendException{
		// Checked before the try block, so this exception reaches the caller unwrapped. The count
		// comes from the message's recipient count field, not from its address list.
		if(msg.getRecipientCount()==0) throw new MessageSendException("No recipients");
		HtmlEmail email = new HtmlEmail(); 
		try{
			email.setDebug(debug); 
			email.setMailSession(msession); 
			email.setCharset("GBK"); 
			
			email.addHeader("X-Mailer", "AgileMailer 4.1"); 
			email.addHeader("X-U-Message-ID", String.valueOf(msg.getId()));
			
			// The priority rule is read as an integer, with 3 as the fallback passed in. "1" or
			// "2" gives X-Priority 1, "4" or above gives 5, and 3 adds no header.
			int priority = Tools.getInt(msg.getPriorityRule(), 3);
			if(priority<3){
				email.addHeader("X-Priority", "1"); 
			}else if(priority>3){
				email.addHeader("X-Priority", "5");
			}
			
			if(bounceAddress!=null) email.setBounceAddress(bounceAddress); 
		
			// The sender address falls back from the owner's email to the configured default and
			// then to a fixed placeholder, so setFrom always gets a value. The display name falls
			// back to the address.
			String fromAddr = msg.getOwnerEmail();
			if(Validator.isNull(fromAddr)) fromAddr = defaultFromAddress; 
			if(Validator.isNull(fromAddr)) fromAddr = "none@none.com"; 
			
			String fromDesc = msg.getOwnerDesc(); 
			if(Validator.isNull(fromDesc)){
				fromDesc = fromAddr;
			}
			email.setFrom(fromAddr, fromDesc, "GBK");
		
			List<RecipientAddress> addrs = msg.getAddresses(); 
			for(int i=0; i<addrs.size(); i++){
				RecipientAddress addr = addrs.get(i);
				String desc = addr.getDesc();
				// Recipients without a description are shown by their bare address.
				if(Validator.isNull(desc)){
					desc = addr.getAddress();
				}
				// anything but "To" goes to "Cc"
				if(addr.getPosition() == RecipientAddress.POSITION_TO){
					email.addTo(addr.getAddress(), desc, "GBK");
				}else{
					email.addCc(addr.getAddress(), desc, "GBK");
				}		
			}
			email.setSubject(msg.getSubject());
			StringBuffer sb = msg.getBodyHTML(); 
			String content = null; 
			// An HTML body is used when present, together with a fixed plain-text alternative.
			// Otherwise the text body is sent, or a short greeting when both bodies are empty, so
			// the email never goes out without a body.
			if(sb==null || sb.length()==0){
				sb = msg.getBodyText();
				if(sb!=null && sb.length()!=0){
					content = sb.toString(); 
				}else{
					content = "Hi"; 
				}
				email.setTextMsg(content);
			}else{
				content = sb.toString(); 
				email.setHtmlMsg(content);
				email.setTextMsg("Your email client does not support HTML messages");
			}
			
			if(msg.getAttachURL()!=null){
				// With a monitor id, the attachment URL is a path relative to that client's
				// monitor root folder. Without one, it is treated as an Attach servlet URL.
				if(msg.getAdMonitorId()>0){
					String rootFolder = String.valueOf(MonitorManager.getInstance().getMonitorRootFolder(WebUtils.getClientDomain(msg.getAdClientId())));
					File file = new File(rootFolder + File.separator + msg.getAttachURL() ) ;
					String fileName = MimeUtility.encodeText(msg.getAttachFileName(), "GBK", null);
					// isInFolder compares canonical paths. A relative path whose .. segments
					// resolve outside the root folder is therefore logged and skipped, the same as
					// a missing file.
					if(file.exists() && isInFolder(file, rootFolder)){
						email.attach(file.toURI().toURL(), fileName, null); 
					}else{
						logger.warning("Fail to find file " + file.getAbsolutePath() + " as attach for email msg id=" + msg.getId());
					}
				}else{
					tryAttachURL(email, msg);  
				}
			}
			
			email.send();
			// Success counts every listed address, To and Cc alike; for example, two To and one Cc
			// give 3.
			msg.setSuccessCount(addrs.size());
		}catch(Exception ex){
			logger.debug("send fail", ex);
			// commons-mail wraps JavaMail failures, so the cause is inspected. A
			// SendFailedException lists invalid, unsent and sent addresses, which are mapped back
			// to the message's own recipient objects and carried in a checked
			// MessageSendException. Any other failure becomes an unchecked NDSRuntimeException.
			Throwable t = ex.getCause(); 
			if(t instanceof SendFailedException){
				SendFailedException se = (SendFailedException)t; 
				RecipientAddress[] invalidAddrs = getRecipientAddress(se.getInvalidAddresses(), msg);
				RecipientAddress[] unsentAddrs = getRecipientAddress(se.getValidUnsentAddresses(), msg);
				RecipientAddress[] sentAddrs = getRecipientAddress(se.getValidSentAddresses(), msg);
				msg.setSuccessCount(sentAddrs==null?0:sentAddrs.length);
				throw new MessageSendException(ex.getMessage(), ex, sentAddrs, unsentAddrs, invalidAddrs);
			}else{ //Unknown 
				throw new NDSRuntimeException(ex.getMessage(), ex);
			}
		}
		
	}
	
	/**
	 * Resolves an attachment from the query string after the Attach servlet path. The table,
	 * column and objectid parameters, each -1 when absent, locate the stored file through the
	 * client domain, real table name and column name. A URL without that path adds nothing. A
	 * missing table or unknown column throws, and send wraps that like any other non-SMTP failure.
	 */
	private void tryAttachURL(HtmlEmail email, Message msg) throws Exception{
		String url = msg.getAttachURL();
		int idx = url.indexOf("servlets/binserv/Attach?"); 
		if(idx < 0) return;
		int clientId = msg.getAdClientId();
		String params = url.substring(idx + "servlets/binserv/Attach?".length()); 
		// Parameters are decoded as UTF-8 and copied into a map keyed by parameter name.
		CGIParser parser = new CGIParser(params, "UTF-8");
		Enumeration e = parser.getParameterNames(); 
		HashMap map = new HashMap(); 
		while(e.hasMoreElements()) {
			String key = (String)e.nextElement(); 
			map.put(key, parser.getParameter(key));
		}
		int tableId = Tools.getInt(map.get("table"), -1);
		int columnId = Tools.getInt(map.get("column"), -1);
		int objectId = Tools.getInt(map.get("objectid"), -1); 
		int version = -1;
		
		TableManager manager=TableManager.getInstance(); 
		if(tableId == -1)
			throw new IllegalArgumentException("table not found in:" + url);
		Table table = manager.getTable(tableId);
		Column col = manager.getColumn(columnId); 
		if(col == null)
			throw new IllegalArgumentException("column not found in:" + url);
			
		
		AttachmentManager attm = (AttachmentManager)WebUtils.getServletContextManager().getActor("nds.web.AttachmentManager");
		Attachment att = attm.getAttachmentInfo(WebUtils.getClientDomain(clientId) + File.separator + table.getRealTableName() + "/" + col.getName(), String.valueOf(objectId), -1);	
		File file = attm.getAttachmentFile(att);
		if(file.exists()){
			String fileName = MimeUtility.encodeText(att.getOrigFileName(), "GBK", null);
			email.attach(file.toURI().toURL(), fileName, null); 
		}else{
			logger.warning("Fail to find file " + file.getAbsolutePath() + " as attach for email msg id=" + msg.getId());
		}
	}

	/**
	 * True when the canonical form of file lies under the canonical folder. Canonicalisation
	 * resolves .. segments and symbolic links first, and Path.startsWith compares whole name
	 * elements, so a sibling folder that shares a name prefix does not match.
	 */
	private static boolean isInFolder(File file, String folder) throws IOException{
		File base = new File(folder + File.separator).getCanonicalFile();
		return file.getCanonicalFile().toPath().startsWith(base.toPath());
	}

	/**
	 * Maps JavaMail addresses back to the message's recipients by exact address string, taking the
	 * first match. A slot stays null when no recipient matches, and a null input returns null
	 * rather than an empty array. Each element is cast to InternetAddress.
	 */
	private RecipientAddress[] getRecipientAddress(Address[] addrs, Message msg){
		if(addrs==null) return null;
		List<RecipientAddress> al = msg.getAddresses(); 
		RecipientAddress[] ad = new RecipientAddress[addrs.length]; 
		for(int i=0; i<addrs.length; i++){
			String addr = ((javax.mail.internet.InternetAddress) addrs[i]).getAddress(); 
			for(int j=0; j<al.size(); j++){
				if(addr.equals(al.get(j).getAddress())){
					ad[i]=al.get(j); 
					break;
				}
			}
		}
		return ad; 
	}

}
