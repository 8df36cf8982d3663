/*
 * Keeps flight statistics: counters and second totals, each paired with a Since date marking when
 * it last started from zero, plus two start-up display flags and a per-tag map of helicopter
 * times. The single instance loads everything from StatisticsSettings.xml in its constructor and
 * registers itself with the ModeManager, whose mode changes add up online seconds. Callers add to
 * or reset the values in memory, and nothing reaches the file until saveStatistics rebuilds the
 * root element and saves it. Helicopter entries go through the same root as Helicopter child
 * elements.
 */
package app.settings;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import app.mode.ModeListener;
import app.mode.ModeManager;
import app.mode.NetworkMode;
import app.paths.ResourcePaths;
import org.jdom.Element;

/**
 * configuration of statistics about flight times
 */
public final class StatisticsSettings extends XmlConfig implements ModeListener {
	/**
	 * Each count or second total below is paired with a Since date; the reset methods zero the
	 * value and move its date to the current moment together.
	 */
	private long totalSeconds;
	private Date totalSince;
	private long crashNumber;
	private Date crashSince;
	private long ballonsNumber;
	private Date ballonsSince;
	private long ropesNumber;
	private Date ropesSince;
	private long cargoNumber;
	private Date cargoSince;
	private long cageSeconds;
	private Date cageSince;
	private long onlineSeconds;
	private Date onlineSince;
	private long autorotationNumber;
	private Date autorotationSince;
	private long hoverSeconds;
	private long promenadeSeconds;
	private Date hoverSince;
	private Date promenadeSince;
	private long chatNumber;
	private Date chatSince;
	private long reactionNumber;
	private long goodReactionNumber;
	private Date reactionSince;
	private Date goodReactionSince;
	private boolean showAtStart;
	private boolean showNewNewsAtStart;

	/**
	 * Start of the current online session in milliseconds since the epoch, or -1 when not online;
	 * onModeChanged uses the sign to tell whether a session is open.
	 */
	private long lastOnlineStart = -1L;
	/**
	 * Maps a helicopter tag to its HelicopterTime; the map is a raw type, so keys and values are
	 * cast wherever they are read.
	 */
	private HashMap helicopters = new HashMap();

	/** singleton instance */
	private static StatisticsSettings instance;


	/**
	 * Counters are read with 0 as the last argument and Since dates with now; dates are kept in
	 * the file as epoch milliseconds and turned back into Date objects here.
	 */
	private StatisticsSettings() {
		super(ResourcePaths.getApplicationPath() + "StatisticsSettings.xml");

		// One timestamp for the whole load, so every Since date read with this fallback and every
		// helicopter entry lacking a valid Since share the same instant.
		long now = Calendar.getInstance().getTime().getTime();

		totalSeconds = getLong("TotalSeconds", false, 0);
		totalSince = new Date(getLong("TotalSince", false, now));
		crashNumber = getLong("CrashNumber", false, 0);
		crashSince = new Date(getLong("CrashSince", false, now));
		ballonsNumber = getLong("BallonsNumber", false, 0);
		ballonsSince = new Date(getLong("BallonsSince", false, now));
		ropesNumber = getLong("RopesNumber", false, 0);
		ropesSince = new Date(getLong("RopesSince", false, now));
		reactionNumber = getLong("ReactionNumber", false, 0);
		goodReactionNumber = getLong("GoodReactionNumber", false, 0);
		reactionSince = new Date(getLong("ReactionSince", false, now));
		goodReactionSince = new Date(getLong("GoodReactionSince", false, now));
		cargoNumber = getLong("CargoNumber", false, 0);
		cargoSince = new Date(getLong("CargoSince", false, now));
		cageSeconds = getLong("CageSeconds", false, 0);
		cageSince = new Date(getLong("CageSince", false, now));
		onlineSeconds = getLong("OnlineSeconds", false, 0);
		onlineSince = new Date(getLong("OnlineSince", false, now));
		autorotationNumber = getLong("AutorotationNumber", false, 0);
		autorotationSince = new Date(getLong("AutorotationSince", false, now));
		hoverSeconds = getLong("HoverSeconds", false, 0);
		hoverSince = new Date(getLong("HoverSince", false, now));
		promenadeSeconds = getLong("PromenadeSeconds", false, 0);
		promenadeSince = new Date(getLong("PromenadeSince", false, now));
		chatNumber = getLong("ChatNumber", false, 0);
		chatSince = new Date(getLong("ChatSince", false, now));
		showAtStart = getBoolean("ShowAtStart", true);
		showNewNewsAtStart = getBoolean("ShowNewNewsAtStart", true);

		// Runs after super, so root already holds the parsed document, and before the listener is
		// registered.
		loadHelicopters(now);

		//listen to switching online 
		ModeManager.getInstance().addListener(this);
	}


	/**
	 * The first call constructs the instance, which loads the file and registers the mode
	 * listener; later calls return the same object.
	 */
	public static StatisticsSettings getInstance() {
		if (instance == null)
			instance = new StatisticsSettings();
		return instance;
	}



	public final long getTotalSeconds() {
		return totalSeconds;
	}


	public final Date getTotalSince() {
		return totalSince;
	}


	public final long getCrashNumber() {
		return crashNumber;
	}


	public final Date getCrashSince() {
		return crashSince;
	}


	public final long getBallonsNumber() {
		return ballonsNumber;
	}


	public final Date getBallonsSince() {
		return ballonsSince;
	}


	public final long getRopesNumber() {
		return ropesNumber;
	}


	public final Date getRopesSince() {
		return ropesSince;
	}


	public final long getCargoNumber() {
		return cargoNumber;
	}


	public final Date getCargoSince() {
		return cargoSince;
	}


	public final long getReactionNumber() {
		return reactionNumber;
	}


	public final long getGoodReactionNumber() {
		return goodReactionNumber;
	}


	public final Date getReactionSince() {
		return reactionSince;
	}


	public final Date getGoodReactionSince() {
		return goodReactionSince;
	}


	public final long getCageSeconds() {
		return cageSeconds;
	}


	public final Date getCageSince() {
		return cageSince;
	}


	public final long getOnlineSeconds() {
		return onlineSeconds;
	}


	public final Date getOnlineSince() {
		return onlineSince;
	}


	public final long getAutorotationNumber() {
		return autorotationNumber;
	}


	public final Date getAutorotationSince() {
		return autorotationSince;
	}


	public final long getHoverSeconds() {
		return hoverSeconds;
	}


	public final Date getHoverSince() {
		return hoverSince;
	}


	public final long getPromenadeSeconds() {
		return promenadeSeconds;
	}


	public final Date getPromenadeSince() {
		return promenadeSince;
	}


	public final long getChatNumber() {
		return chatNumber;
	}


	public final Date getChatSince() {
		return chatSince;
	}


	public final boolean isShowAtStart() {
		return showAtStart;
	}
	
	public final boolean isShowNewNewsAtStart() {
		return showNewNewsAtStart;
	}


	/**
	 * The reset methods change memory only; saveStatistics persists them.
	 */
	public final void resetTotalSeconds() {
		totalSince = Calendar.getInstance().getTime();
		totalSeconds = 0;
	}

	public final void resetCrash() {
		crashSince = Calendar.getInstance().getTime();
		crashNumber = 0;
	}

	public final void resetBallons() {
		ballonsSince = Calendar.getInstance().getTime();
		ballonsNumber = 0;
	}

	public final void resetRopes() {
		ropesSince = Calendar.getInstance().getTime();
		ropesNumber = 0;
	}

	public final void resetCargo() {
		cargoSince = Calendar.getInstance().getTime();
		cargoNumber = 0;
	}

	public final void resetReaction() {
		reactionSince = Calendar.getInstance().getTime();
		reactionNumber = 0;
	}
	
	public final void resetGoodReaction() {
		goodReactionSince = Calendar.getInstance().getTime();
		goodReactionNumber = 0;
	}

	public final void resetCage() {
		cageSince = Calendar.getInstance().getTime();
		cageSeconds = 0;
	}

	public final void resetOnline() {
		onlineSince = Calendar.getInstance().getTime();
		onlineSeconds = 0;
	}

	public final void resetAutorotation() {
		autorotationSince = Calendar.getInstance().getTime();
		autorotationNumber = 0;
	}
	
	public final void resetHover() {
		hoverSince = Calendar.getInstance().getTime();
		hoverSeconds = 0;
	}
	
	public final void resetPromenade() {
		promenadeSince = Calendar.getInstance().getTime();
		promenadeSeconds = 0;
	}
	
	public final void resetChat() {
		chatSince = Calendar.getInstance().getTime();
		chatNumber = 0;
	}

	/**
	 * Clears every child of the root before rewriting. This way entries removed with
	 * removeHelicopter disappear from the file, and repeated saves do not duplicate Helicopter
	 * elements. Dates are stored as milliseconds since the epoch. Time of an online session still
	 * running is not included; it is added only when the mode leaves online.
	 */
	public final void saveStatistics() {
		root.removeContent();
		setValue("TotalSeconds", totalSeconds + "");
		setValue("TotalSince", totalSince.getTime() + "");
		setValue("CrashNumber", crashNumber + "");
		setValue("CrashSince", crashSince.getTime() + "");
		setValue("BallonsNumber", ballonsNumber + "");
		setValue("BallonsSince", ballonsSince.getTime() + "");
		setValue("RopesNumber", ropesNumber + "");
		setValue("RopesSince", ropesSince.getTime() + "");
		setValue("ReactionNumber", reactionNumber + "");
		setValue("GoodReactionNumber", goodReactionNumber + "");
		setValue("ReactionSince", reactionSince.getTime() + "");
		setValue("GoodReactionSince", goodReactionSince.getTime() + "");
		setValue("CargoNumber", cargoNumber + "");
		setValue("CargoSince", cargoSince.getTime() + "");
		setValue("CageSeconds", cageSeconds + "");
		setValue("CageSince", cageSince.getTime() + "");
		setValue("OnlineSeconds", onlineSeconds + "");
		setValue("OnlineSince", onlineSince.getTime() + "");
		setValue("AutorotationNumber", autorotationNumber + "");
		setValue("AutorotationSince", autorotationSince.getTime() + "");
		setValue("HoverSeconds", hoverSeconds + "");
		setValue("HoverSince", hoverSince.getTime() + "");
		setValue("PromenadeSeconds", promenadeSeconds + "");
		setValue("PromenadeSince", promenadeSince.getTime() + "");
		setValue("ChatNumber", chatNumber + "");
		setValue("ChatSince", chatSince.getTime() + "");
		// Booleans are stored as the text true or false.
		setValue("ShowAtStart", showAtStart + "");
		setValue("ShowNewNewsAtStart", showNewNewsAtStart+"");
		saveHelicopters();
		save();
	}


	public final void setShowAtStart(boolean show) {
		showAtStart = show;
	}

	public final void setShowNewNewsAtStart(boolean show) {
		showNewNewsAtStart = show;
	}

	/**
	 * The argument is added as given with no sign check, so a negative value lowers the total.
	 */
	public final void addTotalSeconds(long seconds) {
		totalSeconds += seconds;
	}

	public final void addHoverSeconds(long seconds) {
		hoverSeconds += seconds;
	}

	public final void addPromenadeSeconds(long seconds) {
		promenadeSeconds += seconds;
	}

	public final void addBallonsNumber(long number) {
		ballonsNumber += number;
	}

	public final void addRopesNumber(long number) {
		ropesNumber += number;
	}

	public final void addAutorotationNumber(long number) {
		autorotationNumber += number;
	}

	public final void addCargoNumber(long number) {
		cargoNumber += number;
	}
	
	public final void addReactionNumber(long number) {
		reactionNumber += number;
	}
	
	public final void addGoodReactionNumber(long number) {
		goodReactionNumber += number;
	}
	
	/**
	 * Crash and chat counts only move by one; the other counters take an amount.
	 */
	public final void incrementCrashNumber() {
		++crashNumber;
	}

	public final void addCageSeconds(long seconds) {
		cageSeconds += seconds;
	}

	public final void incrementChatNumber() {
		++chatNumber;
	}


	/**
	 * listen to switching online 
	 */
	@Override
	public final void onModeChanged(NetworkMode newNetworkMode) {
		// Either online mode opens a session; any other mode closes one.
		if (newNetworkMode == NetworkMode.ONLINE_CLIENT || newNetworkMode == NetworkMode.ONLINE_SERVER) {
			// A second online event, such as client to server, keeps the first start time, so the
			// session is not cut short.
			if (lastOnlineStart < 0)//can be already online
				lastOnlineStart = Calendar.getInstance().getTime().getTime();
		} else {
			//switched offline
			if (lastOnlineStart >= 0) {
				final long now = Calendar.getInstance().getTime().getTime();
				// Whole seconds only: online at 0 ms and offline at 90500 ms adds 90500 / 1000 =
				// 90, dropping the remaining 500 ms.
				onlineSeconds += (now - lastOnlineStart) / 1000;
				// Back to -1, so a further offline event adds nothing.
				lastOnlineStart = -1;
			}
		}
	}

	/**
	 * Writes one Helicopter element per map entry, with the tag as text and Time and Since as
	 * epoch-millisecond attributes, in HashMap iteration order; called from saveStatistics after
	 * the root was cleared.
	 */
	private void saveHelicopters() {
		for (String tag : (Set<String>) helicopters.keySet()) {
			HelicopterTime helicopter = (HelicopterTime) helicopters.get(tag);
			Element h = new Element("Helicopter");
			h.setAttribute("Time", helicopter.time + "");
			h.setAttribute("Since", helicopter.since.getTime() + "");
			h.setText(tag);
			root.addContent(h);
		}
	}
	/**
	 * Rebuilds the map from the Helicopter children of the loaded root, trimming each tag so
	 * surrounding whitespace in the file does not produce a separate key.
	 */
	private void loadHelicopters(long now) {
		List l = root.getChildren("Helicopter");
		for (int i = 0; i < l.size(); i++) {
			Element h = (Element) l.get(i);
			String tag = h.getValue();
			if (tag != null) {
				long time = 0, since = now;
				// A missing attribute (getAttribute gives null) or an unparsable number ends the
				// try early: if Time parsed but Since did not, the parsed time stays and since is
				// now; if Time failed, they stay 0 and now.
				try{
					time = Long.parseLong(h.getAttribute("Time").getValue());
					since = Long.parseLong(h.getAttribute("Since").getValue());
				}catch (Exception ex) {
				}
				HelicopterTime helicopter = new HelicopterTime(this);
				helicopter.time = time;
				helicopter.since = new Date(since);
				// A later element with the same trimmed tag replaces an earlier one.
				helicopters.put(tag.trim(), helicopter);
			}
		}
	}


	/**
	 * Returns the live map, so changes made through it are what saveStatistics writes.
	 */
	public final HashMap getHelicopters() {
		return helicopters;
	}


	public final int getHelicopterCount() {
		return helicopters.size();
	}

	
	/**
	 * An existing tag only gains time and keeps its Since date; a new tag starts at the given time
	 * with Since set to now. Tags are not trimmed here, unlike in loadHelicopters.
	 */
	public final void addHelicopterTime(String tag, long time) {
		if (helicopters.containsKey(tag)) {
			((HelicopterTime) helicopters.get(tag)).time += time;
			return;
		}
		HelicopterTime helicopter = new HelicopterTime(this);
		helicopter.time = time;
		helicopter.since = Calendar.getInstance().getTime();
		helicopters.put(tag, helicopter);
	}
	
	/**
	 * Removes the entry so the next saveStatistics drops it; an unknown tag is ignored.
	 */
	public final void removeHelicopter(String tag) {
		if (helicopters.containsKey(tag))
			helicopters.remove(tag);
	}
}
