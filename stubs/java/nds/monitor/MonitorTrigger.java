/*
 * Stand-in for the host platform's trigger of a monitor, run before or after its work.
 */
package nds.monitor;

import nds.query.SPResult;

public interface MonitorTrigger {
	/** An unsuccessful result stops the monitor for this record. */
	SPResult onAction(ObjectActionEvent event) throws Exception;
}
