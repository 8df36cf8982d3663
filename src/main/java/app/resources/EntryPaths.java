/*
 * Supplies two fixed resource paths for finding entries in the program's archive. The class holds
 * no state, and its private constructor prevents instances.
 */
package app.resources;

/**
 * Paths of the two marker entries inside the archive that holds the program classes. Each begins
 * with "/" (archive root).
 */
public final class EntryPaths {

    private EntryPaths() {
    }

    /**
     * The archive's manifest.
     */
    public static String getPrimaryEntryPath() {
        return "/META-INF/MANIFEST.MF";
    }

    /**
     * The class file of the localizer, which every archive of the program holds.
     */
    public static String getSecondaryEntryPath() {
        return "/app/locale/Localizer.class";
    }

}
