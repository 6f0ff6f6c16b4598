/*
 * Stand-in for the host platform's listener of record actions.
 */
package nds.monitor;

public interface ObjectActionListener {
	void onAction(ObjectActionEvent event) throws Exception;
}
