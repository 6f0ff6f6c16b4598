/*
 * Runs each active periodic object monitor of the current client that is bound to the same queue
 * as this process instance. Each monitor id becomes an ObjectActionMonitor that is initialised,
 * given the debug flag and processed. A failure in one monitor is logged and appended to the
 * result text without stopping the rest, so the returned text is empty when all of them succeed.
 */
package nds.monitor.ext;

import java.util.List;

import nds.process.ProcessInfoParameter;
import nds.process.SvrProcess;
import nds.query.QueryEngine;
import nds.util.Tools;

public class ObjectMonitorProcess extends SvrProcess {
    private boolean debug;

    public boolean internalTransaction() {
        return true;
    }

    protected void prepare() {
        ProcessInfoParameter[] para = getParameters();

        for (int i = 0; i < para.length; i++) {
            String name = para[i].getParameterName();

            log.debug("name=" + name + ",param=" + para[i]);

            if (name.equals("debug")) {
                // Debug is turned on only when the parameter value is exactly "true".
                this.debug = "true".equals(para[i].getParameter());
            }
        }
    }

    protected String doIt() throws Exception {
        StringBuffer msg = new StringBuffer();
        int count = 0;

        // The subquery matches monitors to the process queue recorded for the running instance, so
        // each queue only runs its own monitors.
        List monitorList = QueryEngine.getInstance().doQueryList(
                "select id from ad_monitor where ad_client_id=? and isactive='Y' and monitor_type='obj' and check_type='period' and ad_queue_id=(select AD_PROCESSQUEUE_ID from ad_pinstance where id=?)",
                new Object[] { getAD_Client_ID(), getAD_PInstance_ID() });

        for (int i = 0; i < monitorList.size(); i++) {
            // A value that cannot be parsed becomes -1 and is logged and skipped instead of being
            // processed.
            int monitorId = Tools.getInt(monitorList.get(i), -1);

            if (monitorId != -1) {
                try {
                    ObjectActionMonitor monitor = new ObjectActionMonitor();
                    monitor.init(monitorId);
                    monitor.setDebug(this.debug);
                    monitor.process();
                } catch (Throwable t) {
                    this.log.error("Fail to process with monitor id=" + monitorId, t);
                    // Error entries are joined without a separator.
                    msg.append("Monitor Id=" + monitorId + ":" + t.getMessage());
                }
            } else {
                this.log.error("Could not parse monitor id:" + monitorList.get(i));
            }
        }
        count = monitorList.size();
        String log = msg.toString();

        addLog(log);
        return log;
    }
}
