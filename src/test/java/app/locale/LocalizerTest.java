/*
 * Checks that Localizer reports no class directory, returning null promptly, when classes come
 * from a plain folder.
 */
package app.locale;

import static org.junit.Assert.*;

import org.junit.Test;

public class LocalizerTest {

	@Test(timeout = 10000)
	public void classDirectoryOutsideAJarIsNullAndReturns() {
		// the tests load the classes from target/classes, a plain folder
		assertNull(Localizer.getClassDirectory());
	}
}
