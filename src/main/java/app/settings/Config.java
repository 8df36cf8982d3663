/*
 * Typed readers over an XmlConfig document: separated int and float lists, a three-float vector,
 * plain and command strings, and the text or an int attribute of every child with a given name.
 * The list readers go through XmlConfig's getString and fail softly. A missing tag, or a single
 * unparsable token, gives an empty array, with a message on standard output, rather than an
 * exception. getVector3f builds on getFloats, while the child readers walk root directly.
 */
package app.settings;

import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Element;
import org.openmali.vecmath2.Vector3f;

/**
 * A settings file read through XmlConfig: a helicopter's or utility's model settings, or a plugin
 * description. Absent keys give empty arrays, null strings or a zero vector, never an exception.
 */
public class Config extends XmlConfig {

	public Config(String path) {
		super(path);
	}

	public final boolean hasKey(String tagName) {
		return hasTag(tagName);
	}

	/**
	 * @return the values of "a,b,c"; an empty array if the tag is absent or a value is not an int
	 */
	public final int[] getInts(String tagName, String separator, boolean reportMissing) {
		String text = getString(tagName, reportMissing, null);
		if (text == null) {
			return new int[0];
		}
		// StringTokenizer skips empty fields, so "1,,2" gives two values and a text made only of
		// separators gives an empty array.
		StringTokenizer tokens = new StringTokenizer(text, separator);
		int[] result = new int[tokens.countTokens()];
		try {
			for (int i = 0; i < result.length; i++) {
				// trim lets "1, 2" parse; one bad token discards the whole list, not just that
				// entry.
				result[i] = Integer.parseInt(tokens.nextToken().trim());
			}
		} catch (NumberFormatException e) {
			System.out.println("Problems while reading tag " + tagName + ": " + text);
			return new int[0];
		}
		return result;
	}

	/**
	 * @return the values of "a,b,c"; an empty array if the tag is absent or a value is not a number
	 */
	public final float[] getFloats(String tagName, String separator, boolean reportMissing) {
		String text = getString(tagName, reportMissing, null);
		if (text == null) {
			return new float[0];
		}
		StringTokenizer tokens = new StringTokenizer(text, separator);
		float[] result = new float[tokens.countTokens()];
		try {
			for (int i = 0; i < result.length; i++) {
				result[i] = Float.parseFloat(tokens.nextToken().trim());
			}
		} catch (NumberFormatException e) {
			System.out.println("Problems while reading tag " + tagName + ": " + text);
			return new float[0];
		}
		return result;
	}

	/**
	 * @return the vector of "x,y,z"; (0,0,0) if the tag is absent or has fewer than three values
	 */
	public final Vector3f getVector3f(String tagName) {
		float[] v = getFloats(tagName, ",", true);
		// Values past the third are ignored, so "1,2,3,4" gives (1,2,3), while "1,2" falls back to
		// the zero vector.
		return v.length < 3 ? new Vector3f() : new Vector3f(v[0], v[1], v[2]);
	}

	/** @return the trimmed text, or null if the tag is absent */
	public final String getString(String tagName) {
		return getString(tagName, false, null);
	}

	/** @return the command line of the tag, or null if it is absent or empty */
	public final String getCommand(String tagName) {
		String command = getString(tagName);
		// An empty tag reads as no command, so callers only need a null check.
		return (command == null || command.length() == 0) ? null : command;
	}

	/** @return the trimmed texts of all children with this name, in order; empty if none */
	public final String[] getStringArray(String tagName) {
		// Only direct children of root are matched, not deeper descendants.
		List list = root.getChildren(tagName);
		String[] result = new String[list.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ((Element) list.get(i)).getTextTrim();
		}
		return result;
	}

	/**
	 * The int attribute of every child with this name, in order (the ColorShape/TextureShape
	 * selections that setColorShapes/setTextureShapes write). A missing or bad attribute gives 0.
	 */
	public final int[] getIntAttributes(String tagName, String attribute) {
		List list = root.getChildren(tagName);
		int[] result = new int[list.size()];
		for (int i = 0; i < result.length; i++) {
			try {
				// Catching Exception rather than only NumberFormatException also sends a missing
				// attribute, where getAttributeValue gives null and trim fails, to the 0 fallback.
				result[i] = Integer.parseInt(((Element) list.get(i)).getAttributeValue(attribute).trim());
			} catch (Exception e) {
				result[i] = 0;
			}
		}
		return result;
	}
}
