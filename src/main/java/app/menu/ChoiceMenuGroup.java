/*
 * Gives submenus of checkbox items radio-button behaviour. items[g] is one submenu and selected[g]
 * the index of its checked item, so both arrays must have the same length and are filled from
 * outside the class.
 */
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
		int groupIndex = -1, itemIndex = -1;

		for(int i = 0; i < this.items.length; i++)
		{
			for(int j = 0; j < this.items[i].getItemCount(); j++)
			{
				if(e.getSource() == this.items[i].getItem(j))
				{
					groupIndex = i;
					itemIndex = j;
				}
			}
		}
		
		if(groupIndex < 0)
		{
			return;
		}
		
		// Unchecks the previously chosen item; this requires selected[g] to hold a valid item
		// index of group g.
		if(this.selected[groupIndex] != itemIndex)
		{
			((CheckboxMenuItem)this.items[groupIndex].getItem(this.selected[groupIndex])).setState(false);
		}
		
		// Clicking the already checked item makes AWT uncheck it, so the setState(true) that
		// follows checks it again, and a group is never left with nothing checked.
		this.selected[groupIndex] = itemIndex;

		((CheckboxMenuItem)this.items[groupIndex].getItem(itemIndex)).setState(true);

		// The model is told about re-clicks of the checked item too, not only about real changes.
		if(this.model != null)
		{
			this.model.applySelection(groupIndex, itemIndex, true);
		}
	}
}
