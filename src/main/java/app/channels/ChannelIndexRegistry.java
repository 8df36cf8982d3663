/*
 * A lazily built singleton over a fixed, read-only list of ChannelEntry objects made from NAMES,
 * so each channel's index equals its position in NAMES. Lookups are linear and compare the trimmed
 * name exactly, case included. There is no entry for NONE, which is why it maps to -1 like any
 * unknown name. getEntries and indexOf are aliases of getChannels and getIndex.
 */
package app.channels;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The switch channels buttons and keys can be bound to, in a fixed order; a binding is stored as
 * the index into this list. "none" (or any unknown name) stands for no binding and has index -1.
 */
public final class ChannelIndexRegistry {

	/** Name of an unbound button or key. */
	public static final String NONE = "none";

	/**
	 * The order matters: stored bindings are indices into this array, so inserting or reordering
	 * names shifts every existing binding.
	 */
	private static final String[] NAMES = { "idleUp1", "idleUp2", "autoRotation", "airportSelection",
			"helicopterSelection", "sceneSelection", "utilitySelection" };

	private static ChannelIndexRegistry instance = null;

	private final List<ChannelEntry> channels;

	private ChannelIndexRegistry() {
		List<ChannelEntry> list = new ArrayList<ChannelEntry>();
		for (int i = 0; i < NAMES.length; i++) {
			list.add(new ChannelEntry(NAMES[i]));
		}
		// Wrapped as unmodifiable, so callers of getChannels cannot change the order that the
		// indices rely on.
		channels = Collections.unmodifiableList(list);
	}

	public static synchronized ChannelIndexRegistry getInstance() {
		if (instance == null) {
			instance = new ChannelIndexRegistry();
		}
		return instance;
	}

	/** The channels (ChannelEntry), read-only. */
	public final List getChannels() {
		return channels;
	}

	/** Same list as getChannels. */
	public final List getEntries() {
		return channels;
	}

	/** Index of the named channel, or -1 for "none", null or an unknown name. */
	public final int getIndex(String name) {
		if (name == null) {
			return -1;
		}
		for (int i = 0; i < channels.size(); i++) {
			// Only the argument is trimmed: " autoRotation " gives 2, but "AutoRotation" gives -1
			// because the comparison is case-sensitive.
			if (channels.get(i).getName().equals(name.trim())) {
				return i;
			}
		}
		return -1;
	}

	/** Same as getIndex. */
	public final int indexOf(String name) {
		return getIndex(name);
	}

	/** getIndex of each name; a null array gives an empty one. */
	public final int[] lookupIndices(String[] names) {
		if (names == null) {
			return new int[0];
		}
		// The result keeps the length and order of the input; null elements become -1.
		int[] result = new int[names.length];
		for (int i = 0; i < names.length; i++) {
			result[i] = getIndex(names[i]);
		}
		return result;
	}
}
