/*
 * Turns enhanced notices (u_notice2 rows) into u_message rows with one address row per resolved
 * recipient. It does this either in a batch for one client or for a single notice at the moment it
 * is submitted. doIt locks every status-2 notice whose schedule time has passed or is unset and
 * whose handle time is empty, then hands each one to createMessage. createMessageAndSend locks one
 * status-1 notice owned by the operator, builds its message, sets the notice to status 2 and
 * dispatches it at once through MessageDispatcher. createMessage always works on the caller's
 * connection and stamps HANDLETIME, which keeps a handled notice out of the batch query.
 */
package nds.monitor.ext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;

import nds.control.web.WebUtils;
import nds.log.Logger;
import nds.log.LoggerManager;
import nds.process.ProcessInfoParameter;
import nds.process.SvrProcess;
import nds.query.QueryEngine;
import nds.query.QuerySession;
import nds.query.QueryUtils;
import nds.schema.Filter;
import nds.schema.TableManager;
import nds.util.Configurations;
import nds.util.NDSException;
import nds.util.Tools;
import nds.util.Validator;

/**
 * 处理增强型通知单：已提交且到达安排时间的通知单，在后台生成消息。
 */
public class Notice2MessageProcess extends SvrProcess {
	private static Logger logger = LoggerManager.getInstance().getLogger(Notice2MessageProcess.class.getName());

	// 已提交、到达安排时间且未被处理的通知单
	private static final String SELECT_NOTICES = "select id,no,msgtype,priorityrule,title,recipients,"
			+ "description,fileurl,scheduletime,ownerid from u_notice2 t where t.ad_client_id=? and t.status=2 and "
			+ "( t.scheduletime<sysdate or t.scheduletime is null) and t.handletime is null order by id desc for update";

	// 读取由操作人创建且尚未提交的通知单
	private static final String SELECT_NOTICE = "select id,no,msgtype,priorityrule,title,recipients,description,fileurl,scheduletime,ownerid,status,ad_client_id,HANDLETIME from u_notice2 t where t.id=? and t.ownerid=? and status=1 for update";

	public boolean internalTransaction() {
		return false;
	}

	/**
	 * Parameters are only logged; none changes how doIt behaves.
	 */
	protected void prepare() {
		ProcessInfoParameter[] para = getParameters();

		for (int i = 0; i < para.length; i++) {
			String name = para[i].getParameterName();

			log.debug("name=" + name + ",param=" + para[i]);
		}
	}

	@SuppressWarnings("rawtypes")
	protected String doIt() throws Exception {
		QueryEngine.getInstance();
		long beginTime = System.currentTimeMillis();
		int count = 0;

		// This process takes its own connection and closes it in the finally block.
		Connection conn = QueryEngine.getInstance().getConnection();

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		String psMsg = null;
		
		int clientId = getAD_Client_ID();
		log.debug("work on ad_client_id=" + clientId);

		try {

			pstmt = conn.prepareStatement(SELECT_NOTICES);
			pstmt.setInt(1, clientId);
			rs = pstmt.executeQuery();

			// The count includes notices whose message got zero recipients, because the batch path
			// does not check createMessage's result.
			while (rs.next()) {
				int noticeId = rs.getInt(1);
				String no = rs.getString(2);
				
				log.debug("handle u_notice2 id=" + noticeId + ", docno=" + no);

				String msgType = rs.getString(3);
				
				String priorityRule = rs.getString(4);
				String subject = rs.getString(5);
				// Recipients and description may come back as either a CLOB or a string;
				// parseClobOrString reads both into a String.
				String recipients = QueryUtils.parseClobOrString(rs.getObject(6));
				String bodyHTML = QueryUtils.parseClobOrString(rs.getObject(7));
				String fileURL = rs.getString(8);

				// A null schedule time is passed on as null here, whereas createMessageAndSend
				// replaces it with the current time.
				Date scheduleTime = rs.getTimestamp(9);
				int ownerId = rs.getInt(10);

				createMessage(noticeId, no, msgType, priorityRule, subject, recipients, bodyHTML, fileURL, scheduleTime, ownerId, clientId, conn);
				count++;
			}
			
			// The summary text carries the count and the elapsed seconds; for example, 1500 ms
			// elapsed is shown as 1.5.
			psMsg = "\u5171" + count + "\u4e2a\u589e\u5f3a\u578b\u901a\u77e5\u5355\u88ab\u5904\u7406(" + ((double) (System.currentTimeMillis() - beginTime)) / 1000
					+ "\u79d2).";
			
		} catch (Throwable t) {
			// Any failure ends the loop, so notices after the failing row wait for a later run;
			// the error message becomes the result.
			log.error("Fail to process", t);
			psMsg = t.getMessage();
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Throwable t2) {

			}
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (Throwable t1) {
				}
			}

			try {
				conn.close();
			} catch (Throwable t) {
			}
		}

		addLog(psMsg);
		return psMsg;

	}

	/**
	 * 在通知单提交的时候，进行消息创建并发送
	 * 
	 * @param noticeId
	 *            where id=?
	 * @param operatorId
	 *            and ownerid=? and status=1
	 * @return 包含code和message的结果
	 */
	public static HashMap createMessageAndSend(int noticeId, int operatorId, Connection conn) throws Exception {
		Configurations conf = (Configurations) WebUtils.getServletContextManager().getActor("nds.web.configs");
		int transactionTimeout = Tools.getInt(conf.getProperty("controller.transaction.timeout"), -1);
		if (transactionTimeout != -1) {
			transactionTimeout = transactionTimeout * 60;
		} else {
			transactionTimeout = 30 * 60; // 默认半小时
		}

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		String psMsg = null;
		
		// Code 0 is only a starting value; on any failure the exception propagates and the map is
		// never returned.
		HashMap map = new HashMap();
		map.put("code", 0);
		
		try {
			pstmt = conn.prepareStatement(SELECT_NOTICE);
			pstmt.setInt(1, noticeId);
			pstmt.setInt(2, operatorId);
			rs = pstmt.executeQuery();

			// No row means the notice does not exist, belongs to someone else or is not in status
			// 1, and the call stops with a fixed message.
			if (!rs.next()) {
				throw new NDSException("\u8981\u6c42\u901a\u77e5\u5355\u672a\u63d0\u4ea4\u5e76\u4e14\u64cd\u4f5c\u4eba\u662f\u521b\u5efa\u4eba");
			}

			String no = rs.getString(2);

			String msgType = rs.getString(3);

			String priorityRule = rs.getString(4);
			String subject = rs.getString(5);
			String recipients = QueryUtils.parseClobOrString(rs.getObject(6));
			String bodyHTML = QueryUtils.parseClobOrString(rs.getObject(7));
			String fileURL = rs.getString(8);

			Date scheduleTime = rs.getTimestamp(9);
			// An unscheduled notice gets the submission time, so its message is due immediately.
			if(scheduleTime==null) {
				scheduleTime = new Date();
			}
			int ownerId = rs.getInt(10);
			rs.getInt(11); // status=1
			int clientId = rs.getInt(12);

			int cnt = createMessage(noticeId, no, msgType, priorityRule, subject, recipients, bodyHTML, fileURL, scheduleTime,
					ownerId, clientId, conn);

			// Zero inserted addresses aborts before the status update, so the notice is not marked
			// submitted.
			if (cnt == 0) {
				throw new NDSException("\u8bbe\u7f6e\u7684\u63a5\u53d7\u4eba\u90fd\u4e0d\u80fd\u6536\u5230\u5f53\u524d\u4fe1\u606f\uff0c\u8bf7\u7ed3\u5408\u901a\u77e5\u7c7b\u578b\u8fdb\u884c\u68c0\u67e5");
			}
			
			QueryEngine.getInstance().executeUpdate("update u_notice2 set status=2, modifieddate=sysdate, modifierid=? where id=?", new Object[] { operatorId, noticeId }, conn);

			// 发送
			MessageDispatcher dp = new MessageDispatcher();
			// The dispatcher is keyed by the same "U_NOTICE2.<no>" string that createMessage
			// stores as the message's event info.
			dp.init("U_NOTICE2." + no, clientId, conn);
			String dpmsg = dp.doIt(true);
			
			// Code 1 and the dispatcher's text are set only after every step above succeeded.
			map.put("code", 1);
			map.put("message", dpmsg);
			
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Throwable t2) {

			}
			if (pstmt != null) {
				try {
					pstmt.close();
				} catch (Throwable t1) {
				}
			}
		}
		
		return map;
	}

	
	/**
	 * Saves one message for the notice's single sender type, then resolves recipients by running
	 * the owner-scoped filter's SQL and inserts an address row for each result. It returns the sum
	 * of insertAddress results, which callers treat as the number of deliverable recipients.
	 */
	private static int createMessage(int noticeId, String docNo, String msgType, String priorityRule, String subject,
			String recipients, String bodyHTML, String fileURL, Date scheduleTime, int ownerId, int clientId,
			Connection conn) throws Exception {
		
		PreparedStatement msgPstmt = null;
		PreparedStatement addrPstmt = null;
		Statement st = null;
		ResultSet rsAddr = null;
		
		int cnt = 0;
		
		try {
			msgPstmt = Message.getMsgInsertStatement(conn);
			addrPstmt = Message.getAddrInsertStatement(conn);
			
			MessageType senderType = MessageType.parse(msgType);
			
			String bodyText = "";
			// Only the SMS types get a plain-text body extracted from the HTML; every other type
			// keeps an empty text body.
			if (Validator.isNotNull(bodyHTML)) {
				if (senderType.equals(MessageType.SMS) || senderType.equals(MessageType.SMS2)) {
					bodyText = HTMLUtils.extractText(bodyHTML);
				}
			}
			
			//注意这里需要根据用户，才能查找实际的接收地址
			QuerySession ownerSession = QueryUtils.createQuerySession(ownerId, 0, "null", TableManager.getInstance().getDefaultLocale());
			
			MessageTemplate msg = new MessageTemplate(subject, bodyHTML, bodyText, new Filter(recipients),
					ownerSession);

			Message mg = new Message();
			mg.setAdClientId(clientId);
			mg.setActive(true);
			mg.setAdMonitorId(-1);
			mg.setSubject(subject);

			mg.setBodyHTML(new StringBuffer(bodyHTML));

			mg.setBodyText(new StringBuffer(bodyText));

			mg.setCreationDate(new Date());
			mg.setEventInfo("U_NOTICE2." + docNo);
			mg.setOwnerId(ownerId);
			
			mg.setRecipientCount(0);
			mg.setScheduleTime(scheduleTime);
			mg.setPriorityRule(priorityRule);
			mg.setAttachURL(fileURL);

			MessageType[] senderTypes = { senderType };
			// The returned ids are positional, and ids[0] is later treated as the saved message's
			// id.
			int[] ids = mg.saveNew(msgPstmt, senderTypes);

			String sql = msg.getRecipientSQL();
			st = conn.createStatement();
			rsAddr = st.executeQuery(sql);

			while (rsAddr.next()) {
				// Result columns are read by position: 1 recipient id, 2 description, 4 phone, 5
				// email, 6 position; the user id in column 3 is used only when column 7 is "Y",
				// otherwise it becomes -1.
				RecipientAddress ra = new RecipientAddress(rsAddr.getInt(1), rsAddr.getString(2),
						rsAddr.getString(4), rsAddr.getString(5), ("Y".equals(rsAddr.getString(7)) ? rsAddr.getInt(3) : -1),
						rsAddr.getInt(6));

				cnt += mg.insertAddress(addrPstmt, ids, ra, senderTypes);
			}
			// The result set is closed early here; the finally block checks isClosed so it is not
			// closed twice.
			rsAddr.close();

			// 基本信息进行更新
			QueryEngine.getInstance().executeUpdate(
					"update u_message m set RECIPIENT_CNT=(select count(*) from u_message_addr a where a.u_message_id=m.id) where m.id=?",
					new Object[] { ids[0] }, conn);

			// Setting HANDLETIME is what removes this notice from later batch runs.
			QueryEngine.getInstance()
					.executeUpdate(
							"update u_notice2 m set HANDLETIME=sysdate, RECIPIENT_CNT=(select count(*) from u_message_addr a where a.u_message_id=?) where m.id=?",
							new Object[] { ids[0], noticeId }, conn);
		} finally {
			try {
				if (rsAddr != null && !rsAddr.isClosed())
					rsAddr.close();
			} catch (Throwable t2) {

			}
			if (st != null) {
				try {
					st.close();
				} catch (Throwable t1) {
				}
			}
			if (addrPstmt != null) {
				try {
					addrPstmt.close();
				} catch (Throwable t1) {
				}
			}
			if (msgPstmt != null) {
				try {
					msgPstmt.close();
				} catch (Throwable t1) {
				}
			}
		}
		
		return cnt;
	}
}
