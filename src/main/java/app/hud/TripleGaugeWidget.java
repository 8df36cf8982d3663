package app.hud;

import app.menu.MainWindow;
import game.blade.TripleGaugeSettings;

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
 * Widget displaying three gauges: two bars and one gauge below them.
 * 
 */
public final class TripleGaugeWidget extends HudWidget {
	/**
	 * X position of gauge one.
	 */
	private float gaugeOneX;
	/**
	 * X position of gauge two.
	 */
	private float gaugeTwoX;
	/**
	 * X position of gauge three.
	 */
	private float gaugeThreeX;
	/**
	 * Y position of gauge three.
	 */
	private float gaugeThreeY;
	/**
	 * The width of the bar gauges
	 */
	private float gaugeWidth;
	
	/**
	 * Sub component gauge one
	 */
	private BarGauge gaugeOne;
	/**
	 * Sub component gauge two
	 */
	private BarGauge gaugeTwo;
	/**
	 * Sub component gauge three
	 */
	private VerticalGauge gaugeThree;
	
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
	 * @param settings with the TripleGaugeSettings to use
	 * @param width which the widget should have
	 * @param height which the widget should have
	 */
	public TripleGaugeWidget(
			HUD hud, 
			MainWindow controller, 
			TripleGaugeSettings settings,
			float width, 
			float height) {
		super(hud, width, height, 0.25f);
		setDraggable(true);
		this.controller = controller;
		//load background graphics
		URL url = MainWindow.class.getResource("/sta.png");
		backgroundTexture = TextureLoader.getInstance().loadTexture(url);
		this.setBackgroundTexture(backgroundTexture, TileMode.STRETCH);
		this.setForcedRedrawFrequency(-1);
		
		// This runs before the gauges exist, only to compute the positions and gaugeWidth used
		// below; the null check in updateLayout allows this.
		this.updateLayout(width, height);
		// Bars are 20% of the width and 80% of the height, starting 5% from the top.
		gaugeOne = new BarGauge(new Color(255, 0, 0, 150), gaugeWidth, 0.8f * height);
		gaugeOne.setForcedRedrawFrequency(30f);
		gaugeTwo = new BarGauge(new Color(0, 255, 0, 150), gaugeWidth, 0.8f * height);
		gaugeTwo.setForcedRedrawFrequency(30f);
		gaugeThree = new VerticalGauge(new Color(255, 0, 0, 150), 0.7f * width, gaugeWidth * 1.05f);
		gaugeThree.setForcedRedrawFrequency(30f);
		
		this.addWidget(gaugeOne, gaugeOneX, 0.05f * height);
		this.addWidget(gaugeTwo, gaugeTwoX, 0.05f * height);
		this.addWidget(gaugeThree, gaugeThreeX, gaugeThreeY);
	}
	
	protected final void drawBackground(Texture2DCanvas canvas, int offsetX, int offsetY, int width, int height) {
		// clear the canvas before drawing the background
		TextureImage2D image = canvas.getImage();
		image.clear(false, null);
		DrawUtils.drawImage(null, backgroundTexture, TileMode.STRETCH, canvas, offsetX, offsetY, width, height);
	}
	
	/**
	 * Sets the gauges.
	 * 
	 * @param one for gauge one (0..1 = 0..100%)
	 * @param two for gauge two (0..1 = 0..100%)
	 * @param three for gauge three (0..1 = 0..100%)
	 */
	public final void setGaugeValues(float one, float two, float three) {
		// Only gauge one is amplified by 1.1 before clamping: 0.5 shows 55, and anything from
		// about 0.91 up shows 100.
		one *= 1.1f;
		if (one > 1f) {
			one = 1f;
		}
		gaugeOne.setValue((int)(one * 100f));
		// Only the upper bound is clamped, so negative values pass through. The int cast
		// truncates, so 0.999 gives 99.
		if (two > 1f) {
			two = 1f;
		}
		gaugeTwo.setValue((int)(two * 100f));
		if (three > 1f) {
			three = 1f;
		}
		gaugeThree.setValue((int)(three * 100f));
	}
	
	@Override
	public final void updateLayout(float width, float height) {
		// Bars sit at 0.2 and 0.7 of the width, each 0.2 wide, and the lower gauge spans 0.15 to
		// 0.85 at 92% of the height. With width 100, the bars are at x 20 and 70 and the lower
		// gauge is 70 wide at x 15.
		gaugeOneX = 0.2f * width;
		gaugeTwoX = 0.7f * width;
		gaugeThreeX  = 0.15f * width;
		gaugeThreeY = 0.92f * height;
		gaugeWidth = 0.2f * width;
		// if this is called from the constructor references may not yet be initialized
		if (gaugeOne != null) {
			gaugeOne.setLocation(gaugeOneX, 0.05f * height);
			gaugeTwo.setLocation(gaugeTwoX, 0.05f * height);
			gaugeThree.setLocation(gaugeThreeX, gaugeThreeY);
			gaugeOne.setGaugeSize(gaugeWidth, 0.8f * height);
			gaugeTwo.setGaugeSize(gaugeWidth, 0.8f * height);
			gaugeThree.setGaugeSize(0.7f * width, gaugeWidth * 1.05f);
		}
	}
	
	@Override
	protected final void onWidgetScrolled(float scrollY) {
		controller.onTripleGaugeWidgetScrolled(scrollY);
	}
	
	@Override
	protected final void onWidgetMoved(float x, float y) {
		controller.onTripleGaugeWidgetMoved(x,y);
	}
}
