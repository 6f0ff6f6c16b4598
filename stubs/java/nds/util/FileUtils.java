/*
 * Stand-in for the host platform's nds.util.FileUtils.
 */
package nds.util;

import java.nio.file.Files;
import java.nio.file.Paths;

public class FileUtils {
	public static byte[] getFileContent(String path) throws java.io.IOException {
		return Files.readAllBytes(Paths.get(path));
	}
}
