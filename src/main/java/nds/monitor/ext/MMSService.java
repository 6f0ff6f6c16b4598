/*
 * Turns a submitted u_mms record into a u_message with recipient addresses, checks its rendered
 * size and dispatches it, and, as a server process, pulls delivery reports from the MMS web
 * service back into the message tables. createMessageAndSend locks the u_mms row and calls
 * createMessage, then checkMMSLength, which renders toMMSXML. It then marks the row as status 2
 * and dispatches at once if the schedule time has passed. toMMSXML puts the u_message id into
 * spnumber, and doIt reads that field back to find address rows.
 */
package nds.monitor.ext;

import com.sylazo.webservice.esmsserviceClient;
import com.sylazo.webservice.esmsservicePortType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import nds.control.web.AttachmentManager;
import nds.control.web.WebUtils;
import nds.log.Logger;
import nds.log.LoggerManager;
import nds.process.SvrProcess;
import nds.query.QueryEngine;
import nds.query.QuerySession;
import nds.query.QueryUtils;
import nds.schema.Client;
import nds.schema.ClientManager;
import nds.schema.Filter;
import nds.schema.TableManager;
import nds.util.Attachment;
import nds.util.B64Code;
import nds.util.Configurations;
import nds.util.FileUtils;
import nds.util.NDSException;
import nds.util.Tools;
import nds.util.Validator;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Creates and dispatches MMS messages, and polls the MMS service for delivery states.
 */
public class MMSService extends SvrProcess {

	private static Logger logger = LoggerManager.getInstance().getLogger(MMSService.class.getName());
	
	//in seconds
	private int transactionTimeout;
	
	/**
	 * The configured value is in minutes, so "10" becomes 600 seconds, and a missing value, read
	 * as -1, gives 30*60 = 1800.
	 */
	public MMSService() {
		Configurations conf = (Configurations) WebUtils.getServletContextManager().getActor("nds.web.configs");
		this.transactionTimeout = Tools.getInt(conf.getProperty("controller.transaction.timeout"), -1);
		if(this.transactionTimeout != -1) {
			this.transactionTimeout = this.transactionTimeout * 60;
		}else {
			this.transactionTimeout = 30*60;
		}
	}

	public boolean internalTransaction() {
		return false;
	}
	
	/**
	 * Returns a map whose code is 1 and whose message is the dispatcher result or a deferred note;
	 * every failure throws instead, so a returned map never carries code 0.
	 */
	public static HashMap createMessageAndSend(int mmsId, int operatorId, java.sql.Connection conn) throws Exception {
		Configurations conf = (Configurations) WebUtils.getServletContextManager().getActor("nds.web.configs");
		int transactionTimeout = Tools.getInt(conf.getProperty("controller.transaction.timeout"), -1);
		if(transactionTimeout != -1) {
			transactionTimeout = transactionTimeout * 60;
		}else {
			transactionTimeout = 30*60;
		}
		PreparedStatement pstmt = null;
        ResultSet rs = null;
        
        String psMsg = null;
        
		HashMap map = new HashMap();
		map.put("code", 0);
		//read document for fields
		
		try {
	        // SELECT_MMS matches only a row in status 1 owned by operatorId and locks it with for
	        // update, so a second submission of the same record waits on this transaction.
	        pstmt = conn.prepareStatement(SELECT_MMS);
	        pstmt.setInt(1, mmsId);
	        pstmt.setInt(2, operatorId);
	        
	        rs = pstmt.executeQuery();
	        if(!rs.next()) {
	        	throw new NDSException("要求彩信未提交并且操作人是创建人");
	        }
	        
	        String no = rs.getString(2);
	        String msgType = rs.getString(3);
	        String priorityRule = rs.getString(4);
	        String subject = rs.getString(5);
	        String recipients = QueryUtils.parseClobOrString(rs.getObject(6));
	        //uses mmsid as the key to retrieve contents
	        String bodyText = String.valueOf(mmsId);
	        
	        // A null schedule time means now, which makes the message go out immediately below.
	        Date scheduleTime = rs.getTimestamp(9);
	        if(scheduleTime == null) {
	        	scheduleTime = new Date();
	        }
	        int ownerId = rs.getInt(10);
	        int status = rs.getInt(11);
	        int clientId = rs.getInt(12);
	        
	        int[] values = createMessage(mmsId, no, msgType, priorityRule, subject, recipients, bodyText, scheduleTime, ownerId, clientId, conn);
	        int cnt = values[0];
	        int uMessageId = values[1];
	        
	        // Zero addresses means no recipient matched the filter for this message type, so
	        // nothing is marked or sent.
	        if(cnt == 0) {
	        	throw new NDSException("设置的接受人都不能收到当前信息，请结合通知类型进行检查");
	        }
	        
	        //first we check the length of the MMS
	        checkMMSLength(mmsId, uMessageId, clientId, conn);
	        
	        QueryEngine.getInstance().executeUpdate("update u_mms set status=2, modifieddate=sysdate, modifierid=? where id=?",
	        		new Object[] {operatorId, mmsId}, conn);
	        
	        String dpmsg = null;
	        // A due or past schedule time is dispatched now through MessageDispatcher, keyed by
	        // U_MMS.<no>, the same event info that createMessage stored; for a later time only a
	        // note is returned.
	        if(scheduleTime.getTime() <= System.currentTimeMillis()) {
				MessageDispatcher dp = new MessageDispatcher();
				dp.init("U_MMS."+no, clientId, conn);
	        	dpmsg = dp.doIt(true);
	        }else {
	        	dpmsg = "彩信将随后自动送出";
	        }
	        map.put("code", 1);
	        map.put("message", dpmsg);

		}finally {
			try {
				if(rs!=null) {
					rs.close();
				}
			}catch(Throwable t) {}
			
			if(pstmt!=null) {
				try {
					pstmt.close();
				}catch(Throwable t) {}
			}
		}
		return map;
	}
	
	private static void checkMMSLength(int mmsId, int uMessageId, int clientId, java.sql.Connection conn) throws Exception {
		// Renders the XML with an empty phone list and compares its character count, which
		// includes the base64 image text, with the client's portal.mms.length, or with 50600 when
		// that value is absent.
		int length = toMMSXML(mmsId, uMessageId, conn, "").asXML().length();
		int mmsLength = Tools.getInt((String)QueryEngine.getInstance().doQueryOne("select value from ad_param a where ad_client_id=? and name='portal.mms.length'", new Object[] {clientId}, conn), MMSSender.DEFAULT_MMS_LENGTH);

		if(length>mmsLength) {
			throw new NDSException("彩信长度("+length+")超过阈值("+mmsLength+"), 请用小图片或减少文字");
		}
	}
	
	/**
	 * Creates the u_message record and its recipient addresses.
	 * @return {recipient address count, u_message id}
	 */
	private static int[] createMessage(int mmsId, String docNo, String msgType, String priorityRule, String subject, String recipients, String bodyText, Date scheduleTime, int ownerId, int clientId, java.sql.Connection conn) throws Exception {
		PreparedStatement msgPstmt = null;
		PreparedStatement addrPstmt = null;
		Statement st = null;
		ResultSet rsAddr = null;
		int cnt = 0;
		int[] ids = null;
		try {
			// Both statements come from Message and are reused: one inserts the message row, and
			// the other inserts each address row.
			msgPstmt = Message.getMsgInsertStatement(conn);
			addrPstmt = Message.getAddrInsertStatement(conn);
			MessageType senderType = MessageType.parse(msgType);

			//session of operator
			QuerySession ownerSession = QueryUtils.createQuerySession(ownerId, 0, "null", TableManager.getInstance().getDefaultLocale());

			// The recipients text becomes a Filter under the owner's session, and getRecipientSQL
			// below builds the address query from it.
			MessageTemplate msg = new MessageTemplate(subject, bodyText, bodyText, new Filter(recipients), ownerSession);
			
			Message mg = new Message();
			mg.setAdClientId(clientId);
			mg.setActive(true);
			mg.setAdMonitorId(-1);
			mg.setSubject(subject);
			mg.setBodyHTML(new StringBuffer(bodyText));
			mg.setBodyText(new StringBuffer(bodyText));
			mg.setCreationDate(new java.util.Date());
			//event_info=U_MMS.000577
			mg.setEventInfo("U_MMS."+docNo);
			
			mg.setOwnerId(ownerId);
			// Starts at zero; the real count is written by the RECIPIENT_CNT update after the
			// addresses are inserted.
			mg.setRecipientCount(0);
			mg.setScheduleTime(scheduleTime);
			mg.setPriorityRule(priorityRule);

			MessageType[] senderTypes=new MessageType[]{senderType};
			// ids[0] is the new u_message id, used for the address rows, the count updates and the
			// returned pair.
			ids = mg.saveNew(msgPstmt, senderTypes);
			
			String sql = msg.getRecipientSQL();
			
			st = conn.createStatement();
			rsAddr = st.executeQuery(sql);
			
			// Column 3 is passed only when column 7 is "Y", otherwise -1; cnt sums what
			// insertAddress returns for each row.
			while(rsAddr.next()) {
				RecipientAddress ra = new RecipientAddress(rsAddr.getInt(1), rsAddr
						.getString(2), rsAddr.getString(4), rsAddr.getString(5), "Y"
						.equals(rsAddr.getString(7)) ? rsAddr.getInt(3) : -1,
						rsAddr.getInt(6));
				cnt += mg.insertAddress(addrPstmt, ids, ra, senderTypes);
			}
			rsAddr.close();
			
			// Both RECIPIENT_CNT values are counted from the u_message_addr rows themselves rather
			// than taken from cnt.
			QueryEngine.getInstance().executeUpdate("update u_message m set RECIPIENT_CNT=(select count(*) from u_message_addr a where a.u_message_id=m.id) where m.id=?",
	    			new Object[] {ids[0]}, conn);
	    	
			//update u_mms.handle_time;
			QueryEngine.getInstance().executeUpdate("update u_mms m set HANDLETIME=sysdate, RECIPIENT_CNT=(select count(*) from u_message_addr a where a.u_message_id=?) where m.id=?",
	    			new Object[] {ids[0], mmsId}, conn);
		}finally {
			try {
				if(rsAddr!=null && !rsAddr.isClosed()) {
					rsAddr.close();
				}
			}catch(Throwable t) {}
			if(st!=null) {
				try {
					st.close();
				}catch(Throwable t) {}
			}
			
			if(addrPstmt!=null) {
				try {
					addrPstmt.close();
				}catch(Throwable t) {}
			}
			if (msgPstmt != null) {
				try {
					msgPstmt.close();
				} catch (Throwable t) {
				}
			}
		}
		return new int[] {cnt, ids[0]};
	}
	//convert to xml
	public static org.dom4j.Document toMMSXML(int mmsId, int uMessageId, java.sql.Connection conn, String phones) throws Exception {
		
		// Selects no, title and ad_client_id at indexes 0 to 2, then image and text pairs, so page
		// i has its image at 3+2i and its text at 4+2i; page 10 uses indexes 21 and 22.
		List row = QueryEngine.getInstance().doQueryList("select no, title, ad_client_id, img1,txt1, img2,txt2,img3,txt3,img4,txt4,img5,txt5,img6,txt6,img7,txt7,img8,txt8,img9,txt9,img10,txt10 from u_mms where id=?", new Object[] {mmsId}, conn);
		if(row.size()==0) {
			throw new NDSException("彩信id="+mmsId+" 未找到");
		}
		row = (List)row.get(0);
		
        AttachmentManager attm = (AttachmentManager)WebUtils.getServletContextManager().getActor("nds.web.AttachmentManager");
        
        // ad_client_id picks the client whose domain prefixes each image's attachment path.
        Client client = ClientManager.getInstance().getClient(Tools.getInt(row.get(2), -1));
		
		Document document = DocumentHelper.createDocument();
		
		org.dom4j.Element root = document.addElement("mms");
		
		root.addElement("subject").addText((String)row.get(1));
		// phones may be empty, as it is in the length check.
		root.addElement("phone").addText(phones);
		root.addElement("chid").addText("");	
		// The u_message id travels as spnumber; delivery reports return it, and doIt uses it to
		// find the address rows.
		root.addElement("spnumber").addText(String.valueOf(uMessageId));
		
		Element body = root.addElement("pages");
		for(int i=0; i<10; i++) {
			String img = (String)row.get(3+i*2);
			String text = (String)row.get(3+i*2+1);
			// Pages with neither text nor image are skipped, so there can be fewer than ten pages,
			// or none.
			if(Validator.isNull(text) && Validator.isNull(img)) {
				continue;
			}
			Element page = body.addElement("page").addAttribute("dur", "10");
			if(Validator.isNotNull(text)) {
				page.addElement("text").addText(text);
			}
			if(Validator.isNotNull(img)) {
		        
		        // The attachment is looked up under <domain>/U_MMS/IMG<n>, with n from 1 to 10,
		        // plus the mms id. The type attribute is the file extension in lower case, and the
		        // bytes are added as base64, which grows them by about a third.
		        Attachment att = attm.getAttachmentInfo(client.getDomain()+"/U_MMS"+"/IMG"+(i+1), String.valueOf(mmsId), -1);
		        
				//img base64 encoding
				page.addElement("img").addAttribute("type", att.getExtension().toLowerCase()).addText(String.valueOf(B64Code.encode(FileUtils.getFileContent(attm.getAttachmentFile(att).getAbsolutePath()))));
			}
		}
		
		logger.debug(document.asXML());
		return document;
	}
	
	/**
	 * Fetches delivery states from the MMS service and updates u_message_addr and u_message
	 */
	protected String doIt() throws Exception {
		
		// Credentials come from mms.account and mms.password in the web configuration.
		esmsservicePortType service = new esmsserviceClient().getesmsserviceHttpPort();
		
		
		Configurations conf = (Configurations) WebUtils.getServletContextManager().getActor("nds.web.configs");

		String account = conf.getProperty("mms.account");
		String password = conf.getProperty("mms.password");
		
		Connection conn = null;
		long startTime = System.currentTimeMillis();
		
		int uMsgCount = 0;
		int phoneCount = 0;
		
		try {
			conn = QueryEngine.getInstance().getConnection();
			
			HashSet uMsgIds = new HashSet();
			//always update till empty
			String xml;
			boolean hasData = true;
			// Keeps calling getMmsStates while each reply holds results. It stops on the reply
			// "0", on a reply with no smsResult/result nodes, or on unparsable XML, which is
			// logged.
			while(hasData) {
				xml = service.getMmsStates(account, password);
				
				logger.debug(xml);
				
				if("0".equals(xml)) {
					hasData = false;
					break;
				}
				Document doc = null;
				try {
					doc = DocumentHelper.parseText(xml);	
				}catch(DocumentException ex) {
					logger.error("Fail to parse xml:"+xml, ex);
					break;
				}
				List nodes = doc.selectNodes("//smsResult/result");
				
				if(nodes==null || nodes.size()==0) {
					hasData = false;
					break;
				}
				String spNumber, phone, status, sendTime;
				Element node;
				for(int i=0; i<nodes.size(); i++) {
					node = (Element)nodes.get(i);
					spNumber = node.selectSingleNode("spnumber").getText();
					phone = node.selectSingleNode("phone").getText();
					status = node.selectSingleNode("status").getText();
					sendTime = node.selectSingleNode("sendtime").getText();	
					
					logger.debug("spnumber="+spNumber+", phone="+phone+", status="+status+", sendtime="+sendTime);	
					
					// Only DELIVRD counts as delivered and sets state 2; any other status sets 4,
					// and a non-numeric spnumber gives id -1.
					boolean isOK = "DELIVRD".equals(status);
					int uMessageId = Tools.getInt(spNumber, -1);
					
					int cnt = QueryEngine.getInstance().executeUpdate(UPDATE_MESSAGE_ADDR,
							new Object[] {isOK?"2":"4", uMessageId, phone}, conn);
					// Each report is meant to match one address row by message id and phone; any
					// other count is logged but still added to phoneCount.
					if(cnt != 1) {
						logger.warning("Update " + cnt + " records for u_message_addr( u_message_id=" + uMessageId + ", phone=" + phone);
					}
					// The set holds each message id once, however many reports name it, so each
					// u_message is recounted only once.
					uMsgIds.add(uMessageId);
					
					phoneCount += cnt;
				}
			}
			//update u_message
			for(Iterator it=uMsgIds.iterator();it.hasNext();) {
				Integer msgId = (Integer)it.next();

				// UPDATE_MESSAGE recomputes success_cnt from the address rows in state 2 and
				// stamps handletime.
				QueryEngine.getInstance().executeUpdate(UPDATE_MESSAGE,
						new Object[] {msgId}, conn);
				uMsgCount ++;
			}
			
		}finally {
			if (conn != null) {
				try {
					conn.close();
				} catch (Throwable t) {
				}
				conn = null;
			}
		}
		// Returns null when no report named any message, otherwise a summary with message and
		// phone counts.
		String msg = null;
		if(uMsgCount!=0) {
			msg = "共"+ uMsgCount+" 条消息被更新状态, "+phoneCount+" 个手机的实际接收情况被确认";
		}
		return msg;
	}

	protected void prepare() {
		
	}
	
	private static final String UPDATE_MESSAGE = "update u_message u set handletime=sysdate,  success_cnt=(select count(*) from u_message_addr b where b.u_message_id=u.id and b.state='2') where id=?";

    private static final String UPDATE_MESSAGE_ADDR = "update u_message_addr set state=? where u_message_id=? and addr=?";

	
    /**
     * Columns are read by position in createMessageAndSend: 2 no, 3 the literal type mms, 4
     * priority rule, 5 title, 6 recipients, 9 schedule time, 10 owner, 11 status, 12 client;
     * columns 1, 7, 8 and 13 are not read.
     */
    private static final String SELECT_MMS = "select id,no,'mms',priorityrule,title,recipients,null,null,scheduletime,ownerid,status,ad_client_id,HANDLETIME from u_mms t where t.id=? and t.ownerid=? and status=1 for update";

}
