/*
 * A lazily created singleton that opens a SkyBoxChooserDialog over one of the context library's
 * lists and loads what the user picks. A new Choice is handed to the dialog as its
 * PositionController. Its select dispatches on the root folder to loadAirport, loadHelicopter,
 * loadScene or placeUtility and records that something was chosen, after which open makes that
 * list the settings controller's current one. A utility goes through PositionDialog, whose result
 * reaches the world through Placement.applyPosition. Every loader dereferences context without a
 * check, so setContext must be called first.
 */
package app.menu;

import java.awt.Frame;
import java.util.ResourceBundle;
import java.util.Vector;

import org.openmali.vecmath2.Point3f;

import app.control.PositionController;
import app.demo.session.AppContext;
import app.locale.Localizer;
import app.paths.ModelCatalog;
import app.paths.ResourcePaths;
import app.scene.EnvironmentInfo;
import app.scene.HelicopterEvent;
import app.scene.Model3D;
import app.scene.SceneObject;
import app.scene.UtilityEntry;
import app.settings.LevelLoader;
import app.settings.XmlConfig;
import app.ui.dialog.PositionDialog;
import app.ui.dialog.SkyBoxChooserDialog;
import app.world.WorldBuilder;

/**
 * Opens the chooser for airports, scenes, helicopters and utilities and loads what is chosen:
 * an airport through AppContext.loadEnvironment, a helicopter (replacing the player's) through
 * AppContext.loadHelicopter, a scene file (its environment, start position, helicopter and
 * utilities, replacing the utilities in the world) and a utility at the position typed into
 * PositionDialog through AppContext.loadUtility. Cancel loads nothing. The context must be set
 * with setContext before a chooser is opened.
 */
public final class SelectionManager {

	/** The utility types a scene file holds. */
	private static final String[] UTILITY_TYPES = { "Box", "DynamicBox", "DynamicBall", "Pylon", "Heliport", "ActiveHeliport" };

	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static SelectionManager instance = null;

	private AppContext context = null;

	/**
	 * Created once, on first need, and reused so that repeated choosers share one hidden frame.
	 */
	private Frame fallbackOwner = null;

	private SelectionManager() {
	}

	public static SelectionManager getInstance() {
		if (instance == null) {
			instance = new SelectionManager();
		}
		return instance;
	}

	/** Sets the application whose world the choices are loaded into. */
	public final void setContext(AppContext context) {
		this.context = context;
	}

	public final void openAirportSelection() {
		// The null check lets the call reach open, which reports the missing context; only the
		// airport chooser preselects the sky box and shows status, and only the helicopter chooser
		// shows filters.
		open("airportSelection", context == null ? null : context.getLibrary().getAirports(), true, false,
				ResourcePaths.getAirportListPath(), true);
	}

	public final void openSceneSelection() {
		open("sceneSelection", context == null ? null : context.getLibrary().getScenes(), false, false,
				ResourcePaths.getSceneListPath(), false);
	}

	public final void openHelicopterSelection() {
		open("helicopterSelection", context == null ? null : context.getLibrary().getHelicopters(), false, true,
				ResourcePaths.getHelicopterListPath(), false);
	}

	public final void openUtilitySelection() {
		open("utilitySelection", context == null ? null : context.getLibrary().getUtils(), false, false,
				ResourcePaths.getUtilityListPath(), false);
	}

	/** Builds the modal chooser on the list and shows it; it returns once the chooser is closed. */
	private void open(String titleKey, SettingsModel settings, boolean preselectSkyBox, boolean showFilters, String listPath, boolean showStatus) {
		// Nothing is opened and nothing changes when no context has been set.
		if (context == null) {
			System.out.println("SelectionManager: no application context set");
			return;
		}
		ResourceBundle bundle = Localizer.getInstance().getBundle();
		// A new Choice per opening, so it holds the catalog names as they are at this moment.
		Choice choice = new Choice();
		SkyBoxChooserDialog dialog = new SkyBoxChooserDialog(context, getOwner(), choice, bundle.getString(titleKey),
				settings, preselectSkyBox, showFilters, new ConfigSource(listPath), showStatus);
		dialog.setVisible(true);
		// The list a choice was loaded from becomes the current one.
		if (choice.chosen) {
			context.getSettingsController().setCurrentSettings(settings);
		}
	}

	/** The main window, or a hidden frame when there is none. */
	private Frame getOwner() {
		// The frame can be null, for example when no main window has been set on the context.
		Frame frame = context.getFrame();
		if (frame == null) {
			if (fallbackOwner == null) {
				fallbackOwner = new Frame();
			}
			frame = fallbackOwner;
		}
		return frame;
	}

	/**
	 * Loads the environment of an airport's level file.
	 * 
	 * @param path the level file, such as resources/environments/SkyBox1024/Dietersdorf/Dietersdorf.xml
	 * @param type the environment type, such as SkyBox1024
	 */
	final void loadAirport(String path, String type) {
		// The type is passed through unchanged; only the path is shortened by ResourcePaths.
		context.loadEnvironment(ResourcePaths.stripEnvironmentPrefix(path), type);
	}

	/**
	 * Replaces the player's helicopter.
	 * 
	 * @param path the model file, such as resources/models/helicopter/EC-135/EC-135.obj
	 */
	final void loadHelicopter(String path) {
		context.loadHelicopter(ResourcePaths.stripModelPrefix(path));
	}

	/**
	 * Loads a scene file: the utilities in the world are removed, then its environment, start
	 * position, helicopter and utilities are loaded.
	 */
	final void loadScene(String path) {
		// The file is read before anything is removed from the world.
		LevelLoader level = new LevelLoader(path);
		// Utilities are removed before loading, so the scene's own utilities survive; this happens
		// even if the scene has no environment.
		removeUtilities();
		EnvironmentInfo environment = level.getEnvironment();
		if (environment != null) {
			context.loadEnvironment(environment.getFile(), environment.getType());
		}
		// Without a start position in the file, the player's previous start is kept.
		if (level.isStartPositionSet()) {
			float[] start = level.getStartPosition();
			// Elements 0, 1 and 2 are x, y and z.
			context.getPlayerStart().setPosition(new Point3f(start[0], start[1], start[2]));
		}
		// The helicopter, if any, is element 0, so it is loaded before the utilities.
		Model3D[] objects = level.getObjects();
		for (int i = 0; i < objects.length; i++) {
			// Every object not typed "Helicopter" is cast to UtilityEntry, so the loader must
			// return only helicopters and UtilityEntry objects.
			if ("Helicopter".equals(objects[i].getType())) {
				context.loadHelicopter(objects[i].getSettingsString());
			} else {
				context.loadUtility((UtilityEntry) objects[i]);
			}
		}
	}

	/**
	 * Asks for the position of a utility and places it there.
	 * 
	 * @param path the utility's model file, such as resources/utils/Box/Box.obj
	 */
	final void placeUtility(String path) {
		// The dialog is only constructed; Placement receives the typed position.
		new PositionDialog(getOwner(), new Placement(), ResourcePaths.stripUtilsPrefix(path), getUtilityType(path));
	}

	/**
	 * The utility's type: the "Type" tag of its XML file (the model's path with ".xml"), else the
	 * model's file name, such as "Box".
	 */
	static String getUtilityType(String path) {
		// The fallback type when the XML has no Type tag.
		String name = ResourcePaths.getFileBaseName(path);
		// For resources/utils/Box/Box.obj this gives resources/utils/Box/Box.xml; the path must
		// contain a dot, otherwise substring(0, -1) throws StringIndexOutOfBoundsException.
		String info = path.substring(0, path.lastIndexOf('.')) + ".xml";
		return new XmlConfig(info).getString("Type", false, name);
	}

	/** Takes the utilities out of the world. */
	private void removeUtilities() {
		// The context's own vector, so the removals below change the world's list in place.
		Vector<SceneObject> objects = context.getSceneObjects();
		Vector<SceneObject> utilities = new Vector<SceneObject>();
		// Matches are collected first, because removing by index while scanning would shift later
		// elements and skip some.
		for (int i = 0; i < objects.size(); i++) {
			for (int j = 0; j < UTILITY_TYPES.length; j++) {
				if (UTILITY_TYPES[j].equals(objects.get(i).getType())) {
					utilities.add(objects.get(i));
				}
			}
		}
		// Each utility's event is removed before the object itself leaves the list.
		for (int i = 0; i < utilities.size(); i++) {
			context.removeEvent(new HelicopterEvent(utilities.get(i), context.getRoot()));
			objects.remove(utilities.get(i));
		}
		// The WorldBuilder's boxes are cleared as well as the scene objects.
		WorldBuilder.clearBoxes();
	}

	/** Loads the item chosen in a chooser according to the list it comes from. */
	final class Choice implements PositionController {

		/** The catalog's current names, put back after Cancel (browsing the list selects). */
		private String environment, helicopter;

		/**
		 * Set only by select, so after Cancel open leaves the current settings alone.
		 */
		private boolean chosen = false;

		Choice() {
			environment = ModelCatalog.getEnvironmentName();
			helicopter = ModelCatalog.getModelName();
		}

		@Override
		public final void select(String path, String fileName, String root) {
			// An unknown root loads nothing, yet chosen is still set below.
			if (root.equals(ResourcePaths.getEnvironmentsRoot())) {
				loadAirport(path, fileName);
			} else if (root.equals(ResourcePaths.getModelsPath())) {
				loadHelicopter(path);
			} else if (root.equals(ResourcePaths.getScenesPath())) {
				loadScene(path);
			} else if (root.equals(ResourcePaths.getUtilsPath())) {
				placeUtility(path);
			}
			chosen = true;
		}

		@Override
		public final void cancel() {
			// Both names are selected again, restoring what was selected before the chooser
			// opened.
			ModelCatalog.selectModelFromPath(environment);
			ModelCatalog.selectModelFromPath(helicopter);
		}
	}

	/** Places the utility at the position typed into PositionDialog. */
	final class Placement implements app.placement.PositionController {

		@Override
		public final void applyPosition(String name, String type, float[] position) {
			// The name is the prefix-stripped model path, and position holds x, y and z.
			context.loadUtility(new UtilityEntry(name, type, position[0], position[1], position[2]));
		}

		/**
		 * Cancel in PositionDialog places nothing.
		 */
		@Override
		public final void onCancel() {
		}
	}
}
