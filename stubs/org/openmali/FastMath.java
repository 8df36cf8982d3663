// Stand-in for the OpenMali class org.openmali.FastMath, written for this project.
// It holds only the members the project calls; all angles are in radians.
package org.openmali;

public final class FastMath {

	private FastMath() {
	}

	public static float sin(float a) {
		return (float) Math.sin(a);
	}

	public static float cos(float a) {
		return (float) Math.cos(a);
	}

	public static float tan(float a) {
		return (float) Math.tan(a);
	}

	public static float acos(float a) {
		return (float) Math.acos(a);
	}

	public static float atan2(float y, float x) {
		return (float) Math.atan2(y, x);
	}

	public static float sqrt(float a) {
		return (float) Math.sqrt(a);
	}

	public static float pow(float base, float exponent) {
		return (float) Math.pow(base, exponent);
	}

	/** Natural logarithm. */
	public static float log(float a) {
		return (float) Math.log(a);
	}
}
