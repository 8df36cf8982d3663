/*
 * Localizer is a lazily created singleton that holds the current language and country, the
 * "MessagesBundle" resource bundle loaded for them, and the Swing look-and-feel. setLocale stores
 * the pair, sets at most one of three language flags and reloads the bundle; the reload then calls
 * every registered LocaleListener in the order they were added. The flags choose comment style
 * names and date patterns. setLookAndFeel applies a theme and refreshes the window given to
 * setRootComponent, if there is one.
 */
package app.locale;

import app.menu.MainWindow;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Simple class to obtain localized resources from resource file.
 */
public class Localizer {

	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static Localizer instance = null;

	private ResourceBundle bundle = null;

	private String language = "en";
	private String country = "US";

	private String lookAndFeel;

	private MainWindow rootComponent;

	/**
	 * Holds LocaleListener objects; addListener uses contains, so an equal listener is never added
	 * twice.
	 */
	private ArrayList listeners;

	private boolean german = false;
	private boolean french = false;
	private boolean czech = false;

	/**
	 * One calendar is shared by every formatDateParts call, and each call overwrites its year,
	 * month and day.
	 */
	private Calendar calendar;

	private Localizer() {
		super();

		calendar = new GregorianCalendar();

		listeners = new ArrayList();

		lookAndFeel = UIManager.getSystemLookAndFeelClassName();

		// The first load uses en_US while the listener list is still empty, so no listener is
		// notified.
		reloadBundle();
	}

	public static Localizer getInstance() {
		if (instance == null)
			instance = new Localizer();

		return instance;
	}

	private void reloadBundle() {
		// If no matching bundle exists, getBundle throws MissingResourceException; the old bundle
		// is kept and no listener is notified.
		bundle = ResourceBundle.getBundle("MessagesBundle", new Locale(language, country));

		// Listeners run after the field is replaced, so a call to getBundle from a listener
		// already returns the new bundle.
		Iterator i = listeners.iterator();
		while (i.hasNext()) {
			((LocaleListener) i.next()).localeChanged();
		}
	}

	public final void setLocale(String language, String country) {
		this.language = language;
		this.country = country;

		// Only "de", "fr" and "cs" set a flag; any other code, such as "es", clears all three.
		if (language.equals("de")) {
			german = true;
			french = false;
			czech = false;
		} else if (language.equals("fr")) {
			german = false;
			french = true;
			czech = false;
		} else if (language.equals("cs")) {
			german = false;
			french = false;
			czech = true;
		} else {
			german = false;
			french = false;
			czech = false;
		}
		reloadBundle();
	}

	public final boolean isGerman() {
		return german;
	}

	public final boolean isFrench() {
		return french;
	}

	public final boolean isCzech() {
		return czech;
	}

	public final String getCountry() {
		return country;
	}

	public final String getLanguage() {
		return language;
	}

	public final ResourceBundle getBundle() {
		return bundle;
	}

	public final void addListener(LocaleListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public final String getLookAndFeel() {
		return lookAndFeel;
	}

	public final void setLookAndFeel(String lookAndFeel) {
		this.lookAndFeel = lookAndFeel;

		try {
			UIManager.setLookAndFeel(lookAndFeel);

			// Without a root window the look-and-feel is still set in UIManager; only the
			// component tree refresh is skipped.
			if (rootComponent == null)
				return;

			SwingUtilities.updateComponentTreeUI(rootComponent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the component to use for setting theme
	 */
	public final void setRootComponent(MainWindow component) {
		this.rootComponent = component;
	}

	/**
	 * Obtains the path of the jar file this class is located in.
	 */
	public static String getClassDirectory() {
		String filepath = null;
		boolean foundDirectory = false;
		while (!foundDirectory) {
			String resourceName = Localizer.class.getName().replace('.', '/') + ".class";

			ClassLoader classLoader = Localizer.class.getClassLoader();
			URL url = classLoader != null ? classLoader.getResource(resourceName)
					: ClassLoader.getSystemResource(resourceName);

			String urlString = url.toString().replace("%20", " "); // In case
																	// there
																	// are
																	// spaces
																	// in the
																	// path

			if (urlString.getBytes()[3] == ':') { // URL starts with "jar:"
				// "file:" and "!" bound the jar part; on Windows the "/" before the drive is
				// skipped too. For example, "file:/C:/apps/x.jar!/app/locale/Localizer.class" gives
				// "C:/apps/x.jar" and "file:/opt/x.jar!/..." gives "/opt/x.jar".
				filepath = url.getPath().replace("%20", " ").substring(java.io.File.separatorChar == '\\' ? 6 : 5, url.getPath().replace("%20", " ").indexOf("!"));
			}
			// Outside a jar there is no jar path: null.
			foundDirectory = true;
		}
		return filepath;
	}

	/**
	 * Czech has no style of its own and gets the default "Comment".
	 */
	public final String getCommentStyle() {
		if (german) {
			return "GermanComment";
		} else if (french) {
			return "FrenchComment";
		}
		return "Comment";
	}

	public static String getDefaultComment() {
		return "Comment";
	}

	public final String formatDate(Date date) {
		SimpleDateFormat dateFormat;
		if (!german) {
			dateFormat = new SimpleDateFormat("MMM d, yyyy");
		} else {
			dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		}
		return dateFormat.format(date);
	}

	public final String formatDateParts(int year, int month, int day) {
		SimpleDateFormat dateFormat;
		if (!german) {
			dateFormat = new SimpleDateFormat("MMM d, yyyy");
		} else {
			dateFormat = new SimpleDateFormat("dd.MM.yyyy");
		}
		// Calendar months count from 0, so month 3 becomes 2, which is March.
		calendar.set(year, month - 1, day);
		Date date = calendar.getTime();
		return dateFormat.format(date);
	}

	public static String formatDuration(long seconds) {
		// For example, 3725 seconds gives 5 seconds, 2 minutes and 1 hour, which prints as
		// "1:02:05". Hours are neither padded nor wrapped, so 90000 seconds prints as "25:00:00".
		long sec = seconds % 60;
		long min = (seconds / 60) % 60;
		long hrs = ((seconds / 60) / 60);

		String hourString = hrs + ":";
		if (min < 10) {
			hourString += "0";
		}
		hourString += min + ":";
		if (sec < 10) {
			hourString += "0";
		}
		hourString += sec;

		return hourString;
	}
}
