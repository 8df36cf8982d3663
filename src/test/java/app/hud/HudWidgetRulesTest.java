/*
 * Checks how the HUD widgets turn values into gauge readings. It covers stick directions folded to
 * angle gauges, scaled and clamped bars, and dual-stick slot and sign mapping read from a saved
 * sticks.xml. It also covers the descent-rate text. Each test gets its own temporary user-files
 * folder, so the sticks.xml written in one test never reaches another.
 */
package app.hud;

import static org.junit.Assert.*;

import app.demo.session.AppContext;
import app.paths.ResourcePaths;
import app.settings.StickConfig;
import game.blade.AileronSettings;
import game.blade.AppSession;
import game.blade.RudderSettings;
import game.blade.TripleGaugeSettings;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.xith3d.ui.hud.HUD;
import org.xith3d.ui.hud.base.WidgetContainer;

/** The rules by which the widgets turn values into what their gauges show. */
public class HudWidgetRulesTest {

	private final HUD hud = new HUD(800, 600);
	private File dir;

	@Before
	public void setUp() throws Exception {
		dir = Files.createTempDirectory("hudrules").toFile();
		ResourcePaths.setUserFilesPath(dir.getPath());
	}

	@After
	public void tearDown() throws Exception {
		ResourcePaths.setUserFilesPath("files/");
		// Deletes in reverse path order so that files go before the folders that contain them.
		Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
	}

	private static int angle(HudWidget w) {
		// The angle gauge is the widget's first child.
		return ((AngleGauge) ((WidgetContainer) w).getWidgets().get(0)).getValue();
	}

	@Test
	public void angleGaugesFoldTheStickDirection() {
		RudderWidget rudder = new RudderWidget(hud, null, new RudderSettings(), 100, 100);
		AileronWidget aileron = new AileronWidget(hud, null, new AileronSettings(), 100, 100);
		// Worked case (1, 0.5) for the rudder: atan(0.5) is 26.57 degrees, scaled by 100/90 to
		// 29.5 and truncated to 29. For the aileron, the angle from the vertical is 63.43 degrees,
		// negated to -70.47, giving -70. The first pair has length 0.007, below 0.01, so both read
		// 0.
		float[][] sticks = { { 0.005f, 0.005f }, { 1, 1 }, { -1, 0 }, { -1, 1 }, { 0, -1 }, { 0, 1 }, { 1, -1 }, { 1, 0.5f } };
		// rudder: angle from the horizontal axis, aileron: negated angle from the vertical axis,
		// both folded into -90..90 degrees (= -100..100, truncated) and 0 below a length of 0.01
		int[] rudderValues = { 0, 50, 0, -50, -100, 100, -50, 29 };
		// (-1, 0) lies at 180 degrees from the horizontal and folds to 0 for the rudder, while the
		// aileron sees -90 from the vertical, which becomes 100 once negated.
		int[] aileronValues = { 0, -50, 100, 50, 0, 0, 50, -70 };
		for (int i = 0; i < sticks.length; i++) {
			rudder.setAngleFromStick(sticks[i][0], sticks[i][1]);
			aileron.setAngleFromStick(sticks[i][0], sticks[i][1]);
			assertEquals("rudder " + i, rudderValues[i], angle(rudder));
			assertEquals("aileron " + i, aileronValues[i], angle(aileron));
		}
	}

	@Test
	public void tripleGaugeScalesAndClamps() {
		TripleGaugeWidget triple = new TripleGaugeWidget(hud, null, new TripleGaugeSettings(), 100, 100);
		WidgetContainer c = triple;
		// The first bar maps 0.5 to 55 and already hits the 100 clamp at 0.95. The second
		// truncates 0.999 to 99 and keeps -0.5 as -50. The vertical gauge clamps 2 to 100.
		triple.setGaugeValues(0.5f, 0.999f, 2f);
		assertEquals(55, ((BarGauge) c.getWidgets().get(0)).getValue());
		assertEquals(99, ((BarGauge) c.getWidgets().get(1)).getValue());
		assertEquals(100, ((VerticalGauge) c.getWidgets().get(2)).getValue());
		triple.setGaugeValues(0.95f, -0.5f, 0.3f);
		assertEquals(100, ((BarGauge) c.getWidgets().get(0)).getValue());
		assertEquals(-50, ((BarGauge) c.getWidgets().get(1)).getValue());
		assertEquals(30, ((VerticalGauge) c.getWidgets().get(2)).getValue());
		// a resize lays the gauges out again
		triple.setSize(200, 100);
		assertEquals(140f, c.getWidgets().get(1).getLeft(), 0.01f);
		assertEquals(40f, c.getWidgets().get(0).getWidth(), 0.01f);
	}

	@Test
	public void dualStickUsesTheSlotsAndSignsOfSticksXml() {
		DualStickWidget sticks = new DualStickWidget(hud, null, AppSession.getInstance(), 200, 100);
		StickGauge left = (StickGauge) sticks.getWidgets().get(0), right = (StickGauge) sticks.getWidgets().get(1);
		assertEquals(5f, left.getLeft(), 0.01f);
		assertEquals(105f, right.getLeft(), 0.01f);
		// With the default sticks.xml, the left stick takes the fourth and second values and the
		// right stick takes the first and third.
		sticks.setStickValues(10, 20, 30, 40);
		assertEquals(40, left.getHorizontalValue());
		assertEquals(20, left.getVerticalValue());
		assertEquals(10, right.getHorizontalValue());
		assertEquals(30, right.getVerticalValue());
		// mode 1 with inverted nick and yaw, read again through the session
		StickConfig config = new StickConfig(ResourcePaths.getApplicationPath() + "sticks.xml", false);
		config.setPitchAxis(2, false);
		config.setRollAxis(3, false);
		config.setNickAxis(0, true);
		config.setYawAxis(1, true);
		config.commit();
		config.save();
		// The widget reads the mapping through the session, so the saved file takes effect only
		// after the reload. The two inverted axes then come back negated on the left stick.
		AppSession.reload();
		sticks.setStickValues(10, 20, 30, 40);
		assertEquals(-40, left.getHorizontalValue());
		assertEquals(-30, left.getVerticalValue());
		assertEquals(10, right.getHorizontalValue());
		assertEquals(20, right.getVerticalValue());
	}

	@Test
	public void descentRateIsFlooredToOneDecimalAndNeverNegative() {
		AppContext context = new AppContext(null);
		DescentRateLabel label = new DescentRateLabel();
		// 2.37 is floored, not rounded, to 2.3; each call redraws once, so the count rises by one
		// per call.
		label.showDescentRate(2.37f, context);
		assertEquals("Rate of Descent: 2.3 m/s", label.getText());
		assertEquals(1, label.getRedrawCount());
		// A negative rate, meaning a climb, is shown as 0.0.
		label.showDescentRate(-1.5f, context);
		assertEquals("Rate of Descent: 0.0 m/s", label.getText());
		assertEquals(2, label.getRedrawCount());
	}
}
