/*
 * Holds an immutable pair of environment file and type. getSettingsString joins them with a comma
 * for storage, and toString shows the type in parentheses for display.
 */
package app.scene;

/**
 * Names an environment (airport) by its file, e.g. "SkyBox1024/Dietersdorf/Dietersdorf", and its
 * type, e.g. "SkyBox1024".
 */
public final class EnvironmentInfo {

    private final String file;

    private final String type;

    public EnvironmentInfo(String file, String type) {
        this.file = file;
        this.type = type;
    }

    public String getFile() {
        return file;
    }

    public String getType() {
        return type;
    }

    /** "file,type", the form the scene and application settings store. */
    public String getSettingsString() {
        return file + "," + type;
    }

    @Override
    public String toString() {
        return file + " (" + type + ")";
    }
}
