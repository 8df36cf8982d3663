package app.visual;

import app.demo.session.AppContext;
import app.demo.session.TargetListener;
import app.physics.RigidBody;
import app.scene.HelicopterEvent;
import app.scene.SceneObject;
import app.settings.Settings;

import java.util.Vector;

import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.Matrix3f;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Material;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.TransformGroup;
import org.xith3d.scenegraph.primitives.GeoSphere;

/**
 * Manages the visualization of rigid body motion using a particle system.
 * This class can create a visual trail of shapes that follow the motion of a rigid body.
 */
public final class ParticleVisualizer implements TargetListener {
	
	// Singleton instance
	private static ParticleVisualizer instance = null;
	
	// Number of particle shapes to show
	private int sphereCount;
	// Time interval between particle creation
	private long updateInterval;
	// Current particle index in circular buffer
	private int index;
	// Flag for whether the scene has been built
	private boolean built;
	// Collections to hold particle transforms and visual objects
	private Vector transforms = null;
	/**
	 * spheres and transforms are parallel lists: entry i of spheres is the shape under entry i of
	 * transforms. After rebuildScene both hold exactly sphereCount entries.
	 */
	private Vector spheres = null;
	// Root node for the particle scene
	private TransformGroup root = null;
	// Reference to the application context
	private AppContext listener;
	// The rigid body that particles follow
	private RigidBody source = null;
	// Time tracking for particle creation
	private long lastTime;
	
	// Mappers for the particle color and the value it is derived from
	private ColorMapper colorMapper;
	private Environment sizeMapper;
	
	// Current color for particles
	private Colorf color = new Colorf();
	
	// Configuration parameters for appearance
	private int shapeKind;     // Selects the value mapper
	private int colorKind;     // Coloring method
	private int intervalKind;  // Update frequency
	private int countKind;     // Number of particles
	private int sizeKind;      // Size of the particle shapes
	private int shapeLayout;   // Type of particle shape
	
	// Activity state flag
	private boolean active;
	
	/**
	 * Updates the color mapper based on the selected color kind.
	 * Creates the appropriate mapper implementation for different color schemes.
	 */
	private void updateColorMapper() {
		// Any colorKind outside 1 to 4 falls back to DefaultColorMapper. Each mapper is built with
		// this visualizer.
		switch (colorKind) {
			case 1: colorMapper = new HueColorMapper(this);
				break;
			case 2: colorMapper = new GrayColorMapper(this);
				break;
			case 3: colorMapper = new HeatColorMapper(this);
				break;
			case 4: colorMapper = new RainbowColorMapper(this);
				break;
			default: colorMapper = new DefaultColorMapper(this);
				break;
		}
	}
	
	/**
	 * Updates the value mapper based on the selected shape kind.
	 * Creates the appropriate mapper implementation for different calculation methods.
	 */
	private void updateSizeMapper() {
		// Any shapeKind outside 1 to 5 falls back to ConstantSizeMapper. Changing it swaps the
		// mapper in place and needs no rebuild.
		switch (shapeKind) {
			case 1: sizeMapper = new FixedSizeMapper(this);
				break;
			case 2: sizeMapper = new LinearSizeMapper(this);
				break;
			case 3: sizeMapper = new SpeedSizeMapper(this);
				break;
			case 4: sizeMapper = new ForceSizeMapper(this);
				break;
			case 5: sizeMapper = new EnergySizeMapper(this);
				break;
			default: sizeMapper = new ConstantSizeMapper(this);
				break;
		}
	}
	
	/**
	 * Updates the time interval between particle creation based on the interval kind.
	 * Controls how frequently new particles are created.
	 */
	private void updateInterval() {
		// The interval is in the same units as the currentTime passed to update. Kind 0 doubles
		// the default interval, kind 2 halves it, and any other kind uses the default.
		switch (intervalKind) {
			case 0: updateInterval = 200000000l;
				break;
			case 2: updateInterval = 50000000l;
				break;
			default: updateInterval = 100000000l;
				break;
		}
	}
	
	/**
	 * Updates the number of particle shapes based on the count kind.
	 * Controls how many particles are displayed at once.
	 */
	private void updateSphereCount() {
		// Any kind other than 0, 1 or 3 gives 100 particles. A new count only takes effect when
		// rebuildScene runs.
		switch (countKind) {
			case 0: sphereCount = 20;
				break;
			case 1: sphereCount = 50;
				break;
			case 3: sphereCount = 200;
				break;
			default: sphereCount = 100;
				break;
		}
	}
	
	/**
	 * Private constructor for singleton pattern.
	 * Initializes settings from the global configuration.
	 */
	private ParticleVisualizer() {
		this.shapeKind = Settings.getInstance().getShapeKind();
		this.colorKind = Settings.getInstance().getColorKind();
		this.intervalKind = Settings.getInstance().getIntervalKind();
		this.countKind = Settings.getInstance().getCountKind();
		this.sizeKind = Settings.getInstance().getSizeKind();
		this.shapeLayout = Settings.getInstance().getShapeLayout();
		this.updateColorMapper();
		this.updateSizeMapper();
		this.updateInterval();
		this.updateSphereCount();
		
		// Re-apply the active flag if it is set in the settings
		if (Settings.getInstance().isActive()) {
			Settings.getInstance().setActive(true);
		}
		
		// Build the scene if active
		if (active) {
			rebuildScene();
		}
		
		this.built = false;
		// A negative lastTime means there is no time base yet, so the first update after this only
		// records the time.
		this.lastTime = -1;
	}
	
	/**
	 * Gets the singleton instance of this class, creating it if necessary.
	 * 
	 * @return The ParticleVisualizer instance.
	 */
	public static ParticleVisualizer getInstance() {
		// The instance is created lazily on the first call and reused after that.
		if (instance == null) {
			instance = new ParticleVisualizer();
		}
		return instance;
	}
	
	/**
	 * Recreates the entire particle visualization scene.
	 * Removes old objects and creates new ones based on current settings.
	 */
	private void rebuildScene() {
		// The previous root is withdrawn from the listener before it is dropped. A listener must
		// therefore be set whenever a scene already exists.
		if (root != null) {
			// Remove existing event if present
			listener.removeEvent(new HelicopterEvent(root, listener.getRoot()));
			// Clear all references to allow garbage collection
			root = null;
			transforms = null;
			spheres = null;
			System.gc();
		}
		
		// Create root transform group
		root = new TransformGroup(0.0f, 0.0f, 0.0f);
		// Initialize collection vectors
		transforms = new Vector<TransformGroup>(sphereCount);
		spheres = new Vector<Shape3D>(sphereCount);

		TransformGroup trans;
		Appearance a;
		Material mat;

		// Create each particle
		for (int i = 0; i < sphereCount; i++) {
			// Create transform for the particle
			trans = new TransformGroup(0.0f, 0.0f, 0.0f);
			// The scale is reset to 1 here. update overwrites the rotation and position each time
			// the particle is placed.
			trans.getTransform().setScale(1.0f);

			// Set up appearance and material
			a = new Appearance();
			// Every particle gets its own Appearance and Material, so update can recolour one
			// particle without changing the others.
			mat = a.getMaterial(true);

			mat.setSpecularColor(Colorf.GRAY90);
			mat.setEmissiveColor(Colorf.BLACK);
			a.setTexture(null);
			a.setTransparencyAttributes(null);

			// Create the shape based on the selected shape layout and size kind
			Shape3D shape = null;
			// The default branch comes first. It covers layout 0 and any unknown layout. Within
			// each layout, an unknown sizeKind gives the medium size.
			switch (shapeLayout) {
				default: // Spheres
					switch (sizeKind) {
						case 0:// Small
							shape = new GeoSphere(0.07f, 3, a);
							break;
						case 1:// Medium (default)
						default:
							shape = new GeoSphere(0.15f, 3, a);
							break;
						case 2:// Large
							shape = new GeoSphere(0.2f, 3, a);
							break;
					}
					break;
				case 1: // Flattened spheres
					switch (sizeKind) {
						case 0:// Small
							shape = new GeoSphere(0.1f, 3, a);
							break;
						case 1:// Medium (default)
						default:
							shape = new GeoSphere(0.2f, 3, a);
							break;
						case 2:// Large
							shape = new GeoSphere(0.3f, 3, a);
							break;
					}
					break;
				case 2: // Shapes built by SphereFactory
					switch (sizeKind) {
						case 0:// Small
							shape = SphereFactory.createSphere(0.2f, a);
							break;
						case 1:// Medium (default)
						default:
							shape = SphereFactory.createSphere(0.3f, a);
							break;
						case 2:// Large
							shape = SphereFactory.createSphere(0.4f, a);
							break;
					}
					break;
			}
			
			// Flattened spheres get an extra scaling transform
			Node grp = null;
			// Flattened particles are wrapped in a scale of (1, 0.15, 0.4). For example, a medium
			// radius of 0.2 becomes semi-axes of 0.2, 0.03 and 0.08.
			if (shapeLayout == 1) {
				TransformGroup scaled = new TransformGroup(0.0f, 0.0f, 0.0f);
				scaled.getTransform().setScale(1.0f, 0.15f, 0.4f);
                scaled.addChild(shape);
				grp = scaled;
			} else {
				grp = shape;
			}
			
			// Visibility is toggled on the shape, not on grp, so the scale wrapper stays attached
			// while the shape is hidden.
			trans.addChild(grp);
			// Initially hide the particle
			shape.setVisible(false);
			root.addChild(trans);
			// Add to collections for tracking
			transforms.add(trans);
			spheres.add(shape);
		}
		
		// Reset particle index and mark scene as built
		index = 0;
		built = true;
	}

    /**
     * Sets the application context for event handling.
     * 
     * @param listener The application context.
     */
    public final void setListener(AppContext listener) {
        this.listener = listener;
    }
	
	/**
	 * Sets the rigid body that particles will follow.
	 * 
	 * @param source The rigid body source.
	 */
	public final void setSource(RigidBody source) {
		this.source = source;
	}
	
	/**
	 * Updates the particle visualization based on time and settings.
	 * Creates new particles at specified intervals and positions them.
	 * 
	 * @param currentTime The current simulation time.
	 */
	public final void update(long currentTime) {
		// Check if settings need to be refreshed
		if (Settings.getInstance().isEnabled()) {
			// Count, size and layout change the geometry and force a rebuild. Mapper and interval
			// changes apply in place.
			boolean needUpdate = false;
			int newKind;
			
			// Update shape kind if changed
			newKind = Settings.getInstance().getShapeKind();
			if (newKind != this.shapeKind) {
				this.shapeKind = newKind;
				this.updateSizeMapper();
			}
			
			// Update color kind if changed
			newKind = Settings.getInstance().getColorKind();
			if (newKind != this.colorKind) {
				this.colorKind = newKind;
				this.updateColorMapper();
			}
			
			// Update interval kind if changed
			newKind = Settings.getInstance().getIntervalKind();
			if (newKind != this.intervalKind) {
				this.intervalKind = newKind;
				this.updateInterval();
			}
			
			// Update count kind if changed
			newKind = Settings.getInstance().getCountKind();
			if (newKind != this.countKind) {
				this.countKind = newKind;
				this.updateSphereCount();
				needUpdate = true;
			}
			
			// Update size kind if changed
			newKind = Settings.getInstance().getSizeKind();
			if (newKind != this.sizeKind) {
				this.sizeKind = newKind;
				needUpdate = true;
			}
			
			// Update shape layout if changed
			newKind = Settings.getInstance().getShapeLayout();
			if (newKind != this.shapeLayout) {
				this.shapeLayout = newKind;
				needUpdate = true;
			}
			
			// Rebuild scene if needed
			if (needUpdate) {
				rebuildScene();
				// Clearing active makes the activity check below see a change. If the settings
				// still say active, the new root is then registered with the listener.
				active = false;
			}
			
			// Check if activity state changed
			boolean nowActive = Settings.getInstance().isActive();
			if (nowActive != active) {
				if (nowActive) {
					if (!built) {
						rebuildScene();
					}
					
					// Activate the visualizer
					active = true;
					// The listener must be set before activation. The index and time base are
					// reset so the trail starts again.
					listener.addEvent(new HelicopterEvent(root, listener.getRoot()));
					index = 0;
					lastTime = -1;
				}
				
				if (!nowActive) {
					// Deactivate the visualizer
					active = false;
					listener.removeEvent(new HelicopterEvent(root, listener.getRoot()));
					// Hide all particles
					for (int z = 0; z < sphereCount; z++) {
						((Shape3D)spheres.get(z)).setVisible(false);
					}
				}
			}
		}

		// Skip updating if not active or no source is set
		if (!this.active) {
			return;
		}
		if (source == null) {
			return;
		}
		
		// Initialize time tracking if needed
		if (lastTime < 0) {
			lastTime = currentTime;
			return;
		}
		
		// Update particle if update interval has elapsed
		if ((currentTime-lastTime) > updateInterval) {
			// Reset time base to prevent drift
			while ((currentTime-lastTime) > updateInterval) {
				lastTime += updateInterval;
			}
			
			// Update particle transform to match source body
			Matrix3f m = source.getOrientation();
			((TransformGroup)transforms.get(index)).getTransform().set(m);
			((TransformGroup)transforms.get(index)).setPosition(
				source.getPosition().getX(), source.getPosition().getY(), source.getPosition().getZ()
			);
			
			// Update particle color from the mapped value
			Material mat = ((Shape3D)spheres.get(index)).getAppearance().getMaterial();
			// The size mapper's value for the body feeds the colour mapper. The result is written
			// into the shared color field and then into the material.
			float s = sizeMapper.computeValue(source);
			colorMapper.computeColor(color, s);
			mat.setDiffuseColor(color);
			mat.setAmbientColor(color);
			
			// Update transform and make particle visible
			((TransformGroup)transforms.get(index)).updateTransform();
			if (!((Shape3D)spheres.get(index)).isVisible()) {
				((Shape3D)spheres.get(index)).setVisible(true);
			}
			
			// Advance to next particle in circular buffer
			index++;
			// Once all slots are used, the oldest particle is repositioned, so at most sphereCount
			// particles are ever visible.
			if (index >= sphereCount) {
				index = 0;
			}
		}
	}
	
	/** The ring buffer slot of the next marker (for the value mappers). */
	final int getIndex() {
		return index;
	}

	/** The number of markers (for the value mappers). */
	final int getSphereCount() {
		return sphereCount;
	}

	/**
	 * Sets the scene object that particles will follow (the camera target; TargetSelector calls
	 * this).
	 * 
	 * @param object The scene object, or null to clear.
	 */
	public final void onTargetChanged(SceneObject object) {
		// A null object clears the source, and update then returns before placing particles.
		if (object == null) {
			source =null;
		} else {
			source = object.getPhysicsBody();
		}
	}
	
}
