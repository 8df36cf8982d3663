/*
 * Represents a helicopter in the scene and drives its rotors. The constructor takes its shadow
 * flags from the shadow settings. update lets the base object update first and then advances each
 * registered RotorNode with the same frame time. The rendered model is the ObjModel handed in.
 */
package app.scene;

import app.demo.session.AppContext;
import app.settings.ShadowSettings;

import java.util.Vector;

import org.xith3d.loop.UpdatingThread;

/**
 * A helicopter in the scene (ModelFactory builds it): its model, its flight model body and its
 * rotors, which turn on every update. Its shadow flags come from the ShadowHeliOn... settings.
 */
public final class EntityNode extends SceneObject {

	private final ObjModel model;
	/**
	 * RotorNodes are registered by addRotor and updated in the order they were added.
	 */
	private final Vector rotors = new Vector();

	/**
	 * @param name the .obj path relative to the models folder
	 * @param type the object type, "Helicopter"
	 */
	public EntityNode(String name, String type, ObjModel model, AppContext listener) {
		super(name, type, true, listener);
		this.model = model;

		// The three shadow flags are read once, at construction.
		this.shadowOnGround = ShadowSettings.getInstance().isShadowHeliOnGround();
		this.shadowOnBoxTop = ShadowSettings.getInstance().isShadowHeliOnBoxTop();
		this.shadowOnBoxSide = ShadowSettings.getInstance().isShadowHeliOnBoxSide();
		this.isSolid = false;

		this.createMaps();
	}

	public void addRotor(RotorNode rotor) {
		rotors.add(rotor);
	}

	/** @return the live list of RotorNodes */
	public Vector getRotors() {
		return rotors;
	}

	/** Components and effects first, then the rotors turn by the frame time. */
	@Override
	public void update(long elapsedTime, long worldTime, UpdatingThread.TimingMode timingMode) {
		super.update(elapsedTime, worldTime, timingMode);
		// Each rotor gets the raw elapsed time and the timing mode, and converts them to seconds
		// itself.
		for (int i = 0; i < rotors.size(); i++) {
			((RotorNode) rotors.get(i)).update(elapsedTime, timingMode);
		}
	}

	@Override
	public Model3D createRenderable() {
		// Returns the ObjModel passed to the constructor, not a new one.
		return model;
	}
}
