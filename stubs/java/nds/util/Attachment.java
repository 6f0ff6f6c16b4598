/*
 * Stand-in for the host platform's attachment description.
 */
package nds.util;

public class Attachment {
	private final String path;
	private final String objectId;
	private final String origFileName;

	public Attachment(String path, String objectId, String origFileName) {
		this.path = path;
		this.objectId = objectId;
		this.origFileName = origFileName;
	}

	public String getPath() {
		return path;
	}

	public String getObjectId() {
		return objectId;
	}

	public String getOrigFileName() {
		return origFileName;
	}

	/** The file name's extension, without the dot; "" when it has none. */
	public String getExtension() {
		int dot = origFileName == null ? -1 : origFileName.lastIndexOf('.');
		return dot < 0 ? "" : origFileName.substring(dot + 1);
	}
}
