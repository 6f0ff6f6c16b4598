/*
 * Turns one ad_monitor row into rules for a single table, then creates notification messages for
 * objects of that table that match the rule's condition. It can also print an attachment, run a
 * web action or command, and call pre and post triggers. init must run first, because it fills
 * every field the other methods read. onAction handles one object event on the caller's
 * connection, while process scans all matching objects, each in its own UserTransaction. Messages
 * are keyed by eventinfo "tableId_objId", which drives both the duplication window and immediate
 * dispatch when priorityRule is "1".
 */
package nds.monitor.ext;

import java.io.File;
import java.io.StringWriter;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.transaction.UserTransaction;

import nds.control.ejb.StateMachine;
import nds.control.event.DefaultWebEvent;
import nds.control.util.EJBUtils;
import nds.control.util.SecurityUtils;
import nds.control.util.ValueHolder;
import nds.control.web.ClientControllerWebImpl;
import nds.control.web.WebUtils;
import nds.io.AliasPlugin;
import nds.log.Logger;
import nds.log.LoggerManager;
import nds.monitor.MonitorManager;
import nds.monitor.MonitorTrigger;
import nds.monitor.ObjectActionEvent;
import nds.monitor.ObjectActionListener;
import nds.query.ColumnLink;
import nds.query.Expression;
import nds.query.QueryEngine;
import nds.query.QueryRequestImpl;
import nds.query.QuerySession;
import nds.query.QueryUtils;
import nds.query.SPResult;
import nds.schema.Filter;
import nds.schema.Table;
import nds.schema.TableManager;
import nds.security.User;
import nds.util.Configurations;
import nds.util.NDSException;
import nds.util.StringUtils;
import nds.util.Tools;
import nds.util.Validator;
import nds.velocity.VelocityUtils;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.apache.velocity.app.event.EventCartridge;
import org.apache.velocity.app.event.implement.EscapeSqlReference;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also registered as an AliasPlugin under the alias "default".
 */
public class ObjectActionMonitor implements ObjectActionListener, AliasPlugin {
	private static Logger logger = LoggerManager.getInstance().getLogger(ObjectActionMonitor.class.getName());
	/**
	 * The rownum filter applies before counting, so the count is 0 or 1; hasDuplication treats
	 * anything above 0 as a duplicate.
	 */
	private static final String DUPLICATION_CHECK="select count(*) from u_message where ad_monitor_id=? and eventinfo=? and creationdate>? and rownum<2";
	
	/**
	 * loading necessary data
	 */
	private final static String SELECT_MONITOR="select m.props, m.ownerid, u.sgrade from ad_monitor m, users u where u.id=m.ownerid and m.monitor_type in ('obj','fixtime','user') and m.isactive='Y' and m.id=?";
	
	/**
	 * Indexed by ActionType ordinal; init allocates 11 slots and copies the checkActions booleans
	 * into them by position, and entries not given stay false.
	 */
	private boolean[] actionTypes; //exact set on creation, insert, update, delete, workflow, web
	/**
	 * Filled from checkWebActionIds; a WEBACTION event passes onAction only if its web action id
	 * is in this list.
	 */
	private ArrayList<Integer> checkWebActions; //only used when actionTypes[webAction] is true,
	private int tableId;
	/**
	 * Taken from the owner's adClientId and stamped on every message and log row.
	 */
	private int clientId; // set after creation
	
	/**
	 * On subscribe condition exps, join the value on demand conditions
	 */
	private Expression condition;
	/**
	 * Built from the owner's id and security grade; the condition query and all template rendering
	 * run under this session.
	 */
	private QuerySession ownerSession;
	/**
	 * A trigger name containing a dot is loaded as a class; a name without a dot, or a class that
	 * fails to load, becomes a DefaultDBMonitorTrigger with that name.
	 */
	private MonitorTrigger preTriggerProg;
	private MonitorTrigger postTriggerProg;
	private int adMonitorId;
	/**
	 * "1" - send regardless the customer working time
	 * "2"- send in customer working time
	 * "3" - send in customer working time, if not, send on nearest start working point
	 */
	private String priorityRule;
	/**
	 * Filled in the fixed order SMS, SMS2, MAIL, NOTICE, CHAT; createMessages pairs ids[k] from
	 * saveNew with senderTypes[k], so both must keep the same order.
	 */
	private MessageType[] senderTypes;
	
	/**
	 * -1 means no web action; when set, it takes precedence over execCommand in both process and
	 * onAction.
	 */
	private int execActionId=-1;
	/**
	 * Built as table name plus Submit, Delete or Unsubmit from the action letters S, D or U.
	 */
	private String execCommand;
	private String execTimeType;
	
	/**
	 * Width in hours of the duplication window used by hasDuplication; init sets it from
	 * ctrlDuplicate, defaulting to 24.
	 */
	private int hoursCtrlDuplicate=-1;
	
	/**
	 * Built from the "msg" JSON; supplies the subject, bodies, recipient SQL and CC addresses.
	 */
	private MessageTemplate msg;

	private String exectimeType;//soon, spec
	private int waitTime;//minute, when exectimeType is soon
	private int specHour;//0-23 if exectimeType is spec
	private int specMinute;//0-59  if exectimeType is spec
	private int ownerId=-1;
	private User owner;
	
	private String printTemplate;
	private String printFileType;//pdf, txt, xls, rtf
	
	/**
	 * Path from the export.root.nds setting (default /aic/home), then client domain, then owner
	 * name, ending with a separator.
	 */
	private String ownerFolder;
	
	/**
	 *  used by schedule action monitor, actual condition is processed by external sql
	 */
	private boolean omitConditionTriggers=false;
	/**
	 * used by schedule action monitor
	 */
	private String recipientsSQL=null;
	
	/**
	 * When true, process writes one ad_monitor_log row per object, with either the message count
	 * or the error text.
	 */
	private boolean isDebug=false;
	
	public ObjectActionMonitor() {
	}
	
	/**
	 * should be called before dispatching .
	 * @param debug
	 */
	public void setDebug(boolean debug){
		this.isDebug  =debug;
	}
	
	public void setOmitConditionTriggers(boolean b) {
		this.omitConditionTriggers = b;
	}
	
	/**
	 * Reads the active monitor row and its JSON props to fill every field; an unknown id or a
	 * missing owner throws NDSException before any field beyond actionTypes is set.
	 */
	public void init(int adMonitorId) throws Exception{
		actionTypes = new boolean[11];
		this.adMonitorId = adMonitorId;
		int securityGrade=0;
		
		// Row columns are props clob, owner id and owner security grade; only active monitors of
		// type obj, fixtime or user match.
		List al = QueryEngine.getInstance().doQueryList(SELECT_MONITOR, new Object[]{adMonitorId});
		if(al.size()==0) {
			throw new NDSException("Not found active ad_monitor with id="+adMonitorId);
		}
		ownerId = Tools.getInt(((List)al.get(0)).get(1),-1);
		securityGrade = Tools.getInt(((List)al.get(0)).get(2),0);
		
		if(ownerId==-1) {
			throw new NDSException("Owner is not found for  ad_monitor with id="+adMonitorId);
		}
		owner = SecurityUtils.getUser(ownerId);
		ownerSession = QueryUtils.createQuerySession(ownerId,securityGrade,"null",TableManager.getInstance().getDefaultLocale());
		Clob props = (Clob)((List)al.get(0)).get(0);
		
		// The whole clob is read as one JSON string; substring positions in a Clob start at 1.
		JSONObject params = new JSONObject(props.getSubString(1, (int)props.length()));
		tableId = params.getInt("ad_table_id");
		Table table = TableManager.getInstance().getTable(tableId);
		clientId = owner.adClientId;
		
		JSONArray checkActions = params.optJSONArray("checkActions");
		if(checkActions!=null){
			for(int i=0; i<checkActions.length();i++){
				actionTypes[i]= checkActions.getBoolean(i);
			}
		}
		checkWebActions = new ArrayList<Integer>();
		JSONArray wa = params.optJSONArray("checkWebActionIds");
		if(wa!=null){
			for(int i=0; i<wa.length();i++){
				checkWebActions.add(wa.getInt(i));
			}
		}
		
		// The condition key is required. A Velocity-style condition is rendered once here, so its
		// values are fixed at init time.
		String conditionStr = params.getString("condition");
		if(MessageTemplate.isVariableSpec(conditionStr)){
			conditionStr = instantiateTemplate(conditionStr);
		}
		condition = new Expression(conditionStr);
		
		// An empty condition is accepted for event-driven monitors, but not when the monitor is
		// scheduled through ad_queue_id, since that would select every row.
		if(condition==null||condition.isEmpty()){
			if(params.optInt("ad_queue_id",-1)!=-1){//scheduled through a queue
				throw new NDSException("Not allow empty condition set on scheduled object monitor id="+this.adMonitorId);
			}
		}
		
		String preTrigger = params.optString("preTrigger");
		String postTrigger = params.optString("postTrigger");
		
		if(Validator.isNotNull(preTrigger)){
			// A dot marks a fully qualified class name that must implement MonitorTrigger.
			if(preTrigger.contains(".")){
				try{
					preTriggerProg = (MonitorTrigger)Class.forName(preTrigger).newInstance();
				}catch(Exception e){
					logger.error("fail to laod "+ preTrigger+" as MonitorTrigger of ad_monitor id="+adMonitorId+":"+e.getMessage());
					preTriggerProg = new DefaultDBMonitorTrigger(preTrigger);
				}
			}else{
				preTriggerProg = new DefaultDBMonitorTrigger(preTrigger);
			}
		}
		
		if(Validator.isNotNull(postTrigger)){
			if(postTrigger.contains(".")){
				try{
					postTriggerProg = (MonitorTrigger)Class.forName(postTrigger).newInstance();
				}catch(Exception e){
					logger.error("fail to laod "+ postTrigger+" as MonitorTrigger of ad_monitor id="+adMonitorId+":"+e.getMessage());
					postTriggerProg = new DefaultDBMonitorTrigger(postTrigger);
				}
			}else{
				postTriggerProg = new DefaultDBMonitorTrigger(postTrigger);
			}
		}
		
		
		boolean sendSMS = params.optBoolean("send_sms");
		boolean sendSMS2 = params.optBoolean("send_sms2");
		boolean sendEmail = params.optBoolean("send_mail");
		boolean sendChat = params.optBoolean("send_chat");
		boolean sendNotice = params.optBoolean("send_notice");
		
		ArrayList<MessageType> alSends = new ArrayList<MessageType>();
		if(sendSMS) alSends.add(MessageType.SMS);
		if(sendSMS2) alSends.add(MessageType.SMS2);
		if(sendEmail) alSends.add(MessageType.MAIL);
		if(sendNotice)alSends.add(MessageType.NOTICE);
		if(sendChat) alSends.add(MessageType.CHAT);
		senderTypes = new MessageType[alSends.size()];
		for(int i=0;i<senderTypes.length; i++){
			senderTypes[i] = alSends.get(i);
		}
		
		// An integer such as "12" sets execActionId to 12. Otherwise "s" on a table named ORDER
		// gives execCommand "ORDERSubmit", and other letters only log a warning.
		String action = params.optString("action");
		if(Validator.isNotNull(action)){
			try{
				execActionId = Integer.parseInt(action);
			}catch(Exception ex){//command id
				if("S".equalsIgnoreCase(action)){
					execCommand = table.getName()+"Submit";
				}else if("D".equalsIgnoreCase(action)){
					execCommand = table.getName()+"Delete";
				}else if("U".equalsIgnoreCase(action)){
					execCommand = table.getName()+"Unsubmit";
				}else{
					logger.warning("unsupported action:"+ action+" for ad_monitor id="+adMonitorId);
				}
			}
		}
		hoursCtrlDuplicate = params.optInt("ctrlDuplicate", 24);
		msg = new MessageTemplate(params.getJSONObject("msg"), ownerSession);

		exectimeType = params.optString("exectimeType");
		waitTime = params.optInt("waitTime", 0);
		specHour = params.optInt("specHour", 0);
		specMinute = params.optInt("specMinute", 0);

		// Defaults to "3"; only "1" triggers dispatchImmediately in this class.
		priorityRule = params.optString("priorityRule","3");
		printTemplate = params.optString("printTemplate");
		printFileType = params.optString("printFileType");
		
		Configurations conf = (Configurations) WebUtils.getServletContextManager()
				.getActor("nds.web.configs");							
		ownerFolder = conf.getProperty("export.root.nds","/aic/home") + File.separator+ owner.getClientDomain()+File.separator+owner.name+File.separator;
	}
	
	public User getOwner(){
		return this.owner;
	}
	
	/**
	 * The result is the entry at the type's ordinal; every pass of the loop checks that same slot,
	 * so unset entries give false.
	 */
	private boolean isActionSet(ObjectActionEvent.ActionType type){
		for(int i=0; i< actionTypes.length; i++){
			if(actionTypes[type.getOrdinal()]) return true;
		}
		return false;
	}

	/**
	 * Binds the five placeholders of the log insert prepared in process. The message is cut to 255
	 * characters and a non-positive objectId is stored as null. Errors are only logged, so logging
	 * never stops the object loop.
	 */
	private void saveLog(String msg, int objectId, PreparedStatement pstmt){
		try{
			pstmt.setString(1, StringUtils.shorten(msg,255));
			pstmt.setInt(2, clientId);
			pstmt.setInt(3, adMonitorId);
			pstmt.setInt(4, tableId);
			if(objectId>0){
				pstmt.setInt(5, objectId);
			}else{
				pstmt.setNull(5, Types.INTEGER);
			}
			pstmt.executeUpdate();
		}catch(Throwable t){
			logger.error("fail to save log message for monitor id="+adMonitorId,t);
		}
	}
	/**
	 * Runs the monitor over every object matching the condition, each in its own
	 * transaction. Duplication is controlled by hoursCtrlDuplicate.
	 */
	public String process() throws Exception{
		Configurations conf = (Configurations) WebUtils.getServletContextManager()
				.getActor("nds.web.configs");							
		// The setting is in minutes, so 10 becomes 600 seconds; a missing or non-numeric value
		// falls back to 1800 seconds.
		int transactionTimeout = Tools.getInt(conf.getProperty("controller.transaction.timeout"),-1);
		if(transactionTimeout != -1){
			transactionTimeout =  transactionTimeout * 60 ; //second
		}else{//30 minutes
			transactionTimeout =  1800; //second
		}
		
		Connection conn=null;
		PreparedStatement logPstmt = null;
		Statement st=null;
		ResultSet rs=null;
		long start = System.currentTimeMillis();
		try{
			int count=0;
			conn = QueryEngine.getInstance().getConnection();
			// Prepared once on the outer connection and reused by saveLog for every object plus
			// the final summary row.
			logPstmt = conn.prepareStatement("insert into ad_monitor_log(id,message,ad_client_id,creationdate,ad_monitor_id,ad_table_id,record_id) values(get_sequences('ad_monitor_log'),?,?,sysdate,?,?,?)");
			TableManager manager = TableManager.getInstance();
			Table table = manager.getTable(tableId);
			/**
			 * retrieve the object
			 */
			QueryRequestImpl query = QueryEngine.getInstance().createRequest(ownerSession);
			query.setMainTable(tableId);
			query.addSelection(table.getPrimaryKey().getId());
			query.addParam(condition);
			String csql = instantiateTemplate(query.toSQL());
            logger.debug(csql);
			st = conn.createStatement();
			rs = st.executeQuery(csql);
			
			User user = owner;
			ClientControllerWebImpl controller = (ClientControllerWebImpl)WebUtils.getServletContextManager()
					.getActor("nds.web.webController");							
			StateMachine machine = controller.getStateMachine();
			Connection utConnection=null;
			int successCount=0;
			// Each row is one object id. Each object gets its own transaction, so a failure rolls
			// back only that object's messages and actions.
			while(rs.next()){
				count ++;
				int objectId = rs.getInt(1);
				UserTransaction ut = null;
				try{
					ut = EJBUtils.getUserTransaction();
					ut.setTransactionTimeout(transactionTimeout);
					ut.begin();
					int umsgCount=0;
					try{
						// A fresh connection opened after ut.begin is placed in the event context
						// so triggers, commands and printing share it.
						utConnection = QueryEngine.getInstance().getConnection();
						JSONObject cxt = new JSONObject();
						cxt.put("source", this);
						cxt.put("connection", utConnection);
						cxt.put("statemachine", machine);
						ObjectActionEvent event = new ObjectActionEvent(tableId, objectId,
								getAdClientId(), ObjectActionEvent.ActionType.TASK, user, cxt);
						if(this.preTriggerProg!=null){
							SPResult pr = this.preTriggerProg.onAction(event);
							// A failing pre-trigger commits whatever was done and skips the object
							// without counting it as a success.
							if(!pr.isSuccessful()){
								logger.debug("pretrigger returned "+pr.getMessage()+" for objectid="+ objectId+", ad_monitor_id="+this.adMonitorId);
								ut.commit();
								continue;
							}
						}
						
						String printFileName = null;
						// With no sender types, no messages are created and the duplication check
						// is skipped.
						if(senderTypes.length==0){
							//don't check hasDuplication
						}else {
							// omitConditionTriggers bypasses the duplication window, so the
							// external SQL alone decides what is sent.
							if((this.omitConditionTriggers) || !hasDuplication(event.getObjId(), utConnection)){
								umsgCount=0;
								printFileName = createJasperFile(event, utConnection);
								umsgCount = this.createMessages(event, printFileName, utConnection);
							}
						}
						
						if(execActionId!=-1){
							executeWebAction(event, utConnection);
						}else if(Validator.isNotNull(execCommand)){
							executeCommand(event, utConnection);
						}
						
						if(this.postTriggerProg!=null){
							SPResult pr = this.postTriggerProg.onAction(event);
							// A failing post-trigger commits and skips immediate dispatch and the
							// success count, but messages and actions already done stay committed.
							if(!pr.isSuccessful()){
								logger.debug("posttrigger returned "+pr.getMessage()+" for objectid="+ objectId+", ad_monitor_id="+this.adMonitorId);
								ut.commit();
								continue;
							}
						}
						if("1".equals(this.priorityRule)){
							dispatchImmediately(event, utConnection);
						}
					}finally{
						try{
							utConnection.close();
						}catch(Throwable e){}
					}
					ut.commit();
					successCount++;
					if(isDebug){
						saveLog("OK. "+umsgCount+" messages created.",objectId,logPstmt);
					}
				}catch(Throwable t){
					logger.error("fail to handle msg id="+ objectId+", table id="
							+ tableId+", monitor id="+this.getId(),t);
					if(isDebug){
						saveLog(t.getMessage(),objectId,logPstmt);
					}
					try{
						ut.rollback();
					}catch(Throwable e){
						logger.error("Could not rollback.",e);
					}
				}
			}
			// Truncated to whole seconds before becoming a double, so 2500 ms reports as 2.0.
			double duration = (int)((System.currentTimeMillis()-start)/1000.0);
			String ret = "("+duration+" s) total:"+count+", success:"+successCount+", for object cycle of ad_monitor_id="+adMonitorId;
			logger.info(ret);
			// The summary row is written whether or not isDebug is set, with a null record_id.
			saveLog("Finished. "+ret,-1,logPstmt);
			return ret;
		}finally{
			if(rs!=null){
				try{ rs.close(); }catch(Throwable t){}
			}
			if(st!=null){
				try{ st.close(); }catch(Throwable t){}
			}
			if(logPstmt!=null){
				try{ logPstmt.close(); }catch(Throwable t){}
			}
			if(conn!=null){ 
				try{ conn.close(); }catch(Throwable t){}
			}
		}
		
	}

	/**
	 * Finds this monitor's messages in state '1' for the event's "tableId_objId" and hands their
	 * ids to MessageDispatcher on the same connection; ids that fail to convert become -1.
	 */
	private void dispatchImmediately(ObjectActionEvent event, Connection conn) throws Exception{
		List al = QueryEngine.getInstance().doQueryList("select id from u_message where AD_MONITOR_ID=? and EVENTINFO=? and state='1'", new Object[]{getId(),event.getTableId()+"_"+event.getObjId()},conn);
		if(al.size()>0){
			int[] ids = new int[al.size()];
			for(int i=0; i< ids.length; i++){
				ids[i] = Tools.getInt(al.get(i), -1);
			}
			
			MessageDispatcher dp = new MessageDispatcher();
			dp.init(ids, getAdClientId(),conn);
			String dpmsg = dp.doIt(true);
			logger.debug("dispatchImmediately("+Tools.toString(ids)+"):"+dpmsg);
		}else{
			logger.debug("not find u_messages of AD_MONITOR_ID="+getId()+", eventinfo="+event.getTableId()+"_"+event.getObjId());
		}
	}
	
	/**
	 * Handles one object event inside the caller's connection from the "connection" context key,
	 * without opening a transaction. The table and action type must match, and a web action id
	 * must be listed.
	 */
	public void onAction(ObjectActionEvent event) throws Exception {
		if(event.getTableId() != this.tableId || !isActionSet(event.getActionType())) return ;
		if(event.getActionType() == ObjectActionEvent.ActionType.WEBACTION){
			if(checkWebActions==null || !checkWebActions.contains(event.getWebActionId())){
				return;
			}
		}
		
		Connection conn = (Connection) event.getContext().get("connection");
		/**
		 * check the object meets the condition
		 */
		TableManager manager = TableManager.getInstance();
		Table table = manager.getTable(tableId);

		// Unless omitConditionTriggers is set, the object must satisfy the condition and its
		// primary key must equal the event's id. A count below 1, or -1 on an unreadable result,
		// ends processing. With omitConditionTriggers, the pre-trigger is skipped as well.
		if(!omitConditionTriggers){
		QueryRequestImpl query = QueryEngine.getInstance().createRequest(ownerSession);
		query.setMainTable(tableId);
		query.addSelection(table.getPrimaryKey().getId());
		query.addParam(condition);
		Expression expr = new Expression(new ColumnLink(
				new int[] { table.getPrimaryKey().getId() }), "="
				+ event.getObjId(), null);
		query.addParam(expr);

		int cnt = Tools.getInt(QueryEngine.getInstance().doQueryOne(instantiateTemplate(query.toCountSQL()), conn),-1);
		if(cnt<1) return ;
		
		if(this.preTriggerProg!=null){
			SPResult pr = this.preTriggerProg.onAction(event);
			if(!pr.isSuccessful()){
				logger.debug("pretrigger returned "+pr.getMessage()+" for objectid="+ event.getObjId()+", ad_monitor_id="+this.adMonitorId);
				return ;
			}
		}
		}
		if(senderTypes.length==0){
			//don't checkHasDuplication
		}else if((this.omitConditionTriggers) || !hasDuplication(event.getObjId(), conn)){
			String printFileName = createJasperFile(event, conn);
			createMessages(event, printFileName, conn);
		}
		// Actions and the post-trigger also run only when conditions are not omitted.
		if(!omitConditionTriggers){
		if(execActionId!=-1){
			executeWebAction(event, conn);
		}else if(Validator.isNotNull(execCommand)){
			executeCommand(event, conn);
		}
		if(this.postTriggerProg!=null){
			SPResult pr = this.postTriggerProg.onAction(event);
			if(!pr.isSuccessful()){
				logger.debug("posttrigger returned "+pr.getMessage()+" for objectid="+ event.getObjId()+", ad_monitor_id="+this.adMonitorId);
				// A failing post-trigger returns before immediate dispatch and before the
				// worktimes counter is updated.
				return ;
			}
		}
		}
		if("1".equals(this.priorityRule)){
			dispatchImmediately(event, conn);
		}
		
		// Counts completed event runs on the monitor row; process does not touch this counter.
		QueryEngine.getInstance().executeUpdate("update ad_monitor set worktimes=nvl(worktimes,0)+1 where id=?", new Object[]{getId()},conn);
	}
	
	/**
	 * Replaces the template's recipient SQL with one built from the filter; getRecipientSQL
	 * prefers this value once set.
	 */
	void setRecipients(Filter filter,QuerySession qsession) throws Exception{
		recipientsSQL = msg.createRecipientSQL(filter,qsession);
	}
	
	/**
	 * Overrides the sender types read in init, which changes whether messages and the duplication
	 * check happen at all.
	 */
	public void setSenderTypes(MessageType[] types){
		this.senderTypes = types;
	}
	
	/**
	 * Time to send the messages: the next specHour:specMinute when exectimeType is spec,
	 * otherwise now plus waitTime minutes.
	 */
	private long getScheduleTime(){
		long time = System.currentTimeMillis();
		if("spec".equals(this.exectimeType)){
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, this.specHour);
			c.set(Calendar.MINUTE, this.specMinute);
			if(c.getTimeInMillis()<time){
				c.add(Calendar.DATE, 1);
			}
			time = c.getTimeInMillis();
		}else{
			time = time+waitTime*1000*60;
		}
		return time;
	}
	
	/**
	 * Evaluates the template as a Velocity template
	 */
	private String instantiateTemplate(String template) throws Exception{		
		if(Validator.isNull(template)) return null;
		logger.debug("parse: "+template);

	    /*  first, get the VelocityContext  */
	    VelocityContext context = VelocityUtils.createContext();
	    StringWriter output = new StringWriter();
	    /*  now render the template into a StringWriter  */
	    Velocity.evaluate(context, output, 
	    		MonitorVariables.class.getName(), template );
	    StringBuffer ret = output.getBuffer();
	    logger.debug("parse result: "+ret.toString());
	    return ret.toString();
	}
	

	/**
	 * Evaluates the template as a Velocity template, with the object and recipient
	 * address of the event available as $obj and $addr
	 */
	private StringBuffer instantiateTemplate(String template,int recipientId, ObjectActionEvent event) throws Exception{		
		if(Validator.isNull(template)) return null;
		logger.debug("parse: "+template+", recipientId="+recipientId+", event objectid="+event.getObjId()+", tableId="+event.getTableId()+", monitorId="+this.adMonitorId);

		MonitorVariables mv = new MonitorVariables(event, recipientId, this.ownerSession);

	    /*  first, get the VelocityContext  */
	    VelocityContext context = VelocityUtils.createContext();
	    context.put("obj", mv.getObj());
	    context.put("addr", mv.getAddr());
	    StringWriter output = new StringWriter();
	    /*  now render the template into a StringWriter  */
	    Velocity.evaluate(context, output, 
	    		MonitorVariables.class.getName(), template );
	    StringBuffer ret = output.getBuffer();
	    logger.debug("parse result: "+ret.toString());
	    return ret;
	}
	
	/**
	 * Evaluates the sql as a Velocity template, with $obj and $addr of the event,
	 * inserted values are escaped as sql string literal content
	 */
	private String instantiateSQLTemplate(String sql, ObjectActionEvent event) throws Exception{
		if(Validator.isNull(sql)) return null;
		logger.debug("parse: "+sql+", event objectid="+event.getObjId()+", tableId="+event.getTableId()+", monitorId="+this.adMonitorId);
		MonitorVariables mv = new MonitorVariables(event, -1, this.ownerSession);
	    VelocityContext context = VelocityUtils.createContext();
	    context.put("obj", mv.getObj());
	    context.put("addr", mv.getAddr());
	    EventCartridge ec = new EventCartridge();
	    ec.addEventHandler(new EscapeSqlReference());
	    ec.attachToContext(context);
	    StringWriter output = new StringWriter();
	    Velocity.evaluate(context, output, 
	    		MonitorVariables.class.getName(), sql );
	    return output.toString();
	}
	
	/**
	 * Has two modes. When the subject or a body is user-specific, one message per recipient row is
	 * rendered for that recipient. Otherwise one shared message gets an address row per recipient.
	 * Returns the number of messages, which is the recipient count or 1.
	 */
	private int createMessages(ObjectActionEvent event, String printJasperFile, Connection conn) throws Exception{
		String attachFileURL=null;
		int cnt =0;
		
		if(Validator.isNotNull(printTemplate)){
			// For monitor 12 and file "Order5_1234.pdf", the URL is "12/Order5_1234.pdf", relative
			// to the monitor folder.
			attachFileURL = adMonitorId+"/"+printJasperFile;
		}
		
		PreparedStatement msgPstmt=null;
		PreparedStatement addrPstmt=null;
		Statement st = null;
		ResultSet rs = null;
		
		try{
			msgPstmt = Message.getMsgInsertStatement(conn);
			addrPstmt = Message.getAddrInsertStatement(conn);
			
			// Computed once so that every message of this event shares the same schedule time.
			java.util.Date scheduleTime = new java.util.Date(getScheduleTime());
			if(msg.isBodyTextUserSpec()||msg.isBodyHTMLUserSpec()||msg.isSubjectUserSpec()){
				String sql = getRecipientSQL();
				if(MessageTemplate.isVariableSpec(sql)){//can be user specific
					logger.debug("Found object specific sql:"+sql);
					sql = instantiateSQLTemplate(sql, event);
				}
				logger.debug(sql);
				st = conn.createStatement();
				rs = st.executeQuery(sql);
				
				while(rs.next()){
					// Recipient columns are read by position, 1 to 6, and the recipient SQL must
					// return them in that order.
					RecipientAddress ra = new RecipientAddress(rs.getInt(1),
							rs.getString(2),
							rs.getString(4),
							rs.getString(5),
							rs.getInt(3),
							rs.getInt(6));
					Message mg = new Message();
					mg.setAdClientId(clientId);
					mg.setActive(true);
					mg.setAdMonitorId(adMonitorId);
					mg.setPriorityRule(priorityRule);
					StringBuffer subject = instantiateTemplate(msg.getSubject(),ra.getRecipientId(), event);
					mg.setSubject(subject==null?null:subject.toString());
					// In per-recipient mode, the HTML body is rendered only when the template says
					// the sender types need it; shared mode always renders it.
					if(msg.shouldPrepareHtmlBody(senderTypes))
						mg.setBodyHTML(instantiateTemplate(msg.getBodyHTML(),ra.getRecipientId(), event));
					mg.setBodyText(instantiateTemplate(msg.getBodyText(),ra.getRecipientId(), event));
					mg.setCreationDate(new java.util.Date());
					mg.setEventInfo(event.getTableId()+"_"+event.getObjId());
					mg.setOwnerId(event.getOperator().id);
					mg.setRecipientCount(0);
					mg.setScheduleTime(scheduleTime);
					if(Validator.isNotNull(printTemplate)){
						mg.setAttachContentType(printFileType);
						mg.setAttachFileName(printJasperFile);
						mg.setAttachURL(attachFileURL);
					}
					//update caption for each type, subject, html body etc
					int[] ids = mg.saveNew(msgPstmt,senderTypes);
					mg.insertAddress(addrPstmt,ids,ra,senderTypes);
					cnt++;
					for(int k=0; k< ids.length; k++){
						this.msg.insertMessageAddrCC(ids[k], this.senderTypes[k], this.clientId,conn);
						// RECIPIENT_CNT is recounted from u_message_addr after the addresses and
						// CC rows are inserted, replacing the 0 set above.
						QueryEngine.getInstance().executeUpdate("update u_message m set RECIPIENT_CNT=(select count(*) from u_message_addr a where a.u_message_id=m.id) where m.id=?",new Object[]{ids[k]},conn);
					}
				}
			}else{
				// one message shared by all recipients
				Message mg = new Message();
				mg.setAdClientId(clientId);
				mg.setActive(true);
				mg.setAdMonitorId(adMonitorId);
				mg.setPriorityRule(priorityRule);
				StringBuffer subject = instantiateTemplate(msg.getSubject(),-1, event);
				mg.setSubject(subject==null?null:subject.toString());
				mg.setBodyHTML(instantiateTemplate(msg.getBodyHTML(),-1, event));
				mg.setBodyText(instantiateTemplate(msg.getBodyText(),-1, event));
				mg.setCreationDate(new java.util.Date());
				mg.setEventInfo(event.getTableId()+"_"+event.getObjId());
				mg.setOwnerId(event.getOperator().id);
				mg.setRecipientCount(0);
				mg.setScheduleTime(scheduleTime);
				if(Validator.isNotNull(printTemplate)){
					mg.setAttachContentType(printFileType);
					mg.setAttachFileName(printJasperFile);
					mg.setAttachURL(attachFileURL);
				}
				int[] ids = mg.saveNew(msgPstmt,senderTypes);
				
				String sql = getRecipientSQL();
				if(MessageTemplate.isVariableSpec(sql)){//can be user specific
					logger.debug("Found object specific sql:"+sql);
					sql = instantiateSQLTemplate(sql, event);
				}
				logger.debug(sql);
				st = conn.createStatement();
				rs = st.executeQuery(sql);
				
				while(rs.next()){
					RecipientAddress ra = new RecipientAddress(rs.getInt(1),rs.getString(2),rs.getString(4), rs.getString(5),
							("Y".equals(rs.getString(7))?rs.getInt(3):-1), rs.getInt(6));
					mg.insertAddress(addrPstmt,ids,ra,senderTypes);
				}
				// One shared message is counted even when the recipient query returns no rows.
				cnt++;
				for(int k=0; k< ids.length; k++){
					this.msg.insertMessageAddrCC(ids[k], this.senderTypes[k], this.clientId,conn);
					QueryEngine.getInstance().executeUpdate("update u_message m set RECIPIENT_CNT=(select count(*) from u_message_addr a where a.u_message_id=m.id) where m.id=?",new Object[]{ids[k]},conn);
				}
			}
			return cnt;
		}finally{
			if(rs!=null) try{ rs.close(); }catch(Throwable t){}
			if(st!=null) try{ st.close(); }catch(Throwable t){}
			if(addrPstmt!=null) try{ addrPstmt.close(); }catch(Throwable t){}
			if(msgPstmt!=null) try{ msgPstmt.close(); }catch(Throwable t){}
		}
	}

	private String getRecipientSQL(){
		if(recipientsSQL==null)
			return msg.getRecipientSQL();
		return recipientsSQL;
	}
	
	/**
	 * Sends an ExecuteWebAction command through the state machine from the event context, with the
	 * caller's connection and any servlet request from the context, and UserTransaction set to
	 * "N".
	 */
	private void executeWebAction(ObjectActionEvent event, Connection conn) throws Exception{
		StateMachine machine = (StateMachine) event.getContext().get("statemachine");
		DefaultWebEvent e = new DefaultWebEvent("CommandEvent");
		e.setParameter("command", "ExecuteWebAction");
		e.setParameter("operatorid", String.valueOf(event.getOperator().id));
		e.setParameter("nds.control.ejb.UserTransaction", "N");
		JSONObject jo = new JSONObject();
		jo.put("webaction", String.valueOf(execActionId));
		jo.put("objectid", String.valueOf(event.getObjId()));
		jo.put("java.sql.Connection", conn);
		jo.put("javax.servlet.http.HttpServletRequest", event.getContext().opt("javax.servlet.http.HttpServletRequest"));
		e.put("jsonObject", jo);
		ValueHolder holder = machine.handleEvent(e);
		logger.debug(holder.toDebugString());
	}
	
	/**
	 * Same path as executeWebAction, but runs execCommand, passing table and id both as parameters
	 * and id again inside jsonObject.
	 */
	private void executeCommand(ObjectActionEvent event, Connection conn) throws Exception{
		StateMachine machine = (StateMachine) event.getContext().get("statemachine");
		DefaultWebEvent e = new DefaultWebEvent("CommandEvent");
		e.setParameter("command", execCommand);
		e.setParameter("operatorid", String.valueOf(event.getOperator().id));
		e.setParameter("nds.control.ejb.UserTransaction", "N");
		e.setParameter("table", String.valueOf(tableId));
		e.setParameter("id", String.valueOf(event.getObjId()));
		JSONObject jo = new JSONObject();
		jo.put("id", String.valueOf(event.getObjId()));
		jo.put("java.sql.Connection", conn);
		jo.put("javax.servlet.http.HttpServletRequest", event.getContext().opt("javax.servlet.http.HttpServletRequest"));
		e.put("jsonObject", jo);
		ValueHolder holder = machine.handleEvent(e);
		logger.debug(holder.toDebugString());
	}

	
	/**
	 * Prints the object with printTemplate through the PrintJasper command and returns the file
	 * name without a folder, or null when no template is set. An empty file type is set to pdf on
	 * the field itself.
	 */
	private String createJasperFile(ObjectActionEvent event, Connection conn) 
			throws Exception{
		if(Validator.isNull(printTemplate)) return null;
		if(Validator.isNull(this.printFileType)) this.printFileType ="pdf";
		
		Table table = TableManager.getInstance().getTable(getTableId());
		String ak ;
		// When the alternate key is the primary key, the id itself names the file; otherwise the
		// alternate key value is read on the same connection.
		if(table.getPrimaryKey().equals(table.getAlternateKey())){
			ak = String.valueOf(event.getObjId());
		}else{
			String sql = "select "+table.getAlternateKey() + " from " +table.getRealTableName()  +" "+table.getName()+" where id=?";
			ak =QueryEngine.getInstance().doQueryOne(sql,new Object[]{ event.getObjId()}, conn).toString();
		}
		
		int min = 1000, max=9999;//4 numbers
		// A description "Order", key "SO001" and random 4821 give "OrderSO001_4821". The suffix
		// lies between 1000 and 9999.
		String destfile =  table.getDescription(TableManager.getInstance().getDefaultLocale())+ ak + "_"+ (min+(int)Math.round(Math.random()*(max-min)));

	    StateMachine machine = (StateMachine) event.getContext().get("statemachine");
		DefaultWebEvent e = new DefaultWebEvent("CommandEvent");
		e.setParameter("command", "PrintJasper");
		e.setParameter("operatorid", String.valueOf(this.ownerId));
		String destFolder = MonitorManager.getInstance().getMonitorRootFolder(owner.clientDomain)+File.separator+this.getId();
		
		JSONObject jo = new JSONObject();
		JSONObject obj = new JSONObject();
		jo.put("table", this.getTableId());
		jo.put("id", String.valueOf(event.getObjId()));
		jo.put("destfile", destfile);
		jo.put("folder", destFolder);
		jo.put("template", this.printTemplate);
		jo.put("fmt", this.printFileType);
		obj.put("params", jo);
		// Added after nesting, but obj holds jo itself, so the command still receives the
		// connection.
		jo.put("java.sql.Connection", conn);//internal usage
		e.put("jsonObject", obj);

		ValueHolder holder = machine.handleEvent(e);
		File file = new File(destFolder+File.separator+destfile+"."+this.printFileType);
		// The command's result is not checked; the only proof of success is the expected file
		// existing in the monitor folder.
		if(!file.exists()) throw new NDSException("Print file "+ file.getAbsolutePath()+" not created");
		logger.debug(holder.toDebugString());
		return destfile+"."+this.printFileType;
	}

	/**
	 * Whether a message for this object was already created by this monitor
	 * within the last hoursCtrlDuplicate hours
	 */
	private boolean hasDuplication(int objectId, Connection conn) throws Exception {
		Object[] params = new Object[]{this.adMonitorId, tableId+"_"+objectId,
			new java.util.Date(System.currentTimeMillis()- this.hoursCtrlDuplicate*3600L*1000)};
		List res = QueryEngine.getInstance().doQueryList(
					DUPLICATION_CHECK,params,conn);
		boolean dup = Tools.getInt(res.get(0), -1)>0;
		logger.debug((dup?"Found":"Not found") + " duplicate message for table "
				+TableManager.getInstance().getTable(tableId)+" of id="+objectId
				+" on monitor id="+this.adMonitorId);
		return dup ;
		
	}
	public int getId() {
		return this.adMonitorId;
	}
	public int getTableId() {
		return tableId;
	}

	/* (non-Javadoc)
	 * @see nds.io.AliasPlugin#getAlias()
	 */
	public String getAlias() {
		return "default";
	}

	/**
	 * The owner's client id, which init copies into clientId.
	 */
	public int getAdClientId() {
		return this.clientId;
	}
}
