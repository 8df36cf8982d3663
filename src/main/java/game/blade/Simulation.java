/*
 * Computes the air velocity from settings read at construction and on each reload. It is a steady
 * wind vector built from speed and direction, plus a gust on each axis. Each gust decays toward
 * zero and gets Gaussian kicks scaled to the time since the previous query. Turbulence only
 * advances when velocity is queried while the wind is active.
 */
package game.blade;

import app.settings.EnvironmentSettings;

import java.util.Random;

import org.openmali.vecmath2.Vector3f;

/**
 * The wind of EnvironmentSettings (files/Application/EnvironmentSettings.xml): a steady wind of
 * WindSpeed (m/s) from WindDirection (radians, 0 = from -Z, growing toward +X seen from above),
 * plus turbulence: each component a random process of standard deviation TurbulentWindSpeed that
 * changes with the time constant TurbulentTimeConstant (s). With WindActive false the air is
 * still. The turbulence advances with the wall clock between calls.
 */
public final class Simulation {

	private static Simulation instance = null;

	private final Random random = new Random();

	private final float[] gust = new float[3];

	private boolean active;

	private float speed;

	private float direction;

	private float turbulence;

	private float timeConstant;

	private long lastTime = -1;

	private Simulation() {
		reload();
	}

	public static synchronized Simulation getInstance() {
		if (instance == null) {
			instance = new Simulation();
		}
		return instance;
	}

	/**
	 * Reads EnvironmentSettings again (after the wind settings were saved).
	 */
	public final synchronized void reload() {
		EnvironmentSettings settings = new EnvironmentSettings();
		active = settings.isWindActive();
		speed = settings.getWindSpeed();
		direction = settings.getWindDirection();
		// Negative turbulence is clamped to 0, which means no gusts. The time constant is kept at
		// 0.01 s or more, so the divisions in advanceTurbulence never divide by zero.
		turbulence = Math.max(0f, settings.getTurbulentWindSpeed());
		timeConstant = Math.max(0.01f, settings.getTurbulentTimeConstant());
		gust[0] = gust[1] = gust[2] = 0f;
		lastTime = -1;
	}

	public final boolean isActive() {
		return active;
	}

	/**
	 * Writes the air velocity (m/s, world axes) into out.
	 */
	public final synchronized void getFluidVelocity(Vector3f out) {
		if (!active) {
			out.setZero();
			return;
		}
		advanceTurbulence();
		// Example: speed 5 and direction 0 give (0, 0, 5); direction π/2 gives about (-5, 0, 0).
		// The vertical gust counts at only 30 percent.
		out.set(-speed * (float) Math.sin(direction) + gust[0], 0.3f * gust[1], speed * (float) Math.cos(direction) + gust[2]);
	}

	/**
	 * One step of x += -x·dt/T + sigma·sqrt(2·dt/T)·N(0,1) per component; steps over 0.1 s are cut.
	 */
	private void advanceTurbulence() {
		long now = System.nanoTime();
		// The first query after a reload gets dt 0, and a 2 s gap counts as 0.1 s. Example: sigma
		// 2, T 1 s and dt 0.01 s give noise 2·sqrt(0.02) ≈ 0.28 and a decay of 1 percent of the
		// gust.
		float dt = lastTime < 0 ? 0f : Math.min(0.1f, (now - lastTime) * 1e-9f);
		lastTime = now;
		if (turbulence <= 0f || dt <= 0f) {
			return;
		}
		float noise = turbulence * (float) Math.sqrt(2.0 * dt / timeConstant);
		for (int i = 0; i < 3; i++) {
			gust[i] += -gust[i] * dt / timeConstant + noise * (float) random.nextGaussian();
		}
	}
}
