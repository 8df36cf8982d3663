/*
 * Maps a raw axis reading to -1..1, using separate scales on either side of a reference point.
 */
package app.input;

/**
 * Turns a raw axis reading into a stick value in -1..1 with the calibration of that axis.
 */
public final class AxisNormalizer {

	private AxisNormalizer() {
	}

	/**
	 * (raw - ref)·upper above the reference, (raw - ref)·lower below it, clamped to -1..1. With
	 * upper = 1/(max - ref) and lower = 1/(ref - min) the ends of the travel give ±1.
	 */
	public static float normalize(float raw, float upper, float lower, float ref) {
		// With ref 0.1 and upper 2, raw 0.7 gives 1.2, which is clamped to 1; raw exactly at ref
		// gives 0.
		float value = raw >= ref ? (raw - ref) * upper : (raw - ref) * lower;
		if (value > 1f) {
			return 1f;
		}
		if (value < -1f) {
			return -1f;
		}
		return value;
	}
}
