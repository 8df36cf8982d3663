/*
 * A record of one installed content item whose fields are fixed at construction, except for the
 * hidden flag, which can be switched later. The constructor parses the version string into three
 * ints. Each int starts at the 2011-1-1 default and is overwritten part by part, so a short or
 * partly unreadable string keeps the defaults for the parts it lacks.
 */
package app.activation;

import java.util.StringTokenizer;

/**
 * One installed item of a content list (helicopter, airport, scene, flight or utility): its name,
 * the folder it is listed under, the path of its main file and its version "year-month-day".
 */
public final class HelicopterEntry {

	private String fileName;

	private String folder;

	private String path;

	private int major = 2011, minor = 1, patch = 1;

	private boolean hidden = false;

	/**
	 * @param folder the folder the item is listed under, relative to the list's root
	 * @param fileName the item's name: its file name without extension
	 * @param path the full path of the item's main file
	 * @param version "year-month-day"; null or unreadable parts keep 2011-1-1
	 */
	public HelicopterEntry(String folder, String fileName, String path, String version) {
		this.folder = folder;
		this.fileName = fileName;
		this.path = path;
		if (version != null) {
			try {
				// Splits on "-" only: for "2012-5-x", major becomes 2012 and minor 5, then parsing
				// "x" throws and patch stays at 1.
				StringTokenizer st = new StringTokenizer(version, "-");
				// The trim allows spaces around each part: "2012 - 5 - 3" yields the tokens "2012
				// ", " 5 " and " 3", which parse as 2012, 5 and 3.
				if (st.hasMoreTokens()) major = Integer.parseInt(st.nextToken().trim());
				if (st.hasMoreTokens()) minor = Integer.parseInt(st.nextToken().trim());
				if (st.hasMoreTokens()) patch = Integer.parseInt(st.nextToken().trim());
			} catch (NumberFormatException e) {
				// the parts read so far are kept
			}
		}
	}

	/** The name shown in lists; the same as the file name. */
	public final String getName() {
		// getName and getFileName return the same field, so both always agree.
		return fileName;
	}

	public final String getFileName() {
		return fileName;
	}

	public final String getFolder() {
		return folder;
	}

	/** The full path of the item's main file. */
	public final String getPath() {
		return path;
	}

	public final int getMajor() {
		return major;
	}

	public final int getMinor() {
		return minor;
	}

	public final int getPatch() {
		return patch;
	}

	/** Hidden entries are left out of the update table's list of local items. */
	public final boolean isHidden() {
		return hidden;
	}

	public final void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
}
