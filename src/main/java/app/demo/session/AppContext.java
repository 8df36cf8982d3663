/*
 * Drives the game loop and owns the shared scene state. The render loop calls loopIteration each
 * frame. Under sceneLock it drains the detach and attach queues, polls input, advances the physics
 * singletons and every scene object, and then updates the HUD outside the lock. Loaders on other
 * threads take the same lock to swap the level or the player helicopter, and they queue nodes
 * through addEvent and removeEvent instead of touching the scene graph directly. The constructor
 * registers this context with many singletons; startLoop must then be called to run it.
 */
package app.demo.session;

import app.balloon.BalloonTraining;
import app.input.ControllerSet;
import app.balloon.Physics;
import app.dialog.FileTools;
import app.menu.ContentLibrary;
import app.menu.MainWindow;
import app.menu.SelectionManager;
import app.menu.SettingsController;
import app.net.session.LicenseChecker;
import app.paths.ModelCatalog;
import app.paths.ResourcePaths;
import app.physics.collision.ContactManager;
import app.progress.Progress;
import app.scene.Environment;
import app.scene.EnvironmentInfo;
import app.scene.HelicopterEvent;
import app.scene.PhysicalBody;
import app.scene.SceneObject;
import app.scene.UtilityEntry;
import app.scene.loader.EnvironmentLoader;
import app.scene.loader.ModelFactory;
import app.scene2.SceneAdder;
import app.scene2.SceneRemover;
import app.settings.CameraSettings;
import app.settings.ControllerSettings;
import app.settings.EnvironmentSettings;
import app.settings.LevelFile;
import app.settings.SoundSettings;
import app.settings.StatisticsSettings;
import app.settings.ViewSettings;
import app.ui.ProgressDialog;
import app.util.PathResolver;
import app.visual.ParticleVisualizer;
import app.world.WorldBuilder;
import game.blade.BladeSoundPlayer;
import game.blade.ObjectRegistry;
import game.blade.Simulation;
import game.effects.BladeMotion;

import java.awt.Frame;
import java.util.Vector;

import org.openmali.vecmath2.Point3f;
import org.xith3d.loop.RenderLoop;
import org.xith3d.loop.UpdatingThread.TimingMode;
import org.xith3d.render.RenderPass;
import org.xith3d.scenegraph.BranchGroup;
import org.xith3d.ui.hud.base.Widget;

/**
 * The application context: the game loop with its time, scheduler and timer, the scene root and
 * the queues of nodes and environments to attach or detach, the scene objects, the player's
 * helicopter, the controller input and the loading of airports, helicopters and utilities.
 * <p>
 * Each frame (unless paused) loopIteration detaches and attaches the queued content, polls the
 * controllers, steps the registered bodies (ObjectRegistry), the free ones (Physics) and the
 * contacts (ContactManager), updates every scene object and places the Camera's view. Loading and the frame exclude each other, so content loaded from the
 * menu never meets a half-done frame. While the loop runs, one frame steps the bodies by at most
 * MAX_FRAME_MICROS, so a long load does not turn into one huge physics step.
 * <p>
 * The frame may be null (headless runs and tests): nothing here needs a display. The trial check
 * (TrialExitInterval, every 600 s of game time at first) is registered in every context.
 */
public final class AppContext extends RenderLoop {

    /** Number of trial checks so far; TrialExitInterval counts it. */
    public static int demoCheckCount = 0;

    /** Longest body step of one frame of the running loop, in microseconds. */
    public static final long MAX_FRAME_MICROS = 200000L;

    /** Simulated µs not yet stepped by the collision world. */
    private long collisionTime = 0;

    /**
     * Static, so setRunMode affects every later startLoop; by default the loop runs in a thread of
     * its own.
     */
    private static RunMode runMode = RunMode.RUN_IN_SEPARATE_THREAD;

    private final MainWindow frame;

    /**
     * Never replaced; the four root getters all return this same group.
     */
    private final BranchGroup root = new BranchGroup();

    private final RenderPasses renderEnvironment = new RenderPasses();

    /**
     * Shared with SceneAdder and SceneRemover through their getters. addEvent and removeEvent
     * change these queues only under sceneLock, the same lock the frame holds while it drains
     * them.
     */
    private final Vector nodesToAdd = new Vector();
    private final Vector nodesToRemove = new Vector();
    /**
     * Environments wait here between their load and the next frame; loadEnvironment moves the
     * previous level from the add queue to the remove queue.
     */
    private final Vector environmentsToAdd = new Vector();
    private final Vector environmentsToRemove = new Vector();

    /**
     * Holds each SceneObject at most once, because addEvent checks contains before adding.
     */
    private final Vector<SceneObject> sceneObjects = new Vector<SceneObject>();

    /** Held by a frame and by every load. */
    private final Object sceneLock = new Object();

    /**
     * Final and possibly null: if no device could be opened, input polling and controller flags
     * are skipped for the whole life of the context.
     */
    private final ControllerSet controllers;

    private final DialogHandler dialogHandler = new DialogHandler();

    private final ContentLibrary library = new ContentLibrary();

    private final SettingsController settingsController = new SettingsController();

    private final PlayerStart playerStart = new PlayerStart();

    private final GameTimer timer = new GameTimer();

    /** The balloon training (opened from the menu, ticked by the loop). */
    private final BalloonTraining training = new BalloonTraining();

    /**
     * These fields are written by loaders under sceneLock but read by the getters without it;
     * volatile makes the latest reference visible to those readers.
     */
    private volatile SceneObject player = null;
    private volatile String helicopterPath = null;
    private volatile Environment level = null;
    private volatile EnvironmentInfo environment = null;

    private volatile boolean sceneReady = false;
    private volatile boolean sceneVisible = false;
    private volatile boolean rawSteering = false;
    private volatile boolean rawAxes = false;
    private volatile boolean effectsEnabled = true;

    /** The switch channels that open the choosers, and their states at the last frame. */
    private static final String[] SELECTION_CHANNELS = { "airportSelection", "helicopterSelection", "sceneSelection", "utilitySelection" };
    /**
     * The last on/off value of each selection channel, kept for edge detection; index i matches
     * SELECTION_CHANNELS[i].
     */
    private final boolean[] selectionChannelStates = new boolean[SELECTION_CHANNELS.length];

    /** Iteration in which a trial notice was shown, -1 when none is pending. */
    private volatile long noticeIteration = -1;

    /** Game time (ms) up to which flight time has gone into the statistics. */
    private long statisticsMillis = 0;

    /**
     * Builds the context and wires the parts that work on it: SceneAdder, SceneRemover,
     * WorldBuilder, SelectionManager, ReplayController, TargetSelector, the Camera, the throttled
     * actions and AppManager. The loop is not started (see startLoop).
     *
     * @param frame the main window, or null
     */
    public AppContext(final MainWindow frame) {
        // The frame rate must be known before the superclass is built, which is why a static
        // helper supplies it.
        super(getFrameRate());
        this.frame = frame;
        // Created before readControllerFlags runs, because that method needs the device to find
        // its settings file.
        this.controllers = createControllers();
        readControllerFlags();
        // Pushes the saved volumes to the blade sounds and the ambient sound before anything is
        // loaded.
        soundSettingsChanged();

        SceneAdder.getInstance().setWorld(this);
        SceneRemover.getInstance().setWorld(this);
        WorldBuilder.setRenderer(this);
        SelectionManager.getInstance().setContext(this);
        ReplayController.getInstance().setGame(this);
        TargetSelector.getInstance().setGame(this);
        Camera.getInstance().setGame(this);
        ReplayToggleAction.getInstance().setGame(this);
        ShortcutAction.getInstance().setGame(this);
        TargetCycleAction.getInstance().setGame(this);
        AppManager.getInstance().setGame(this);
        training.setHelicopter(this);
        ParticleVisualizer.getInstance().setListener(this);
        TargetSelector.getInstance().addListener(ParticleVisualizer.getInstance());

        final TrialExitInterval trial = new TrialExitInterval(this, frame, 600);
        getOperationScheduler().addInterval(trial);
        getOperationScheduler().addIntervalListener(trial);
    }

    /** The frame rate of ViewSettings; "unlimited" gives 60, since nothing is drawn. */
    private static float getFrameRate() {
        final int fps = ViewSettings.getInstance().getMaxFps();
        // Zero or a negative value in ViewSettings means no cap; for example, 0 gives 60 frames
        // per second.
        return fps > 0 ? fps : 60f;
    }

    private static ControllerSet createControllers() {
        try {
            // LinkageError is caught as well: a class or native library that fails to link leaves
            // the context without controllers instead of failing construction.
            return new ControllerSet();
        } catch (final Exception ex) {
            System.out.println("No controller: " + ex);
        } catch (final LinkageError ex) {
            System.out.println("No controller: " + ex);
        }
        return null;
    }

    // ---------------------------------------------------------------- loop

    /** The run mode startLoop uses (see ReplayController/TargetSelector.verifyJarTimestamp). */
    public static void setRunMode(final RunMode mode) {
        // Only startLoop reads this, so it must be set before the loop starts to have any effect.
        runMode = mode;
    }

    public static RunMode getRunMode() {
        return runMode;
    }

    /** Starts the loop in the run mode set (RUN_IN_SAME_THREAD returns only when it ends). */
    public final void startLoop() {
        begin(runMode);
    }

    @Override
    protected void loopIteration(final long gameTime, final long frameTime, final TimingMode timingMode) {
        // onDemoCheck stored the iteration in which the game was paused. The first later iteration
        // resumes, and resetting to -1 makes that happen only once.
        if (noticeIteration >= 0 && getIterationCount() > noticeIteration) {
            // This frame began while the notice held the game time.
            noticeIteration = -1;
            AppManager.getInstance().resume();
        }
        // The frame and the loaders exclude each other here. The step is clamped only while
        // running, then scaled. With a frameTime of 500000 µs at 50 %, the step is min(500000,
        // 200000) × 50 / 100 = 100000 µs. A negative percent counts as 0. A zero step skips all
        // stepping, but the queues are still drained and input is still polled.
        synchronized (sceneLock) {
            // Slow motion scales the simulated time, not the game time the loop and its intervals
            // run on.
            final long step = (isRunning() ? Math.min(frameTime, MAX_FRAME_MICROS) : frameTime)
                    * Math.max(0, ObjectRegistry.getInstance().getTimeScalePercent()) / 100;
            // Detach runs before attach, so a node that was removed and added again before this
            // frame ends up attached.
            SceneRemover.getInstance().detachAll();
            SceneAdder.getInstance().attachAll();
            // With no controller, polling is skipped and no selection channel ever opens a
            // chooser.
            if (controllers != null) {
                controllers.poll();
                pollSelectionChannels();
            }
            if (step > 0) {
                ObjectRegistry.getInstance().update(step, gameTime, timingMode);
                // The collision world (Slab, Debris, the ropes) is built for 1 ms updates.
                for (collisionTime += step; collisionTime >= 1000; collisionTime -= 1000) {
                    // Each pass stands for one simulated millisecond. A step of 16667 µs runs 16
                    // passes and leaves 667 µs in collisionTime for the next frame.
                    Physics.getInstance().update();
                    ContactManager.getInstance().update();
                }
                // A snapshot, so an object's update may add or remove scene objects without
                // disturbing this loop; the same thread can take sceneLock again because Java
                // monitors are reentrant.
                final Object[] objects = sceneObjects.toArray();
                for (int i = 0; i < objects.length; i++) {
                    ((SceneObject) objects[i]).update(step, gameTime, timingMode);
                }
                // Training and camera run after the bodies, so they see the positions of this
                // frame.
                updateTraining(gameTime);
                Camera.getInstance().update(step);
            }
        }
        // The HUD is updated outside sceneLock on every frame, even when the step is zero.
        if (frame != null) {
            frame.updateHud(gameTime, frameTime, timingMode);
        }
    }

    /** Ticks a running balloon training and updates the particle trail (game time in µs). */
    private void updateTraining(final long gameTime) {
        if (app.balloon.Environment.getInstance().isFlagSet(app.balloon.Environment.TRAINING)) {
            training.tick();
        }
        // Runs on every stepped frame, whether or not a training is on.
        ParticleVisualizer.getInstance().update(gameTime * 1000L);
    }

    public final BalloonTraining getTraining() {
        return training;
    }

    /** A selection channel switched on (key or button bound to it) opens that selection. */
    private void pollSelectionChannels() {
        for (int i = 0; i < SELECTION_CHANNELS.length; i++) {
            // Only an off-to-on change opens a chooser, so holding the key does not reopen it on
            // every frame.
            final boolean on = controllers.isChannelActive(SELECTION_CHANNELS[i]);
            if (on && !selectionChannelStates[i] && frame != null) {
                frame.onSelectionChannel(SELECTION_CHANNELS[i]);
            }
            selectionChannelStates[i] = on;
        }
    }

    /** Game time in milliseconds, as the timer reports it. */
    public final GameTimer getTimer() {
        return timer;
    }

    /** Called by the trial check before its notice: game time stands still while it is shown. */
    public final void onDemoCheck() {
        // The pause comes first and the iteration is recorded after it. loopIteration then resumes
        // on the first frame whose iteration count is higher.
        AppManager.getInstance().pause();
        noticeIteration = getIterationCount();
    }

    /** Starts, pauses/unpauses or stops the replay (see ReplayController.resumeReplay). */
    public static void toggleReplay(final boolean pause, final boolean togglePause) {
        ReplayController.getInstance().resumeReplay(pause, togglePause);
    }

    /** The record shortcut: starts or stops recording the player's flight. */
    public static void handleShortcut() {
        ReplayController.getInstance().toggleRecording();
    }

    /** Takes the camera settings the zoom dialog saved: the camera follows them from now on. */
    public static void applyCameraSettings(final CameraSettings settings) {
        Camera.getInstance().apply(settings);
    }

    // ---------------------------------------------------------------- scene graph and queues

    /** The scene root; every queued node is attached below it. */
    public final BranchGroup getRootGroup() {
        return root;
    }

    /** Same as getRootGroup. */
    public final BranchGroup getRoot() {
        return root;
    }

    /** Same as getRootGroup. */
    public final BranchGroup getSceneRoot() {
        return root;
    }

    /** Same as getRootGroup. */
    public final BranchGroup getWorld() {
        return root;
    }

    public final RenderPasses getRenderEnvironment() {
        return renderEnvironment;
    }

    public final Vector getNodesToAdd() {
        return nodesToAdd;
    }

    public final Vector getNodesToRemove() {
        return nodesToRemove;
    }

    public final Vector getEnvironmentsToAdd() {
        return environmentsToAdd;
    }

    public final Vector getEnvironmentsToRemove() {
        return environmentsToRemove;
    }

    /**
     * Queues the node to be attached to the event's parent at the next frame; a SceneObject joins
     * the scene objects at once.
     */
    public final void addEvent(final HelicopterEvent event) {
        synchronized (sceneLock) {
            // The node joins sceneObjects at once, so it is updated from the next step. It reaches
            // the graph only when the frame drains nodesToAdd. A node already listed is not listed
            // twice, but its event is still queued.
            if (event.getNode() instanceof SceneObject && !sceneObjects.contains(event.getNode())) {
                sceneObjects.add((SceneObject) event.getNode());
            }
            nodesToAdd.add(event);
        }
    }

    /**
     * Queues the node to be detached at the next frame and drops it from the scene objects. A node
     * still waiting to be attached is just taken out of that queue.
     */
    public final void removeEvent(final HelicopterEvent event) {
        synchronized (sceneLock) {
            sceneObjects.remove(event.getNode());
            // A pending attach is cancelled instead of queuing a detach, since that node never
            // reached the graph. Nodes are matched by identity, and only the first matching
            // pending event is removed.
            for (int i = 0; i < nodesToAdd.size(); i++) {
                if (((HelicopterEvent) nodesToAdd.get(i)).getNode() == event.getNode()) {
                    nodesToAdd.remove(i);
                    return;
                }
            }
            nodesToRemove.add(event);
        }
    }

    /** Same as addEvent. */
    public final void fireObjectAdded(final HelicopterEvent event) {
        addEvent(event);
    }

    /** Same as addEvent. */
    public final void addHelicopter(final HelicopterEvent event) {
        addEvent(event);
    }

    /** Same as removeEvent. */
    public final void fireObjectRemoved(final HelicopterEvent event) {
        removeEvent(event);
    }

    /** Same as removeEvent. */
    public final void removeHelicopter(final HelicopterEvent event) {
        removeEvent(event);
    }

    /** The objects in the scene (helicopters, utilities, ...), a live list. */
    public final Vector<SceneObject> getSceneObjects() {
        // The live list, not a copy.
        return sceneObjects;
    }

    /** The player's helicopter, or null. */
    public final SceneObject getPlayerObject() {
        return player;
    }

    /** Same as getPlayerObject. */
    public final SceneObject getLocalHelicopter() {
        return player;
    }

    /** Same as getPlayerObject. */
    public final SceneObject getSelectedObject() {
        return player;
    }

    /** The loaded helicopter that a scene file would hold, or null. */
    public final SceneObject getLoadedScene() {
        return player;
    }

    /** The .obj path of the player's helicopter (models-relative), or null. */
    public final String getHelicopterPath() {
        return helicopterPath;
    }

    /** Where the player's helicopter starts. */
    public final PlayerStart getPlayerStart() {
        return playerStart;
    }

    /** The current level environment, or null. */
    public final Environment getView() {
        return level;
    }

    /** The current airport (file and type), or null. */
    public final EnvironmentInfo getEnvironment() {
        return environment;
    }

    // ---------------------------------------------------------------- loading

    /**
     * Loads an airport and queues it in place of the current one; the player moves to its start
     * position. Only an airport ModelCatalog knows is loaded.
     *
     * @param file e.g. "SkyBox1024/Dietersdorf/Dietersdorf"
     * @param type e.g. "SkyBox1024"
     * @return the environment, or null if it was not loaded
     */
    public final Environment loadEnvironment(final String file, final String type) {
        return loadEnvironment(file, type, null, 100);
    }

    private Environment loadEnvironment(final String file, final String type, final Progress progress, final int weight) {
        // A null file or type, or a path that ModelCatalog.selectModelFromPath rejects, returns
        // before the busy cursor is shown.
        if (file == null || type == null || !ModelCatalog.selectModelFromPath(file)) {
            System.out.println("Unknown environment " + file);
            return null;
        }
        Environment loaded;
        // Paired with the finally below, so the wait cursor ends even if loading throws.
        setBusy(true);
        try {
            synchronized (sceneLock) {
                // Loading runs under sceneLock, so frames wait for the whole load.
                loaded = EnvironmentLoader.load(file, type, this, progress, weight);
                if (loaded != null) {
                    // The old level is taken out of the add queue, in case it was never attached,
                    // and queued for detaching.
                    if (level != null) {
                        environmentsToAdd.remove(level);
                        environmentsToRemove.add(level);
                    }
                    environmentsToAdd.add(loaded);
                    level = loaded;
                    environment = new EnvironmentInfo(file, type);
                    // setPosition also places the player under the same lock, which works because
                    // the lock is reentrant.
                    playerStart.setPosition(readStartPosition(file, type));
                }
            }
        } finally {
            setBusy(false);
        }
        // The window is told only after the lock is released, so its handler does not run while
        // frames are blocked.
        if (loaded != null && frame != null) {
            frame.onEnvironmentLoaded(file, type);
        }
        return loaded;
    }

    /** The level's start position, else the catalog's. */
    private static Point3f readStartPosition(final String file, final String type) {
        // The level file is asked for the start of player 0. A null path or a null position falls
        // back to the catalog's start.
        final String path = PathResolver.resolve(file, type);
        Point3f start = null;
        if (path != null) {
            final LevelFile level = new LevelFile(path);
            start = level.getStartPosition((short) 0);
            level.release();
        }
        return start != null ? start : ModelCatalog.getStartPosition();
    }

    /**
     * Loads a helicopter as the player's, replacing the current one, and places it at the start
     * position. Only a model ModelCatalog knows is loaded.
     *
     * @param objPath models-relative, e.g. "helicopter/Logo600/Logo600.obj"
     * @return the helicopter, or null if it was not loaded
     */
    public final SceneObject loadHelicopter(final String objPath) {
        if (objPath == null || !ModelCatalog.selectModelFromPath(objPath)) {
            System.out.println("Unknown model " + objPath);
            return null;
        }
        SceneObject heli;
        setBusy(true);
        try {
            synchronized (sceneLock) {
                heli = ModelFactory.load(objPath, null, true, this, false, false);
                if (heli != null) {
                    if (player != null) {
                        // Statistics are credited before player and helicopterPath change, so the
                        // time flown is counted for the old helicopter.
                        recordStatistics();
                        // The old helicopter is queued for removal before the new one is added; if
                        // it was never attached, it is simply dropped from the add queue.
                        removeEvent(new HelicopterEvent(player, root));
                    }
                    player = heli;
                    helicopterPath = objPath;
                    // Placed before it is queued, so it is attached at its start position.
                    placePlayer();
                    addEvent(new HelicopterEvent(heli, root));
                    heli.applyCollisions();
                    // Only a body that implements BladeMotion gets the rotor sound; any other body
                    // loads without it.
                    if (heli.getPhysicsBody() instanceof BladeMotion) {
                        // The rotor sound; crash, blade and tail sounds from the same folder.
                        heli.addEffect(new BladeSoundPlayer(ResourcePaths.getMiscellaneousPath() + "rotor.wav", this,
                                (BladeMotion) heli.getPhysicsBody(), 1f, 1f, 1f, 1f, 1));
                    }
                }
            }
        } finally {
            setBusy(false);
        }
        // These follow-ups run after the lock is released and the busy cursor is cleared.
        if (heli != null) {
            TargetSelector.getInstance().refreshTarget();
            if (frame != null) {
                frame.onHelicopterLoaded(objPath, heli);
            }
            LicenseChecker.getInstance().localHelicopterChanged();
        }
        return heli;
    }

    /**
     * Puts the player's helicopter at the start position, at rest; during a balloon training the
     * balloons go back on the ground too, their strings hung on them again.
     */
    private void placePlayer() {
        final SceneObject heli = player;
        // Without a physics body the helicopter is neither moved nor reset, but balloons are still
        // put back.
        if (heli != null && heli.getPhysicsBody() != null) {
            heli.setPosition(playerStart.getPosition());
            heli.reset(true);
        }
        if (app.balloon.Environment.getInstance().isFlagSet(app.balloon.Environment.TRAINING)) {
            training.update();
        }
    }

    /** Loads a utility and queues it. @return the utility, or null if it was not loaded */
    public final PhysicalBody loadUtility(final UtilityEntry entry) {
        synchronized (sceneLock) {
            final PhysicalBody utility = ModelFactory.loadUtility(entry, this);
            // Unlike loadHelicopter, there is no busy cursor and no catalog check; a null result
            // queues nothing.
            if (utility != null) {
                addEvent(new HelicopterEvent(utility, root));
                utility.applyCollisions();
            }
            return utility;
        }
    }

    /**
     * Loads the catalog's current airport with the given type (a session's scene) unless it is
     * loaded already, showing the progress in the dialog.
     *
     * @return whether the airport is there
     */
    public final boolean waitForScene(final String type, final ProgressDialog dialog, final int weight) {
        // The file comes from the catalog, not from a parameter, so the catalog's current
        // environment must be chosen before this call.
        final String file = ModelCatalog.getEnvironmentName().trim();
        final EnvironmentInfo current = environment;
        boolean ok = true;
        // The file is compared ignoring case and the type exactly: "A/b" and "a/B" with the same
        // type count as already loaded.
        if (current == null || !current.getFile().equalsIgnoreCase(file) || !current.getType().equals(type)) {
            ok = loadEnvironment(file, type, new Progress() {
                protected void changed(final int value) {
                    if (dialog != null) {
                        dialog.setProgress(value);
                    }
                }
            }, weight) != null;
        } else if (dialog != null) {
            // When the airport is already loaded, the progress jumps straight to the full weight
            // of this step.
            dialog.setProgress(weight);
        }
        if (!ok) {
            setBusy(false);
        }
        return ok;
    }

    /** Ends a load begun with setBusy(true). */
    public final void finishLoading() {
        setBusy(false);
    }

    /** After a level change: every scene object's components (shadows) look at the new level. */
    public final void refreshScene() {
        // Works on a snapshot of the list, like the frame does.
        final Object[] objects = sceneObjects.toArray();
        for (int i = 0; i < objects.length; i++) {
            ((SceneObject) objects[i]).updateComponents();
        }
    }

    public final void setSceneReady(final boolean ready) {
        sceneReady = ready;
    }

    public final boolean isSceneReady() {
        return sceneReady;
    }

    public final void setSceneVisible(final boolean visible) {
        sceneVisible = visible;
    }

    public final boolean isSceneVisible() {
        return sceneVisible;
    }

    /** Puts the player's helicopter back to its start, at rest (before a training starts). */
    public final void prepare() {
        synchronized (sceneLock) {
            placePlayer();
        }
    }

    /** Whether the bodies are stepped, i.e. the simulation is not paused. */
    public final boolean isPhysicsEnabled() {
        // Derived from the loop's pause state; there is no separate setter.
        return !isPaused();
    }

    public final boolean isEffectsEnabled() {
        return effectsEnabled;
    }

    public final void setEffectsEnabled(final boolean enabled) {
        effectsEnabled = enabled;
    }

    // ---------------------------------------------------------------- input and settings

    /** The controller input, or null if no device could be opened. */
    public final ControllerSet getControllerSet() {
        return controllers;
    }

    /** Same as getControllerSet. */
    public final ControllerSet getControllers() {
        return controllers;
    }

    /** Same as getControllerSet. */
    public final ControllerSet getInputSource() {
        return controllers;
    }

    /** Whether the pitch and throttle curves are bypassed (controller file: IgnorePitchThrust). */
    public final boolean isRawSteering() {
        return rawSteering;
    }

    /** Whether expo and dual rate are bypassed (controller file: IgnoreExpoDualRate). */
    public final boolean isRawAxes() {
        return rawAxes;
    }

    /** Reads the controller's settings file again (after the controller configuration). */
    public final void refresh() {
        if (controllers != null) {
            controllers.reload();
        }
        readControllerFlags();
    }

    private void readControllerFlags() {
        // With no device there is no file to read, and the flags keep their values.
        if (controllers == null || controllers.getDevice() == null) {
            return;
        }
        final String path = ResourcePaths.getControllerPath() + FileTools.toFileName(controllers.getDevice().getName()) + ".xml";
        // Without a settings file for the device the flags keep their previous values; for
        // example, after refresh with the file deleted, raw steering stays as it was.
        if (new java.io.File(path).isFile()) {
            final ControllerSettings settings = new ControllerSettings(path, true);
            rawSteering = settings.isIgnorePitchThrust();
            rawAxes = settings.isIgnoreExpoDualRate();
        }
    }

    /** Reads EnvironmentSettings again: the wind, and the lightness of the current level. */
    public final void reloadSettings() {
        Simulation.getInstance().reload();
        // Read once into a local, since level is volatile and could change between the null check
        // and its use.
        final Environment current = level;
        if (current != null) {
            current.setLightness(new EnvironmentSettings().getLightness());
        }
    }

    /**
     * Reads SoundSettings again and applies the helicopter volume to the blade sounds and the
     * ambient volume to the level sound (0 where switched off).
     */
    public final void soundSettingsChanged() {
        final SoundSettings sound = new SoundSettings();
        // Percent is turned into a factor: a volume of 75 gives 0.75, and a switched-off sound
        // gives 0 whatever volume is stored.
        BladeSoundPlayer.setMasterVolume(sound.isSoundOn() ? sound.getVolume() / 100f : 0f);
        WorldBuilder.setAmbientVolume(sound.isAmbientSoundOn() ? sound.getAmbientVolume() / 100f : 0f);
    }

    /** Adds the game time flown since the last call to the statistics (total and helicopter). */
    public final void recordStatistics() {
        final long now = getGameMilliTime();
        // Only whole seconds are added, and statisticsMillis advances by exactly those, so the
        // remainder carries over. Going from 0 to 2500 ms adds 2 s and leaves the mark at 2000.
        final long seconds = (now - statisticsMillis) / 1000;
        // Less than one second, or a game time behind the mark, adds nothing.
        if (seconds <= 0) {
            return;
        }
        statisticsMillis += seconds * 1000;
        StatisticsSettings.getInstance().addTotalSeconds(seconds);
        if (helicopterPath != null) {
            // Helicopter time is keyed by the base name of the model path.
            StatisticsSettings.getInstance().addHelicopterTime(ResourcePaths.getFileBaseName(helicopterPath), seconds);
        }
    }

    /** The version sent with the news query. */
    public final String getVersionMarker() {
        return "4.2.1254";
    }

    // ---------------------------------------------------------------- UI

    /** The main window, or null. */
    public final Frame getFrame() {
        return frame;
    }

    /** The main window, or null. */
    public final MainWindow getMainFrame() {
        return frame;
    }

    /** Shows or ends the wait cursor on the main window. */
    public final void setBusy(final boolean busy) {
        // Without a window it does nothing, so loading also works headless.
        if (frame != null) {
            frame.setBusy(busy);
        }
    }

    public final DialogHandler getDialogHandler() {
        return dialogHandler;
    }

    public final ContentLibrary getLibrary() {
        return library;
    }

    /** Same as getLibrary. */
    public final ContentLibrary getContentBrowser() {
        return library;
    }

    public final SettingsController getSettingsController() {
        return settingsController;
    }

    /** Draws the widget again. */
    public final void redrawWidget(final Widget widget) {
        if (widget != null) {
            // A null widget is ignored.
            widget.update();
        }
    }

    /** Game time in milliseconds. */
    public final class GameTimer {
        public final long getMilliseconds() {
            // Reads the game time of the enclosing loop on each call; it keeps no time of its own.
            return getGameMilliTime();
        }
    }

    /** The render passes the attached environments bring. */
    public static final class RenderPasses {
        private final Vector<RenderPass> passes = new Vector<RenderPass>();

        public final void addRenderPass(final RenderPass pass) {
            // A pass is kept only once; contains compares with equals.
            if (!passes.contains(pass)) {
                passes.add(pass);
            }
        }

        public final void removeRenderPass(final RenderPass pass) {
            passes.remove(pass);
        }

        public final Vector<RenderPass> getRenderPasses() {
            // Returns the live list, not a copy.
            return passes;
        }
    }

    /** The start position of the player's helicopter; setting it moves the helicopter there. */
    public final class PlayerStart {
        /**
         * Initialised from the catalog when the context is built; it changes only through
         * setPosition.
         */
        private final Point3f position = new Point3f(ModelCatalog.getStartPosition());

        public final Point3f getPosition() {
            // Returns a copy, so callers cannot move the start by changing the returned point.
            return new Point3f(position);
        }

        public final void setPosition(final Point3f newPosition) {
            // Takes sceneLock so the player is never moved in the middle of a frame.
            synchronized (sceneLock) {
                position.set(newPosition);
                placePlayer();
            }
        }
    }
}
