/*
 * Mutable holder for one news item, whose text and www start as empty strings rather than null.
 */
package app.settings;

/**
 * One news item: its date, text and optional web address ("" when there is none).
 */
public final class NewsEntry {

	public int year;
	public int month;
	public int day;
	public String text = "";
	public String www = "";

	public NewsEntry(NewsSettings owner) {
	}
}
