/*
 * Holds a message's subject, HTML body and text body along with recipient filters, and turns those
 * filters into SQL over the U_RECIPIENT table at construction time. The JSON constructor reads the
 * three texts and the "recipient_to" and "recipient_cc" filter arrays, flags which texts contain
 * "$addr", and then builds both the To and CC queries with the given session. The four-argument
 * constructor takes a single filter and builds only the To query, so its CC SQL stays null and
 * insertMessageAddrCC returns at once. insertMessageAddrCC runs the CC query and writes one
 * u_message_addr row per recipient, choosing the address column by message type.
 */
package nds.monitor.ext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import nds.query.ColumnLink;
import nds.query.Expression;
import nds.query.QueryEngine;
import nds.query.QueryRequestImpl;
import nds.query.QuerySession;
import nds.schema.Filter;
import nds.schema.Table;
import nds.schema.TableManager;
import nds.util.NDSException;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageTemplate
{
	/**
	 * Set from isUserSpec by the JSON constructor only; the four-argument constructor forces all
	 * three flags to false.
	 */
	private boolean isSubjectUserSpec;
	private boolean isBodyHTMLUserSpec;
	private boolean isBodyTextUserSpec;
	private String subject;
	private String bodyHTML;
	private String bodyText;
	/**
	 * Filters whose expressions are folded into one recipient query; if the list is empty, the
	 * matching SQL field stays null.
	 */
	private ArrayList<Filter> recipientsTo;
	private ArrayList<Filter> recipientsCC;
	private QuerySession qsession;
	
	/**
	 * Null when there are no CC filters or when the four-argument constructor was used (it never
	 * fills recipientsCC).
	 */
	private String recipientCCSQL;
	private String recipientSQL;
	
	public MessageTemplate(JSONObject jo, QuerySession session) throws Exception
	{
		// optString with a default of "" means a missing key yields empty text rather than null,
		// so the isUserSpec checks below see "".
		subject = jo.optString("subject", "");
		bodyHTML = jo.optString("body_html", "");
		bodyText = jo.optString("body_text", "");
		
		recipientsTo = new ArrayList<Filter>();
		
		JSONArray ja = jo.optJSONArray("recipient_to");
		
		if(ja != null)
		{
			for(int i = 0 ; i < ja.length() ; i++)
			{ 
				// Each array entry must be a JSON object; getJSONObject throws on any other
				// element and aborts construction.
				JSONObject jae = ja.getJSONObject(i);
				Filter filter = new Filter(jae);
				
				recipientsTo.add(filter);
			}
		}
		
		recipientsCC = new ArrayList<Filter>();
		
		ja = jo.optJSONArray("recipient_cc");
		
		if(ja != null)
		{
			for(int i = 0 ; i < ja.length() ; i++)
			{ 
				JSONObject jae = ja.getJSONObject(i);
				Filter filter = new Filter(jae);
				
				recipientsCC.add(filter);
			}
		}
		
		isSubjectUserSpec = isUserSpec(subject);
		isBodyHTMLUserSpec = isUserSpec(bodyHTML);
		isBodyTextUserSpec = isUserSpec(bodyText);
		
		// The session must be stored before the SQL builders run, because they create their query
		// requests from qsession.
		qsession = session;
		
		recipientSQL = createRecipientsSQL();
		
		recipientCCSQL = createRecipientsCCSQL();
	}
	
	public MessageTemplate(String subject, String bodyHTML, String bodyText, Filter recipientsTo, QuerySession session) throws Exception
	{
		this.subject = subject;
		this.bodyHTML = bodyHTML;
		this.bodyText = bodyText;
		
		this.recipientsTo = new ArrayList<Filter>();
		
		this.recipientsTo.add(recipientsTo);
		
		isSubjectUserSpec = false;
		isBodyHTMLUserSpec = false;
		isBodyTextUserSpec = false;
		
		qsession = session;
		
		recipientSQL = createRecipientsSQL();
	}
	
	public void insertMessageAddrCC(int uMessageId, MessageType type, int adClientId, Connection conn) throws Exception
	{
		if(recipientCCSQL == null)
			return;
		
		PreparedStatement pstmt = null;
		Statement st = null;
		ResultSet rs = null;
		// Every inserted row gets its id from get_sequences, with rectype fixed to '2' and state
		// to '1'; only the message id, recipient id, address, description and client vary.
		pstmt = conn.prepareStatement("insert into u_message_addr(id, u_message_id,u_recipient_id,addr,description,rectype,state,ad_client_id) values( get_sequences('u_message_addr'),?,?,?,?,'2','1',? )");
		
		try
		{
			st = conn.createStatement();
			rs = st.executeQuery(recipientCCSQL);
			
			// Column positions follow the selection order in createRecipientsCCSQL: 1 id, 2
			// description, 3 user_id, 4 addr_phone, 5 addr_email. Reordering those selections
			// breaks these reads.
			while (rs.next())
			{
				pstmt.setInt(1, uMessageId);
				// Column 1 is the U_RECIPIENT primary key, stored as u_recipient_id.
				pstmt.setInt(2, rs.getInt(1));

				// NOTICE and CHAT store user_id as a decimal string (user_id 42 gives "42"; a SQL
				// NULL reads as 0 and gives "0"), MAIL stores addr_email, and SMS, SMS2 and MMS
				// store addr_phone.
				if (type == MessageType.NOTICE)
				{
					pstmt.setString(3, String.valueOf(rs.getInt(3)));
				}
				else if (type == MessageType.MAIL)
				{
					pstmt.setString(3, rs.getString(5));
				}
				else if (type == MessageType.SMS || type == MessageType.SMS2 || type == MessageType.MMS)
				{
					pstmt.setString(3, rs.getString(4));
				}
				else if (type == MessageType.CHAT)
				{
					pstmt.setString(3, String.valueOf(rs.getInt(3)));
				}
				else
				{
					// Raised on the first fetched row, so an unsupported type goes unnoticed when
					// the CC query returns no rows.
					throw new NDSException("Unsupported message type:"+type);
				}

				// String.valueOf turns a NULL description into the text "null".
				pstmt.setString(4, String.valueOf(rs.getString(2)));
				pstmt.setInt(5, adClientId);
				pstmt.executeUpdate();
			}
		}
		finally
		{
			// Each close sits in its own try so that a failure, including a null rs when the query
			// never ran, does not skip the remaining closes.
			try
			{
				pstmt.close();
			}
			catch (Throwable tb)
			{
			}

			try
			{
				rs.close();
			}
			catch (Throwable tb)
			{
			}

			try
			{
				st.close();
			}
			catch (Throwable tb)
			{
			}
		}
	}
	
	public String getRecipientSQL()
	{
		return this.recipientSQL;
	}
	
	/**
	 * True as soon as any entry is MAIL or NOTICE; an empty array gives false.
	 */
	public boolean shouldPrepareHtmlBody(MessageType[] senderTypes)
	{
		for(int i = 0 ; i < senderTypes.length ; i++)
		{
			if(senderTypes[i] == MessageType.MAIL || senderTypes[i] == MessageType.NOTICE) 
				return true;
		}
		
		return false;
	}
	
	public static boolean isUserSpec(String text)
	{
		// Case-sensitive substring test; null gives false.
		if(text != null && text.contains("$addr"))
		{
			return true;
		}
		
		return false;
	}
	
	public static boolean isVariableSpec(String text)
	{
		// Any "$" counts, so every text that isUserSpec accepts is also accepted here.
		if(text != null && text.contains("$"))
		{
			return true;
		}
		
		return false;
	}
	
	public boolean isSubjectUserSpec()
	{
		return isSubjectUserSpec;
	}

	public boolean isBodyHTMLUserSpec()
	{
		return isBodyHTMLUserSpec;
	}

	public boolean isBodyTextUserSpec()
	{
		return isBodyTextUserSpec;
	}

	public String getSubject()
	{
		return subject;
	}
	public String getBodyHTML()
	{
		return bodyHTML;
	}
	public String getBodyText()
	{
		return bodyText;
	}
	
	/**
	 * Builds a query for one filter with the same column layout as the To query: id, description,
	 * user_id, addr_phone and addr_email in columns 1 to 5, then the POSITION_TO constant, then
	 * the linked user's isactive and name. It uses the session passed in, not the stored one.
	 */
	public String createRecipientSQL(Filter filter, QuerySession qsession) throws Exception
	{
		TableManager manager = TableManager.getInstance();
		Table table = manager.getTable("U_RECIPIENT");

		QueryRequestImpl query = QueryEngine.getInstance().createRequest(qsession);
		query.setMainTable(table.getId());
		query.addSelection(table.getPrimaryKey().getId());
		query.addSelection(table.getColumn("description").getId());
		query.addSelection(table.getColumn("user_id").getId());
		query.addSelection(table.getColumn("addr_phone").getId());
		query.addSelection(table.getColumn("addr_email").getId());

		query.addSelection(String.valueOf(RecipientAddress.POSITION_TO), null);

		query.addSelection(new ColumnLink("u_recipient.user_id;isactive").getColumnIDs(), false, null);
		query.addSelection(new ColumnLink("u_recipient.user_id;name").getColumnIDs(), false, null);

		Expression expr = filter.getExprObject();
		
		query.addParam(expr);
		return query.toSQL();
	}
	
	/**
	 * Selects only the five recipient columns, without the position constant or user columns,
	 * which matches the positions read in insertMessageAddrCC.
	 */
	private String createRecipientsCCSQL() throws Exception
	{
		TableManager manager = TableManager.getInstance();
		Table table = manager.getTable("U_RECIPIENT");
		
		String sql1 = null;
		QueryRequestImpl query = null;
		Expression expr = null;
		
		if (recipientsCC.size() > 0)
		{
			query = QueryEngine.getInstance().createRequest(qsession);
			query.setMainTable(table.getId());
			query.addSelection(table.getPrimaryKey().getId());
			query.addSelection(table.getColumn("description").getId());
			query.addSelection(table.getColumn("user_id").getId());
			query.addSelection(table.getColumn("addr_phone").getId());
			query.addSelection(table.getColumn("addr_email").getId());

			expr = Expression.EMPTY_EXPRESSION;
			
			// Starting from the empty expression, every CC filter is folded in with combine, so
			// all of them apply in a single query.
			for(Filter filter : recipientsCC)
			{
				expr = expr.combine(filter.getExprObject(), 2, null);
			}
			
			query.addParam(expr);
			sql1 = query.toSQL();
			
			return sql1;
		}
		
		return sql1;
	}
	
	/**
	 * The column order here is the one callers of getRecipientSQL depend on; it matches
	 * createRecipientSQL, so both kinds of query can be read the same way.
	 */
	private String createRecipientsSQL() throws Exception
	{
		TableManager manager = TableManager.getInstance();
		Table table = manager.getTable("U_RECIPIENT");
		String sql1 = null;
		QueryRequestImpl query = null;
		Expression expr = null;
		
		if (recipientsTo.size() > 0)
		{
			query = QueryEngine.getInstance().createRequest(qsession);
			query.setMainTable(table.getId());
			query.addSelection(table.getPrimaryKey().getId());
			query.addSelection(table.getColumn("description").getId());
			query.addSelection(table.getColumn("user_id").getId());
			query.addSelection(table.getColumn("addr_phone").getId());
			query.addSelection(table.getColumn("addr_email").getId());

			query.addSelection(String.valueOf(RecipientAddress.POSITION_TO), null);

			query.addSelection(new ColumnLink("u_recipient.user_id;isactive").getColumnIDs(), false, null);
			query.addSelection(new ColumnLink("u_recipient.user_id;name").getColumnIDs(), false, null);

			expr = Expression.EMPTY_EXPRESSION;
			
			// Folds every To filter into one expression in the same way as the CC query.
			for(Filter filter : recipientsTo)
			{
				expr = expr.combine(filter.getExprObject(), 2, null);
			}
			
			query.addParam(expr);
			sql1 = query.toSQL();
			
			return sql1;
		}
		
		return sql1;
	}
}
