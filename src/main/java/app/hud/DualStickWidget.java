package app.hud;

import app.menu.MainWindow;
import app.paths.ResourcePaths;
import app.settings.StickConfig;
import game.blade.AppSession;

import java.awt.Color;
import java.net.URL;

import org.xith3d.loaders.texture.TextureLoader;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.Texture2DCanvas;
import org.xith3d.scenegraph.TextureImage2D;
import org.xith3d.ui.hud.HUD;
import org.xith3d.ui.hud.utils.DrawUtils;
import org.xith3d.ui.hud.utils.TileMode;

/**
 * Widget showing the positions of the left and right stick.
 * 
 */
public final class DualStickWidget extends HudWidget {
	/**
	 * X position of the left stick gauge center.
	 */
	private float leftStickX;
	/**
	 * Y position of the left stick gauge center.
	 */
	private float leftStickY;
	/**
	 * X position of the right stick gauge center.
	 */
	private float rightStickX;
	/**
	 * Y position of the right stick gauge center.
	 */
	private float rightStickY;
	/**
	 * Defines which joystick axis to use for aileron.
	 */
	private int aileronIndex;
	/**
	 * Defines which joystick axis to use for elevator.
	 */
	private int elevatorIndex;
	/**
	 * Defines which joystick axis to use for rudder.
	 */
	private int rudderIndex;
	/**
	 * Defines which joystick axis to use for throttle.
	 */
	private int throttleIndex;
	/**
	 * Reverts movement direction of aileron if set to -1. Keeps it if set to 1.
	 */
	private int aileronSign;
	/**
	 * Reverts movement direction of elevator if set to -1. Keeps it if set to 1.
	 */
	private int elevatorSign;
	/**
	 * Reverts movement direction of rudder if set to -1. Keeps it if set to 1.
	 */
	private int rudderSign;
	/**
	 * Reverts movement direction of throttle if set to -1. Keeps it if set to 1.
	 */
	private int throttleSign;
	/**
	 * Storing received values to display on gauge.
	 */
	private int[] stickValues = new int[4];
	/**
	 * Gauge for the left stick.
	 */
	private StickGauge leftGauge;
	/**
	 * Gauge for the right stick.
	 */
	private StickGauge rightGauge;
	/**
	 * MainWindow that created this widget.
	 */
	private MainWindow controller;
	/**
	 * The background texture.
	 */
	private Texture2D backgroundTexture;
	
	/**
	 * Constructor for this widget.
	 * 
	 * @param hud HUD to display the widget on.
	 * @param controller MainWindow that created this widget
	 * @param session AppSession in which the widget is used
	 * @param width which the widget should have
	 * @param height which the widget should have
	 */
	public DualStickWidget(
			HUD hud, 
			MainWindow controller, 
			AppSession session,
			float width, 
			float height) {
		super(hud, width, height, 2.0f);
		setDraggable(true);
		this.controller = controller;
		//load configuration
		loadStickConfig();
		//load background graphics
		URL url = MainWindow.class.getResource("/sd.png");
		backgroundTexture = TextureLoader.getInstance().loadTexture(url);
		this.setBackgroundTexture(backgroundTexture, TileMode.STRETCH);
		this.setForcedRedrawFrequency(-1);
		// Each gauge spans 45% of the width and 90% of the height; width 200 and height 100 give a
		// 90 x 90 gauge.
		leftGauge = new StickGauge(new Color(255, 0, 0, 150), width * 0.45f, 0.9f*height);
		leftGauge.setForcedRedrawFrequency(30f);
		rightGauge = new StickGauge(new Color(255, 0, 0, 150), width * 0.45f, 0.9f*height);
		rightGauge.setForcedRedrawFrequency(30f);
		// The stick centers are still zero here. updateLayout at the end recomputes them and moves
		// both gauges.
		this.addWidget(leftGauge, leftStickX - 0.225f*width, leftStickY - 0.45f*height);
		this.addWidget(rightGauge, rightStickX - 0.225f*width, rightStickY - 0.45f*height);
		this.updateLayout(width,height);
		// The stick display configuration dialog reloads sticks.xml through the session.
		AppSession.setStickWidget(this);
	}
	
	/**
	 * Loads the configuration of the sticks from sticks.xml into local variables.
	 */
	private void loadStickConfig() {
		String path = ResourcePaths.getApplicationPath() + "sticks.xml";
		// An inverted axis gets sign -1, so its value is mirrored on the gauge.
		StickConfig sc = new StickConfig(path, true);
		elevatorIndex = sc.getElevatorIndex();
		if (sc.isElevatorInverted()) {
			elevatorSign = -1;
		} else {
			elevatorSign = 1;
		}
		rudderIndex = sc.getRudderIndex();
		if (sc.isRudderInverted()) {
			rudderSign = -1;
		} else {
			rudderSign = 1;
		}
		throttleIndex = sc.getThrottleIndex();
		if (sc.isThrottleInverted()) {
			throttleSign = -1;
		} else {
			throttleSign = 1;
		}
		aileronIndex = sc.getAileronIndex();
		if (sc.isAileronInverted()) {
			aileronSign = -1;
		} else {
			aileronSign = 1;
		}
	}
	
	/**
	 * Reloads the stick configuration.
	 */
	public final void reloadConfig() {
		// New indices and signs take effect on the next setStickValues call.
		loadStickConfig();
	}
	
	/**
	 * Sets new stick input values.
	 * 
	 * @param ail with the new aileron value
	 * @param th with the new throttle value
	 * @param elev with the new elevator value
	 * @param rud with the new rudder value
	 */
	public final void setStickValues(
			int ail, 
			int th, 
			int elev, 
			int rud) {
		// Each index must be 0..3. If two axes share an index, the later write wins, so throttle
		// overrides all others.
		stickValues[aileronIndex] = ail * aileronSign;
		stickValues[elevatorIndex] = elev * elevatorSign;
		stickValues[rudderIndex] = rud * rudderSign;
		stickValues[throttleIndex] = th * throttleSign;
		// The left gauge shows slots 1 and 0 and the right gauge slots 3 and 2, so the index
		// configuration decides which axis appears where.
		leftGauge.setValues(stickValues[1], stickValues[0]);
		rightGauge.setValues(stickValues[3], stickValues[2]);
	}
	
	@Override
	public final void updateLayout(float width, float height) {
		// A 0.45-wide gauge centered at 0.25 starts at 0.025 of the width, so width 200 puts the
		// left gauge at x 5 and the right one at x 105.
		leftStickX = (width * 0.25f);
		rightStickX = (width * 0.75f);
		leftStickY = (height * 0.5f);
		rightStickY = (height * 0.5f);
		leftGauge.setGaugeSize(width * 0.45f, 0.9f*height);
		rightGauge.setGaugeSize(width * 0.45f, 0.9f*height);
		leftGauge.setLocation(leftStickX - 0.225f*width, leftStickY - 0.45f*height);
		rightGauge.setLocation(rightStickX - 0.225f*width, rightStickY - 0.45f*height);
		update();
	}
	
	@Override
	protected final void onWidgetScrolled(float scrollY) {
		controller.onDualStickWidgetScrolled(scrollY);
	}
	
	@Override
	protected final void onWidgetMoved(float x, float y) {
		controller.onDualStickWidgetMoved(x,y);
	}
	
	protected final void drawBackground(Texture2DCanvas canvas, int offsetX, int offsetY, int width, int height) {
		// clear the canvas before drawing the background
		TextureImage2D image = canvas.getImage();
		image.clear(false, null);
		DrawUtils.drawImage(null, backgroundTexture, TileMode.STRETCH, canvas, offsetX, offsetY, width, height);
	}
	
}
