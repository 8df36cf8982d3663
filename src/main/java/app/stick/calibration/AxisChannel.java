package app.stick.calibration;

import app.input.ControllerSet;

import net.java.games.input.Component;

/**
 * This class represents a single axis channel and provides centre calibration
 * and scaling.
 */
public final class AxisChannel {

	/**
	 * Creates a new axis channel with the given name and index.
	 */
	public AxisChannel(final String tagName, final int number) {
		this.name = tagName;
		this.index = number;
		// The reference and both scales start at the float default of 0 until they are set.
		this.inverted = false;
	}

	/**
	 * Returns the maximum scaling factor.
	 */
	public final float getUpperScale() {
		return upperScale;
	}

	/**
	 * Returns the minimum scaling factor.
	 */
	public final float getLowerScale() {
		return lowerScale;
	}

	/**
	 * Sets the maximum scaling factor.
	 */
	public final void setUpperScale(final float scale) {
		upperScale = scale;
	}

	/**
	 * Sets the minimum scaling factor.
	 */
	public final void setLowerScale(final float scale) {
		lowerScale = scale;
	}

	/**
	 * Returns the axis name.
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Returns the axis index.
	 */
	public final int getIndex() {
		return index;
	}

	/**
	 * Returns the axis name.
	 */
	@Override
	public final String toString() {
		return name;
	}

	/**
	 * Returns the axis reference.
	 */
	public final float getReference() {
		return reference;
	}

	/**
	 * Sets the channel's reference value.
	 */
	public final void setReference(final float f) {
		reference = f;
	}

	/**
	 * Sets whether the axis is inverted.
	 */
	public final void setInverted(final boolean inv) {
		inverted = inv;
	}

	/**
	 * Indicates whether the axis is inverted.
	 */
	public final boolean isInverted() {
		return inverted;
	}

	/**
	 * Reads the axis' deviation from the reference value.
	 */
	public final float readDeviation(final ControllerSet controllerSet,
			final Component component) {
		// Deviation = raw − reference. For example, a raw value of 0.3 with reference 0.1 gives
		// 0.2.
		return component.getPollData() - reference;
	}

	/**
	 * Copies reference, scaling factors and the inverted flag of another channel.
	 */
	public final void copyFrom(final AxisChannel other) {
		reference = other.reference;
		upperScale = other.upperScale;
		lowerScale = other.lowerScale;
		inverted = other.inverted;
	}

	/**
	 * Resets the axis' reference and scaling factors.
	 */
	public final void reset() {
		// This leaves the name, the index and the inverted flag unchanged.
		reference = 0;
		this.upperScale = 0;
		this.lowerScale = 0;
	}

	/**
	 * The axis name.
	 */
	private String name;

	/**
	 * The axis' index.
	 */
	private int index;

	/**
	 * The axis' reference value.
	 */
	private float reference;

	/**
	 * Maximum scaling factor.
	 */
	private float upperScale;

	/**
	 * Minimum scaling factor.
	 */
	private float lowerScale;

	/**
	 * Whether the axis is inverted.
	 */
	private boolean inverted;

}
