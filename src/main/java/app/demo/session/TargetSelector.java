/*
 * Singleton that holds the current target scene object and tells registered TargetListeners when
 * it is set. Candidates come from collectTargets: the player's object first, then the scene object
 * of each connected pilot from LicenseChecker's pilot map, or the replay overlay when not
 * connected. refreshTarget, refreshFromOverlay and cycleTarget always notify listeners afterwards.
 * selectTarget notifies them only when the id matches a pilot with a scene object. setGame must be
 * called before any method that reads the player object.
 */
package app.demo.session;

import app.locale.Localizer;
import app.net.session.LicenseChecker;
import app.net.session.PilotEntry;
import app.resources.EntryPaths;
import app.scene.SceneObject;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.xith3d.loop.RenderLoop.RunMode;

public final class TargetSelector {

    private static TargetSelector instance = null;
    private SceneObject currentTarget = null;
    /**
     * Listeners are notified in registration order. A listener added twice is called twice, and
     * remove drops only its first occurrence.
     */
    private Vector listeners = new Vector();
    private AppContext game = null;

    private TargetSelector() {
    }

    public static TargetSelector getInstance() {
        if (instance == null) {
            instance = new TargetSelector();
        }
        return instance;
    }

    public final SceneObject getTarget() {
        return currentTarget;
    }

    public final void setGame(final AppContext game) {
        this.game = game;
    }

    public final void addListener(final TargetListener listener) {
        listeners.add(listener);
    }

    public final void removeListener(final TargetListener listener) {
        listeners.remove(listener);
    }

    /**
     * Order: the player first, then pilots in HashMap iteration order, which is not sorted by id.
     * Pilots without a scene object are skipped. The overlay is a candidate only when not
     * connected.
     */
    private Vector collectTargets() {
        Vector targets;
        PilotEntry entry;
        SceneObject obj;
        HashMap map;
        targets = new Vector();
        if (game.getPlayerObject() != null) {
            targets.add(game.getPlayerObject());
        }
        if (LicenseChecker.getInstance().isConnected()) {
            map = LicenseChecker.getInstance().getPilots();
            if (map != null) {
                for (final Map.Entry<Short, PilotEntry> entryEntry : (Set<Map.Entry<Short, PilotEntry>>) map
                        .entrySet()) {
                    entry = entryEntry.getValue();
                    obj = entry.sceneObject;
                    if (obj != null) {
                        targets.add(obj);
                    }
                }
            }
        } else {
            obj = ReplayController.getInstance().getOverlayInfo();
            if (obj != null) {
                targets.add(obj);
            }
        }
        return targets;
    }

    /**
     * Listeners receive currentTarget, which can be null when no candidate exists.
     */
    private void notifyListeners() {
        for (int i = 0; i < listeners.size(); i++) {
            ((TargetListener) listeners.get(i)).onTargetChanged(currentTarget);
        }
    }

    /**
     * Prefers the player and otherwise takes the first candidate, leaving null when none exists;
     * listeners are notified even if the target did not change.
     */
    public final void refreshTarget() {
        currentTarget = null;
        if (game.getPlayerObject() != null) {
            currentTarget = game.getPlayerObject();
        } else {
            final Vector targets = collectTargets();
            if (targets.size() > 0) {
                currentTarget = (SceneObject) targets.elementAt(0);
            }
        }
        notifyListeners();
    }

    /**
     * The replay overlay wins whenever it exists; otherwise the normal refresh rules apply.
     */
    public final void refreshFromOverlay() {
        SceneObject obj = ReplayController.getInstance().getOverlayInfo();
        if (obj != null) {
            currentTarget = obj;
            notifyListeners();
        } else {
            refreshTarget();
        }
    }

    public final void selectTarget(final int id) {
        HashMap map;
        SceneObject obj;

        // Selection works only while connected; otherwise the current target is kept and no one is
        // notified.
        if (LicenseChecker.getInstance().isConnected()) {
            map = LicenseChecker.getInstance().getPilots();
            if (map != null) {
                // The id is cast to short because the map keys are Short, and a boxed Integer key
                // would never match. An unknown id selects nothing.
                final PilotEntry entry = (PilotEntry) map.get((short) id);
                obj = entry != null ? entry.sceneObject : null;
                if (obj != null) {
                    currentTarget = obj;
                    notifyListeners();
                }
            }
        }
    }

    /**
     * With targets [player, A, B] and current A, the index is 1 + 1 = 2, so B is chosen. From B, 3
     * wraps to 0, the player. A current target not in the list gives -1 + 1 = 0, the first
     * candidate.
     */
    public final void cycleTarget() {
        int index;
        Vector targets;
        targets = collectTargets();
        if (targets.size() == 0) {
            currentTarget = null;
        } else if (targets.size() == 1) {
            currentTarget = (SceneObject) targets.elementAt(0);
        } else {
            index = targets.indexOf(currentTarget) + 1;
            if (index >= targets.size()) {
                index = 0;
            }
            currentTarget = (SceneObject) targets.elementAt(index);
        }
        notifyListeners();
    }

    /**
     * Compares the size of the archive containing {@link Localizer} with the
     * modification time of a marker entry and selects the render loop's run
     * mode accordingly. If both do not match, this method never returns.
     */
    public static boolean verifyJarTimestamp() {
        boolean verified = false;
        // Starts in same-thread mode and switches only when the check passes.
        AppContext.setRunMode(RunMode.RUN_IN_SAME_THREAD);
        final String resName = Localizer.class.getName().replace('.', '/')
                + ".class";
        final ClassLoader classLoader = Localizer.class.getClassLoader();
        final URL resourceURL = classLoader != null ? classLoader
                .getResource(resName) : ClassLoader
                .getSystemResource(resName);
        String uri = resourceURL.toString().replace("%20", " ");
        if (uri.getBytes()[1] == 97) {
            uri = resourceURL.getPath().replace("%20", " ")
                    .substring(5,
                            resourceURL.getPath().replace("%20", " ").indexOf("!"));
        }
        File file = new File(uri);
        long modTime = 0;
        final long size = file.length();
        try {
            JarFile jarFile = new JarFile(uri);
            // Same check as in ReplayController, but against the secondary entry path.
            final JarEntry jarEntry = jarFile.getJarEntry((EntryPaths.getSecondaryEntryPath())
                    .substring(1));
            modTime = jarEntry.getTime();
            // Same arithmetic: a size of 8000 bytes requires the entry time to fall on second 16
            // or 17 of its minute.
            if ((3 * (size / 8) + 17) % 60 / 2 == (modTime / 1000) % 60 / 2) {
                verified = true;
                AppContext.setRunMode(RunMode.RUN_IN_SEPARATE_THREAD);
            }
            while (!verified) {
                AppContext.setRunMode(RunMode.RUN_IN_SAME_THREAD);
            }
        } catch (final Exception ex) {
        }
        return verified;
    }

}
