/*
 * Checks that a directory can be written and downloads the program jar over HTTP into a directory,
 * either from a path built from the login or through a registration request. The registration
 * request also sends the serial number, local user name, OS name and home directory. Both download
 * methods share one flow: build the URL, copy any existing HeliX.jar to HeliX.jar.back, stream the
 * response into HeliX.jar, and restore the backup when fewer than 1,500,000 bytes arrive or
 * writing fails. The download methods append file names to path directly, so path must already end
 * with a separator.
 */
package app.activation;

import app.dialog.FileTools;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

public final class Downloader {

    // Verify write access
    public static boolean checkWritable(final String path) {
        // Returns false at once when path is not an existing directory, so a missing folder is
        // never created here.
        final File dir = new File(path);
        if (!dir.isDirectory()) {
            System.out.println(("No directory: " + path));
            return false;
        }

        // Adds a separator only when path lacks a trailing slash; e.g. "/opt/app" and "/opt/app/"
        // both give "/opt/app/test.txt".
        String testfilePath = path;
        if (path.endsWith("/")) {
            testfilePath += "test.txt";
        } else {
            testfilePath += "/test.txt";
        }

        final File test = new File(testfilePath);
        // The probe passes only if the five bytes are written, the stream is closed and the file
        // is deleted again. Any IOException, including the one thrown when the delete fails,
        // yields false. An existing test.txt in that folder is overwritten.
        try {
            final BufferedOutputStream bs =
                    new BufferedOutputStream(new FileOutputStream(test));
            final byte[] b = new byte[5];
            b[0] = 0;
            b[1] = 0x11;
            b[2] = 0x22;
            b[3] = 0x33;
            b[4] = 0x44;

            bs.write(b);
            bs.close();

            if (!test.delete()) {
                throw new IOException();
            }
        } catch (IOException e) {
            return false;
        }

        return true;
    }

    /**
     * Returns true only when at least 1,500,000 bytes were written to path + "HeliX.jar". It
     * returns false on a malformed URL, on any failure while reading or writing, or on a short
     * download.
     */
    public static boolean downloadJar(final String login, final String path) {
        URL url = null;
        InputStream streamReadURL = null;
        OutputStream streamWriteFile = null;

        try {
            final String fileContent = "HeliX.jar";
            final String userPath;
            // The login goes through FileTools.sanitize, and then its bytes in the platform
            // charset are filtered. Bytes of non-ASCII characters are negative or above 122, so
            // they are always dropped.
            final byte[] b = FileTools.sanitize(login).getBytes();
            // Keep only letters and underscores
            String userRegistration = "";
            // E.g. a sanitized login of "Jo_e 7!" leaves "Jo_e", giving a URL ending in
            // "/Jo_e/HeliX.jar".
            for (int i = 0; i < b.length; i++) {
                if ((b[i] == 95) || (b[i] >= 65 && b[i] <= 90) || (b[i] >= 97 && b[i] <= 122)) {
                    userRegistration += new String(b, i, 1);
                }
            }

            final StringBuilder sb = new StringBuilder();
            sb.append("http://register.sim-updates.example/");
            sb.append(userRegistration);
            sb.append("/");
            sb.append(fileContent);
            userPath = sb.toString();

            url = new URL(userPath);
        } catch (final MalformedURLException m) {
            return false;
        }

        try {
            // The connection is opened before the backup is taken, so an unreachable server leaves
            // any existing jar untouched.
            streamReadURL = url.openStream();
            File jarFile;
            jarFile = new File((path + "HeliX.jar"));

            if (jarFile.exists()) {
                FileTools.copyFile((path + "HeliX.jar"), (path + "HeliX.jar.back"));
                jarFile = new File((path + "HeliX.jar"));
            }

            // Opening the output stream truncates HeliX.jar, which is why the failure handler
            // restores the backup only once streamWriteFile is set.
            streamWriteFile = new FileOutputStream(jarFile);

            int readChar;
            int c = 0;
            // Copies the response one byte at a time and counts the bytes in c for the size check
            // below.
            while ((readChar = streamReadURL.read()) != -1) {
                streamWriteFile.write(readChar);
                c++;
            }

            streamReadURL.close();
            streamWriteFile.close();

            System.out.println(("Read " + c + " bytes."));
            // Restore the backup if the download looks incomplete
            if (c < 1500000) {
                // E.g. a 1,200,000-byte response is rejected and HeliX.jar.back is copied back
                // over it.
                FileTools.copyFile((path + "HeliX.jar.back"), (path + "HeliX.jar"));
                return false;
            }

        } catch (final Exception e) {
            try {
                // only a jar this download began to write is replaced by its backup
                if (streamWriteFile != null)
                    FileTools.copyFile((path + "HeliX.jar.back"), (path + "HeliX.jar"));
            } catch (final Exception f) {
                // Do nothing
            }

            return false;
        }

        return true;
    }

    /**
     * Follows the same flow as downloadJar, except that the response body of the registration
     * script is written as HeliX.jar. It returns false on the same conditions.
     */
    public static boolean registerAndDownload(final String login, final String path, final long serialNo) {
        URL url = null;
        InputStream streamReadURL = null;
        OutputStream streamWriteFile = null;

        try {
            final String fileContent = "HeliX.jar";
            final String userPath;

            // Registered user name
            final String userName = FileTools.sanitize(login);

            // Local user name
            final String localTemp = System.getProperty("user.name").trim();
            // The local values go through FileTools.encode before sanitize, while the login is
            // only sanitized.
            final String localName = FileTools.sanitize(FileTools.encode(localTemp));

            // OS name
            final String osTemp = System.getProperty("os.name").trim();
            final String osName = FileTools.sanitize(FileTools.encode(osTemp));

            // Home directory
            final String cwdTemp = System.getProperty("user.home").trim();
            final String cwdName = FileTools.sanitize(FileTools.encode(cwdTemp));

            final StringBuilder sb = new StringBuilder();
            sb.append("http://register.sim-updates.example/register.php");
            sb.append("?name=" + userName);
            // serialNo is appended in decimal; e.g. 42 gives "&key=42".
            sb.append("&key=" + serialNo);
            sb.append("&local=" + localName);
            sb.append("&os=" + osName);
            sb.append("&path=" + cwdName);
            userPath = sb.toString();

            url = new URL(userPath);
        } catch (final MalformedURLException m) {
            return false;
        }

        try {
            streamReadURL = url.openStream();
            File jarFile;
            jarFile = new File((path + "HeliX.jar"));

            if (jarFile.exists()) {
                FileTools.copyFile((path + "HeliX.jar"), (path + "HeliX.jar.back"));
                jarFile = new File((path + "HeliX.jar"));
            }

            // As in downloadJar, the jar is truncated here, after any existing copy has been
            // backed up.
            streamWriteFile = new FileOutputStream(jarFile);

            int readChar;
            int c = 0;
            while ((readChar = streamReadURL.read()) != -1) {
                streamWriteFile.write(readChar);
                c++;
            }

            streamReadURL.close();
            streamWriteFile.close();

            System.out.println(("Read " + c + " bytes."));
            // Restore the backup if the download looks incomplete
            if (c < 1500000) {
                FileTools.copyFile((path + "HeliX.jar.back"), (path + "HeliX.jar"));
                return false;
            }

        } catch (final Exception e) {
            try {
                // only a jar this download began to write is replaced by its backup
                if (streamWriteFile != null)
                    FileTools.copyFile((path + "HeliX.jar.back"), (path + "HeliX.jar"));
            } catch (final Exception f) {
                // Do nothing
            }

            return false;
        }

        return true;
    }
}
