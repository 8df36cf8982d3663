/*
 * Reads and writes per-item boolean flags in an XML file through XmlConfig, whose root element
 * holds the Item children. Every lookup scans those children in order and compares names ignoring
 * case. Reads never change the file. A setter creates the Item when it is missing and then saves
 * the whole file. Only the text "true", in any case, reads as set.
 */
package app.menu;

import java.util.Iterator;

import org.jdom.Element;

import app.settings.XmlConfig;

/**
 * Per-item flags of one content kind, kept in a small XML file (one of the list files under
 * ResourcePaths.getListsPath()): whether an item is a favourite, installed or outdated. Each item
 * is an element <code>&lt;Item name="..." favorite="true" installed="true" outdated="false"/&gt;</code>;
 * names match ignoring case. Missing items and attributes read as false.
 */
public final class ConfigSource extends XmlConfig {

	public ConfigSource(String path) {
		super(path);
	}

	/** True if at least one item is marked as favourite. */
	public final boolean hasFavorites() {
		// Needs no name: the first item with favorite="true" ends the scan, and a file without
		// items gives false.
		Iterator i = root.getChildren("Item").iterator();
		while (i.hasNext()) {
			if ("true".equalsIgnoreCase(((Element) i.next()).getAttributeValue("favorite"))) {
				return true;
			}
		}
		return false;
	}

	public final boolean isFavorite(String name) {
		return getFlag(name, "favorite");
	}

	public final boolean isInstalled(String name) {
		return getFlag(name, "installed");
	}

	public final boolean isOutdated(String name) {
		return getFlag(name, "outdated");
	}

	/** Sets the flag and saves the file. */
	public final void setInstalled(String name, boolean installed) {
		setFlag(name, "installed", installed);
	}

	/** Sets the flag and saves the file. */
	public final void setOutdated(String name, boolean outdated) {
		setFlag(name, "outdated", outdated);
	}

	private boolean getFlag(String name, String flag) {
		Element item = findItem(name);
		// Asking about a name that is not in the file returns false and does not add it.
		return item != null && "true".equalsIgnoreCase(item.getAttributeValue(flag));
	}

	private void setFlag(String name, String flag, boolean value) {
		Element item = findItem(name);
		if (item == null) {
			// A new item is appended with only its name and this one flag, so its other flags read
			// as false until set.
			item = new Element("Item");
			item.setAttribute("name", name);
			root.addContent(item);
		}
		// The boolean is written as the text "true" or "false".
		item.setAttribute(flag, "" + value);
		// Every setter call saves the file, so setting two flags on one item writes it twice.
		save();
	}

	private Element findItem(String name) {
		Iterator i = root.getChildren("Item").iterator();
		while (i.hasNext()) {
			Element item = (Element) i.next();
			// A null name matches no item. When two items differ only in case, the first one in
			// document order is used.
			if (name != null && name.equalsIgnoreCase(item.getAttributeValue("name"))) {
				return item;
			}
		}
		return null;
	}
}
