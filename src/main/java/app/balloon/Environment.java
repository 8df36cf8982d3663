/*
 * A singleton holding a bit set of flags. setFlag and isFlagSet share its monitor, so writes from
 * the loop and reads from other threads do not interleave. Only TRAINING, bit value 1, is defined
 * here.
 */
package app.balloon;

import app.mode.ModeManager;
import app.mode.NetworkMode;

/**
 * The flags of the balloon training that the game loop reads: TRAINING is set while a training is
 * on, and the loop then ticks it (BalloonTraining.tick). On every tick updateEnvironment lets the
 * flag follow the training's mode: once TRAINING_WITH_OBJECTS is no longer the mode (the training
 * stopped or could not start, or another mode took over), TRAINING drops.
 */
public final class Environment {

	public static final int TRAINING = 1;

	private static Environment instance = null;

	private int flags = 0;

	private Environment() {
	}

	public static synchronized Environment getInstance() {
		if (instance == null) {
			instance = new Environment();
		}
		return instance;
	}

	public final synchronized void setFlag(int flag, boolean on) {
		// Only the given bits change: with flags at 3 and flag 1 switched off, 3 & ~1 gives 2.
		flags = on ? flags | flag : flags & ~flag;
	}

	public final void clearFlag(int flag) {
		setFlag(flag, false);
	}

	public final synchronized boolean isFlagSet(int flag) {
		return (flags & flag) != 0;
	}

	/** Drops TRAINING when the mode is no longer TRAINING_WITH_OBJECTS. */
	public final void updateEnvironment() {
		// This method only ever clears the flag; setting TRAINING is left to other code.
		if (ModeManager.getInstance().getMode() != NetworkMode.TRAINING_WITH_OBJECTS) {
			clearFlag(TRAINING);
		}
	}
}
