/*
 * Holds two public boolean flags, both always set false on construction.
 */
package app.menu;

final class MenuFlags
{
	public MenuFlags(ConfigSource config)
	{
		this.enabled = false;
		this.active = false;
	}

	public boolean enabled;
	public boolean active;
}
