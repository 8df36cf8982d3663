/*
 * Compares news entries through a single integer date key computed per entry.
 */
package app.settings;

import java.util.Comparator;

/**
 * Orders news entries by date, newest first.
 */
public final class NewsComparator implements Comparator {

	public NewsComparator(NewsSettings owner) {
	}

	public final int compare(Object a, Object b) {
		NewsEntry x = (NewsEntry) a;
		NewsEntry y = (NewsEntry) b;
		// Month and day are folded with 12 and 31 slots, keeping key order equal to date order;
		// e.g. year 10, month 5, day 31 gives (120+5)*31+31 = 3906, just below month 6, day 1 at
		// 3907.
		int dx = (x.year * 12 + x.month) * 31 + x.day;
		int dy = (y.year * 12 + y.month) * 31 + y.day;
		return dx > dy ? -1 : (dx < dy ? 1 : 0);
	}
}
