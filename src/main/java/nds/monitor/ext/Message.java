/*
 * Holds one outgoing notification, its recipients and its delivery bookkeeping, and writes it to
 * the u_message and u_message_addr tables. The caller prepares both statements on one connection
 * and calls saveNew, which inserts one message row per MessageType. The caller then calls
 * insertAddress for each recipient, passing the ids that saveNew returned in the same order as the
 * types. MailSender reads the sender, body, priority, attachment and address fields, and writes
 * successCount back after sending.
 */
package nds.monitor.ext;

import com.liferay.util.Validator;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import nds.query.QueryEngine;
import nds.util.NDSException;

public class Message{
    /**
     * Stays -1 until set. saveNew assigns new sequence ids for each type without changing this
     * field.
     */
    private int id=-1;
    
    private MessageType type;
    
    private int adClientId; 
    
    private int ownerId;
    
    private String ownerEmail;

    private String ownerDesc;
    
    /**
     * MailSender parses this as an integer priority, where 3 is normal.
     */
    private String priorityRule; 
    
    private String subject;
    private StringBuffer bodyText;
    private StringBuffer bodyHTML;
    /**
     * MailSender reads this as a path under the monitor root folder when adMonitorId is above 0,
     * and otherwise as a URL containing the Attach servlet path.
     */
    private String attachURL;
    private String attachFileName;
    private String attachContentType;
    
    /**
     * Stored with the message row and checked by MailSender, which refuses to send when it is 0.
     * It is not derived from addrList.
     */
    private int recipientCount;
    
    /**
     * Set by MailSender to the number of addresses sent to, or to the sent count reported by a
     * partial SMTP failure.
     */
    private int successCount;
    private Date creationDate;
    private Date scheduleTime;
    private Date handleTime;
    private String state;
    private String errMsg;
    private boolean isActive;

    /**
     * saveNew writes NULL for this column when the value is -1 or lower; 0 is stored as 0.
     */
    private int adMonitorId;
    private String eventInfo;

    /**
     * Kept in insertion order and may hold the same address twice. MailSender sends to every
     * entry, while getDistinctAddresses drops repeats.
     */
    private ArrayList<RecipientAddress> addrList = new ArrayList<RecipientAddress>();

    public void addAddress(RecipientAddress addr){
        addrList.add(addr);
    }

    public List<RecipientAddress> getAddresses(){
        return addrList;
    }

    /**
     * Keeps the first recipient for each address string, in the original order; for example, a, b,
     * a gives a, b. The map serves only as a seen-set, and a new list is returned on each call.
     */
    public List<RecipientAddress> getDistinctAddresses(){
    	HashMap<String,RecipientAddress> map = new HashMap<String,RecipientAddress>();
    	ArrayList<RecipientAddress> al = new ArrayList<RecipientAddress>();
    	if(this.addrList!=null){
    		for(RecipientAddress addr:this.addrList){
    			if(!map.containsKey(addr.getAddress())){
    				map.put(addr.getAddress(), null);
    				al.add(addr);
    			}
    		}
    		return al;
    	}else{
    		return al;
    	}
    }
    
    /**
     * 18 placeholders. saveNew fills 2, 3 and 5 to 18 once, and rebinds 1 (id) and 4 (msgtype) for
     * each type.
     */
    private static final String INSERT_MSG = "insert into u_message(id, ad_client_id, ownerid, msgtype,subject,body_text,body_html,attachurl,attachfilename, attachcontype,recipient_cnt,creationdate,scheduletime,state,isactive,ad_monitor_id,eventinfo,priorityrule) " +
    		"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    /**
     * The row id comes from the database sequence function, so insertAddress binds only seven
     * parameters.
     */
    private static final String INSERT_ADDR = "insert into u_message_addr(id, ad_client_id,u_message_id,  u_recipient_id,addr,description,rectype,state) " +
    		"values(get_sequences('u_message_addr'),?,?,?,?,?,?,?)";
    
    /**
     * Both statements should come from the connection used for the inserts, because saveNew
     * creates its clobs and sequence ids on the statement's own connection.
     */
    public static PreparedStatement getMsgInsertStatement(Connection conn) throws Exception{
    	return conn.prepareStatement(INSERT_MSG);
    }
    public static PreparedStatement getAddrInsertStatement(Connection conn) throws Exception{
    	return conn.prepareStatement(INSERT_ADDR);
    }

    
    /**
     * Inserts one row per entry of types, all with the same content, and returns the new ids in
     * the same order. Indices are reached by pre-increment from 1: client 2, owner 3, msgtype 4
     * skipped, subject 5, text 6, html 7, attachment 8 to 10, recipient count 11, creation 12,
     * schedule 13, state 14, isactive 15, monitor 16, event 17, priority 18. creationDate must be
     * non-null. An empty types array inserts nothing.
     */
    public int[] saveNew(PreparedStatement msgStatement, MessageType[] types) throws Exception{
    	Clob bodyTextC=null,bodyHTMLC=null;
    	int[] ids = new int[types.length];
    	QueryEngine engine = QueryEngine.getInstance(); 
    try{
    	int i=1;//1<=>id, set per type below
    	msgStatement.setInt(++i, adClientId);
    	msgStatement.setInt(++i, this.ownerId);
    	++i;//type of u_message
    	msgStatement.setString(++i, this.subject);
    	bodyTextC = engine.getClob(bodyText, msgStatement.getConnection());
    	bodyHTMLC = engine.getClob(this.bodyHTML, msgStatement.getConnection());
    	msgStatement.setClob(++i, bodyTextC);
    	msgStatement.setClob(++i, bodyHTMLC);
    	msgStatement.setString(++i, this.attachURL);
    	msgStatement.setString(++i, this.attachFileName);
    	msgStatement.setString(++i, this.attachContentType);
    	msgStatement.setInt(++i, recipientCount);
    	msgStatement.setTimestamp(++i, new java.sql.Timestamp(creationDate.getTime()));
    	// A missing schedule time becomes the current time and is kept on this object, so later
    	// reads see it.
    	if(scheduleTime==null){
    		scheduleTime = new java.util.Date();
    	}
    	msgStatement.setTimestamp(++i, new java.sql.Timestamp(scheduleTime.getTime()));
    	msgStatement.setString(++i,"1");
    	msgStatement.setString(++i, "Y");
    	if(adMonitorId>-1){
    		msgStatement.setInt(++i, adMonitorId);
    	}else{
    		msgStatement.setNull(++i, java.sql.Types.INTEGER);
    	}
    	msgStatement.setString(++i, this.eventInfo);
    	msgStatement.setString(++i, this.priorityRule);
    	
    	// Each pass takes a fresh U_MESSAGE sequence value, while all other bindings from above
    	// persist across executions of the statement.
    	for(int j=0;j<types.length;j++){
    		ids[j] = engine.getSequence("U_MESSAGE", msgStatement.getConnection());
    		msgStatement.setInt(1, ids[j]);
    		msgStatement.setString(4, types[j].getType());//hard code, 4<=>type
        	msgStatement.executeUpdate();
    	}

    }finally{
    	// Clobs are freed even when an insert fails. Errors from free are ignored so they never
    	// hide the original exception.
    	try{if(bodyTextC!=null )bodyTextC.free(); }catch(Throwable t){}
    	try{if(bodyHTMLC!=null )bodyHTMLC.free(); }catch(Throwable t){}
    }
    	return ids;
    }

    /**
     * Inserts one address row per message id, choosing the recipient's field by types[j], so types
     * must be at least as long as messageIds and in the order saveNew used. Returns the number of
     * rows written; for types MAIL and SMS and a recipient with an email but no phone, that is 1.
     * NOTICE and CHAT use the user id only when it is 1 or more. Any other type throws
     * NDSException, possibly after earlier rows were already inserted.
     */
    public int insertAddress(PreparedStatement addrStatement, int[] messageIds,RecipientAddress ra, MessageType[] types) throws Exception{
    	int cnt = 0;
    	for(int j=0;j<messageIds.length;j++){
	    	addrStatement.setInt(1, adClientId);
	    	addrStatement.setInt(2, messageIds[j]);
	    	addrStatement.setInt(3, ra.getRecipientId());
	    	String addr;
	    	if(types[j].equals(MessageType.SMS)||types[j].equals(MessageType.SMS2)||types[j].equals(MessageType.MMS)){
	    		addr = ra.getPhone();
	    	}else if(types[j].equals(MessageType.MAIL)){
	    		addr = ra.getEmail();
	    	}else if(types[j].equals(MessageType.NOTICE)||types[j].equals(MessageType.CHAT)){
	    		if(ra.getUserId()<1){
	    			addr = null;
	    		}else{
	    			addr = String.valueOf(ra.getUserId());
	    		}
	    	}else{
	    		throw new NDSException("Unsupported message type:" + types[j].getType());
	    	}
	    	// A recipient with no address for this channel is skipped rather than stored with an
	    	// empty address.
	    	if(!Validator.isNull(addr)){
				addrStatement.setString(4, addr);
		    	addrStatement.setString(5, ra.getDesc());
		    	// The position is stored as text, holding the same value that MailSender compares
		    	// with POSITION_TO.
		    	addrStatement.setString(6, String.valueOf(ra.getPosition()));
		    	addrStatement.setString(7,"1");
		    	addrStatement.executeUpdate();
		    	cnt++;
	    	}
    	}
    	
    	return cnt;
    }
    
    public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	

	public MessageType getType() {
		return type;
	}

	public void setType(MessageType type) {
		this.type = type;
	}

	public int getAdClientId() {
		return adClientId;
	}

	public void setAdClientId(int adClientId) {
		this.adClientId = adClientId;
	}

	public int getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public StringBuffer getBodyText() {
		return bodyText;
	}

	public void setBodyText(StringBuffer bodyText) {
		this.bodyText = bodyText;
	}

	public StringBuffer getBodyHTML() {
		return bodyHTML;
	}

	public void setBodyHTML(StringBuffer bodyHTML) {
		this.bodyHTML = bodyHTML;
	}

	public String getAttachURL() {
		return attachURL;
	}

	public void setAttachURL(String attachURL) {
		this.attachURL = attachURL;
	}

	public String getAttachFileName() {
		return attachFileName;
	}

	public void setAttachFileName(String attachFileName) {
		this.attachFileName = attachFileName;
	}

	public String getAttachContentType() {
		return attachContentType;
	}

	public void setAttachContentType(String attachContentType) {
		this.attachContentType = attachContentType;
	}

	public int getRecipientCount() {
		return recipientCount;
	}

	public void setRecipientCount(int recipientCount) {
		this.recipientCount = recipientCount;
	}

	public int getSuccessCount() {
		return successCount;
	}

	public void setSuccessCount(int successCount) {
		this.successCount = successCount;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public Date getScheduleTime() {
		return scheduleTime;
	}

	public void setScheduleTime(Date scheduleTime) {
		this.scheduleTime = scheduleTime;
	}

	public Date getHandleTime() {
		return handleTime;
	}

	public void setHandleTime(Date handleTime) {
		this.handleTime = handleTime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public boolean isActive() {
		return isActive;
	}

	public void setActive(boolean isActive) {
		this.isActive = isActive;
	}

	public int getAdMonitorId() {
		return adMonitorId;
	}

	public void setAdMonitorId(int adMonitorId) {
		this.adMonitorId = adMonitorId;
	}

	public String getEventInfo() {
		return eventInfo;
	}

	public void setEventInfo(String eventInfo) {
		this.eventInfo = eventInfo;
	}

	public String getOwnerEmail() {
		return ownerEmail;
	}

	public void setOwnerEmail(String ownerEmail) {
		this.ownerEmail = ownerEmail;
	}

	public String getPriorityRule() {
		return priorityRule;
	}

	public void setPriorityRule(String priorityRule) {
		this.priorityRule = priorityRule;
	}

	public String getOwnerDesc() {
		return ownerDesc;
	}

	public void setOwnerDesc(String ownerDesc) {
		this.ownerDesc = ownerDesc;
	}

 }
