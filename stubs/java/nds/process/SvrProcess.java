/*
 * Stand-in for the host platform's scheduled process: the scheduler sets the parameters, the
 * client and the process instance (startProcess), then calls prepare() and doIt(). addLog
 * writes a row of ad_pinstance_log for the instance.
 */
package nds.process;

import java.util.ArrayList;
import java.util.List;

import nds.log.Logger;
import nds.log.LoggerManager;
import nds.query.QueryEngine;

public abstract class SvrProcess {
	protected Logger log = LoggerManager.getInstance().getLogger(getClass().getName());
	private ProcessInfoParameter[] parameters = new ProcessInfoParameter[0];
	private int clientId = -1;
	private int pinstanceId = -1;
	private final List<String> logs = new ArrayList<String>();

	public boolean internalTransaction() {
		return false;
	}

	protected abstract void prepare();

	protected abstract String doIt() throws Exception;

	/** What the scheduler does: set the run's values, prepare and run. */
	public String startProcess(int clientId, int pinstanceId, ProcessInfoParameter[] parameters) throws Exception {
		this.clientId = clientId;
		this.pinstanceId = pinstanceId;
		this.parameters = parameters;
		prepare();
		return doIt();
	}

	protected ProcessInfoParameter[] getParameters() {
		return parameters;
	}

	public int getAD_Client_ID() {
		return clientId;
	}

	public int getAD_PInstance_ID() {
		return pinstanceId;
	}

	public List<String> getLogs() {
		return logs;
	}

	public void addLog(String msg) {
		logs.add(msg);
		if (pinstanceId < 1)
			return;
		try {
			QueryEngine.getInstance().executeUpdate(
					"insert into ad_pinstance_log(id, ad_pinstance_id, message, creationdate) values(get_sequences('ad_pinstance_log'),?,?,sysdate)",
					new Object[] { pinstanceId, msg });
		} catch (Exception e) {
			log.error("fail to save log of process instance " + pinstanceId, e);
		}
	}
}
