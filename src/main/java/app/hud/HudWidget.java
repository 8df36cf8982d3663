/*
 * Keeps the HUD and the stacking order a widget was made with; both are fixed at construction. The
 * container's drag, scroll and resize callbacks are final here, so subclasses cannot bypass the
 * hooks. Of those hooks, only updateLayout must be implemented.
 */
package app.hud;

import org.xith3d.ui.hud.HUD;
import org.xith3d.ui.hud.base.WidgetContainer;

/**
 * Base of the draggable HUD widgets. A drag of the widget is reported to onWidgetMoved, a wheel
 * turn over it to onWidgetScrolled, and a resize lays the children out again through
 * updateLayout. The constructor calls no overridable method, because subclasses create their
 * gauges after it.
 */
public abstract class HudWidget extends WidgetContainer {
	/**
	 * HUD the widget belongs to.
	 */
	private final HUD hud;
	/**
	 * Stacking order of the widget on the HUD.
	 */
	private final float zIndex;

	/**
	 * Constructor for this widget.
	 * 
	 * @param hud HUD to display the widget on
	 * @param width which the widget should have
	 * @param height which the widget should have
	 * @param zIndex stacking order of the widget
	 */
	protected HudWidget(HUD hud, float width, float height, float zIndex) {
		// The size comes straight from the caller; no layout runs until the first resize callback.
		super(false, width, height);
		this.hud = hud;
		this.zIndex = zIndex;
	}

	/**
	 * Returns the HUD the widget was made for.
	 */
	public final HUD getHUD() {
		return hud;
	}

	/**
	 * Returns the stacking order passed to the constructor.
	 */
	public final float getZIndex() {
		return zIndex;
	}

	/**
	 * Places and sizes the children for the given widget size.
	 * 
	 * @param width of the widget
	 * @param height of the widget
	 */
	public abstract void updateLayout(float width, float height);

	/**
	 * Called after the user dragged the widget to (x, y).
	 */
	protected void onWidgetMoved(float x, float y) {
	}

	/**
	 * Called when the mouse wheel turned over the widget.
	 */
	protected void onWidgetScrolled(float scrollY) {
	}

	@Override
	protected final void onDragged(float x, float y) {
		onWidgetMoved(x, y);
	}

	@Override
	protected final void onScrolled(float delta) {
		onWidgetScrolled(delta);
	}

	@Override
	protected final void onResized(float width, float height) {
		// Every resize lays the children out again, so updateLayout must accept whatever size the
		// container reports.
		updateLayout(width, height);
	}
}
