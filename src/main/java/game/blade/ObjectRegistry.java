/*
 * Holds three lists guarded by the instance's own lock, plus a time-scale value. Bodies are
 * stepped by update, which the game loop calls each frame. Ropes and widgets are only kept here. A
 * widget that has a HUD is also attached to or detached from that HUD as it is added or removed.
 */
package game.blade;

import app.hud.HudWidget;
import app.physics.RigidBody;
import app.physics.collision.Body;
import app.physics.collision.Collider;
import app.scene.SceneObject;

import java.util.Vector;

import org.xith3d.loop.UpdatingThread.TimingMode;
import org.xith3d.ui.hud.base.Widget;

/**
 * Keeps what the game loop steps each frame: the bodies of the objects in the scene (SceneAdder
 * registers them, SceneRemover drops them), the ropes of the balloon training and the HUD widgets
 * of the blade effects, plus the time scale of the loop in percent.
 */
public final class ObjectRegistry {

	private static final ObjectRegistry instance = new ObjectRegistry();

	/**
	 * These are raw Vectors. Duplicates are refused through contains, so each add scans the whole
	 * list.
	 */
	private final Vector bodies = new Vector();
	private final Vector ropes = new Vector();
	private final Vector widgets = new Vector();
	private int timeScalePercent = 100;

	private ObjectRegistry() {
	}

	public static ObjectRegistry getInstance() {
		return instance;
	}

	/** A null or already registered body is ignored. */
	public synchronized void registerBody(RigidBody body) {
		if (body != null && !bodies.contains(body)) {
			bodies.add(body);
		}
	}

	/** Drops the body of the object. */
	public synchronized void unregisterObject(SceneObject object) {
		if (object != null) {
			// Removing a body that is not in the list leaves the list unchanged.
			bodies.remove(object.getPhysicsBody());
		}
	}

	public synchronized void register(Body rope) {
		if (rope != null && !ropes.contains(rope)) {
			ropes.add(rope);
		}
	}

	public synchronized void unregister(Collider rope) {
		ropes.remove(rope);
	}

	/**
	 * Drops the ropes. The bodies of the scene objects stay: they leave with their objects
	 * through SceneRemover.
	 */
	public synchronized void clear() {
		ropes.clear();
	}

	public synchronized void add(Widget widget) {
		if (!widgets.contains(widget)) {
			widgets.add(widget);
		}
	}

	/** Places the widget at (x, y) and keeps it; a HudWidget also goes onto its HUD. */
	public synchronized void add(Widget widget, float x, float y) {
		// The location is set before the HUD gets the widget. A widget that is already kept is
		// still moved and handed to its HUD again.
		widget.setLocation(x, y);
		add(widget);
		if (widget instanceof HudWidget && ((HudWidget) widget).getHUD() != null) {
			((HudWidget) widget).getHUD().addWidget(widget);
		}
	}

	/** Drops the widget, and a HudWidget from its HUD. */
	public synchronized void remove(Widget widget) {
		widgets.remove(widget);
		if (widget instanceof HudWidget && ((HudWidget) widget).getHUD() != null) {
			((HudWidget) widget).getHUD().removeWidget(widget);
		}
	}

	/** @return a copy of the kept widgets */
	public synchronized Vector getWidgets() {
		// Callers can iterate the copy without holding the lock; later adds and removes do not
		// show in it.
		return new Vector(widgets);
	}

	public int getTimeScalePercent() {
		return timeScalePercent;
	}

	/** 100 is real time; AppContext applies it to the loop's time scale. */
	public void setTimeScalePercent(int percent) {
		this.timeScalePercent = percent;
	}

	/**
	 * Steps every registered body over the frame: body.stepBounded(frameTime, gameTime, mode).
	 * Works on a copy, so a body may be (un)registered meanwhile.
	 */
	public void update(long frameTime, long gameTime, TimingMode mode) {
		Object[] list;
		synchronized (this) {
			// Only the copy is taken under the lock, so bodies are stepped without holding it. A
			// body unregistered after the copy was taken is still stepped this frame.
			list = bodies.toArray();
		}
		for (int i = 0; i < list.length; i++) {
			((RigidBody) list[i]).stepBounded(frameTime, gameTime, mode);
		}
	}
}
