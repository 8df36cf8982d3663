/*
 * Wraps one content entry, keeping its path, name and folder, and answers the chooser's questions
 * from the item's XML or from the path. The collidable-part check loads the level file once and
 * caches the answer. Whether an item is an airport depends only on whether its path lies under the
 * environments root.
 */
package app.ui.dialog;

import java.util.Iterator;

import app.activation.HelicopterEntry;
import app.paths.ResourcePaths;
import app.settings.LevelFile;
import app.settings.XmlConfig;
import app.world.LevelEntry;

/**
 * One item of the chooser list (an airport, helicopter, scene, utility or curve). Its details come
 * from the item's XML (the main file if that is an XML file, else the XML file of the same name
 * next to it): comments under "Comment", "GermanComment" and "FrenchComment", the web address
 * "WWW", the type "Type" and the filter values "ModelType" (1 scale, 2 trainer, 3 coax, 4 multi),
 * "ModelSize" (1 small, 2 450, 3 500, 4 600, 5 700) and "EngineType" (1 electric, 2 gasoline),
 * 0 or missing meaning unknown.
 */
final class Airport {

	/** The full path of the item's main file. */
	String fullPath;

	private String name;

	private String folder;

	private XmlConfig info;

	/**
	 * Null until hasCrashObjects has run, then its cached answer.
	 */
	private Boolean crashObjects = null;

	Airport(HelicopterEntry entry) {
		fullPath = entry.getPath();
		name = entry.getFileName();
		folder = entry.getFolder();
		// Swaps the extension: "heli.3ds" gives "heli.xml", and an XML main file maps to itself.
		// The path must contain a dot.
		String infoPath = fullPath.substring(0, fullPath.lastIndexOf('.')) + ".xml";
		info = new XmlConfig(infoPath);
	}

	final String getPath() {
		return fullPath;
	}

	/** The environment type (the folder) for airports, the item's name for everything else. */
	final String getFileName() {
		return isAirport() ? folder : name;
	}

	/** The preview image: the main file's path with the extension ".jpg". */
	final String getImagePath() {
		return fullPath.substring(0, fullPath.lastIndexOf('.')) + ".jpg";
	}

	/** The path ModelCatalog checks before the item may be chosen. */
	final String getModelPath() {
		return fullPath;
	}

	/** For airports: whether the level has collidable parts. */
	final boolean hasCrashObjects() {
		if (crashObjects == null) {
			boolean found = false;
			if (isAirport()) {
				// Stops at the first collidable part; non-airports are false without reading a
				// level.
				Iterator i = new LevelFile(fullPath).getParts().iterator();
				while (i.hasNext() && !found) {
					found = ((LevelEntry) i.next()).collidable;
				}
			}
			crashObjects = Boolean.valueOf(found);
		}
		return crashObjects.booleanValue();
	}

	/** The environment type (the folder) for airports, otherwise the "Type" tag or the folder. */
	final String getType() {
		return isAirport() ? folder : info.getString("Type", false, folder);
	}

	/** The comment under the given tag, or null. */
	final String getComment(String style) {
		return info.getString(style, false, null);
	}

	/** The web address, or null. */
	final String getAddress() {
		String address = info.getString("WWW", false, "");
		// An empty tag counts as no address, so the info panel disables its button.
		return address.length() > 0 ? address : null;
	}

	final int getModelType() {
		// Read anew from the XML on every call; a missing tag gives 0.
		return info.getInt("ModelType", false, 0);
	}

	final int getModelSize() {
		return info.getInt("ModelSize", false, 0);
	}

	final int getEngineType() {
		return info.getInt("EngineType", false, 0);
	}

	final String getName() {
		return name;
	}

	private boolean isAirport() {
		// A plain prefix test on the path string.
		return fullPath.startsWith(ResourcePaths.getEnvironmentsRoot());
	}

	@Override
	public final String toString() {
		// The list shows the item's name.
		return name;
	}
}
