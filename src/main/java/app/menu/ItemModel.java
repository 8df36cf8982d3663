/*
 * Keeps an ordered list of name, value and type triples that only grows, together with the menus
 * that mirror it. add is the only way to change it: it skips a triple whose value and type are
 * already present (the name is not compared), appends, and refreshes every listener with changed
 * set to true.
 */
package app.menu;

import java.util.Vector;

/**
 * A history of loaded items (airports or helicopters): each entry has a display name, the value
 * to load it again (file or model path) and a type (the environment type; may be null). An entry
 * is added once and never removed. Listeners are refreshed after every addition.
 */
public final class ItemModel
{
	/**
	 * Each array is {name, value, type}, and index i is the position the history menus use for
	 * their item i.
	 */
	private final Vector<String[]> entries = new Vector<String[]>();
	
	private final Vector<ItemListMenu> listeners = new Vector<ItemListMenu>();
	
	private boolean changed = false;

	public final int getCount()
	{
		return entries.size();
	}

	public final String getName(int i)
	{
		return entries.get(i)[0];
	}

	public final String getValue(int i)
	{
		return entries.get(i)[1];
	}

	public final String getType(int i)
	{
		return entries.get(i)[2];
	}

	/** True while the listeners are being told about a new entry. */
	public final boolean isChanged()
	{
		return changed;
	}

	public final void addListener(ItemListMenu listener)
	{
		// contains uses equals, so registering the same menu twice keeps one copy.
		if(!listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}

	/**
	 * Adds an entry unless one with the same value and type exists, then refreshes the listeners.
	 */
	public final synchronized void add(String name, String value, String type)
	{
		for(int i = 0; i < entries.size(); i++)
		{
			String[] e = entries.get(i);
			// Duplicates are judged by value and type only: adding ("a", "x.xml", null) after
			// ("b", "x.xml", null) is ignored, but the same value with type "SkyBox1024" becomes a
			// new entry.
			if(e[1].equals(value) && (type == null ? e[2] == null : type.equals(e[2])))
			{
				return;
			}
		}
		entries.add(new String[] { name, value, type });
		changed = true;
		for(int i = 0; i < listeners.size(); i++)
		{
			listeners.get(i).refresh();
		}
		changed = false;
	}
}
