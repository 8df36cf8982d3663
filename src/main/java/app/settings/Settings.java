/*
 * Holds the balloon training and trail choices as a lazily created singleton. The private
 * constructor reads each tag once with a default, and later reads come from fields, not the file.
 * Setters update the fields and the document together and then save, so what the getters return
 * matches what was last written. getInstance is synchronized, so two first callers cannot build
 * two instances.
 */
package app.settings;

import app.paths.ResourcePaths;

/**
 * The choices of the balloon training (string length, number of balloons, formation, ring radius,
 * difficulty; see BalloonTraining) and of the particle trail (see ParticleVisualizer), kept in
 * TrainingSettings.xml. A singleton; the file is read once, on the first getInstance.
 */
public final class Settings extends XmlConfig {

	/**
	 * Created on the first getInstance call and never replaced afterwards.
	 */
	private static Settings instance = null;

	private int scaleIndex;
	private int balloonCount;
	private int formation;
	private int radius;
	private int difficulty;

	private int shapeKind;
	private int colorKind;
	private int intervalKind;
	private int countKind;
	private int sizeKind;
	private int shapeLayout;
	private boolean active;
	private boolean enabled;

	private Settings() {
		super(ResourcePaths.getApplicationPath() + "TrainingSettings.xml");
		// Defaults apply when a tag is missing; e.g. string length index 3 is 1 m, and
		// BalloonCount index 4 is five balloons, by the mapping documented on setTraining.
		scaleIndex = getInt("BalloonStringLength", false, 3);
		balloonCount = getInt("BalloonCount", false, 4);
		formation = getInt("BalloonFormation", false, 0);
		radius = getInt("BalloonRadius", false, 2);
		difficulty = getInt("BalloonDifficulty", false, 0);
		// The tag TrailValue is stored in shapeKind, and TrailShape further down in shapeLayout.
		shapeKind = getInt("TrailValue", false, 0);
		colorKind = getInt("TrailColor", false, 0);
		// By the getter documentation, the trail defaults are interval 1 (0.1 s), count 2 (100
		// markers) and size 1 (medium).
		intervalKind = getInt("TrailInterval", false, 1);
		countKind = getInt("TrailCount", false, 2);
		sizeKind = getInt("TrailSize", false, 1);
		shapeLayout = getInt("TrailShape", false, 0);
		active = getBoolean("TrailActive", false);
		// This class has no setter for enabled, so it changes only through the file.
		enabled = getBoolean("TrailEnabled", true);
	}

	public static synchronized Settings getInstance() {
		if (instance == null) {
			instance = new Settings();
		}
		return instance;
	}

	/**
	 * Keeps and saves the training choices.
	 *
	 * @param scaleIndex string length: 0 random, 1..5 for 0.5, 0.75, 1, 1.25, 1.5 m
	 * @param balloonCount index of the number of balloons: 0..9 for 1..10
	 * @param formation balloon type: 1..5, 0 random, -1 random small (1..3), -2 random large (3..5)
	 * @param radius ring radius beyond 2 m
	 * @param difficulty 0..2: one string segment, one per 0.2 m, one per 0.1 m
	 */
	public final void setTraining(int scaleIndex, int balloonCount, int formation, int radius, int difficulty) {
		this.scaleIndex = scaleIndex;
		this.balloonCount = balloonCount;
		this.formation = formation;
		this.radius = radius;
		this.difficulty = difficulty;
		// The fields change first and the document next, so the getters and the saved file agree
		// once save runs.
		setInt("BalloonStringLength", scaleIndex);
		setInt("BalloonCount", balloonCount);
		setInt("BalloonFormation", formation);
		setInt("BalloonRadius", radius);
		setInt("BalloonDifficulty", difficulty);
		// All five values are written with a single save rather than one per tag.
		save();
	}

	public final int getScaleIndex() {
		return scaleIndex;
	}

	public final int getBalloonCount() {
		return balloonCount;
	}

	public final int getFormation() {
		return formation;
	}

	public final int getRadius() {
		return radius;
	}

	public final int getDifficulty() {
		return difficulty;
	}

	/** The value the trail's colour follows: 0 constant, 1 slot, 2 height, 3 speed, 4 force, 5 energy. */
	public final int getShapeKind() {
		return shapeKind;
	}

	/** 0 default (blue to red), 1 hue, 2 gray, 3 heat, 4 rainbow. */
	public final int getColorKind() {
		return colorKind;
	}

	/** Time between markers: 0 for 0.2 s, 1 for 0.1 s, 2 for 0.05 s. */
	public final int getIntervalKind() {
		return intervalKind;
	}

	/** Number of markers: 0 for 20, 1 for 50, 2 for 100, 3 for 200. */
	public final int getCountKind() {
		return countKind;
	}

	/** Marker size: 0 small, 1 medium, 2 large. */
	public final int getSizeKind() {
		return sizeKind;
	}

	/** Marker shape: 0 sphere, 1 flattened sphere, 2 SphereFactory sphere. */
	public final int getShapeLayout() {
		return shapeLayout;
	}

	/** Whether the trail is shown. */
	public final boolean isActive() {
		return active;
	}

	/** Shows or hides the trail, and saves the choice. */
	public final void setActive(boolean active) {
		this.active = active;
		// Only TrailActive is updated in the document before saving; the other trail tags keep
		// what was read.
		setBoolean("TrailActive", active);
		save();
	}

	/** Whether the trail follows these choices while it runs (TrailEnabled, true by default). */
	public final boolean isEnabled() {
		return enabled;
	}
}
