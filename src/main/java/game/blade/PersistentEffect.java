/*
 * Declares a frame step that receives the game time and the frame length, both in the unit the
 * timing mode names, for effects not tied to a scene object.
 */
package game.blade;

import org.xith3d.loop.UpdatingThread.TimingMode;

/**
 * An effect run by the game loop every frame for as long as the program runs, unlike an Effect,
 * which belongs to a scene object.
 */
public abstract class PersistentEffect {

	protected PersistentEffect() {
	}

	/**
	 * Advances the effect by one frame.
	 * 
	 * @param gameTime current game time, in timingMode units
	 * @param frameTime duration of the frame, in timingMode units
	 * @param timingMode unit of both times
	 */
	public abstract void update(long gameTime, long frameTime, TimingMode timingMode);

	/**
	 * Whether the effect stays after a scene change.
	 */
	public boolean isPersistent() {
		// The base answer is false; a subclass returns true to stay through a scene change.
		return false;
	}
}
