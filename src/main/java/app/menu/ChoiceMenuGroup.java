package app.menu;

import java.awt.CheckboxMenuItem;
import java.awt.Menu;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import app.scene.ChoiceModel;

/** Keeps one checked item per coloring submenu and reports selections to the color model. */
public final class ChoiceMenuGroup implements ItemListener
{
	Menu[] items = new Menu[0];
	int[] selected = new int[0];
	ChoiceModel model;
	
	/** Item selection: the clicked item becomes the only checked one of its group. */
	@Override
	public final void itemStateChanged(ItemEvent e)
	{
		int indexG = -1, indexI = -1;

		for(int i = 0; i < this.items.length; i++)
		{
			for(int j = 0; j < this.items[i].getItemCount(); j++)
			{
				if(e.getSource() == this.items[i].getItem(j))
				{
					indexG = i;
					indexI = j;
				}
			}
		}
		
		if(indexG < 0)
		{
			return;
		}
		
		if(this.selected[indexG] != indexI)
		{
			((CheckboxMenuItem)this.items[indexG].getItem(this.selected[indexG])).setState(false);
		}
		
		this.selected[indexG] = indexI;

		((CheckboxMenuItem)this.items[indexG].getItem(indexI)).setState(true);

		if(this.model != null)
		{
			this.model.applySelection(indexG, indexI, true);
		}
	}
}
