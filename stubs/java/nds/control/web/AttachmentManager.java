/*
 * Stand-in for the host platform's attachment store: the attachment of record <objectId> in
 * folder <path> (domain/TABLE/COLUMN) is the file <attach.root>/<path>/<objectId>.<extension>.
 * Versions are not kept.
 */
package nds.control.web;

import java.io.File;

import nds.util.Attachment;
import nds.util.Configurations;

public class AttachmentManager {
	private File folder(String path) {
		return new File(Configurations.getInstance().getProperty("attach.root", "data/attach"), path);
	}

	/** The attachment of the record, or one without file name when none is stored. */
	public Attachment getAttachmentInfo(String path, String objectId, int version) {
		File[] files = folder(path).listFiles((dir, name) -> name.startsWith(objectId + "."));
		return new Attachment(path, objectId, files == null || files.length == 0 ? null : files[0].getName());
	}

	public File getAttachmentFile(Attachment att) {
		return new File(folder(att.getPath()),
				att.getOrigFileName() == null ? att.getObjectId() : att.getOrigFileName());
	}
}
