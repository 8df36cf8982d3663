/*
 * An immutable name holder; toString returns the name, so Swing lists and combo boxes display the
 * entry by its name.
 */
package app.channels;

/**
 * One switch channel a button or key can be bound to, known by its name.
 */
public final class ChannelEntry {

	private final String name;

	public ChannelEntry(String name) {
		this.name = name;
	}

	public final String getName() {
		return name;
	}

	@Override
	public final String toString() {
		return name;
	}
}
