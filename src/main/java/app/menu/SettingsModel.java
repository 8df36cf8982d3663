/*
 * Scans a root folder into a flat, grouped list of HelicopterEntry items plus the ordered names of
 * the folders that hold them. The constructor and refresh both run reload, which fills new vectors
 * and swaps them in at the end, so vectors fetched earlier keep the old contents. scanFolder does
 * the work for each folder and reads each item's version through XmlConfig.
 */
package app.menu;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import app.activation.HelicopterEntry;
import app.settings.XmlConfig;

/**
 * The items of one content kind under a root folder. An item is a main file with the kind's
 * extension, either directly in a folder (<code>folder/Name.ext</code>) or in a folder of its own
 * name (<code>folder/Name/Name.ext</code>). The folders are the root itself, listed under the root's
 * own name, and each sub-folder of the root that is not an item folder; only folders holding items
 * are listed. The item's version comes from the "Version" tag of its XML: the main file itself if
 * that is an XML file, otherwise the XML file of the same name next to it.
 */
public final class SettingsModel {

	private String rootPath;

	private String extension;

	private Vector<String> folderNames = new Vector<String>();

	private Vector<HelicopterEntry> entries = new Vector<HelicopterEntry>();

	/**
	 * @param rootPath the root folder, ending with "/"
	 * @param extension the main files' extension, such as ".obj"
	 */
	public SettingsModel(String rootPath, String extension) {
		this.rootPath = rootPath;
		this.extension = extension;
		reload();
	}

	public final String getRootPath() {
		return rootPath;
	}

	/** The folders holding items, in the order their entries are listed. */
	public final Vector<String> getFolderNames() {
		return folderNames;
	}

	/** All items, grouped by folder in the order of getFolderNames, each folder sorted by name. */
	public final Vector<HelicopterEntry> getEntries() {
		return entries;
	}

	/** Reads the folders again. */
	public final void reload() {
		Vector<String> folders = new Vector<String>();
		Vector<HelicopterEntry> items = new Vector<HelicopterEntry>();
		File root = new File(rootPath);
		// The root is scanned first, so its items and name come before any sub-folder's; rootPath
		// itself serves as dirPath, which is why it must end with the separator.
		scanFolder(root, rootPath, root.getName(), folders, items);
		File[] dirs = listSorted(root);
		for (int i = 0; i < dirs.length; i++) {
			// A sub-folder holding its own main file (Alpha/Alpha.obj) is an item the root scan
			// already found, so it is not scanned again as a group; only one level below the root
			// is searched.
			if (dirs[i].isDirectory() && !isItemFolder(dirs[i])) {
				scanFolder(dirs[i], rootPath + dirs[i].getName() + "/", dirs[i].getName(), folders, items);
			}
		}
		// The fields are replaced only after the whole scan, never cleared in place.
		folderNames = folders;
		entries = items;
	}

	/** Reads the folders again after new content was installed. */
	public final void refresh() {
		reload();
	}

	private void scanFolder(File dir, String dirPath, String folder, Vector<String> folders, Vector<HelicopterEntry> items) {
		File[] files = listSorted(dir);
		// Remembers how many items earlier folders added, so this folder is listed only if this
		// scan added at least one.
		int count = items.size();
		for (int i = 0; i < files.length; i++) {
			String name = files[i].getName();
			String path;
			// The item-folder test comes first: for folder Alpha holding Alpha.obj, name stays
			// Alpha and path becomes dirPath + "Alpha/Alpha.obj".
			if (files[i].isDirectory() && isItemFolder(files[i])) {
				path = dirPath + name + "/" + name + extension;
			} else if (files[i].isFile() && name.endsWith(extension)) {
				// With extension ".obj", file Beta.obj gives name Beta and path dirPath +
				// "Beta.obj".
				name = name.substring(0, name.length() - extension.length());
				path = dirPath + files[i].getName();
			} else {
				continue;
			}
			// Swaps the extension for ".xml", so ".../Beta.obj" becomes ".../Beta.xml"; when the
			// extension is ".xml" itself, this is the main file.
			String info = path.substring(0, path.length() - extension.length()) + ".xml";
			String version = null;
			if (new File(info).isFile()) {
				// Without that XML file, version stays null.
				version = new XmlConfig(info).getString("Version", false, null);
			}
			items.add(new HelicopterEntry(folder, name, path, version));
		}
		if (items.size() > count) {
			folders.add(folder);
		}
	}

	private boolean isItemFolder(File dir) {
		// An item folder is recognised only by the file Name/Name+extension, not by anything else
		// inside it.
		return new File(dir, dir.getName() + extension).isFile();
	}

	private static File[] listSorted(File dir) {
		File[] files = dir.listFiles();
		// listFiles gives null for a missing or unreadable folder; the empty array turns a missing
		// root into an empty model instead of an exception.
		if (files == null) {
			return new File[0];
		}
		// Case-insensitive name order fixes both the folder order and the entry order within each
		// folder.
		Arrays.sort(files, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
		return files;
	}
}
