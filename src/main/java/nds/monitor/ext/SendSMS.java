/*
 * Stores an SMS for a list of comma-separated phone numbers and sends it at once when its send
 * time is now or already past. It writes one u_message row and one u_message_addr row per number.
 * Each number is linked to a u_recipient of the same client when one has that phone. For an
 * immediate send, MessageDispatcher is run on the new message id; otherwise the message is left
 * queued. The result holds the dispatcher's message and success count, or a waiting text and zero.
 */
package nds.monitor.ext;

import com.liferay.util.Validator;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import nds.control.ejb.Command;
import nds.control.event.DefaultWebEvent;
import nds.control.util.ValueHolder;
import nds.query.QueryEngine;
import nds.security.User;
import nds.util.MessagesHolder;
import nds.util.NDSException;
import nds.util.Tools;

import org.json.JSONObject;

public class SendSMS extends Command{

	public ValueHolder execute(DefaultWebEvent event)
	throws java.rmi.RemoteException, NDSException {
		User usr = helper.getOperator(event);
		MessagesHolder mh = MessagesHolder.getInstance();
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet result = null;
		try{
			JSONObject jo = (JSONObject)event.getParameterValue("jsonObject");
			String channel = (String)event.getParameterValue("channel",true);
			// Channel "2" stores msgtype "sms2"; any other value stores "sms".
			boolean isSMS2 = "2".equals(channel);
			String phones = (String)event.getParameterValue("phone",true);
			if(phones == null)
				throw new NDSException("phones is null");
			// Entries are not trimmed: "a, b" keeps " b", and "a,,b" gives an empty middle entry.
			String phoneNumbers[]=phones.split(",");
			String content = (String)event.getParameterValue("content",true);
			if( Validator.isNull(content) )
				throw new NDSException("content is null");
			String st = (String)event.getParameterValue("sendtime",true);
			Date sendTime = null;
			boolean sendImmediately = false;
			// Parsing is strict, so an impossible day or month throws, and the catch reports it as
			// an NDSException. A time at or before now sends at once; a missing time uses now and
			// also sends at once.
			if(Validator.isNotNull(st)){
				SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
				format.setLenient(false);
				sendTime = format.parse(st);
				if(sendTime.getTime() <= System.currentTimeMillis()) sendImmediately = true;
			}else{
				sendTime = new Date();
				sendImmediately = true;
			}
			
			QueryEngine engine = QueryEngine.getInstance();
			// This connection comes from QueryEngine rather than the helper, so finally closes it
			// directly.
			conn = QueryEngine.getInstance().getConnection();
			
			// The placeholders are id, client, body_text, recipient_cnt, scheduletime, ownerid and
			// modifierid, in the same order as the array passed at the insert below.
			String msgSQL = "insert into u_message( id, ad_client_id, ad_org_id, msgtype, priorityrule, subject," +
			"body_html, body_text, recipient_cnt, success_cnt, state, errmsg, ad_monitor_id, eventinfo, scheduletime, handletime, ownerid, modifierid, creationdate, modifieddate, isactive)" +
			"values(?, ?, null, 'sms"+(isSMS2?"2":"") +"', '3', 'SendSMS'," +
			"null, ?," +//content
			"?, 0, '1', '', null, " +
			"null, ?, null, ?, ?, sysdate, sysdate, 'Y')";
			// The placeholders are client, message id, recipient id, description, phone, owner and
			// modifier.
			String msgAddrSQL = "insert into u_message_addr( id, ad_client_id,  u_message_id, u_recipient_id," +
			"description, addr, rectype, state, ownerid, modifierid," +
			"creationdate, modifieddate, isactive)" +
			"values(get_sequences('u_message_addr'), ?, ?," +//client_id, message id
			"?, ?, ?, '1', '1', ?,?," +//recipientID, desc, phone number, owner, modifier
			"sysdate,sysdate, 'Y')";

			// recipient_cnt counts every split entry, including repeated and empty ones.
			int id = engine.getSequence("U_MESSAGE");
			engine.executeUpdate(msgSQL, new Object[] { id, usr.adClientId, content, phoneNumbers.length, sendTime, usr.getId(), usr.getId() } , conn);
			int recipientId = -1;
			String recipientDesc = "";
			for (int i = 0; i < phoneNumbers.length; i++) {
				List recipientRows = engine.doQueryList("select id, description from u_recipient where addr_phone=? and ad_client_id=?", 
						new Object[]{ phoneNumbers[i], usr.adClientId}, conn );
				// Only the first matching recipient is used. The else branch resets both values so
				// one number's match never carries over to the next.
				if( recipientRows.size() >0 ){
					recipientId = Tools.getInt(((List)recipientRows.get(0)).get(0),-1);
					recipientDesc = String.valueOf(((List)recipientRows.get(0)).get(1));
				}
				else{
					recipientId = -1;
					recipientDesc = "";
				}

				// When no recipient matched, Integer.class is passed in place of an id for
				// executeUpdate to bind.
				engine.executeUpdate(msgAddrSQL, new Object[] { 
					usr.adClientId, id, (recipientId==-1? Integer.class: recipientId), recipientDesc, phoneNumbers[i], usr.id, usr.id} , conn);
			}

			JSONObject res = new JSONObject();
			// send immediately
			if( sendImmediately ){
				// The dispatcher is given only the new message id and shares this command's
				// connection.
				MessageDispatcher dp = new MessageDispatcher();
				dp.init(new int[]{id}, usr.adClientId, conn);
				String dpmsg = dp.doIt(true);
				res.put("result", dpmsg);
				res.put("count", dp.getSuccessRecipientCount());
			}else{
				res.put("result", "在队列中等待发送");
				res.put("count", 0);
			}
			
			ValueHolder holder = new ValueHolder();
			holder.put("code", "0");
			holder.put("restResult", res);
			return holder;
		}catch (Throwable t) {
			// Every failure is logged before being rethrown.
			logger.error("exception", t );
	        if (t instanceof NDSException)
	            throw (NDSException) t;
	        else
	            throw new NDSException(t.getMessage(), t);
	    } finally {
	        try {
	            if (result != null)
	                result.close();
	        } catch (Throwable t) {
	        }
	        try {
	            if (pstmt != null)
	                pstmt.close();
	        } catch (Throwable t) {
	        }
	        try {
	            if (conn != null)
	                conn.close();
	        } catch (Throwable t) {
	        }
	    }
	}	



	

}
