/*
 * Stand-in for the host platform's command: the state machine builds a DefaultWebEvent and
 * calls execute. Unless internalTransaction says the command keeps its own, the state machine
 * runs execute inside a transaction (EJBUtils.getUserTransaction()).
 */
package nds.control.ejb;

import java.rmi.RemoteException;

import nds.control.event.DefaultWebEvent;
import nds.control.util.ValueHolder;
import nds.log.Logger;
import nds.log.LoggerManager;
import nds.util.NDSException;

public abstract class Command {
	protected Logger logger = LoggerManager.getInstance().getLogger(getClass().getName());
	protected CommandHelper helper = new CommandHelper();

	public boolean internalTransaction(DefaultWebEvent event) {
		return false;
	}

	public abstract ValueHolder execute(DefaultWebEvent event) throws NDSException, RemoteException;
}
