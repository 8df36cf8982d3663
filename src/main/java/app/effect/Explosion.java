/*
 * Simulates a particle burst. emit() puts particleCount particles at the origin with velocities
 * seeded from the name. Each advance() applies gravity and moves the particles, but only for the
 * part of the effect time after startTime, and it ends the effect at startTime + lifetime.
 * update() feeds advance() with wall-clock time, and init() resets the clock and emits again.
 * setParticleCount also emits again, so particles already in flight are replaced.
 */
package app.effect;

import game.blade.Effect;

import java.util.Random;

/**
 * A particle explosion (EffectFactory builds it). It keeps the particles' positions and
 * velocities relative to the point of origin, moves them under gravity and fades them out over
 * the lifetime; nothing is drawn.
 */
public final class Explosion extends Effect {

	/**
	 * It is subtracted from the y velocity only, so y is the vertical axis here.
	 */
	private static final float GRAVITY = 9.81f;

	private final String name;
	private final boolean billBoard;
	private final boolean highQuality;
	private final float scale;

	private float speed = 1f;
	private float startTime = 0f;
	private float alpha = 1f;
	private float lifetime = 10f;
	private int particleCount = 0;

	/** x, y, z per particle */
	private float[] positions = new float[0];
	private float[] velocities = new float[0];
	/** seconds since init, times speed */
	private float time;
	private boolean active;
	/**
	 * -1 means no update has run since init, so the first update advances by 0 s.
	 */
	private long lastNanos = -1;

	/**
	 * @param name name of the effect
	 * @param billBoard particles face the camera
	 * @param highQuality detailed particles
	 * @param scale size of the explosion: particles start with speeds up to 2·scale m/s
	 */
	public Explosion(String name, boolean billBoard, boolean highQuality, float scale) {
		this.name = name;
		this.billBoard = billBoard;
		this.highQuality = highQuality;
		this.scale = scale;
	}

	/** Starts the explosion: time 0, all particles at the origin. */
	public void init() {
		time = 0f;
		lastNanos = -1;
		active = true;
		emit();
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	/** @param startTime seconds after init at which the particles start moving */
	public void setStartTime(float startTime) {
		this.startTime = startTime;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	/** Emits this many particles anew (the count is rounded). */
	public void setParticleCount(float count) {
		// A negative count becomes 0; 2.5 rounds to 3.
		this.particleCount = Math.max(0, Math.round(count));
		emit();
	}

	/** @param lifetime seconds from the start time until the particles are gone */
	public void setLifetime(float lifetime) {
		this.lifetime = lifetime;
	}

	/** Particles at the origin with random directions; the same name gives the same particles. */
	private void emit() {
		// The seed is the name's hash (0 for a null name), so every re-emit gives the same
		// velocities.
		Random random = new Random(name == null ? 0 : name.hashCode());
		positions = new float[3 * particleCount];
		velocities = new float[3 * particleCount];
		for (int i = 0; i < velocities.length; i++) {
			// Each component is uniform in -2·scale..2·scale; scale 1.5 gives -3..3 m/s.
			velocities[i] = (2f * random.nextFloat() - 1f) * 2f * scale;
		}
	}

	/** Advances by the real time passed since the last update (at most 0.1 s). */
	@Override
	public void update() {
		long now = System.nanoTime();
		// A 0.5 s stall counts as 0.1 s, so a pause does not throw the particles far in one step.
		float seconds = lastNanos < 0 ? 0f : Math.min(0.1f, (now - lastNanos) / 1e9f);
		lastNanos = now;
		advance(seconds);
	}

	/** Advances the effect by the given seconds (times speed). */
	public void advance(float seconds) {
		if (!active) {
			return;
		}
		float before = time;
		time += seconds * speed;
		// Only the part of this step after startTime moves particles. With startTime 1 and time
		// going from 0.8 to 1.2, dt is 0.2.
		float dt = time - Math.max(before, startTime);
		if (dt > 0f) {
			for (int i = 0; i < particleCount; i++) {
				// Velocity is changed before position, so gravity already acts within the first
				// step.
				velocities[3 * i + 1] -= GRAVITY * dt;
				for (int k = 0; k < 3; k++) {
					positions[3 * i + k] += velocities[3 * i + k] * dt;
				}
			}
		}
		// Once inactive, advance returns at once and getCurrentAlpha gives 0.
		if (time >= startTime + lifetime) {
			active = false;
		}
	}

	@Override
	public void stop() {
		active = false;
	}

	public boolean isActive() {
		return active;
	}

	public String getName() {
		return name;
	}

	public boolean isBillBoard() {
		return billBoard;
	}

	public boolean isHighQuality() {
		return highQuality;
	}

	public int getParticleCount() {
		return particleCount;
	}

	/** @return the live array of particle positions, x, y, z per particle */
	public float[] getPositions() {
		// This is not a copy, and emit replaces the array, so a reference kept earlier stops
		// updating after the count changes or init runs.
		return positions;
	}

	/** @return the current opacity: the set alpha, fading linearly to 0 over the lifetime */
	public float getCurrentAlpha() {
		if (!active) {
			return 0f;
		}
		// Before startTime the age is 0 and the opacity is full. With alpha 0.8, lifetime 10 and
		// age 5 the opacity is 0.4.
		float age = Math.max(0f, time - startTime);
		return lifetime <= 0f ? 0f : alpha * Math.max(0f, 1f - age / lifetime);
	}
}
