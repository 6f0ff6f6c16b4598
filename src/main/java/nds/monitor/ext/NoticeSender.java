/*
 * A MessageSender that delivers a message as internal notes by inserting one u_note row per
 * address row in state '1' whose addr is the id of an active user. init must run first, because
 * send uses the connection it stores. The success count is the number of rows inserted; on failure
 * every address is reported as valid but unsent.
 */
package nds.monitor.ext;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;

import nds.log.Logger;
import nds.log.LoggerManager;

import org.json.JSONObject;

public class NoticeSender implements MessageSender {
	private static Logger logger = LoggerManager.getInstance().getLogger(NoticeSender.class.getName());
	private Connection conn;
	
	/**
	 * Parameter 1 is the file URL and parameter 2 the message id; each note's number is "MSG"
	 * followed by the message id, and its description is the HTML body, or the text body when the
	 * HTML body is null.
	 */
	private static final String INSERT_NOTICE = "insert into u_note(id, ad_client_id, "
				+ "ad_org_id, isactive, no, title, priorityrule, user_id, startdate, ownerid, "
				+ "modifierid, creationdate, modifieddate,docstatus, fileurl, description) "
				+ "select get_sequences('u_note'), m.ad_client_id,m.ad_org_id,'Y','MSG'|| m.id,"
				+ " m.subject, m.priorityrule, u.id, to_number(to_char(sysdate,'YYYYMMDD')), m.ownerid, m.ownerid,sysdate,"
				+ "sysdate,'INIT',?, nvl(m.body_html, m.body_text) from u_message m,u_message_addr a, users u where m.id=? and"
				+ " a.u_message_id=m.id and a.addr is not null and a.state='1'"
				+ " and u.id=to_number(a.addr) and u.isactive='Y'";
	
	@Override
	public void init(JSONObject context) throws Exception {
		// The connection comes from the caller's context and is never closed by this sender.
		conn = (Connection)context.get("connection");
	}

	@Override
	public String getStatus() {
		return "As sound as fiddle";
	}

	@Override
	public void send(Message msg) throws MessageSendException {
		
		// Rejects a message with a recipient count of zero before any SQL runs.
		if(msg.getRecipientCount()==0) {
			throw new MessageSendException("No recipients");
		}
		
		int cnt = 0;
		PreparedStatement pstmt = null;
		
		try {
			pstmt = conn.prepareStatement(INSERT_NOTICE);
			if(msg.getAttachURL()==null) {
				pstmt.setNull(1, java.sql.Types.VARCHAR);
			}else {
				// Only monitor-generated messages (monitor id above 0) get their attachment
				// wrapped as a URL-encoded file servlet path; notices created by
				// Notice2MessageProcess use monitor id -1 and keep the URL as stored.
				if(msg.getAdMonitorId()>0) {
					pstmt.setString(1, "/servlets/binserv/MFile?f="+URLEncoder.encode(msg.getAttachURL(), "UTF-8"));
				}else {
					pstmt.setString(1, msg.getAttachURL());
				}
			}
			
			pstmt.setInt(2, msg.getId());
			
			cnt = pstmt.executeUpdate();
			// This can be lower than the recipient count when some addresses are not active users.
			msg.setSuccessCount(cnt);
		} catch(Throwable t) {
			logger.error("Fail to send notice with id="+msg.getId(), t);
			RecipientAddress[] validSent = null;
			RecipientAddress[] validUnsent = null;
			RecipientAddress[] invalid = null;
			
			// Every address is copied into the unsent array, while the sent and invalid arrays
			// stay null.
			validUnsent = new RecipientAddress[msg.getAddresses().size()];
			for(int i=0;i<validUnsent.length;i++) {
				validUnsent[i] = msg.getAddresses().get(i);
			}
			throw new MessageSendException(t.getMessage(), t, validSent, validUnsent, invalid);
		} finally {
			try {
				pstmt.close();
			}catch(Throwable t1) {
			}
		}
	}
}
