/*
 * Package-private data holder; the version fields start at 2011-1-1 and keep that value until code
 * outside this class sets them.
 */
package app.activation;

/** One item the content server offers: its name (path below the kind's folder), the file name of its version XML and its version. */
final class RemoteItem {
	String name;
	String fileName;
	int major = 2011, minor = 1, patch = 1;

	RemoteItem(String name, String fileName) {
		this.name = name;
		this.fileName = fileName;
	}
}
