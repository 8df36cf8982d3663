/*
 * Static helpers with no shared state: a file copy that overwrites its target, and text converters
 * for URL query values and ASCII-only file names.
 */
package app.dialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * File and text helpers: copying files, and turning user text into URL query values and file
 * names.
 */
public final class FileTools {

    private FileTools() {
    }

    /** Copies src over dst. */
    public static void copyFile(String src, String dst) throws IOException {
        // An existing dst is replaced, and a failing copy ends in an IOException.
        Files.copy(Paths.get(src), Paths.get(dst), StandardCopyOption.REPLACE_EXISTING);
    }

    /** URL-encodes s as UTF-8. */
    public static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If the charset is refused, s comes back unencoded.
            return s;
        }
    }

    /** Makes s usable as a URL query value: trimmed, with no character that would end it. */
    public static String toParameterString(String s) {
        StringBuilder sb = new StringBuilder();
        // Trimming first drops outer blanks, so only inner spaces become %20.
        for (char c : s.trim().toCharArray()) {
            // A '+' is written as %20 too. "a b&c" becomes a%20b%26c, and a non-ASCII char such as
            // é becomes %C3%A9.
            if (c == ' ' || c == '+') {
                sb.append("%20");
            } else if (c == '&' || c == '=' || c == '#' || c == '?' || c < 32 || c > 126) {
                sb.append(encode(String.valueOf(c)));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Same as toParameterString. */
    public static String sanitize(String s) {
        return toParameterString(s);
    }

    /** Replaces every character that is not a letter, digit, '-', '_' or '.' with '_'. */
    public static String toFileName(String s) {
        // The class is ASCII only, so accented letters are replaced too: "my file?.txt" gives
        // my_file_.txt.
        return s.trim().replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
