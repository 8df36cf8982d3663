package app.hud;

import app.menu.MainWindow;
import game.blade.RudderSettings;

import java.awt.Color;
import java.net.URL;

import org.openmali.FastMath;
import org.xith3d.loaders.texture.TextureLoader;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.Texture2DCanvas;
import org.xith3d.scenegraph.TextureImage2D;
import org.xith3d.ui.hud.HUD;
import org.xith3d.ui.hud.utils.DrawUtils;
import org.xith3d.ui.hud.utils.TileMode;

/**
 * Widget displaying the current rudder movement.
 * 
 */
public final class RudderWidget extends HudWidget {
	/**
	 * Rudder Gauge
	 */
	private AngleGauge angleGauge;
	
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
	 * @param settings with the RudderSettings to use
	 * @param width which the widget should have
	 * @param height which the widget should have
	 */
	public RudderWidget(
			HUD hud, 
			MainWindow controller, 
			RudderSettings settings,
			float width, 
			float height) {
		super(hud, width, height, 10.0f);
		setDraggable(true);
		this.controller = controller;

		URL url = MainWindow.class.getResource("/st0.png");
		backgroundTexture = TextureLoader.getInstance().loadTexture(url);
		this.setBackgroundTexture(backgroundTexture, TileMode.STRETCH);
		this.setForcedRedrawFrequency(-1);

		angleGauge = new AngleGauge(new Color(255, 0, 0, 150), width, height);
		angleGauge.setForcedRedrawFrequency(30f);
		
		// Sizes the gauge before it is added at the widget origin.
		this.updateLayout(width,height);
		
		this.addWidget(angleGauge, 0f,0f);
	}
	
	protected final void drawBackground(Texture2DCanvas canvas, int offsetX, int offsetY, int width, int height) {
		// clear the canvas before drawing the background
		TextureImage2D image = canvas.getImage();
		image.clear(false, null);
		DrawUtils.drawImage(null, backgroundTexture, TileMode.STRETCH, canvas, offsetX, offsetY, width, height);
	}
	
	/**
	 * Computes the angle value from the passed stick values and sets the gauge accordingly.
	 * 
	 * @param horizontal as horizontal stick value
	 * @param vertical as vertical stick value
	 */
	public final void setAngleFromStick(float horizontal, float vertical) {
		float value;
		// A squared length below 0.0001, that is a length below 0.01, is shown as 0.
		if (horizontal*horizontal + vertical*vertical < 0.0001) {
			value = 0.0f;
		} else {
			// The angle is folded into -pi/2..pi/2, so opposite stick directions read the same;
			// (-1, 0) gives pi, folded to 0.
			value = FastMath.atan2(vertical, horizontal);
			if (value > 1.5707964f) {
				value -= 3.1415927f;
			}
			if (value < -1.5707964f) {
				value += 3.1415927f;
			}
		}
		// Scaled to -100..100: (1, 1) gives pi/4, shown as 50. The int cast truncates toward zero.
		angleGauge.setValue((int)(value * 100f / 1.5707964f));
	}
	
	@Override
	public final void updateLayout(float width, float height) {
		angleGauge.setGaugeSize(width, height);
	}
	
	@Override
	protected final void onWidgetScrolled(float scrollY) {
		controller.onRudderWidgetScrolled(scrollY);		
	}
	
	@Override
	protected final void onWidgetMoved(float x, float y) {
		controller.onRudderWidgetMoved(x,y);
	}
}
