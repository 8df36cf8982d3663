// Stand-in for the OpenMali class org.openmali.vecmath2.Colorf, written for this project.
// It holds only the members the project calls: an RGB colour without alpha, components 0..1.
package org.openmali.vecmath2;

public class Colorf {

	public static final Colorf WHITE = new Colorf(1f, 1f, 1f, true);
	public static final Colorf BLACK = new Colorf(0f, 0f, 0f, true);
	/** 90 % dark grey, i.e. (0.1, 0.1, 0.1), as in OpenMali. */
	public static final Colorf GRAY90 = new Colorf(0.1f, 0.1f, 0.1f, true);

	private float red, green, blue;
	private final boolean readOnly;

	/** Creates black (0, 0, 0). */
	public Colorf() {
		this(0f, 0f, 0f, false);
	}

	public Colorf(float red, float green, float blue) {
		this(red, green, blue, false);
	}

	private Colorf(float red, float green, float blue, boolean readOnly) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.readOnly = readOnly;
	}

	/** @throws UnsupportedOperationException on the shared constants */
	public void set(float red, float green, float blue) {
		if (readOnly) {
			throw new UnsupportedOperationException("this Colorf constant is read-only");
		}
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public float getRed() {
		return red;
	}

	public float getGreen() {
		return green;
	}

	public float getBlue() {
		return blue;
	}
}
