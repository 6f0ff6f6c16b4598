/*
 * Runs the scheduled handling of active 'user' monitors for the current client and process queue,
 * giving each monitor its own UserTransaction. doIt reads the matching ad_monitor rows on one
 * connection. For each row it opens a second connection inside the transaction, builds an
 * ObjectActionMonitor and fires a TASK event at it, then deactivates the monitor and commits. The
 * outcome of each row, OK or the error message, is inserted into ad_monitor_log on the first
 * connection, outside the transaction, and a summary line is logged and returned.
 */
package nds.monitor.ext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.transaction.UserTransaction;

import nds.control.util.EJBUtils;
import nds.control.web.ClientControllerWebImpl;
import nds.control.web.WebUtils;
import nds.monitor.ObjectActionEvent;
import nds.process.ProcessInfoParameter;
import nds.process.SvrProcess;
import nds.query.QueryEngine;
import nds.util.Configurations;
import nds.util.Tools;

import org.json.JSONObject;

/**
 * 处理类型为user的监控，每条监控在独立事务中执行。
 */ 
public class UserObjectMonitorProcess extends SvrProcess
{
	/**
	 * Picks active user monitors of the given client whose queue is the one recorded on the given
	 * process instance and whose lastdate, compared as a yyyymmdd number, is after today's.
	 */
	private static final String SELECT_MONITORS = "select id, ad_table_id,record_id"
		+ " from ad_monitor"
		+ " where monitor_type='user' and isactive='Y' and ad_client_id=?"
		+ " and ad_queue_id =(select AD_PROCESSQUEUE_ID from ad_pinstance where id=?)"
		+ " and lastdate> to_number(to_char(sysdate,'YYYYMMDD'))";
	

	/**
	 * Returns true; the transactions themselves are opened per monitor in doIt.
	 */
	public boolean internalTransaction(){
		return true;
	}


	/**
	 * Only logs each parameter name; no parameter changes how doIt runs.
	 */
	protected void prepare() {
		ProcessInfoParameter[] para = getParameters();//获取对象
		for (int i = 0; i < para.length; i++)
		{
			String name = para[i].getParameterName();//获取名字
			
			log.debug("name=" + name + ",param=" + para[i]);
		}
	}

	protected String doIt() throws Exception {
		Configurations conf = (Configurations)WebUtils.getServletContextManager().getActor("nds.web.configs");
		// The config value is in minutes, so 30 becomes 1800 seconds; when getInt gives -1 the
		// default of 1800 seconds is used instead.
		int transactionTimeout = Tools.getInt(conf.getProperty("controller.transaction.timeout"),-1);
		if (transactionTimeout != -1)
			transactionTimeout=60*transactionTimeout;//minutes to seconds
		else
			transactionTimeout=1800;
		
		ClientControllerWebImpl controller = (ClientControllerWebImpl)WebUtils.getServletContextManager().getActor("nds.web.webController");

		long beginTime = System.currentTimeMillis();
		int count = 0;
		
		// This connection serves the monitor query and the log inserts, so log rows are written
		// apart from each monitor's transaction and survive its rollback.
		Connection conn = QueryEngine.getInstance().getConnection();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String msg = null;               
		Connection utConnection = null;
		JSONObject cxt = null;
		try{			
			pstmt= conn.prepareStatement(SELECT_MONITORS);
			
			pstmt.setInt(1,getAD_Client_ID());
			pstmt.setInt(2,getAD_PInstance_ID());//当前进程实例ID
			
			rs = pstmt.executeQuery();
 
			while (rs.next()){
				int monitorId = rs.getInt(1);
				int tableId = rs.getInt(2);
				int objectId = rs.getInt(3);

				UserTransaction ut = null;
				try
				{
					// Each monitor gets a fresh transaction, so a failure rolls back only that
					// monitor's work and the loop moves on to the next row.
					ut = EJBUtils.getUserTransaction();
					ut.setTransactionTimeout(transactionTimeout);
					ut.begin(); //start  transaction
					try
					{
						// Opened after begin, so the monitor's work and the deactivating update
						// both run on it within the transaction.
						utConnection = QueryEngine.getInstance().getConnection();
						ObjectActionMonitor monitor = 	new ObjectActionMonitor();
						
						monitor.init(monitorId);
						cxt = new JSONObject();
						cxt.put("source", this);
						cxt.put("connection", utConnection);
						cxt.put("statemachine", controller.getStateMachine());
						
						ObjectActionEvent event = new ObjectActionEvent(
								tableId,objectId,
								monitor.getAdClientId(),// 使用监控所属租户，而不是getAD_Client_ID
								ObjectActionEvent.ActionType.TASK, //当前是定时调度，不是用户执行
								monitor.getOwner(),
								cxt);
						// Once onAction returns without throwing, the following update deactivates
						// the monitor only when its worktimes is above zero; otherwise it stays
						// active for later runs.
						monitor.onAction(event); //处理每个消息
						// mark as done
						QueryEngine.getInstance().executeUpdate("update ad_monitor set isactive='N' where id=? and worktimes>0",
								new Object[]{monitorId},utConnection);	
					}
					finally
					{
						// Closed before commit, and any close failure is ignored so it cannot stop
						// the commit.
						try{ if (utConnection != null)utConnection.close();}catch(Throwable tt){}						
					}

					ut.commit();

					// Counted only after a successful commit, so the summary excludes failed
					// monitors.
					count++;
					try{
						QueryEngine.getInstance().executeUpdate("insert into ad_monitor_log(id,message,ad_client_id,creationdate,ad_monitor_id,ad_table_id,record_id) "
								+ " values(get_sequences('ad_monitor_log'),?,?,sysdate,?,?,?) ",
								new Object[]{"OK",getAD_Client_ID(),monitorId,tableId,objectId},conn);
					}
					catch(Throwable txx){
						log.error("Fail to log for monitor id=" + monitorId 
								+ ", table=" + tableId + ", objectid=" + objectId,txx);
					}					
				}
				catch(Throwable t){
					log.error("fail to handle msg id=" +objectId + ", table id=" + tableId + ", monitor id=" + monitorId,t);
					try {
						ut.rollback();
					} catch (Throwable e) {
						log.error("Could not rollback.", e); //$NON-NLS-1$
					}	
					try{
						// Stores the exception message, which may be null, as the log row's
						// message.
						QueryEngine.getInstance().executeUpdate("insert into ad_monitor_log(id,message,ad_client_id,creationdate,ad_monitor_id,ad_table_id,record_id) "
								+ " values(get_sequences('ad_monitor_log'),?,?,sysdate,?,?,?) ",
								new Object[]{t.getMessage(),getAD_Client_ID(),monitorId,tableId,objectId},conn);
					}
					catch(Throwable txx){
						log.error("Fail to log for monitor id=" + monitorId 
								+ ", table=" + tableId + ", objectid=" + objectId,txx);
					}					
				}		
			}
			// For example, 3 monitors handled in 2500 ms give "3 montiors handled (2.5 s).".
			msg = count + " montiors handled " + "(" + ((System.currentTimeMillis()-beginTime)/1000.0) + " s)." ;
		}
		catch(Throwable t)
		{
			log.error("Fail to process",t);
			// A failure of the query itself ends the loop, and the exception message becomes the
			// result.
			msg = t.getMessage();
		}
		finally
		{

			// Closes the result set, the statement and the connection in that order, each
			// swallowing its own error.
			if (rs != null)
			{
				try
				{
					rs.close();
					rs = null;
				}
				catch(Throwable t)
				{					
				}
			}
			if (pstmt != null)
			{
				try
				{
					pstmt.close();
					pstmt = null;
				}
				catch(Throwable t)
				{					
				}
			}			
			try {
				conn.close();
			} catch (Throwable e) {
			}
		}		
 
		// The same message is both added to the process log and returned.
		addLog(msg);		
		return msg;
	}


}
