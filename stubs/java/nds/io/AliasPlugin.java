/*
 * Stand-in for the host platform's plug-in that is known by an alias.
 */
package nds.io;

public interface AliasPlugin {
	String getAlias();
}
