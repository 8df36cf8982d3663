/*
 * Holds one analog-to-switch binding: a named axis side with its scale, reference, channel index
 * and invert flag. isActive decides from a raw reading whether the switch is on. The binding also
 * converts itself to and from one comma-separated config line. parse checks every field before
 * assigning any, so a failed parse leaves the object unchanged.
 */
package app.input;

/**
 * One half of an analog axis used as a switch ("Z+" or "Z-"), bound to a channel of the
 * ChannelIndexRegistry. The value is the scale of that side, negative for the lower side, so
 * (raw - reference)·value is positive while the axis is moved to this side.
 */
public final class ButtonMapping {

	/** Share of the side's travel from which the switch is on. */
	private static final float THRESHOLD = 0.5f;

	private String name = "";

	private float value;

	private int axis;

	private float reference;

	private int index = -1;

	private boolean inverted;

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final float getValue() {
		return value;
	}

	public final void setValue(float value) {
		this.value = value;
	}

	/** @return the axis index of the device */
	public final int getAxis() {
		return axis;
	}

	public final void setAxis(int axis) {
		this.axis = axis;
	}

	public final float getReference() {
		return reference;
	}

	public final void setReference(float reference) {
		this.reference = reference;
	}

	/** @return the registry channel index, -1 for none */
	public final int getIndex() {
		return index;
	}

	public final void setIndex(int index) {
		this.index = index;
	}

	/** @return true if the switch is inverted */
	public final boolean isInverted() {
		return inverted;
	}

	public final void setInverted(boolean inverted) {
		this.inverted = inverted;
	}

	/**
	 * @param raw the axis reading
	 * @return true if the axis is past half of this side's travel (the other way round if inverted)
	 */
	public final boolean isActive(float raw) {
		// With reference 0 and value 2, raw 0.3 gives 0.6 > 0.5, so the switch is on, and inverted
		// turns it off. Exactly 0.5 counts as off.
		return ((raw - reference) * value > THRESHOLD) != inverted;
	}

	/**
	 * "name,value,axis,reference,index,inverted"; contains no ';', so a list can be joined with it.
	 */
	public final String toConfigString() {
		// Semicolons in the name become '_', but commas are kept, which is why parse counts its
		// fields from the end.
		return name.replace(';', '_') + "," + value + "," + axis + "," + reference + "," + index + "," + inverted;
	}

	/**
	 * Reads a toConfigString result. The name is everything before the last five fields.
	 *
	 * @return false (and nothing changed) if the text does not have that form
	 */
	public final boolean parse(String text) {
		if (text == null) {
			return false;
		}
		// Limit -1 keeps trailing empty fields, so a line ending in ',' still has its empty last
		// field and then fails the true/false check.
		String[] parts = text.trim().split(",", -1);
		int n = parts.length;
		if (n < 6) {
			return false;
		}
		try {
			float newValue = Float.parseFloat(parts[n - 5].trim());
			int newAxis = Integer.parseInt(parts[n - 4].trim());
			float newReference = Float.parseFloat(parts[n - 3].trim());
			int newIndex = Integer.parseInt(parts[n - 2].trim());
			String f = parts[n - 1].trim();
			// Anything other than exactly true or false, such as "yes" or "TRUE", is rejected
			// rather than read as false.
			if (!f.equals("true") && !f.equals("false")) {
				return false;
			}
			// The leading fields are joined again with commas, so "a,b,1.0,0,0.0,3,false" gives
			// the name "a,b". The name itself is not trimmed.
			StringBuilder newName = new StringBuilder(parts[0]);
			for (int i = 1; i < n - 5; i++) {
				newName.append(',').append(parts[i]);
			}
			// Nothing is assigned until every field has parsed, which keeps the
			// unchanged-on-failure rule.
			name = newName.toString();
			value = newValue;
			axis = newAxis;
			reference = newReference;
			index = newIndex;
			inverted = f.equals("true");
			return true;
		} catch (NumberFormatException ex) {
			return false;
		}
	}
}
