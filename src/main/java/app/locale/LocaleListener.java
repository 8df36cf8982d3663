/*
 * Single callback with no arguments, so the listener has to fetch any new state itself.
 */
package app.locale;

/**
 * Told by Localizer after the language changed; the new bundle is already loaded.
 */
public interface LocaleListener {
	void localeChanged();
}
