package app.menu;

import java.awt.CheckboxMenuItem;
import java.awt.Menu;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import app.scene.PresetModel;

/** Keeps one checked item per group of submenus and reports selections to the model. */
public final class RadioMenuGroup implements ItemListener
{
	Menu[] items = new Menu[0];
	int[] selected = new int[0];
	PresetModel listener;
	
	/** Item selection. */
	@Override
	public final void itemStateChanged(ItemEvent e)
	{
		int i, j;
		int groupIndex = -1, itemIndex = -1;

		for(i = 0; i < this.items.length; i++)
		{
			for(j = 0; j < this.items[i].getItemCount(); j++)
			{
				if(e.getSource() == this.items[i].getItem(j))
				{
					groupIndex = i;
					itemIndex = j;
				}
			}
		}
		
		// De-highlight group selection.		
		
		if(this.selected[groupIndex] != itemIndex)
		{
			((CheckboxMenuItem)this.items[groupIndex].getItem(this.selected[groupIndex])).setState(false);
		}
		
		// Set and highlight.
		
		this.selected[groupIndex] = itemIndex;

		((CheckboxMenuItem)this.items[groupIndex].getItem(this.selected[groupIndex])).setState(true);

		this.listener.applySelection(groupIndex, itemIndex, true);
	}
}
