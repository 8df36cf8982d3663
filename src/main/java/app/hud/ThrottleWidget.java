package app.hud;

import app.menu.MainWindow;
import game.blade.BladeEffectController;

import java.net.URL;

import org.xith3d.loaders.texture.TextureLoader;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.Texture2DCanvas;
import org.xith3d.scenegraph.TextureImage2D;
import org.xith3d.ui.hud.HUD;
import org.xith3d.ui.hud.utils.DrawUtils;
import org.xith3d.ui.hud.utils.TileMode;

/**
 * Widget displaying the current main rotor throttle.
 * 
 */
public final class ThrottleWidget extends HudWidget {
	/**
	 * Throttle Gauge
	 */
	private ThrottleGauge throttleGauge;
	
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
	 * @param bladeEC with the BladeEffectController
	 * @param width which the widget should have
	 * @param height which the widget should have
	 */
	public ThrottleWidget(
			HUD hud, 
			MainWindow controller, 
			BladeEffectController bladeEC,
			float width, 
			float height) {
		super(hud, width, height, 1.0f);
		setDraggable(true);
		this.controller = controller;

		URL url = MainWindow.class.getResource("/stk.png");
		backgroundTexture = TextureLoader.getInstance().loadTexture(url);
		this.setBackgroundTexture(backgroundTexture, TileMode.STRETCH);
		this.setForcedRedrawFrequency(-1);

		throttleGauge = new ThrottleGauge(width, height);
		// This gauge refreshes at 7 per second, slower than the 30 used by the other gauges.
		throttleGauge.setForcedRedrawFrequency(7f);
		
		this.addWidget(throttleGauge);
	}
	
	/**
	 * Refreshes the throttle gauge.
	 */
	public final void refreshGauge() {
		// The widget keeps no throttle value of its own: it is rebuilt after a fade or restart, so
		// the value lives in the BladeEffectController.
		throttleGauge.setThrottle(BladeEffectController.getThrottle());
		throttleGauge.refresh();
	}
	
	protected final void drawBackground(Texture2DCanvas canvas, int offsetX, int offsetY, int width, int height) {
		// clear the canvas before drawing the background
		TextureImage2D image = canvas.getImage();
		image.clear(false, null);
		DrawUtils.drawImage(null, backgroundTexture, TileMode.STRETCH, canvas, offsetX, offsetY, width, height);
	}
	
	/**
	 * Resizing does not resize the gauge; it keeps the size passed to the constructor.
	 */
	@Override
	public final void updateLayout(float width, float height) {
		// do nothing
	}
	
	@Override
	protected final void onWidgetScrolled(float scrollY) {
		controller.onThrottleWidgetScrolled(scrollY);		
	}
	
	@Override
	protected final void onWidgetMoved(float x, float y) {
		controller.onThrottleWidgetMoved(x,y);
	}
}
