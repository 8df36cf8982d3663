/*
 * Holds one helicopter's flight-time counter, starting at zero seconds and stamped with the moment
 * it was constructed.
 */
package app.settings;

import java.util.Date;

/**
 * Flight time of one helicopter in the statistics: seconds flown and the date counting began.
 */
public final class HelicopterTime {

	/** Seconds flown. */
	public long time;

	/** Start of the count. */
	public Date since;

	public HelicopterTime(StatisticsSettings owner) {
		time = 0;
		since = new Date();
	}
}
