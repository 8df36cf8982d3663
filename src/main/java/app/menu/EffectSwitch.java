/*
 * Shared on/off flag. It is volatile, so a write on one thread is seen by reads on other threads
 * without locking.
 */
package app.menu;

/**
 * On/off state of the throttle display effect, set by BladeEffectController while its widget is
 * shown.
 */
public final class EffectSwitch
{
	private volatile boolean active = false;

	public final void setActive(boolean active)
	{
		this.active = active;
	}

	public final boolean isActive()
	{
		return active;
	}
}
