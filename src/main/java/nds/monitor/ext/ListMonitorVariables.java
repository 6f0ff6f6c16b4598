/*
 * Keeps a key/value map of monitor variables and answers recipient field lookups by querying the
 * U_RECIPIENT table for the record whose id is recipientId. The inner MonitorRecipient hands each
 * get(name) call to addr, which calls parse with that table and id. Every lookup runs its own
 * query on the stored connection under ownerSession, and nothing is cached.
 */
package nds.monitor.ext;

import java.util.HashMap;

import nds.log.Logger;
import nds.log.LoggerManager;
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

/**
 * Holds a parameter map (get/set by key) and resolves column links on the
 * recipient record through {@link #getAddr()}.
 */
public class ListMonitorVariables {
	private final static Logger logger = LoggerManager.getInstance().getLogger(ListMonitorVariables.class.getName());

	private java.sql.Connection conn;
	private Table table;
	private int recipientId;
	private QuerySession ownerSession;
	
	/**
	 * Null until setParams or the first set call; get treats a null map as empty and returns null.
	 */
	private HashMap data;
	
	private MonitorRecipient addr;
	
	public class MonitorRecipient {
		
		private ListMonitorVariables parent;
		
		public MonitorRecipient(ListMonitorVariables owner) {
			this.parent = owner;
		}
		
		public String get(String name) {
			return this.parent.addr(name);
		}
	}

	public ListMonitorVariables(Table table, int recipientId, QuerySession ownerSession, java.sql.Connection conn) throws Exception {
		super();
		this.conn = conn;
		this.table = table;
		this.recipientId = recipientId;
		this.ownerSession = ownerSession;
		this.addr = new MonitorRecipient(this);
	}
	
	public MonitorRecipient getAddr() {
		return this.addr;
	}
	
	/**
	 * Keeps the caller's map itself, not a copy, so later set calls write into that same map.
	 */
	public void setParams(HashMap params) {
		this.data = params;
	}
	
	public void set(String key, Object value) {
		if(this.data==null) {
			this.data = new HashMap();			
		}
		this.data.put(key, value);
	}
	
	public Object get(String key) {
		return this.data==null?null: this.data.get(key);
	}
	
	/**
	 * Returns the first column of the first matching row. It returns an empty string when objId is
	 * negative, the link is null or empty, the table is null, or no row matches, and it returns
	 * N/A when the query throws QueryException.
	 */
	private String parse(Table tb, int objId, String columnLink) {
		if(objId < 0 || Validator.isNull(columnLink) || tb == null) {
			return "";
		}
		String value = null;
		try {
			// The link is resolved from the table's own name, so a link "a.b" becomes "<table
			// name>.a.b" before its column ids are selected.
			ColumnLink clink = new ColumnLink(tb.getName() + "." +columnLink);
			//column configured
			QueryRequestImpl query = QueryEngine.getInstance().createRequest(this.ownerSession);
			query.setMainTable(tb.getId());
			query.addSelection(clink.getColumnIDs(), false, null);
		
			// Filters on the primary key column equal to objId; for example, objId 42 gives the
			// condition "=42".
			Expression expr = new nds.query.Expression(new ColumnLink(new int[]{tb.getPrimaryKey().getId()}), "="+objId, null);
			
			query.addParam(expr);

			QueryResult res = QueryEngine.getInstance().doQuery(query, conn);
			if(res.next()) {
				value = res.getString(1);
			}else {
				value = "";
			}
		}catch(QueryException e) {
			logger.error("fail to parse obj("+columnLink+") according to object " + objId + ", and table "+tb, e);
			value = "N/A";
		}
		return value;
	}
	//table u_recipient
	public String addr(String addrType) {
		return parse(TableManager.getInstance().getTable("U_RECIPIENT"), this.recipientId, addrType);
	}
}
