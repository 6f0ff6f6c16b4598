/*
 * Runs one list-type monitor: init loads an active ad_monitor row and its owner, and parses the
 * JSON props into fields. process then works in a fixed order. It counts the records matching the
 * condition and stops when there are none. It writes attachment files, either CSV from rendered
 * SQL or cxtab reports run through the web controller. It then inserts u_message rows inside a
 * user transaction, optionally fires a web action, and writes a row to ad_monitor_log. Templates
 * are rendered with Velocity, with or without a recipient id. The date prefix fixed in init joins
 * the file names written in createAttachFiles to the names createMessages looks for.
 */
package nds.monitor.ext;

import java.io.File;
import java.io.StringWriter;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.transaction.UserTransaction;

import nds.control.event.DefaultWebEvent;
import nds.control.util.EJBUtils;
import nds.control.util.SecurityUtils;
import nds.control.util.ValueHolder;
import nds.control.web.ClientControllerWebImpl;
import nds.control.web.ConfigValues;
import nds.control.web.WebUtils;
import nds.cxtab.CxtabReport;
import nds.log.Logger;
import nds.log.LoggerManager;
import nds.monitor.MonitorManager;
import nds.monitor.MonitorTrigger;
import nds.query.Expression;
import nds.query.QueryEngine;
import nds.query.QueryRequestImpl;
import nds.query.QuerySession;
import nds.query.QueryUtils;
import nds.schema.Table;
import nds.schema.TableManager;
import nds.security.User;
import nds.util.Configurations;
import nds.util.JSONUtils;
import nds.util.NDSException;
import nds.util.Tools;
import nds.util.Validator;
import nds.velocity.VelocityUtils;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An instance holds the settings of a single monitor; process, createAttachFiles and
 * createMessages read the fields that init sets, so init must run first on the same instance.
 */
public class ListMonitor {

	
    private static Logger logger = LoggerManager.getInstance().getLogger(ListMonitor.class.getName());

    private static final String DUPLICATION_CHECK = "select count(*) from u_message where ad_monitor_id=? and eventinfo=? and creationdate>? and rownum<2";
    /**
     * Yields the props clob, owner id and owner security grade; only active monitors of type
     * 'list' match, so any other id gives no row and init throws.
     */
    private static final String SELECT_MONITOR="select m.props, m.ownerid, u.sgrade from ad_monitor m, users u where u.id=m.ownerid and m.monitor_type='list' and m.isactive='Y' and m.id=?";
    /**
     * Taken from the ad_table_id prop; it is the main table of the condition count, of
     * ListMonitorVariables and of the web action query.
     */
    private int tableId;
    /**
     * Comes from the owner user's adClientId, not from the props, and is stamped on every message
     * and log row.
     */
    private int clientId;

    /**
     * Built in init after Velocity rendering without a recipient; process counts the matching rows
     * and also passes it to the web action.
     */
    private Expression condition;
    private QuerySession ownerSession;
    private MonitorTrigger preTriggerProg;
    private MonitorTrigger postTriggerProg;

    private int adMonitorId;
    private String priorityRule;

    private MessageType[] senderTypes;

    /**
     * Stays -1 unless the action prop parses as an integer, and -1 means no web action runs after
     * the messages.
     */
    private int execActionId = -1;
    private String execTimeType;
    /**
     * Read from ctrlDuplicate with 24 hours as the default.
     */
    private int hoursCtrlDuplicate=-1;
    /**
     * Supplies the recipient SQL, subject, bodies and CC insertion for every message created.
     */
    private MessageTemplate msg;

    /**
     * The value "spec" schedules messages at specHour:specMinute; any other value delays them by
     * waitTime minutes.
     */
    private String exectimeType;
    private int waitTime; //in minute
    private int specHour; //HH
    private int specMinute; //mm
    private int ownerId=-1;
    
    
    /**
     * Must be "cxtab" or "sql"; init throws for any other value.
     */
    private String listType;
    private String listSQL; //listType is sql
    /**
     * True when listSQL holds recipient-specific variables, which makes each recipient get their
     * own CSV and their own message.
     */
    private boolean isUserSpecSQL;
    
    private int cxtabId=-1; //listType is cxtab
    private JSONObject cxtabConditionInput;
    /**
     * True when the cxtab condition JSON holds recipient-specific variables, so the report must
     * run once per recipient with its own query.
     */
    private boolean isCxtabConditionUserSpec;
    /**
     * Set to ExecuteJReport for xls or pdf attachments and to ExecuteCxtab for anything else.
     */
    private String cxtabRunCommand;
    /**
     * Accepted values are "owner", "user" and "recipient"; for "recipient" the operator is read
     * from each recipient row instead of cxtabRunAsUserId.
     */
    private String cxtabRunAsType;
    private String cxtabRunAsUser;
    /**
     * Holds the owner id, the looked-up user id, or 0 when the run-as type is neither "owner" nor
     * "user".
     */
    private int cxtabRunAsUserId;    

    /**
     * Used as the attachment extension and content type; sql lists force it to csv, and "cub" is
     * remapped in init.
     */
    private String attachType;
    /**
     * When true, a recipient whose expected attachment file is missing gets no message at all.
     */
    private boolean chkEmptyAttach; //if true, if file not exists, no message will be created
    
    private String monitorFilePath;
    
    private User owner;
    
    /**
     * Fixed once in init, so every file of one run shares the prefix, and names take the form
     * prefix_<id>.<ext>, e.g. prefix_17.csv.
     */
    private String fileNameDatePart;  //yyyyMMddHHmmss
    
    /**
     * Read once per instance from config key cxtab.allow.cus, false when absent.
     */
    private boolean isCusSupported=ConfigValues.get("cxtab.allow.cus",false);
    
    /**
     * Throws NDSException when the monitor row is missing, the owner id is -1, the action is not
     * an integer, the list type is unknown or the run-as user is not found; missing required props
     * such as ad_table_id, condition, msg, listType or listSQL make the JSON getters throw.
     */
    public void init(int adMonitorId) throws Exception {
        this.adMonitorId = adMonitorId;
        // The stamp is taken when init runs, not when process runs, so calling process twice on
        // one instance reuses the same file names.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
        fileNameDatePart = fmt.format(new Date());
        
        int securityGrade=0;
        List al = QueryEngine.getInstance().doQueryList(SELECT_MONITOR,new Object[]{adMonitorId});
        if (al.size() == 0) {
            throw new NDSException("Not found active ad_monitor with id=" + adMonitorId);
        }
        // -1 is the fallback given to Tools.getInt and is checked just below; the grade falls back
        // to 0.
        ownerId=Tools.getInt(((List)al.get(0)).get(1),-1);
        securityGrade=Tools.getInt(((List)al.get(0)).get(2),0);
        if(ownerId==-1){
        	throw new NDSException("Owner is not found for ad_monitor with id=" + adMonitorId);
        }
        // Queries for the condition count and the template variables run under this session, so
        // they see data with the owner's permissions and security grade.
        ownerSession = QueryUtils.createQuerySession(ownerId, securityGrade, "null", TableManager.getInstance().getDefaultLocale());
        owner=SecurityUtils.getUser(ownerId);
        
        Configurations conf=(Configurations)WebUtils.getServletContextManager().getActor("nds.web.configs");
        monitorFilePath=MonitorManager.getInstance().getMonitorRootFolder(owner.getClientDomain())+File.separator+adMonitorId;
        
        // The whole clob is read from position 1; its length is cast to int to fit getSubString.
        Clob props=(Clob)((List)al.get(0)).get(0);
        JSONObject params = new JSONObject(props.getSubString(1,(int)props.length()));
        tableId = params.getInt("ad_table_id");
        clientId = owner.adClientId;

        String conditionStr = params.getString("condition");
        // Condition variables are rendered once here without a recipient, so the same condition
        // holds for the count and the web action.
        if (MessageTemplate.isVariableSpec(conditionStr)) {
            conditionStr = instantiateTemplate(conditionStr);
        }
        condition = new Expression(conditionStr);

        String preTrigger=params.optString("preTrigger");
        String postTrigger=params.optString("postTrigger");
        // A trigger name containing a dot is treated as a class name and instantiated by
        // reflection; if loading fails, or the name has no dot, the string goes to
        // DefaultDBMonitorTrigger instead.
        if(Validator.isNotNull(preTrigger)){
        	if(preTrigger.contains(".")){
        		//class
            	try{
            		preTriggerProg=(MonitorTrigger)Class.forName(preTrigger).newInstance();
            	}catch(Exception e){
            		logger.error("fail to laod "+preTrigger+" as MonitorTrigger of ad_monitor id="+adMonitorId+":"+e.getMessage());
            		//TODO use JS
            		preTriggerProg=new DefaultDBMonitorTrigger(preTrigger);
            	}
        	}else{
        		preTriggerProg=new DefaultDBMonitorTrigger(preTrigger);
        	}
        }
        // Same rule as the pre trigger: a dotted name is loaded as a class, otherwise or on
        // failure it becomes a DefaultDBMonitorTrigger.
        if(Validator.isNotNull(postTrigger)){
        	if(postTrigger.contains(".")){
        		//class
            	try{
            		postTriggerProg=(MonitorTrigger)Class.forName(postTrigger).newInstance();
            	}catch(Exception e){
            		logger.error("fail to laod "+postTrigger+" as MonitorTrigger of ad_monitor id="+adMonitorId+":"+e.getMessage());
            		//TODO use JS
            		postTriggerProg=new DefaultDBMonitorTrigger(postTrigger);
            	}
        	}else{
        		postTriggerProg=new DefaultDBMonitorTrigger(postTrigger);
        	}
        }
        
        boolean sendSMS=params.optBoolean("send_sms");
        boolean sendSMS2=params.optBoolean("send_sms2");
        boolean sendEmail=params.optBoolean("send_mail");
        boolean sendChat=params.optBoolean("send_chat");
        boolean sendNotice=params.optBoolean("send_notice");
        chkEmptyAttach=params.optBoolean("chkEmptyAttach");
        
        // Channels are added in the fixed order SMS, SMS2, MAIL, NOTICE, CHAT; e.g. send_mail and
        // send_chat alone give [MAIL, CHAT], and an empty array when no flag is set.
        ArrayList<MessageType> alSends=new ArrayList<MessageType>();

        if (sendSMS) {
        	alSends.add(MessageType.SMS);
        }
        if(sendSMS2) {
            alSends.add(MessageType.SMS2);
        }
        if (sendEmail) {
        	alSends.add(MessageType.MAIL);
        }
        
        if(sendNotice) {
        	alSends.add(MessageType.NOTICE);
        }
        if(sendChat) {
        	alSends.add(MessageType.CHAT);
        }   
        this.senderTypes=new MessageType[alSends.size()];
        for(int i=0;i<this.senderTypes.length;i++){
        	this.senderTypes[i]=alSends.get(i);
        }
        
        // An empty action leaves execActionId at -1; a non-numeric one aborts init.
        String action=params.optString("action");
        if (Validator.isNotNull(action)) {
        	try {
        		this.execActionId=Integer.parseInt(action);
        	}catch(Exception ex) {
                throw new NDSException("unsupported action:" +action + " for ad_monitor id=" + adMonitorId);
        	}
        }
        
        this.hoursCtrlDuplicate=params.optInt("ctrlDuplicate",24);

        this.msg=new MessageTemplate(params.getJSONObject("msg"),ownerSession);
        
        this.exectimeType=params.optString("exectimeType");
        this.waitTime=params.optInt("waitTime",0);
        this.specHour=params.optInt("specHour",0);
        this.specMinute=params.optInt("specMinute",0);

        // Defaults to "3" and is copied onto every message created.
        this.priorityRule=params.optString("priorityRule","3");
        
        
        this.listType=params.getString("listType");
        
        this.attachType=params.optString("attachType");
        // A "cub" attachment becomes "cus" when cxtab.allow.cus is on, otherwise "cub" or "cuz"
        // depending on CxtabReport.COMPRESS_CUB_FILE.
        if("cub".equals(attachType)){
        	if(isCusSupported) {
        		attachType="cus";
        	}else {
            	attachType=CxtabReport.COMPRESS_CUB_FILE?"cub":"cuz";	
        	}
        }
        
        if("cxtab".equals(listType)){
        	this.cxtabId=params.optInt("cxtabId",-1);
        	this.cxtabConditionInput=params.optJSONObject("cxtabConditionInput");
        	//variable spec c.c=$r.b
        	isCxtabConditionUserSpec=cxtabConditionInput==null?false:MessageTemplate.isUserSpec(cxtabConditionInput.toString());
        	
        	this.cxtabRunAsType=params.optString("cxtabRunAsType");
        	this.cxtabRunAsUser=params.optString("cxtabRunAsUser");
        	if("xls".equals(attachType)||"pdf".equals(attachType)) {
        		this.cxtabRunCommand="ExecuteJReport";
        	}else {
        		this.cxtabRunCommand="ExecuteCxtab";
        	}
        	// "owner" uses the monitor owner; "user" looks up an active user by name within the
        	// owner's client and throws when there is none; "recipient" is resolved per row in
        	// createAttachFiles.
        	if("owner".equals(cxtabRunAsType)){
        		cxtabRunAsUserId=this.ownerId;
        	}else if("user".equals(cxtabRunAsType)){
        		cxtabRunAsUserId=Tools.getInt(QueryEngine.getInstance().doQueryOne("select id from users where isactive='Y' and ad_client_id=? and name=?", 
        				new Object[]{clientId,cxtabRunAsUser}),-1);
        		if(cxtabRunAsUserId==-1){
        			throw new NDSException("Cxtab run as "+this.cxtabRunAsUser+" not exists or inactive");
        		}
        	}
        	// Leaving listSQL null makes getMessageParams return an empty map for cxtab lists.
        	this.listSQL=null;
        }else if ("sql".equals(listType)){
        	this.listSQL=params.getString("listSQL");
            isUserSpecSQL = MessageTemplate.isUserSpec(listSQL);
            // Overrides whatever attachType the props held, so sql lists always attach CSV.
            this.attachType = "csv";
        }else{
           throw new NDSException("Unsupport list type:" + listType);
        }

    }

    // Writes the attachment files into monitorFilePath, named by date part and recipient or user id
    private void createAttachFiles(Connection conn) throws Exception {
    	// With no attachment type nothing is written; createMessages then finds no file, and
    	// chkEmptyAttach decides whether messages still go out.
    	if(Validator.isNull(attachType)){
    		return ;
    	}
    	Statement st=null;
    	ResultSet rs=null;
    	// Column 1 of the recipient SQL is the recipient id; listSQL is rendered for that id and
    	// written to prefix_<id>.csv, e.g. recipient 17 gives prefix_17.csv.
    	if("sql".equals(listType)){
    		if(isUserSpecSQL){
                st = conn.createStatement();
                rs = st.executeQuery(msg.getRecipientSQL());
                try {
                    while (rs.next()) {
                        int recipientId = rs.getInt(1);
                        String sql = instantiateTemplate(listSQL,recipientId,conn,null).toString();
                        String filePath=monitorFilePath+File.separator+fileNameDatePart+"_"+recipientId+".csv";
                        logger.debug("write sql="+sql+", dest file="+filePath);
                        QueryUtils.queryToFile(sql, filePath, conn, true);
                    }
                }finally {
                    try { rs.close();} catch (Throwable x) {}
                    try { st.close();} catch (Throwable x) {}
                }
    		}else {
                // The SQL is rendered once with recipient -1 and saved as prefix_-1.csv, the name
                // createMessages expects when the SQL has no recipient variables.
                String sql = instantiateTemplate(listSQL,-1,conn,null).toString();
                String filePath=monitorFilePath+File.separator+fileNameDatePart+"_-1.csv";
                QueryUtils.queryToFile(sql, filePath, conn, true);
    		}
    	}else if("cxtab".equals(listType)){
    		// A cxtab monitor without cxtabId writes no file.
    		if(cxtabId==-1){
    			logger.debug("cxtab id=-1, no file created");
    			return ;
    		}
            // The report's own table id, falling back to -1, goes into the query object built by
            // toCxtabCondition.
            int cxtabTableId=Tools.getInt(QueryEngine.getInstance().doQueryOne("select ad_table_id from ad_cxtab where id=?", 
                    new Object[]{cxtabId}, conn),-1);
            JSONObject jo=new JSONObject();
            // A condition without per-recipient variables is instantiated once with recipient -1.
            // Otherwise the query is set per recipient inside the loop below. Without a
            // condition input the report runs with no query.
            if(!this.isCxtabConditionUserSpec && cxtabConditionInput!=null) {
            	//when user specified cxtab condition,it should be instantiated later
                jo.put("query",toCxtabCondition(instantiateJSONObj(cxtabConditionInput, -1, conn),cxtabTableId));
            }
            if(isCusSupported && Validator.isNull(attachType)){
            	jo.put("filetype","cus");
            }else{
            jo.put("filetype",Validator.isNull(attachType)?(CxtabReport.COMPRESS_CUB_FILE?"cub":"cuz"):attachType);
            }
            // forcerun and folder make the report write its output under monitorFilePath, where
            // createMessages looks for it.
            jo.put("cxtab",cxtabId);
            jo.put("isrest",false);
            jo.put("forcerun",true);
            jo.put("folder",monitorFilePath);

            ClientControllerWebImpl controller = (ClientControllerWebImpl)WebUtils.getServletContextManager().getActor("nds.web.webController");
            // A single report run serves every recipient here; its file is named after
            // cxtabRunAsUserId, e.g. user 5 gives prefix_5, matching the shared-file case in
            // createMessages.
            if(!"recipient".equals(this.cxtabRunAsType)&&!isCxtabConditionUserSpec){
            	DefaultWebEvent event = new DefaultWebEvent("CommandEvent");
                event.setParameter("operatorid", String.valueOf(cxtabRunAsUserId));
                event.setParameter("command", cxtabRunCommand);
                event.setParameter("nds.control.ejb.UserTransaction","N");
                jo.put("filename",fileNameDatePart+"_"+cxtabRunAsUserId);
                event.put("JSONOBJECT",jo);
                ValueHolder holder = controller.handleEvent(event);
                // A failing report throws with the controller's message, aborting process before
                // any message is created.
                if(!holder.isOK()){
                	throw new NDSException((String)holder.get("message"));
                }
            }else{
                // Per-recipient runs: with run-as "recipient", column 3 of the recipient row is
                // the operator; otherwise the fixed run-as user runs a report filtered for each
                // recipient.
                st = conn.createStatement();
                rs = st.executeQuery(msg.getRecipientSQL());
                try {
                    while (rs.next()) {
                    	int userId;
                    	if("recipient".equals(this.cxtabRunAsType)){
                    		userId=rs.getInt(3);
                    	}else{
                    		userId=cxtabRunAsUserId;
                    	}
                    	// Rows whose user id is 0 or less, which includes a null column 3, get no
                    	// report; they are only logged.
                    	if(userId>0){
                        	DefaultWebEvent event = new DefaultWebEvent("CommandEvent");
                            event.setParameter("operatorid", String.valueOf(userId));
                            event.setParameter("command", cxtabRunCommand);
                            event.setParameter("nds.control.ejb.UserTransaction","N");
                            // The same JSON object is reused, so filename and query are
                            // overwritten on each row; the file is named by the recipient id from
                            // column 1, not by the operator.
                            jo.put("filename",fileNameDatePart+"_"+(rs.getInt(1)));
                            
                            if(isCxtabConditionUserSpec){
                                jo.put("query",toCxtabCondition(instantiateJSONObj(cxtabConditionInput, rs.getInt(1), conn),cxtabTableId));
                            }
                            event.put("JSONOBJECT",jo);
                            ValueHolder holder = controller.handleEvent(event);
                            if(!holder.isOK()){
                            	throw new NDSException((String)holder.get("message"));
                            }
                    	}else{
                    		logger.debug("Not found user for recipient id="+rs.getInt(1)+", and no cxtab created");
                    	}
                    }
                }finally {
                    try { rs.close();} catch (Throwable x) {}
                    try { st.close();} catch (Throwable x) {}
                }
        	}
    	}else{
    		// init rejects other list types, so this branch is reached only if listType is changed
    		// afterwards.
    		throw new NDSException("unsupported list type:"+listType);
    	}
    }
    
    /**
     * Wraps rendered condition inputs as a cxtab query: qlcid -1, the report's table id, and the
     * inputs encoded as a URL query string in param_str.
     */
    private JSONObject toCxtabCondition(JSONObject cxtabInput,int cxtabTableId) throws Exception{
    	JSONObject jo=new JSONObject();
    	jo.put("qlcid",-1);
    	jo.put("table",cxtabTableId);
    	jo.put("param_str",JSONUtils.toURLQuery(cxtabInput));
    	return jo;
    }
    
    /**
     * Copies the object key by key, rendering only string values that hold recipient-specific
     * variables; nested objects and arrays are copied recursively and other values are kept as
     * they are.
     */
    private JSONObject instantiateJSONObj(JSONObject jo, int recipientId, Connection conn) throws Exception{
    	JSONObject ret=new JSONObject();
    	Iterator it=jo.keys();
    	while(it.hasNext()){
    		String key=(String)it.next();
    		Object value=jo.get(key);
    		if(value instanceof String){
    			if(MessageTemplate.isUserSpec((String)value)){
    				ret.put(key, instantiateTemplate((String)value,recipientId,conn,null));
    			}else{
    				ret.put(key,value);
    			}
    		}else if (value instanceof JSONObject){
    			ret.put(key,instantiateJSONObj((JSONObject)value,recipientId,conn));
    		}else if (value instanceof JSONArray){
    			ret.put(key,instantiateJSONArray((JSONArray)value,recipientId,conn));
    		}else{
    			ret.put(key,value);
    		}
    	}
    	return ret;
    }

    /**
     * Array counterpart of instantiateJSONObj; element order is kept, and only recipient-specific
     * strings are rendered.
     */
    private JSONArray instantiateJSONArray(JSONArray value, int recipientId, Connection conn) throws Exception {
    	JSONArray ja=new JSONArray();
    	for(int i=0;i<value.length();i++){
    		Object obj=value.get(i);
    		if(obj instanceof String){
    			if(MessageTemplate.isUserSpec((String)obj)){
    				ja.put(instantiateTemplate((String)obj,recipientId,conn,null));
    			}else{
    				ja.put(obj);
    			}
    		}else if (obj instanceof JSONObject){
    			ja.put(instantiateJSONObj((JSONObject)obj,recipientId,conn));
    		}else if (obj instanceof JSONArray){
    			ja.put(instantiateJSONArray((JSONArray)obj,recipientId,conn));
    		}else{
    			ja.put(obj);
    		}
    	}
    	return ja;
    	
	}
    
	/**
	 * Returns "no records handled" when the condition matches nothing; otherwise a summary that is
	 * also logged and stored in ad_monitor_log.
	 */
	public String process() throws Exception {
        Configurations conf=(Configurations)WebUtils.getServletContextManager().getActor("nds.web.configs");
        // The config value is in minutes and becomes seconds, e.g. 10 gives 600; when it is absent
        // or not a number the timeout is 1800 seconds.
        int transactionTimeout = Tools.getInt(conf.getProperty("controller.transaction.timeout"), -1);
        if(transactionTimeout!=-1){
        	transactionTimeout=transactionTimeout*60;
        }else{
        	transactionTimeout=1800;
        }
		// Stays -1 and is stored as record_id in the log row.
		int recordId = -1;
		
        Connection conn =null;
        long start = System.currentTimeMillis();
        try{
        	conn=QueryEngine.getInstance().getConnection();
        	// An empty or null condition skips the count, so files and messages are always
        	// produced.
        	if (this.condition!=null	&& !this.condition.isEmpty()) {
                TableManager manager = TableManager.getInstance();
                Table table = manager.getTable(this.tableId);
                QueryRequestImpl query = QueryEngine.getInstance().createRequest(this.ownerSession);
                query.setMainTable(this.tableId);
                query.addSelection(table.getPrimaryKey().getId());
                query.addParam(this.condition);
                // Counts primary keys of the main table under the owner session; the count SQL is
                // passed through Velocity first, and a non-numeric result becomes -1, which also
                // stops the run.
                int matchCount = Tools.getInt(QueryEngine.getInstance().doQueryOne(instantiateTemplate(query.toCountSQL()),conn), -1);
                if (matchCount < 1) {
                    logger.debug("No records find according to condition");
                    return "no records handled";
                }
            }
        	
        	// Files are written on a plain connection that is closed before the transaction
        	// starts; createMessages only checks that they exist.
        	createAttachFiles(conn);
        }finally{
        	if(conn!=null){
        		try{conn.close();}catch(Throwable e){}
        	}
        }
        
        
        // All message and address rows are inserted on one connection inside a JTA transaction, so
        // they commit together; any Throwable triggers a rollback and is wrapped with the monitor
        // id.
        UserTransaction ut=null;
        Connection utConnection=null;
        try {
        	ut=EJBUtils.getUserTransaction();
        	ut.setTransactionTimeout(transactionTimeout);
        	ut.begin();
            try{
            	utConnection=QueryEngine.getInstance().getConnection();
            	createMessages(utConnection);
            }finally {
            	try {utConnection.close();} catch(Throwable e) {} 
            }
            ut.commit();
        } catch (Throwable t) {
        	try {ut.rollback();}catch(Throwable e) {logger.error("Could not rollback.",e);}
        	throw new NDSException("fail to create messages for monitor id="+getId(),t);
        }
        
        
        // Runs only after the messages have committed, as the owner and with the same condition;
        // its result is only written to the debug log.
        if (this.execActionId != -1) {
            executeWebAction(condition);
		}
        
        // The int cast truncates to whole seconds, e.g. 2.7 s is reported as 2.0.
        double duration=(int)((System.currentTimeMillis()-start)/1000.0);

        String ret="Processed list monitor id="+this.adMonitorId+" in "+duration+" s. ";
	    logger.info(ret);
	    
		//log to database
		try{
			conn=QueryEngine.getInstance().getConnection();
			// The row id comes from get_sequences and creationdate is the database's sysdate.
			QueryEngine.getInstance().executeUpdate("insert into ad_monitor_log(id,message,ad_client_id,creationdate,ad_monitor_id,ad_table_id,record_id) values(get_sequences('ad_monitor_log'),?,?,sysdate,?,?,?)", new Object[]{ret,clientId,adMonitorId,tableId,recordId},conn);		
		}finally{
			try{conn.close();}catch(Throwable e){}
		}
		
		return ret;

    }

    /**
     * Gives epoch milliseconds for the messages' scheduleTime: for "spec", today at
     * specHour:specMinute with the current seconds kept, e.g. at 15:00 a spec of 09:30 gives
     * tomorrow 09:30; otherwise now plus waitTime minutes, e.g. 30 adds 1,800,000 ms.
     */
    private long getScheduleTime() {
        long time = System.currentTimeMillis();

        if ("spec".equals(this.exectimeType)) {
            //如果指定HH:mm的时间差小于1天，则扩上一天的
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, this.specHour);
            c.set(Calendar.MINUTE, this.specMinute);
            if(c.getTimeInMillis()<time){
            	c.add(Calendar.DATE, 1);
            }
            time=c.getTimeInMillis();
        } else { //duration
            time += this.waitTime * 1000 * 60;
        }
        return time;
    }

    
    // Evaluates the template without recipient-specific variables
    private String instantiateTemplate(String template) throws Exception {
        // A null or empty template renders to null, which lets init and process pass null through.
        if(Validator.isNull(template)){
        	return null;
        }
    	
        logger.debug("parse: " + template);
        // No recipient variables are in this context; it is used for the condition in init and for
        // the count SQL in process.
        VelocityContext context = VelocityUtils.createContext();
        StringWriter output = new StringWriter();
        Velocity.evaluate(context, output, MonitorVariables.class.getName(), template);
        StringBuffer ret = output.getBuffer();
        logger.debug("parse result: " + ret.toString());
        return ret.toString();
    }

    
    /**
     * Returns null for an empty template, which callers check before calling toString; recipient
     * -1 is used for content shared by all recipients.
     */
    private StringBuffer instantiateTemplate(String template,int recipientId,Connection conn,HashMap params) throws Exception {
        if(Validator.isNull(template)){
        	return null;
        }
        
        // The variables object is built on the caller's connection, so lookups during rendering
        // join the caller's current transaction or connection.
        ListMonitorVariables mv = new ListMonitorVariables(TableManager.getInstance().getTable(this.tableId), recipientId, this.ownerSession,conn);
        VelocityContext context = VelocityUtils.createContext();
        // Extra params go in first, so a key named "addr" in params is replaced by the recipient
        // address object below.
        if(params!=null){
            Iterator it=params.keySet().iterator();
            while(it.hasNext()){
            	Object key=it.next();
            	context.put(key.toString(),params.get(key));
            }
        }
        
        context.put("addr", mv.getAddr());
        StringWriter output = new StringWriter();
        Velocity.evaluate(context, output, ListMonitorVariables.class.getName(), template);
        return output.getBuffer();
    }
    
    /**
     * For sql lists, templates get the rendered listSQL as "sql" and the open connection as
     * "connection"; cxtab lists get an empty map.
     */
    private HashMap getMessageParams(int recipientId,Connection conn) throws Exception{
    	HashMap map=new HashMap();
    	if(listSQL!=null){
    		String sql=instantiateTemplate(listSQL,recipientId,conn,null).toString();
    		map.put("sql", sql);
    		map.put("connection", conn);
    	}
    	return map;
    }
    /**
     * Writes messages on the caller's transactional connection: one message per recipient when any
     * content, SQL or attachment is recipient-specific or the list is cxtab, otherwise one message
     * shared by all recipients.
     */
    private void createMessages(Connection conn) throws Exception {
    	PreparedStatement msgPstmt=null;
    	PreparedStatement addrPstmt=null;
    	Statement st=null;
    	ResultSet rs=null;
        try {
        	
            String recipientSQL = this.msg.getRecipientSQL();

            msgPstmt = Message.getMsgInsertStatement(conn);
            addrPstmt = Message.getAddrInsertStatement(conn);
            
            boolean isCxtab="cxtab".equals(listType);
            boolean isSubjectUserSpec=MessageTemplate.isUserSpec(this.msg.getSubject());
            Date scheduleTime= new Date(getScheduleTime());
            // Cxtab lists always take this branch because their attachment file can differ per
            // recipient.
            if(msg.isBodyTextUserSpec()||msg.isBodyHTMLUserSpec()||this.isUserSpecSQL||isCxtab||isSubjectUserSpec){
            	//User specific content. This means one message per recipient. 
            	
            	StringBuffer strBodyText=null;
            	StringBuffer strBodyHtml=null;
            	String strSubject=null;
            	// Parts without recipient variables are rendered once with recipient -1 and reused
            	// for every recipient.
            	HashMap messageParams=getMessageParams(-1,conn);
            	if(!msg.isBodyHTMLUserSpec()){
            		strBodyHtml=instantiateTemplate(msg.getBodyHTML(),-1,conn,messageParams);
            	}
            	if(!msg.isBodyTextUserSpec()){
            		strBodyText=instantiateTemplate(msg.getBodyText(),-1,conn,messageParams);
            	}
            	if(!isSubjectUserSpec){
            		StringBuffer sb=instantiateTemplate(msg.getSubject(),-1,conn,messageParams);
            		if(sb!=null){
            			strSubject=sb.toString();
            		}
            	}            	
            	
                
                st = conn.createStatement();
                rs = st.executeQuery(recipientSQL);
                while (rs.next()) {
                    // Columns 1, 2, 4, 5, 3 and 6 feed RecipientAddress in that order; a null
                    // column 3 becomes user id -1.
                    RecipientAddress ra = new RecipientAddress(rs.getInt(1),rs.getString(2),rs.getString(4),rs.getString(5),Tools.getInt(rs.getObject(3),-1),rs.getInt(6));
                    boolean isUserActive = Tools.getYesNo(rs.getString(7),false);
                    String userName = rs.getString(8);
                    Message mg=new Message();
                	mg.setAdClientId(this.clientId);
                	mg.setActive(true);
                	mg.setAdMonitorId(this.adMonitorId);
                	mg.setPriorityRule(priorityRule);
                	mg.setCreationDate(new Date());
                	mg.setEventInfo(null);
                	mg.setOwnerId(this.ownerId);
                	mg.setRecipientCount(0);
                	mg.setScheduleTime(scheduleTime);
                	// File names here must match those written by createAttachFiles for the same
                	// run-as type and condition mode.
                	File file=null;
                	String atfileName=null;
                	if(Validator.isNotNull(attachType)){
                		if(isCxtab){
                    		if("recipient".equals(cxtabRunAsType)){
                    			// Recipients that are not active users get a message without an
                    			// attachment; file stays null, so chkEmptyAttach is not applied to
                    			// them.
                    			if (ra.getUserId()==-1||!isUserActive) {
                    				logger.debug("Find recipient "+ra.getRecipientId()+" not a user or not active, no attachment set");
                    			}else {
                                	file=new File(monitorFilePath+File.separator+fileNameDatePart+"_"+ra.getRecipientId()+"."+attachType);
                                	atfileName=fileNameDatePart+"_"+ra.getRecipientId()+"."+attachType;
                    			}
                    		}else if(this.isCxtabConditionUserSpec){
                            	file=new File(monitorFilePath+File.separator+fileNameDatePart+"_"+ra.getRecipientId()+"."+attachType);
                            	atfileName=fileNameDatePart+"_"+ra.getRecipientId()+"."+attachType;
                    		}else{
                            	file=new File(monitorFilePath+File.separator+fileNameDatePart+"_"+cxtabRunAsUserId+"."+attachType);
                            	atfileName=fileNameDatePart+"_"+cxtabRunAsUserId+"."+attachType;
                    		}
                    		if(file!=null){
                                if(file.exists()){
                                	mg.setAttachContentType(attachType);
                                	mg.setAttachFileName(atfileName);
                                	// The URL is relative to the monitor root, e.g. monitor 42
                                	// gives "42/prefix_17.xls".
                                	mg.setAttachURL(this.adMonitorId+"/"+file.getName());
                                }else{
                                	logger.warning("Not find cxtab attach file "+file.getAbsolutePath());
                                	if(this.chkEmptyAttach){
                                		// Skips this recipient entirely, so no message or address
                                		// row is written for them.
                                		continue;
                                	}
                                }
                    		}
                    	}else{
                    		// User-specific SQL means a CSV per recipient id; otherwise every
                    		// recipient gets the shared prefix_-1.csv.
                    		int fileName=this.isUserSpecSQL?ra.getRecipientId():-1;
                        	file=new File(monitorFilePath+File.separator+fileNameDatePart+"_"+fileName+".csv");
                            if(file.exists()){
                            	mg.setAttachContentType(attachType);
                            	mg.setAttachFileName(fileNameDatePart+"_"+fileName+".csv");
                            	mg.setAttachURL(this.adMonitorId+"/"+file.getName());
                            }else{
                            	logger.warning("Not find sql attach file "+file.getAbsolutePath());
                            	if(this.chkEmptyAttach){
                            		continue;
                            	}
                            }
                        }
                	}
                	
                	// An empty subject template yields a null subject.
                	if(isSubjectUserSpec){
                		StringBuffer sb=instantiateTemplate(msg.getSubject(),ra.getRecipientId(),conn,null);
                		if(sb!=null){
                			mg.setSubject(sb.toString());
                		}else{
                			mg.setSubject(null);
                		}
                	}else{
                		mg.setSubject(strSubject);
                	}
                	// User-specific bodies are rendered with this recipient's params, so the "sql"
                	// variable holds listSQL rendered for this recipient.
                	mg.setBodyHTML(msg.isBodyHTMLUserSpec()?instantiateTemplate(msg.getBodyHTML(),ra.getRecipientId(),conn,getMessageParams(ra.getRecipientId(),conn))
                			:strBodyHtml);
                	mg.setBodyText(msg.isBodyTextUserSpec()?instantiateTemplate(msg.getBodyText(),ra.getRecipientId(),conn,getMessageParams(ra.getRecipientId(),conn))
                			:strBodyText);
                	
                	// saveNew returns one id per entry of senderTypes in the same order, so
                	// ids[k] and senderTypes[k] below always refer to the same channel.
                	int[] ids=mg.saveNew(msgPstmt, senderTypes);
                	// Address rows are inserted under every message id of this recipient, one per
                	// channel.
                	mg.insertAddress(addrPstmt, ids, ra, senderTypes);
                	for (int k=0;k<ids.length;k++) {
                		msg.insertMessageAddrCC(ids[k],senderTypes[k],this.clientId,conn);
            		// The recipient count saved as 0 is recomputed from the address rows after
            		// addresses and CCs are in place.
            		QueryEngine.getInstance().executeUpdate("update u_message m set RECIPIENT_CNT=(select count(*) from u_message_addr a where a.u_message_id=m.id) where m.id=?",new Object[]{ids[k]},conn);
                	}

                }            	
            }else{
            	//when content does not contain $r, one shared message for all recipients, for better performance
            	
            	Message mg=new Message();
            	mg.setAdClientId(clientId);
            	mg.setActive(true);
            	mg.setAdMonitorId(adMonitorId);
            	
            	// Only sql lists reach this branch, so the shared CSV prefix_-1.csv is the only
            	// possible attachment.
            	File file=new File(monitorFilePath+File.separator+fileNameDatePart+"_-1.csv");
            	if(file.exists()){
                	mg.setAttachContentType(attachType);
                	mg.setAttachFileName(fileNameDatePart+"_-1.csv");
                	mg.setAttachURL(this.adMonitorId+"/"+file.getName());
                }else{
                	logger.warning("Not find sql attach file "+file.getAbsolutePath());
                	if(this.chkEmptyAttach){
                		// With chkEmptyAttach and no file, no message is created at all.
                		return ;
                	}
                }
            	
            	StringBuffer subject=instantiateTemplate(msg.getSubject(),-1,conn,null);
            	mg.setSubject(subject==null?null:subject.toString());
            	mg.setBodyHTML(instantiateTemplate(msg.getBodyHTML(),-1,conn,getMessageParams(-1,conn)));
            	mg.setBodyText(instantiateTemplate(msg.getBodyText(),-1,conn,getMessageParams(-1,conn)));
            	mg.setCreationDate(new Date());
            	mg.setEventInfo(null);
            	mg.setOwnerId(this.ownerId);
            	mg.setRecipientCount(0);
            	mg.setScheduleTime(scheduleTime);
            	mg.setPriorityRule(priorityRule);
            	
            	// Message rows are saved once, before the recipients are read; every recipient
            	// then adds address rows to the same ids.
            	int[] ids=mg.saveNew(msgPstmt, senderTypes);
            	String sql = this.msg.getRecipientSQL();
                st = conn.createStatement();
                rs = st.executeQuery(sql);
                while (rs.next()) {
                	// The user id is kept only when column 7 is "Y"; other recipients are still
                	// addressed, with user id -1.
                	RecipientAddress ra=new RecipientAddress(rs.getInt(1),rs.getString(2),rs.getString(4),rs.getString(5),"Y".equals(rs.getString(7))?rs.getInt(3):-1,rs.getInt(6));
                	mg.insertAddress(addrPstmt, ids, ra, senderTypes);
                }
            	for (int k=0;k<ids.length;k++) {
            		msg.insertMessageAddrCC(ids[k],senderTypes[k],this.clientId,conn);
        		QueryEngine.getInstance().executeUpdate("update u_message m set RECIPIENT_CNT=(select count(*) from u_message_addr a where a.u_message_id=m.id) where m.id=?",new Object[]{ids[k]},conn);
            	}
            	
            }
        }finally {
            // Only statements and result sets are closed here; the connection belongs to process,
            // which closes it.
            if (rs != null) try { rs.close(); } catch (Throwable x) {} finally { rs = null; }
            if (st != null) try { st.close(); } catch (Throwable x) {}
            if(addrPstmt!=null){
            	try{ addrPstmt.close(); }catch(Throwable e){}
            }        
            if(msgPstmt!=null){
            	try{ msgPstmt.close(); }catch(Throwable e){}
            }        
        }
        
    }

    
    /**
     * Sends an ExecuteWebAction command as the owner, with the action id and a query of the
     * monitor table and the given expression.
     */
    private void executeWebAction(Expression expr) throws Exception {
        ClientControllerWebImpl controller = (ClientControllerWebImpl)WebUtils.getServletContextManager().getActor("nds.web.webController");
        DefaultWebEvent e = new DefaultWebEvent("CommandEvent");
        e.setParameter("command", "ExecuteWebAction");
        e.setParameter("operatorid", String.valueOf(this.ownerId));
        JSONObject jo = new JSONObject();
        jo.put("webaction", String.valueOf(this.execActionId));
        JSONObject qo = new JSONObject();
        qo.put("table", this.tableId);
        qo.put("query", expr);
        jo.put("query",qo);
        e.put("jsonObject", jo);
        ValueHolder holder = controller.handleEvent(e);
        logger.debug(holder.toDebugString());
    }

    /**
     * Used in process's error message when message creation fails.
     */
    public int getId() {
        return this.adMonitorId;
    }
    
	public int getTableId(){
		return this.tableId;
	}
    
    public int getAdClientId(){
    	return this.clientId;
    }
    
}
