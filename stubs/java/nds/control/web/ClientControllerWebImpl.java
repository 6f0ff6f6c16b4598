/*
 * Stand-in for the host platform's web controller: hands events to the state machine.
 */
package nds.control.web;

import nds.control.ejb.StateMachine;
import nds.control.event.DefaultWebEvent;
import nds.control.util.ValueHolder;
import nds.util.NDSException;

public class ClientControllerWebImpl {
	public StateMachine getStateMachine() {
		return StateMachine.getInstance();
	}

	public ValueHolder handleEvent(DefaultWebEvent event) throws NDSException {
		return getStateMachine().handleEvent(event);
	}
}
