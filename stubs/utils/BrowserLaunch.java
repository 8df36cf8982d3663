// Stand-in for the small BrowserLaunch utility class utils.BrowserLaunch, written for this project.
package utils;

import java.awt.Desktop;
import java.net.URI;

/** Opens web pages in the system browser. */
public final class BrowserLaunch {
    private BrowserLaunch() {}

    /**
     * Opens the address with java.awt.Desktop where browsing is supported; otherwise (or on any
     * failure) prints the address to standard output. Never throws.
     */
    public static void openURL(String url) {
        if (url == null) return;
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
                return;
            }
        } catch (Exception | LinkageError e) {
            // fall through and print the address
        }
        System.out.println("Please open in a web browser: " + url);
    }
}
