/*
 * Builds settings XML paths from the ResourcePaths roots. Only resolve checks the disk, trying two
 * candidate level paths; the other methods just join a root, the stripped name and a ".xml"
 * ending.
 */
package app.util;

import app.paths.ResourcePaths;

import java.io.File;

/**
 * Finds the settings XML that belongs to an environment, model or utility. Paths are relative to
 * the working directory, like ResourcePaths.
 */
public final class PathResolver {

    private PathResolver() {
    }

    /**
     * The level XML of an environment name such as "SkyBox1024/Dietersdorf/Dietersdorf":
     * environments folder + name + ".xml". If that file is missing and the name does not start
     * with the type folder, environments folder + type + "/" + name + ".xml" is tried. Null if
     * neither exists.
     */
    public static String resolve(String name, String type) {
        // A null name gives null without any disk access.
        if (name == null) {
            return null;
        }
        String path = resolveEnvironmentPath(name, type);
        if (new File(path).isFile()) {
            return path;
        }
        // The second try runs only when the name is not already under the type folder. With type
        // "SkyBox1024", the name "Dietersdorf/Dietersdorf" is also tried as
        // "SkyBox1024/Dietersdorf/Dietersdorf", while "SkyBox1024/x" is never doubled.
        if (type != null && !name.startsWith(type + "/")) {
            path = resolveEnvironmentPath(type + "/" + name, type);
            if (new File(path).isFile()) {
                return path;
            }
        }
        return null;
    }

    /**
     * The level XML path of a stripped environment name (see ResourcePaths.stripEnvironmentPrefix),
     * whether it exists or not. The second argument is not needed to build it.
     */
    public static String resolveEnvironmentPath(String strippedPath, String type) {
        return ResourcePaths.getEnvironmentsRoot() + strippedPath + ".xml";
    }

    /** "helicopter/Logo600/Logo600.obj" gives "resources/models/helicopter/Logo600/Logo600.xml". */
    public static String resolveModelPath(String strippedModelPath) {
        return ResourcePaths.getModelsPath() + withoutExtension(strippedModelPath) + ".xml";
    }

    /** "Box/Box.obj" gives "resources/utils/Box/Box.xml". */
    public static String resolveUtilPath(String strippedUtilPath) {
        return ResourcePaths.getUtilsPath() + withoutExtension(strippedUtilPath) + ".xml";
    }

    /** Cuts the extension of the last path element only, so dots in folder names stay. */
    private static String withoutExtension(String path) {
        // "Box/Box.obj" has its dot after the last slash and becomes "Box/Box". "a.b/c" keeps its
        // dot because the dot lies before the slash. A path with no dot (index -1, which is never
        // greater) is returned unchanged.
        int dot = path.lastIndexOf('.');
        return dot > path.lastIndexOf('/') ? path.substring(0, dot) : path;
    }
}
