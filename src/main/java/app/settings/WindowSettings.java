/*
 * Holds the main window's width, height and position as four fixed ints, filled from an array
 * whose missing entries take defaults, and turns them back into the comma-separated settings
 * string.
 */
package app.settings;

/**
 * Size and location of the main window, stored as "width,height,x,y".
 */
public final class WindowSettings {

	private final int width;
	private final int height;
	private final int x;
	private final int y;

	/** @param values width, height, x, y; missing values give 800, 600, 0, 0 */
	public WindowSettings(int[] values) {
		width = value(values, 0, 800);
		height = value(values, 1, 600);
		x = value(values, 2, 0);
		y = value(values, 3, 0);
	}

	public WindowSettings(int width, int height, int x, int y) {
		this(new int[] { width, height, x, y });
	}

	/**
	 * A null or too-short array gives the default; for example {1024, 768} yields 1024, 768, 0, 0.
	 */
	private static int value(int[] values, int i, int def) {
		return values != null && values.length > i ? values[i] : def;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	/** "width,height,x,y", the form ApplicationSettings stores. */
	public final String getSettingsString() {
		return width + "," + height + "," + x + "," + y;
	}
}
