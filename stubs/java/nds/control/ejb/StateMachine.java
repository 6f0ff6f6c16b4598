/*
 * Stand-in for the host platform's state machine: runs the command named by the event's
 * "command" parameter. A name with a dot is a class; a plain name is looked up as
 * nds.monitor.ext.<name>, then nds.control.ejb.command.<name>; any other name is one of the
 * host's own commands (HostCommand). A command that does not keep its own transaction runs in
 * one, unless the event says "nds.control.ejb.UserTransaction"=N.
 */
package nds.control.ejb;

import javax.transaction.UserTransaction;

import nds.control.event.DefaultWebEvent;
import nds.control.util.EJBUtils;
import nds.control.util.ValueHolder;
import nds.query.QueryEngine;
import nds.util.NDSException;

public class StateMachine {
	private static final StateMachine instance = new StateMachine();

	public static StateMachine getInstance() {
		return instance;
	}

	public Command createCommand(String name) throws Exception {
		String[] candidates = name.contains(".") ? new String[] { name }
				: new String[] { "nds.monitor.ext." + name, "nds.control.ejb.command." + name };
		for (String c : candidates) {
			try {
				return (Command) Class.forName(c).getDeclaredConstructor().newInstance();
			} catch (ClassNotFoundException e) {
			}
		}
		return new HostCommand(name);
	}

	public ValueHolder handleEvent(DefaultWebEvent event) throws NDSException {
		String name = (String) event.getParameterValue("command");
		try {
			Command command = createCommand(name);
			boolean tx = !command.internalTransaction(event)
					&& !"N".equals(event.getParameterValue("nds.control.ejb.UserTransaction"))
					&& !QueryEngine.getInstance().inTransaction();
			if (!tx)
				return command.execute(event);
			UserTransaction ut = EJBUtils.getUserTransaction();
			ut.begin();
			try {
				ValueHolder holder = command.execute(event);
				ut.commit();
				return holder;
			} catch (Throwable t) {
				ut.rollback();
				throw t;
			}
		} catch (NDSException e) {
			throw e;
		} catch (Throwable t) {
			throw new NDSException(t.getMessage(), t);
		}
	}
}
