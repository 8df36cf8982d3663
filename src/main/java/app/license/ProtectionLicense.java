/*
 * Keeps one lazily created instance whose only query reports the licence as expired on every call.
 */
package app.license;

/**
 * The licence of the protected parts of the program (the balloon training). It is valid only with
 * licence data, and this program holds none: isExpired is always true, and nothing (no setting,
 * date or file) changes that.
 */
public final class ProtectionLicense {

	private static ProtectionLicense instance = null;

	private ProtectionLicense() {
	}

	/**
	 * The method is synchronized, so two threads making the first call at the same time still get
	 * one instance.
	 */
	public static synchronized ProtectionLicense getInstance() {
		if (instance == null) {
			instance = new ProtectionLicense();
		}
		return instance;
	}

	/** @return true: there is no valid licence */
	public final boolean isExpired() {
		return true;
	}
}
