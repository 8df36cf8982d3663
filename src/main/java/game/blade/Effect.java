/*
 * Declares the two hooks of an effect tied to a scene object: a step each frame and a one-time
 * teardown, both left to subclasses.
 */
package game.blade;

/**
 * An effect owned by a scene object: SceneObject.update calls update() once per frame, and
 * SceneRemover calls stop() when the object leaves the scene.
 */
public abstract class Effect {

	protected Effect() {
	}

	/**
	 * Advances the effect by one frame.
	 */
	public abstract void update();

	/**
	 * Ends the effect and frees what it holds.
	 */
	public abstract void stop();
}
