/*
 * Creates a settings file on demand: if it is absent, its parent folders are made and a minimal
 * XML document with an empty project root is written.
 */
package app.settings;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * File helpers for the settings files.
 */
public final class FileUtil {

	private FileUtil() {
	}

	/**
	 * Creates the file and its missing parent folders. The new file holds an empty "project"
	 * root, so XmlConfig reads it without a warning. An existing file is left as it is.
	 * 
	 * @param path of the file
	 * @return true if the file exists afterwards
	 */
	public static boolean createFile(String path) {
		File file = new File(path);
		if (file.exists())
			return true;
		// The absolute form has a parent even for a bare file name, so relative paths also get
		// their folders.
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null)
			parent.mkdirs();
		try {
			FileWriter writer = new FileWriter(file);
			try {
				writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<project />\n");
			} finally {
				// Closing in finally releases the file handle even when the write fails.
				writer.close();
			}
			return true;
		} catch (IOException e) {
			System.out.println("Could not create file " + path);
			return false;
		}
	}
}
