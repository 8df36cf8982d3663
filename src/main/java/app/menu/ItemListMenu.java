package app.menu;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public abstract class ItemListMenu implements ActionListener
{
	/** The menu. */
	protected Menu menu;

	/** The model for the entries and number of items. */
	protected ItemModel model;

	/** Main window for calling select. */
	protected MainWindow frame;

	/**
	 * Fills the menu during construction, before subclass fields are assigned.
	 */
	ItemListMenu(Menu menu, ItemModel model, MainWindow frame)
	{
		this.menu = menu;
		this.model = model;
		this.frame = frame;
		
		this.populate();
	}

	/**
	 * Items are only ever added, never removed. For example, with 2 menu items and 5 model
	 * entries, 3 items are added and all 5 are relabeled.
	 */
	private void populate()
	{
		int i;
		int menuItems;
		int modelItems;
		MenuItem item;
		
		// Add enough menu items.
		
		menuItems = this.menu.getItemCount();
		modelItems = this.model.getCount();
		
		for(i = menuItems; i < modelItems; i++)
		{
			item = new MenuItem();
			
			item.addActionListener(this);
			
			this.menu.add(item);
		}
	
		// Name items.
		
		for(i = 0; i < modelItems; i++)
		{
			this.menu.getItem(i).setLabel(this.model.getName(i));
		}
		
		// An empty history stays disabled.
		this.menu.setEnabled(modelItems > 0);
	}
	
	/** Called when entries changed. */
	public final void refresh()
	{
		// Rebuilds only when the model reports a change.
		if(this.model.isChanged() == true)
		{
			this.populate();
		}
	}

	/** Selects an entry; defined by subclasses. */
	public abstract void actionPerformed(ActionEvent e);	
}
