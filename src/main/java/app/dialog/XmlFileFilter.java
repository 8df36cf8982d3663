/*
 * Accepts folders and any file whose name ends in .xml in any letter case, so a chooser can browse
 * folders while listing only XML files.
 */
package app.dialog;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter showing folders and XML files.
 */
public final class XmlFileFilter extends FileFilter {

	@Override
	public boolean accept(File file) {
		return file.isDirectory() || file.getName().toLowerCase().endsWith(".xml");
	}

	@Override
	public String getDescription() {
		return "XML (*.xml)";
	}
}
