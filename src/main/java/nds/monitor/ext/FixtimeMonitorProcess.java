/*
 * Batch process that fires each active fixtime monitor that has no queue and whose timeout is
 * still after the database time. Each monitor runs in its own user transaction on a fresh
 * connection and is deactivated there on success. The select and the ad_monitor_log rows use one
 * separate connection. A failing monitor is rolled back and logged, and the loop moves on.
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

public class FixtimeMonitorProcess extends SvrProcess{
	private static final String SELECT_MONITORS = "select id, ad_table_id,record_id from ad_monitor "
			+ "where monitor_type='fixtime' and isactive='Y' and ad_queue_id is null and timeout>sysdate";

	public boolean internalTransaction() {
		return true;
	}

	@Override
	protected void prepare() {
		ProcessInfoParameter[] para = getParameters();
		for (int i = 0; i < para.length; i++) {
			String name = para[i].getParameterName();
			log.debug("name=" + name + ",param=" + para[i]);
		}
	}

	@Override
	protected String doIt() throws Exception {
		Configurations conf = (Configurations)WebUtils.getServletContextManager().getActor("nds.web.configs");
		// The setting is in minutes and becomes seconds, so 20 gives 1200. When getInt yields the
		// -1 default, the timeout is 1800 seconds.
		int transactionTimeout = Tools.getInt(conf.getProperty("controller.transaction.timeout"), -1);
		if(transactionTimeout!=-1){
			transactionTimeout*=60;
		}else {
			transactionTimeout=1800;
		}
		ClientControllerWebImpl controller = (ClientControllerWebImpl)WebUtils.getServletContextManager().getActor("nds.web.webController");
		long beginTime = System.currentTimeMillis();
		int count = 0;
		Connection conn = QueryEngine.getInstance().getConnection();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection utConnection = null;
		String msg = null;
		JSONObject cxt = null;
		try {
			pstmt = conn.prepareStatement(SELECT_MONITORS);
			rs = pstmt.executeQuery();
			UserTransaction ut = null;
			while (rs.next()) {
				int monitorId = rs.getInt(1);
				int tableId = rs.getInt(2);
				int objectId = rs.getInt(3);
				// Reset so that a failure in getUserTransaction leaves ut null. The rollback below
				// then throws and is logged as a failed rollback.
				ut = null;
					try {
						ut = EJBUtils.getUserTransaction();

							ut.setTransactionTimeout(transactionTimeout);
							ut.begin();
							try {
								// Opened after begin() and used for both the monitor's action and
								// the deactivation.
								utConnection = QueryEngine.getInstance().getConnection();
								ObjectActionMonitor monitor = new ObjectActionMonitor();
								monitor.init(monitorId);
								cxt = new JSONObject();
								cxt.put("source",this);
								cxt.put("connection", utConnection);
								cxt.put("statemachine",controller.getStateMachine());
								ObjectActionEvent event = new ObjectActionEvent(tableId,objectId,
										monitor.getAdClientId(),ObjectActionEvent.ActionType.TASK,monitor.getOwner(),cxt);
								monitor.onAction(event);
								// On success the monitor drops out of the next run's select. If
								// onAction throws, this update is skipped and the rollback leaves
								// the monitor active for a retry while its timeout still lies
								// ahead.
								QueryEngine.getInstance().executeUpdate("update ad_monitor set isactive='N' where id=?", new Object[]{monitorId}, utConnection);
							} finally {
								try {
									utConnection.close();
								} catch (Throwable e1) {
								}
							}
							ut.commit();
							count++;
							try {
								// The OK row goes through conn, outside the committed transaction,
								// so a logging failure is only reported and does not undo the
								// monitor's work.
								QueryEngine.getInstance().executeUpdate("insert into ad_monitor_log(id,message,ad_client_id,creationdate,ad_monitor_id,ad_table_id,record_id) "
									+ "values(get_sequences('ad_monitor_log'),?,?,sysdate,?,?,?)",
									new Object[]{"OK",getAD_Client_ID(),monitorId,tableId,objectId}, conn);
							} catch (Throwable x) {
								log.error("Fail to log for monitor id="+monitorId+", table="+tableId+", objectid="+objectId,x);
							}
					} catch (Throwable t) {
						// Reached for any failure in getting the transaction, running the action
						// or committing. The error is recorded and the loop continues with the
						// next monitor.
						log.error("fail to handle msg id="+objectId+", table id="+tableId+", monitor id="+monitorId, t);
						try{
							ut.rollback();
						}catch(Throwable e){
							log.error("Could not rollback.",e);
						}
						try {
							QueryEngine.getInstance().executeUpdate("insert into ad_monitor_log(id,message,ad_client_id,creationdate,ad_monitor_id,ad_table_id,record_id) "
								+ "values(get_sequences('ad_monitor_log'),?,?,sysdate,?,?,?)",
								new Object[]{t.getMessage(), getAD_Client_ID(),monitorId,tableId,objectId}, conn);
						} catch (Throwable x) {
							log.error("Fail to log for monitor id="+monitorId+", table="+tableId+", objectid="+objectId,x);
						}
					}

			}
			// For example, 3 monitors handled in 2500 ms give the message "3 montiors handled (2.5
			// s).".
			msg = (count + " montiors handled (" + ((System.currentTimeMillis() - beginTime) / 1000.0) + " s).");
		} catch (Throwable t) {
			log.error("Fail to process", t);
			// A failure outside the per-monitor handling, such as in the select, replaces the
			// summary with the exception's message.
			msg = t.getMessage();
		} finally {
			if (rs != null)
				try {
					rs.close();
				} catch (Throwable t) {
				}
			if (pstmt != null)
				try {
					pstmt.close();
				} catch (Throwable t) {
				}
			try {
				conn.close();
			} catch (Throwable t) {
			}
		}
		addLog(msg);
		return msg;
	}
	
	

}
