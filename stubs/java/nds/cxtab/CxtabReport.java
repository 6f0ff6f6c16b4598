/*
 * Stand-in for the host platform's cross-tab report settings.
 */
package nds.cxtab;

public class CxtabReport {
	/** The host writes cube files compressed (cub) rather than plain (cuz). */
	public static final boolean COMPRESS_CUB_FILE = true;
}
