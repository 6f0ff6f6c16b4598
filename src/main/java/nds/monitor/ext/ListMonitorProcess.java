/*
 * Process that runs every active, periodic list monitor of the process's client whose queue is the
 * one this process instance belongs to. A failure in one monitor is logged and noted but does not
 * stop the rest.
 */
package nds.monitor.ext;

import java.util.List;

import nds.process.ProcessInfoParameter;
import nds.process.SvrProcess;
import nds.query.QueryEngine;
import nds.util.Tools;

public class ListMonitorProcess extends SvrProcess {

	public boolean internalTransaction() {
		return true;
	}

	@Override
	protected void prepare() {
		ProcessInfoParameter[] para = getParameters ();
        for (int i = 0; i < para.length; i++) {
            String name = para[i].getParameterName();
            log.debug("name=" + name + ",param=" + para[i]);
        }
	}

	@Override
	protected String doIt() throws Exception {
		StringBuffer msg = new StringBuffer();
		int count = 0;
		List al = QueryEngine.getInstance().doQueryList("select id from ad_monitor where ad_client_id=? "
				+ "and isactive='Y' and monitor_type='list' and check_type='period'" 
				+ " and ad_queue_id=(select AD_PROCESSQUEUE_ID from ad_pinstance where id=?)", 
				new Object[]{getAD_Client_ID(),getAD_PInstance_ID()});
		for (int i = 0; i < al.size(); i++) {
			// Ids for which Tools.getInt returns the -1 default are logged and skipped.
			int monitorId = Tools.getInt(al.get(i),-1);
			if(monitorId!=-1){
				try {
					ListMonitor monitor = new ListMonitor();
					monitor.init(monitorId);
					monitor.process();
				}catch(Throwable t){
					log.error("Fail to process with monitor id="+monitorId, t);
					msg.append("Monitor Id="+monitorId+":"+t.getMessage()).append(". ");
				}
			}else{
				log.error("Could not parse monitor id:"+al.get(i));
			}
		}
		count = al.size();
		// The result holds only failures, such as "Monitor Id=5:timeout. ", and is empty when
		// every monitor succeeds.
		String log = msg.toString();
		addLog(log);
		return log;
	}

}
