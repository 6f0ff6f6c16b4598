/*
 * Resolves template values for one monitor event. obj(name) reads a column-link path from the
 * event's record and addr(name) reads one from a given U_RECIPIENT row; each runs a single-row
 * query on the connection taken from the event context. The inner MonitorObject and
 * MonitorRecipient objects expose these lookups as get(name), and MonitorObject also lists
 * auditors of the event's phase instance as a comma-separated string.
 */
package nds.monitor.ext;

import java.sql.Connection;
import java.util.List;

import nds.log.Logger;
import nds.log.LoggerManager;
import nds.monitor.ObjectActionEvent;
import nds.query.ColumnLink;
import nds.query.Expression;
import nds.query.QueryEngine;
import nds.query.QueryException;
import nds.query.QueryRequestImpl;
import nds.query.QueryResult;
import nds.query.QuerySession;
import nds.schema.Table;
import nds.schema.TableManager;
import nds.util.Validator;

public class MonitorVariables
{
	private static final Logger logger = LoggerManager.getInstance().getLogger(MonitorVariables.class.getName());
	/**
	 * Taken from the event context's "connection" entry and shared by every query here; nothing in
	 * this class closes it.
	 */
	private Connection conn;
	private Table table;
	private int objectId;
	
	private int recipientId;
	
	private QuerySession ownerSession;
	
	private ObjectActionEvent event;
	
	private MonitorObject obj;

	private MonitorRecipient addr;
	
	public class MonitorObject
	{
		private MonitorVariables parent;
		
		public MonitorObject(MonitorVariables owner)
		{
			parent = owner;
		}
		
		public String get(String name)
		{
			return parent.obj(name);
		}
		
		public String getauditors() throws Exception
		{
			return getlastauditors();
		}
		
		public String getlastauditors() throws Exception
		{
			// Reads the event lazily at call time, so it does not matter that the constructor
			// assigns event after building this object.
			int piId = parent.event.getContext().optInt("phaseinstanceid", -1);
			
			if(piId == -1)
			{
				// A missing phaseinstanceid gives the literal text "null", the same result as
				// finding no users.
				return "null";
			}
			
			String sql = "select distinct ad_user_id from au_pi_user where AU_PI_ID=? and state='W'";
			
			List al = QueryEngine.getInstance().doQueryList(sql, new Object[]{piId}, conn);
			StringBuffer sb = new StringBuffer();
			
			
			if(al.size() > 0)
			{
				// Joins the ids with commas and no trailing comma; ids 5 and 9 give "5,9".
				for(int i = 0 ; i < al.size() - 1 ; i++)
				{
					sb.append(al.get(i)).append(",");
				}
				
				sb.append(al.get(al.size() - 1));
			}
			else
			{
				sb.append("null");
			}
			
			return sb.toString();
		}
		
		public String getallauditors() throws Exception
		{
			int piId = parent.event.getContext().optInt("phaseinstanceid", -1);
			
			if(piId == -1)
			{
				return "null";
			}
			
			// For the same table and record as the given phase instance, takes the newest instance
			// of each phase whose orderno is at most the current phase's, then returns the
			// distinct users with state 'W' in those instances.
			String sql = "select distinct ad_user_id from au_pi_user where AU_PI_ID in (select mid from (select pi.AU_PHASE_ID, max(pi.id) mid from au_phaseinstance pi where pi.AD_TABLE_ID=(select p3.ad_table_id from au_phaseinstance p3 where id=?) and pi.RECORD_ID=(select p3.RECORD_ID from au_phaseinstance p3 where id=?) and pi.au_phase_id in (select id from au_phase p where p.au_process_id=pi.au_process_id and p.orderno<=(select p2.orderno from au_phase p2, au_phaseinstance pi2 where pi2.id=? and p2.id=pi2.au_phase_id )) group by AU_PHASE_ID))";
			
			// The query has three placeholders, and all three are bound to the same phase instance
			// id.
			List al = QueryEngine.getInstance().doQueryList(sql, new Object[]{piId, piId, piId}, conn);
			StringBuffer sb = new StringBuffer();
			
			
			if(al.size() > 0)
			{
				for(int i = 0 ; i < al.size() - 1 ; i++)
				{
					sb.append(al.get(i)).append(",");
				}
				
				sb.append(al.get(al.size() - 1));
			}
			else
			{
				sb.append("null");
			}
			
			return sb.toString();
		}
	}
	
	public class MonitorRecipient
	{
		private MonitorVariables parent;
		
		public MonitorRecipient(MonitorVariables owner)
		{
			parent = owner;
		}
		
		public String get(String name)
		{
			return parent.addr(name);
		}
	}
	
	public MonitorVariables(ObjectActionEvent event, int recipientId, QuerySession ownerSession) throws Exception
	{
		this.conn = (Connection)event.getContext().get("connection");
		this.table = TableManager.getInstance().getTable(event.getTableId());
		this.objectId = event.getObjId();
		this.recipientId = recipientId;
		this.ownerSession = ownerSession;
		this.obj = new MonitorObject(this);
		this.addr = new MonitorRecipient(this);
		this.event = event;
	}
	
	public MonitorObject getObj()
	{
		return obj;
	}
	
	public MonitorRecipient getAddr()
	{
		return addr;
	}
	
	public String obj(String name)
	{
		return parse(table, objectId, name);
	}
	
	private String parse(Table tb, int objId, String columnLink)
	{
		// A negative id, an empty link or a null table gives "" without querying.
		if(objId < 0 || Validator.isNull(columnLink) || tb == null)
		{
			return "";
		}
		
		String value = null;
		
		try
		{
			// The link path is prefixed with the table name; for example, "user_id;name" on
			// U_RECIPIENT becomes "U_RECIPIENT.user_id;name".
			ColumnLink clink = new ColumnLink(tb.getName()+"."+columnLink);
			
			QueryRequestImpl query = QueryEngine.getInstance().createRequest(ownerSession);
			
			query.setMainTable(tb.getId());
			query.addSelection(clink.getColumnIDs(), false, null);

			// Restricts the query to the single row whose primary key equals objId.
			Expression expr = new Expression(new ColumnLink(new int[]{tb.getPrimaryKey().getId()}), "="+objId, null);
			query.addParam(expr);
			
			QueryResult res = QueryEngine.getInstance().doQuery(query, conn);

			if (res.next())
			{
				// Only the first row's first column is used; if no row matches, the result is "".
				value = res.getString(1);
			}
			else
			{
				value = "";
			}
		}
		catch(QueryException e)
		{
			logger.error("fail to parse obj("+columnLink+") according to object "+objId+", and table "+tb, e);
			// A QueryException is logged and turned into "N/A", so one bad variable does not stop
			// the caller.
			value = "N/A";
		}
		
		return value;
	}
	
	public String addr(String name)
	{
		// The recipient table is looked up on every call, and the recipientId fixed at
		// construction selects the row.
		return parse(TableManager.getInstance().getTable("U_RECIPIENT"), recipientId, name);
	}
}
