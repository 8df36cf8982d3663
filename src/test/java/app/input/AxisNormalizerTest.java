/*
 * Checks that an axis reading is measured from its reference and scaled by a separate factor above
 * and below it, then clamped to -1..1. For example, 0.45 lies 0.25 above 0.2 and times 2 gives
 * 0.5. At 1, 0.8 times 2 would be 1.6 and clamps to 1. An upper scale of 0 maps 0.9 to 0.
 */
package app.input;

import static org.junit.Assert.*;

import org.junit.Test;

public class AxisNormalizerTest {

	@Test
	public void eachSideHasItsScaleAndTheResultIsClamped() {
		// reference 0.2, travel up to 0.7 (upper 2) and down to -0.8 (lower 1)
		assertEquals(0f, AxisNormalizer.normalize(0.2f, 2f, 1f, 0.2f), 1e-6f);
		assertEquals(0.5f, AxisNormalizer.normalize(0.45f, 2f, 1f, 0.2f), 1e-6f);
		assertEquals(-0.5f, AxisNormalizer.normalize(-0.3f, 2f, 1f, 0.2f), 1e-6f);
		assertEquals(1f, AxisNormalizer.normalize(1f, 2f, 1f, 0.2f), 0f);
		assertEquals(-1f, AxisNormalizer.normalize(-1f, 2f, 5f, 0.2f), 0f);
		assertEquals(0f, AxisNormalizer.normalize(0.9f, 0f, 1f, 0.2f), 0f);
	}
}
