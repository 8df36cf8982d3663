/*
 * Checks the comma-separated configuration text of a button mapping: ';' in the name comes back as
 * '_', and any text that fails to parse leaves all fields unchanged. It also checks the switching
 * rule: a negative value reacts below the reference and the inverted flag reverses the result.
 */
package app.input;

import static org.junit.Assert.*;

import org.junit.Test;

public class ButtonMappingTest {

	@Test
	public void configStringRoundTripsAndBadTextChangesNothing() {
		ButtonMapping mix = new ButtonMapping();
		mix.setName("Z,1;-");
		mix.setValue(-2.5f);
		mix.setAxis(4);
		mix.setReference(0.125f);
		mix.setIndex(2);
		mix.setInverted(true);
		String text = mix.toConfigString();
		// The name's ';' must not survive into the text; it comes back as '_' below.
		assertEquals(-1, text.indexOf(';'));

		ButtonMapping back = new ButtonMapping();
		assertTrue(back.parse(text));
		assertEquals("Z,1_-", back.getName());
		assertEquals(-2.5f, back.getValue(), 0f);
		assertEquals(4, back.getAxis());
		assertEquals(0.125f, back.getReference(), 0f);
		assertEquals(2, back.getIndex());
		assertTrue(back.isInverted());

		// Covers null, a missing sixth field, a non-numeric field and a flag that is not true or
		// false; each must return false without touching the mapping.
		for (String bad : new String[] { null, "Z+,1,2,0,1", "Z+,x,2,0,1,true", "Z+,1,2,0,1,yes" }) {
			assertFalse(bad, back.parse(bad));
		}
		assertEquals(text, back.toConfigString());
	}

	@Test
	public void switchesOnPastHalfOfItsSideInvertedByTheFlag() {
		ButtonMapping lower = new ButtonMapping();
		lower.setReference(0.2f);
		lower.setValue(-2f);
		// -0.1 lies 0.3 below the reference of 0.2 and switches on, while 0 lies 0.2 below and
		// does not, so the switch point falls between them; 1 is on the other side and stays off.
		assertFalse(lower.isActive(0.2f));
		assertFalse(lower.isActive(0f));
		assertTrue(lower.isActive(-0.1f));
		assertFalse(lower.isActive(1f));
		lower.setInverted(true);
		assertTrue(lower.isActive(0.2f));
		assertFalse(lower.isActive(-0.1f));
	}
}
