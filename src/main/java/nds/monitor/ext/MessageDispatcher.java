/*
 * Sends queued u_message rows through a MessageSender for each selected message type, and records
 * the outcome state of every message and address. When run as a scheduled process, prepare reads
 * typefilter, timeout and commitlen. doIt then gives timed-out messages state '3', runs the
 * u_message_check stored procedure, and for each type selects pending messages FOR UPDATE, removes
 * duplicate addresses, builds each message with loadMessage and sends it. When used as a bean, one
 * of the three init overloads must be called before doIt(true); it supplies the client, the
 * connection and a selection mode (monitor id, event info or message ids), skips the timeout pass
 * and leaves the connection open. copyAndSend clones the selected messages under fresh ids and
 * dispatches only the clones inside the caller's transaction.
 */
package nds.monitor.ext;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Savepoint;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import nds.process.ProcessInfoParameter;
import nds.process.SvrProcess;
import nds.query.QueryEngine;
import nds.query.SPResult;
import nds.schema.TableManager;
import nds.util.MessagesHolder;
import nds.util.NDSException;
import nds.util.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 短信/邮件/通知等消息发送器<br>
 * 从调用本方法的服务器环境读取变量参数，请在环境中设置参数<br>
 * <li>typefilter 需处理的消息类型(*为全部(包括公告/即时消息),或指定若干类型,逗号分隔)</li>
 * <li>timeout  消息超时时间,单位小时,默认24小时</li>
 * <li>commitlen 每处理多少条消息计划提交一次,默认1000条</li>
 * <br>每次执行,会把消息队列中符合条件消息全部发送完毕<br>
 *
 */
public class MessageDispatcher extends SvrProcess {

    /**
     * Bean selection by monitor: pending messages (state '1', active) of one client and type,
     * scheduled between the timeout cutoff (parameter 3) and now with both ends inclusive,
     * belonging to the monitor in parameter 4. The outer join keeps messages whose owner has no
     * users row, with null email and name. FOR UPDATE holds row locks until the next commit.
     */
    private static final String SELECT_MESSAGES_FOR_UPDATE_BY_MONITOR =
        "select m.id, m.ad_client_id, m.ownerid, m.msgtype,m.subject,m.body_text,m.body_html,"
            + "m.attachurl,m.attachfilename, m.attachcontype,m.recipient_cnt,m.creationdate,m.scheduletime,m.state,m.isactive,m.ad_monitor_id,m.eventinfo,u.emailuser,m.priorityrule, u.truename from u_message m, users u where m.ad_client_id=?"
            + " and m.msgtype=? and m.scheduletime<=sysdate and m.scheduletime>=? and m.state='1' and m.isactive='Y' "
            + " and u.id(+)=m.ownerid and m.ad_monitor_id=? order by SCHEDULETIME asc FOR UPDATE of m.id";
    
    /**
     * Bean selection by event info uses the same columns and pending filter but has no schedule
     * window, so it takes every pending message whose eventinfo matches parameter 3, including
     * ones scheduled in the future.
     */
    private static final String SELECT_MESSAGES_FOR_UPDATE_BY_EVENTINFO =
            "select m.id, m.ad_client_id, m.ownerid, m.msgtype,m.subject,m.body_text,m.body_html,"
                + "m.attachurl,m.attachfilename, m.attachcontype,m.recipient_cnt,m.creationdate,m.scheduletime,m.state,m.isactive,m.ad_monitor_id,m.eventinfo,u.emailuser,m.priorityrule, u.truename from u_message m, users u where m.ad_client_id=?"
                + " and m.msgtype=? and m.state='1' and m.isactive='Y' "
                + " and u.id(+)=m.ownerid and m.eventinfo=? order by SCHEDULETIME asc FOR UPDATE of m.id";
        
    /**
     * Template for selection by ids: doIt copies the text up to the $IDS$ marker, appends the ids
     * as literals and writes the closing clause itself, so the text after the marker is not used
     * as written. Only parameters 1 and 2 are bound.
     */
    private static final String SELECT_MESSAGES_FOR_UPDATE_BY_IDS =
        "select m.id, m.ad_client_id, m.ownerid, m.msgtype,m.subject,m.body_text,m.body_html,"
            + "m.attachurl,m.attachfilename, m.attachcontype,m.recipient_cnt,m.creationdate,m.scheduletime,m.state,m.isactive,m.ad_monitor_id,m.eventinfo,u.emailuser,m.priorityrule, u.truename from u_message m, users u where m.ad_client_id=?"
            + " and m.msgtype=? and m.state='1' and m.isactive='Y' "
            + " and u.id(+)=m.ownerid and m.id in($IDS$) order by SCHEDULETIME asc FOR UPDATE of m.id";

    /**
     * Scheduled-process selection: unlike the monitor query, both time bounds are strict, so a
     * message scheduled exactly at the cutoff or exactly now is not picked. Its column order, like
     * that of the other three selects, must match the positions loadMessage reads (1 to 20).
     */
    private static final String SELECT_MESSAGES_FOR_UPDATE =
        "select m.id, m.ad_client_id, m.ownerid, m.msgtype,m.subject,m.body_text,m.body_html,"
            + "m.attachurl,m.attachfilename, m.attachcontype,m.recipient_cnt,m.creationdate,m.scheduletime,m.state,m.isactive,m.ad_monitor_id,m.eventinfo,u.emailuser,m.priorityrule,u.truename from u_message m, users u where m.ad_client_id=?"
            + " and m.msgtype=? and m.scheduletime<sysdate and m.scheduletime>? and m.state='1' and m.isactive='Y' "
            + " and u.id(+)=m.ownerid order by SCHEDULETIME asc FOR UPDATE of m.id";

    /**
     * Returns only the addresses still in state '1' for one message. Column order (id, addr,
     * description, rectype, u_recipient_id) is what loadMessage reads by position.
     */
    private static final String SELECT_MESSAGES_ADDR =
        "select id, addr, description,rectype, u_recipient_id from u_message_addr where u_message_id=? and state='1' for update";

    /**
     * Keeps the row with the lowest rowid for each distinct addr of a message and sets the rest to
     * state '6'. For example, three rows with the same addr leave one in '1' and two in '6', and
     * SELECT_MESSAGES_ADDR then skips those two.
     */
    private static final String UPDATE_DUPLICATE_ADDR =
        "update u_message_addr a set state='6' where u_message_id=? and rowid !=(select min(rowid) from u_message_addr b where b.u_message_id=a.u_message_id and b.addr=a.addr)";

    /**
     * Parameters are client, type and cutoff timestamp; matching pending messages get state '3'
     * and a handle time.
     */
    private static final String UPDATE_TIMEOUT_MESSAGES = "update u_message set state='3',handletime=sysdate where ad_client_id=? and msgtype=? and scheduletime<? and state='1' and isactive='Y'";

    /**
     * Must run before UPDATE_TIMEOUT_MESSAGES: it finds addresses through a parent that is still
     * in state '1', so once the parents have been set to '3' no address would match.
     */
    private static final String UPDATE_TIMEOUT_MESSAGES_ADDR = "update u_message_addr a set state='3' where exists (select 1 from u_message u where u.ad_client_id=? and u.msgtype=? and scheduletime<? and u.state='1' and u.isactive='Y' and u.id=a.u_message_id)";

    /**
     * Writes the final recipient and success counts, the state and the error text of one message;
     * parameter 5 is the message id.
     */
    private static final String UPDATE_MESSAGE =
        "update u_message u set handletime=sysdate, recipient_cnt=?, success_cnt=?, state=?, errmsg=? where id=?";
    /**
     * Only addresses still in '1' change, so addresses already set to '2' per recipient by
     * UPDATE_RECIPIENT_ADDR keep that state when the rest are marked failed.
     */
    private static final String UPDATE_MESSAGE_ADDR =
        "update u_message_addr set state=? where u_message_id=? and state='1'";
    /**
     * Updates every address row of one recipient within one message, whatever its current state.
     */
    private static final String UPDATE_RECIPIENT_ADDR =
        "update u_message_addr set state=? where u_recipient_id=? and u_message_id=?";

    /**
     * Types processed in array order; set by prepare from typefilter, or by initTypesAll, which
     * every init overload calls.
     */
    private MessageType types[];
    /**
     * Age limit in hours for pending messages; parameter values below 1 fall back to 24.
     */
    private int timeOut = 24;
    /**
     * Number of messages fetched per type between intermediate commits, used only when doIt owns
     * the transaction.
     */
    private int commitLength = 1000;
    /**
     * Bound as a query parameter only in BEAN_BY_MONITOR mode; the other init overloads reset it
     * to -1.
     */
    private int adMonitorId = -1;
    private String eventInfo = null;
    private int[] uMessageIds;
    private int adClientId;

    /**
     * Set by every init overload. It selects the caller's connection, skips the timeout pass and
     * addLog, keeps the connection open, and permits doIt(true).
     */
    private boolean runAsBean = false;

    /**
     * One of the BEAN_BY_* constants; it chooses both the select statement and which parameters
     * beyond the first two are bound.
     */
    private int beanType;
    private static final int BEAN_BY_MONITOR = 1;
    private static final int BEAN_BY_EVENTINFO = 2;
    private static final int BEAN_BY_IDS = 3;
    
    /**
     * Running totals across all doIt calls on one instance; nothing in this class resets them.
     */
    private int successRecipientCount;
    private int recipientCount;

    /**
     * Connection supplied by an init overload, owned by the caller and never closed here.
     */
    private Connection connection = null;

    /**
     * Returns true unconditionally; doIt itself commits, sets savepoints and rolls back on its own
     * connection.
     */
    public boolean internalTransaction() {
        return true;
    }

    /**
     * The order SMS, MAIL, NOTICE, CHAT, SMS2, MMS decides which type's messages are sent and
     * committed first.
     */
    private void initTypesAll() {
        types = new MessageType[6];
        types[0] = MessageType.SMS;
        types[1] = MessageType.MAIL;
        types[2] = MessageType.NOTICE;
        types[3] = MessageType.CHAT;
        types[4] = MessageType.SMS2;
        types[5] = MessageType.MMS;
    }

    /**
     * Monitor mode selects messages of the given monitor within the timeout window. This or
     * another init overload must be called before doIt(true), which throws otherwise.
     */
    void init(int monitorId, int adClientId, Connection conn) {
        initTypesAll();
        adMonitorId = monitorId;
        this.adClientId = adClientId;
        this.connection = conn;
        this.runAsBean = true;
        this.beanType = BEAN_BY_MONITOR;
    }
    
    /**
     * Event-info mode selects pending messages by eventinfo with no time window.
     */
    void init(String eventInfo, int adClientId, Connection conn) {
        initTypesAll();
        adMonitorId = -1;
        this.eventInfo = eventInfo;
        this.adClientId = adClientId;
        this.connection = conn;
        this.runAsBean = true;
        this.beanType = BEAN_BY_EVENTINFO;
    }

    /**
     * Id mode concatenates the ids into the SQL text; copyAndSend uses it for freshly copied
     * messages.
     */
    void init(int[] ids, int adClientId, Connection conn) {
        initTypesAll();
        adMonitorId = -1;
        this.uMessageIds = ids;
        this.adClientId = adClientId;
        this.connection = conn;
        this.runAsBean = true;
        this.beanType = BEAN_BY_IDS;
    }
    
    /**
     * Sum of the success counts reported by messages, including partial successes from
     * MessageSendException.
     */
    public int getSuccessRecipientCount() {
        return successRecipientCount;
    }

    /**
     * Sum of recipient counts, including messages that failed with other errors, whose successes
     * are not added to the other counter.
     */
    public int getRecipientCount() {
        return recipientCount;
    }

    /**
     *  Prepare - e.g., get Parameters.
     */
    protected void prepare() {
        // Unknown parameter names are ignored. A typefilter containing "*" anywhere selects all
        // six types; otherwise each comma-separated token is parsed in order, so "a,b" yields a
        // two-element array.
        ProcessInfoParameter[] para = getParameters();
        for (int i = 0; i < para.length; i++) {
            String name = para[i].getParameterName();
            log.debug("name=" + name + ",param=" + para[i]);
            if (name.equals("typefilter")) {
                if (!((String) para[i].getParameter()).contains("*")) {
                    String[] filter = ((String) para[i].getParameter()).split(",");
                    types = new MessageType[filter.length];
                    for (int j = 0; j < types.length; j++) {
                        types[j] = MessageType.parse(filter[j]);
                    }
                } else {
                    initTypesAll();
                }
            } else if (name.equals("timeout")) {
                // For example, a timeout of 0 or -5 becomes 24 hours.
                timeOut = para[i].getParameterAsInt();
                if (timeOut < 1)
                    timeOut = 24;
            } else if (name.equals("commitlen")) {
                commitLength = para[i].getParameterAsInt();
                if (commitLength < 1)
                    commitLength = 1000;
            }
        }
        // The client id taken from the process context is bound into every query that follows.
        adClientId = getAD_Client_ID();
    }

    protected String doIt() throws Exception {
        // Scheduled entry point: passing false makes doIt own the commits and close the connection
        // it obtained.
        return doIt(false);
    }

    /**
     * When isUserTransaction is true the caller owns the transaction: no autocommit change, no
     * commits, no savepoints and no rollbacks. This is allowed only in bean mode.
     */
    String doIt(boolean isUserTransaction) throws Exception {
        if (!this.runAsBean && isUserTransaction)
            throw new NDSException("Unsupported condition");

        int cnt = 0;
        long time = System.currentTimeMillis();
        Locale locale = TableManager.getInstance().getDefaultLocale();

        // In bean mode the caller's connection is used and left open; otherwise a new one comes
        // from QueryEngine and is closed in finally.
        Connection conn = this.runAsBean ? this.connection : QueryEngine.getInstance().getConnection();
        // Autocommit is turned off so that the savepoints and grouped commits below take effect.
        if (!isUserTransaction)
            conn.setAutoCommit(false);

        PreparedStatement msgPstmt = null;
        PreparedStatement addrPstmt = null;
        PreparedStatement dupAddrPstmt = null;
        PreparedStatement timeoutMsgPstmt = null;
        PreparedStatement timeoutAddrPstmt = null;
        PreparedStatement updMsgPstmt = null;
        PreparedStatement updAddrPstmt = null;
        PreparedStatement updRecipientAddrPstmt = null;
        ResultSet rsMsgs = null;
        ResultSet rsAddr = null;
        Savepoint savePoint = null;

        try {

            // Each type is timed out separately with its own commit; if one type fails it is
            // logged and rolled back to its savepoint, and the remaining types still run.
            if (!this.runAsBean) {
                timeoutAddrPstmt = conn.prepareStatement(UPDATE_TIMEOUT_MESSAGES_ADDR);
                timeoutMsgPstmt = conn.prepareStatement(UPDATE_TIMEOUT_MESSAGES);

                for (int i = 0; i < types.length; i++) {
                    savePoint = conn.setSavepoint();
                    try {
                        timeoutAddrPstmt.setInt(1, adClientId);
                        timeoutAddrPstmt.setString(2, types[i].getType());
                        // Cutoff is now minus timeOut hours; with timeOut 24 that is 86,400,000 ms
                        // earlier. The long literal keeps the multiplication from overflowing int.
                        timeoutAddrPstmt.setTimestamp(3,
                            new java.sql.Timestamp(System.currentTimeMillis() - timeOut * 1000L * 3600));
                        timeoutAddrPstmt.executeUpdate();

                        timeoutMsgPstmt.setInt(1, adClientId);
                        timeoutMsgPstmt.setString(2, types[i].getType());
                        timeoutMsgPstmt.setTimestamp(3,
                            new java.sql.Timestamp(System.currentTimeMillis() - timeOut * 1000L * 3600));
                        // Timed-out messages are added to cnt, so the final summary counts them as
                        // processed but not as sent.
                        cnt += timeoutMsgPstmt.executeUpdate();
                        conn.commit();
                    } catch (Throwable tx) {
                        log.error("fail to timeout msgs of type id=" + types[i].getType(), tx);
                        conn.rollback(savePoint);
                    }

                }
                if (timeoutAddrPstmt != null) {
                    try {
                        timeoutAddrPstmt.close();
                    } catch (Throwable e) {
                    }
                }
                if (timeoutMsgPstmt != null) {
                    try {
                        timeoutMsgPstmt.close();
                    } catch (Throwable e) {
                    }
                }
            }
             //执行数据过滤存储过程,
            {
                // Runs on the same connection before selection, so any rows it changes affect
                // which messages are picked.
                ArrayList params = new ArrayList();
                params.add(Integer.valueOf(adClientId));
                SPResult spr =
                    QueryEngine.getInstance().executeStoredProcedure("u_message_check", params, true, conn);
                log.debug("Result for u_message_check(" + adClientId + "):" + spr.getMessage());
            }

            String sql;
            
            if (this.runAsBean)
                switch (beanType) {
                    case BEAN_BY_MONITOR:
                        sql = SELECT_MESSAGES_FOR_UPDATE_BY_MONITOR;
                        break;
                    case BEAN_BY_EVENTINFO:
                        sql = SELECT_MESSAGES_FOR_UPDATE_BY_EVENTINFO;
                        break;
                    case BEAN_BY_IDS:
                        // Builds the id list from the template prefix, e.g. ids {5,7,9} give "m.id
                        // in(5,7,9)"; the last id is appended without a trailing comma.
                        StringBuffer ids = new StringBuffer();
                        ids.append(SELECT_MESSAGES_FOR_UPDATE_BY_IDS.subSequence(0, 
                                SELECT_MESSAGES_FOR_UPDATE_BY_IDS.indexOf("$IDS$")));
                        for (int i = 0; i < uMessageIds.length-1; i++) {
                            ids.append(uMessageIds[i]).append(",");
                        }
                        ids.append(uMessageIds[uMessageIds.length-1]);
                        ids.append(") order by SCHEDULETIME asc FOR UPDATE of m.id");
                        sql = ids.toString();
                        break;
                    default:
                        throw new NDSException("Unsupported beantype:"+beanType);
            } else
                sql = SELECT_MESSAGES_FOR_UPDATE;
            // Each statement is prepared once and reused for every type and message; the finally
            // block closes them all.
            msgPstmt = conn.prepareStatement(sql);
            addrPstmt = conn.prepareStatement(SELECT_MESSAGES_ADDR);
            updAddrPstmt = conn.prepareStatement(UPDATE_MESSAGE_ADDR);
            updRecipientAddrPstmt = conn.prepareStatement(UPDATE_RECIPIENT_ADDR);
            updMsgPstmt = conn.prepareStatement(UPDATE_MESSAGE);
            dupAddrPstmt = conn.prepareStatement(UPDATE_DUPLICATE_ADDR);

            // Every sender gets the same context holding this connection and the client id, so
            // sender database work joins this transaction.
            JSONObject senderContext = new JSONObject();
            senderContext.put("connection", conn);
            senderContext.put("ad_client_id", adClientId);

            int successCount = 0; //成功发送消息数

            for (int i = 0; i < types.length; i++) {
                // The per-type count drives the commit interval, while cnt runs across all types
                // for the summary.
                long recordsCount = 0;
                msgPstmt.setInt(1, adClientId);
                msgPstmt.setString(2, types[i].getType());
                // Parameters 3 and 4 depend on the mode; id mode binds nothing beyond client and
                // type.
                if (this.runAsBean) {
                    switch(beanType) {
                        case BEAN_BY_MONITOR:
                            msgPstmt.setTimestamp(3,
                                    new java.sql.Timestamp(System.currentTimeMillis() - timeOut * 1000L * 3600));
                            msgPstmt.setInt(4, adMonitorId);
                            break;
                        case BEAN_BY_EVENTINFO:
                            msgPstmt.setString(3, eventInfo);
                            break;
                        default:
                            break;
                    }
                } 
                else
                    msgPstmt.setTimestamp(3,
                        new java.sql.Timestamp(System.currentTimeMillis() - timeOut * 1000L * 3600));
                // The bound values stay on the statement, so the re-execute after an intermediate
                // commit selects by the same criteria.
                rsMsgs = msgPstmt.executeQuery();
                MessageSender sender = null;
                // isBeforeFirst is true only when rows exist, so a sender is created only for
                // types with pending messages. If its init fails, the type is skipped without a
                // commit and its messages stay pending.
                if (rsMsgs.isBeforeFirst()) {
                    //检测到有待发送的消息,创建消息发送器
                    sender = SenderManager.getInstance().createMessageSender(types[i]);
                    try {
                        sender.init(senderContext);
                    } catch (Throwable t) {
                        log.error("Fail to init message sender of type " + types[i].toString() + ":" + t.getMessage(), t);
                        try {
                            rsMsgs.close();
                        } catch (Throwable e) {
                        }
                        continue;
                    }
                }

                while (rsMsgs.next()) {
                    ++recordsCount;
                    ++cnt;

                    // With commitLength 1000, commits happen right after fetching the 1000th,
                    // 2000th and later messages, before those messages are processed. This is
                    // skipped when the caller owns the transaction. The commit ends the FOR UPDATE
                    // cursor, so the messages still pending are selected again, this one among them.
                    if (!isUserTransaction && recordsCount % this.commitLength == 0) {
                        conn.commit();
                        rsMsgs.close();
                        rsMsgs = msgPstmt.executeQuery();
                        if (!rsMsgs.next())
                            break;
                    }
                    //去除重复地址
                    dupAddrPstmt.setInt(1, rsMsgs.getInt(1));
                    int dupAddrCount = dupAddrPstmt.executeUpdate();
                    if (dupAddrCount > 0) {
                        log.debug("Find " + dupAddrCount + " duplicated receivers for u_message id="
                            + rsMsgs.getInt(1));
                    }
                    addrPstmt.setInt(1, rsMsgs.getInt(1));
                    rsAddr = addrPstmt.executeQuery();

                    // loadMessage reads the current message row and consumes every address row.
                    Message msg = loadMessage(rsMsgs, rsAddr);
                    try {
                        rsAddr.close();
                    } catch (Throwable e) {
                    }

                    // The savepoint is set after duplicate removal, so a rollback in the generic
                    // failure branch undoes only the sender's writes and later ones.
                    if (!isUserTransaction)
                        savePoint = conn.setSavepoint();

                    try {
                        // On success every pending address becomes '2', and the message becomes
                        // '2' with an empty error text.
                        sender.send(msg);

                        //将所有发送地址状态改为发送成功==================================
                        updAddrPstmt.setString(1, "2");
                        updAddrPstmt.setInt(2, msg.getId());
                        updAddrPstmt.executeUpdate();

                        updMsgPstmt.setInt(1, msg.getRecipientCount());
                        updMsgPstmt.setInt(2, msg.getSuccessCount());
                        this.successRecipientCount += msg.getSuccessCount();
                        this.recipientCount += msg.getRecipientCount();
                        updMsgPstmt.setString(3, "2");
                        updMsgPstmt.setString(4, "");//发送成功,错误消息置为空
                        updMsgPstmt.setInt(5, msg.getId());
                        updMsgPstmt.executeUpdate();
                        log.debug("message id=" + msg.getId() + ", sent=" + msg.getSuccessCount());
                        ++successCount;

                    } catch (MessageSendException ex) {

                        // A retryable failure aborts the whole run. This message gets no status
                        // update and stays in '1', while the commit in finally (in a non-user
                        // transaction) keeps the results of earlier messages.
                        if (ex.canRetryMessage())
                            throw new NDSException(ex.getMessage(), ex);

                        //将有效收件人地址状态改为已发送==================================
                        RecipientAddress[] adr = ex.getValidSentAddresses();
                        if (adr != null)
                            for (int j = 0; j < adr.length; j++) {
                                updRecipientAddrPstmt.setString(1, "2");
                                updRecipientAddrPstmt.setInt(2, adr[j].getRecipientId());
                                updRecipientAddrPstmt.setInt(3, msg.getId());
                                updRecipientAddrPstmt.executeUpdate();
                            }

                       //将所有待发收件人地址状态改为发送错误==================================
                        updAddrPstmt.setString(1, "4");
                        updAddrPstmt.setInt(2, msg.getId());
                        updAddrPstmt.executeUpdate();
                        
                        updMsgPstmt.setInt(1, msg.getRecipientCount());
                        updMsgPstmt.setInt(2, msg.getSuccessCount());
                        this.successRecipientCount += msg.getSuccessCount();
                        this.recipientCount += msg.getRecipientCount();
                        // '4' when no recipient succeeded and '5' when some did; the error text is
                        // translated with the default locale.
                        updMsgPstmt.setString(3, msg.getSuccessCount() == 0 ? "4" : "5");
                        updMsgPstmt.setString(4, MessagesHolder.getInstance().translateMessage(ex.getMessage(), locale));
                        updMsgPstmt.setInt(5, msg.getId());
                        updMsgPstmt.executeUpdate();
                        log.debug("message id=" + msg.getId() + ", sent=" + msg.getSuccessCount() + ", all="
                            + msg.getRecipientCount());
                    } catch (Throwable t) {
                        // Any other failure rolls back to the savepoint (non-user transaction
                        // only), writes '4' for the addresses and the message with zero successes,
                        // and rethrows. The failure writes are then kept by the commit in finally.
                        log.error("fail to send msg id=" + msg.getId(), t);
                        if (!isUserTransaction)
                            conn.rollback(savePoint);
                        //将所有收件人地址状态改为发送错误==================================
                        updAddrPstmt.setString(1, "4");
                        updAddrPstmt.setInt(2, msg.getId());
                        updAddrPstmt.executeUpdate();
                        updMsgPstmt.setInt(1, msg.getRecipientCount());
                        updMsgPstmt.setInt(2, 0);
                        this.recipientCount += msg.getRecipientCount();
                        updMsgPstmt.setString(3, "4");
                        updMsgPstmt.setString(4, MessagesHolder.getInstance().translateMessage(t.getMessage(), locale));
                        updMsgPstmt.setInt(5, msg.getId());
                        updMsgPstmt.executeUpdate();
                        throw new NDSException(t.getLocalizedMessage(), t);
                    }
                }
                // Closing and committing per type releases the row locks before the next type is
                // selected.
                try {
                    rsMsgs.close();
                } catch (Throwable e) {
                }
                if (!isUserTransaction)
                    conn.commit();
            }//types

            // Whole seconds by integer division, e.g. 2500 ms gives 2.
            long duration = (System.currentTimeMillis() - time) / 1000;
            // "全部" appears only when successCount equals cnt. Because cnt includes timed-out
            // messages, 3 timeouts plus 5 successful sends give cnt 8 and report "5条".
            String msg =
                "完成 " + cnt + "条信息处理," + (successCount == cnt ? "全部" : (successCount + "条")) + "发送成功(" + duration
                    + "秒)";
            // Only scheduled runs write to the process log.
            if (!this.runAsBean && cnt > 0)
                this.addLog(msg);
            if (cnt > 0)
                log.debug(msg);
            return msg;
        } finally {
            // The commit also runs on the exception path, so states written before a thrown error
            // are kept.
            if (!isUserTransaction)
                try {
                    conn.commit();
                } catch (Throwable e) {
                }
            if (rsAddr != null)
                try {
                    rsAddr.close();
                } catch (Throwable e) {
                }

            if (rsMsgs != null)
                try {
                    rsMsgs.close();
                } catch (Throwable e) {
                }
            if (dupAddrPstmt != null) {
                try {
                    dupAddrPstmt.close();
                } catch (Throwable e) {
                }
            }

            if (updRecipientAddrPstmt != null) {
                try {
                    updRecipientAddrPstmt.close();
                } catch (Throwable e) {
                }
            }

            if (updAddrPstmt != null) {
                try {
                    updAddrPstmt.close();
                } catch (Throwable e) {
                }
            }
            if (updMsgPstmt != null) {
                try {
                    updMsgPstmt.close();
                } catch (Throwable e) {
                }
            }

            if (addrPstmt != null) {
                try {
                    addrPstmt.close();
                } catch (Throwable e) {
                }
            }
            if (msgPstmt != null) {
                try {
                    msgPstmt.close();
                } catch (Throwable e) {
                }
            }
            // Only a connection obtained in this method is closed; a bean's connection stays open
            // for its caller.
            if (conn != null && !this.runAsBean)
                try {
                    conn.close();
                } catch (Throwable e) {
                }
        }
    }

    //复制信息并发送
    public static HashMap copyAndSend(JSONObject query, int operatorId, Connection conn) throws Exception {

        // The query must hold a non-empty "selection" array of u_message ids to copy.
        if (query == null)
            throw new NDSException("Argument query is null");

        JSONArray ja = query.optJSONArray("selection");
        if (ja == null || ja.length() == 0)
            throw new NDSException("请勾选要发送的行");

        QueryEngine engine = QueryEngine.getInstance();
        // The copy takes the new id as parameter 1 and the operator as owner and modifier, and
        // resets it to state '1' with zero successes, an empty errmsg and a schedule time of now;
        // type and client are kept.
        String copyMsgSQL =
            "insert into u_message( id, ad_client_id, ad_org_id, msgtype, priorityrule, subject,"
                + "body_html, body_text, attachurl, attachfilename, attachcontype, recipient_cnt, success_cnt, state, errmsg, ad_monitor_id, eventinfo, scheduletime, handletime, ownerid, modifierid, creationdate, modifieddate, isactive)"
                + "SELECT ?, ad_client_id, ad_org_id, msgtype, priorityrule, subject,"
                + "body_html, body_text, attachurl, attachfilename, attachcontype,"
                + "recipient_cnt, 0, '1', '', ad_monitor_id, eventinfo, sysdate, null, ?, ?, sysdate, sysdate, 'Y' from u_message where id=?";
        // Each address copy gets its own sequence id, points at the new message and starts in
        // state '1' whatever the original state was.
        String copyAddrSQL =
            "insert into u_message_addr( id, ad_client_id, ad_org_id, u_message_id, u_recipient_id,"
                + "description, addr, rectype, state, ownerid, modifierid,"
                + "creationdate, modifieddate, isactive)" + "select get_sequences('u_message_addr'), ad_client_id, ad_org_id, ?, u_recipient_id, "
                + "description, addr, rectype, '1', ?, ?, sysdate, sysdate, 'Y' from u_message_addr where u_message_id=?";
        // The new id is taken before the inserts so the address copy can refer to it; ids follow
        // the order of the selection.
        int[] ids = new int[ja.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = engine.getSequence("U_MESSAGE");
            engine.executeUpdate(copyMsgSQL, new Object[] { ids[i], operatorId, operatorId, ja.getInt(i) }, conn);
            engine.executeUpdate(copyAddrSQL, new Object[] { ids[i], operatorId, operatorId, ja.getInt(i) }, conn);
        }
        // The dispatcher matches only copies whose ad_client_id equals this value, which is read
        // from the operator's users row.
        int clientId =
            Tools.getInt(engine.doQueryOne("select ad_client_id from users where id=?",
                new Object[] { Integer.valueOf(operatorId) }, conn), -1);
        MessageDispatcher dp = new MessageDispatcher();
        // Dispatches in the caller's transaction via doIt(true), so the copies and their send
        // states are committed or rolled back together by the caller.
        dp.init(ids, clientId, conn);
        String dpmsg = dp.doIt(true);
        HashMap map = new HashMap();
        // Code 1 is returned whenever doIt returns; failures reach the caller as exceptions.
        map.put("code", 1);
        map.put("message", dpmsg);
        return map;

    }

    /**
     * Maps result columns 1 to 20 by position, an order shared by all four select statements. Each
     * body CLOB is read whole into a StringBuffer, a null CLOB leaves that body unset, and the
     * CLOB length is cast to int.
     */
    private Message loadMessage(ResultSet rs, ResultSet rsa) throws Exception {

        Message msg = new Message();
        msg.setId(rs.getInt(1));
        msg.setAdClientId(rs.getInt(2));
        msg.setOwnerId(rs.getInt(3));
        msg.setType(MessageType.parse(rs.getString(4)));
        msg.setSubject(rs.getString(5));
        Clob s = rs.getClob(6);
        if (s != null)
            msg.setBodyText(new StringBuffer(s.getSubString(1, (int) s.length())));
        s = rs.getClob(7);
        if (s != null)
            msg.setBodyHTML(new StringBuffer(s.getSubString(1, (int) s.length())));

        msg.setAttachURL(rs.getString(8));
        msg.setAttachFileName(rs.getString(9));
        msg.setAttachContentType(rs.getString(10));
        msg.setRecipientCount(rs.getInt(11));
        msg.setCreationDate(rs.getTimestamp(12));
        msg.setScheduleTime(rs.getTimestamp(13));
        msg.setState(rs.getString(14));
        // A null or unrecognised flag is read with true as its default.
        msg.setActive(Tools.getYesNo(rs.getString(15), true));
        msg.setAdMonitorId(rs.getInt(16));
        msg.setEventInfo(rs.getString(17));
        msg.setOwnerEmail(rs.getString(18));
        msg.setPriorityRule(rs.getString(19));
        msg.setOwnerDesc(rs.getString(20));

        //限定的接收地址信息
        while (rsa.next()) {
            RecipientAddress addr = new RecipientAddress(rsa.getInt(5), rsa.getString(3), rsa.getString(2), rsa.getInt(4));
            msg.addAddress(addr);
        }

        return msg;
    }
}
