/*
 * Maps a click on an airport history item back to its model entry by position.
 */
package app.menu;

import java.awt.Menu;
import java.awt.event.ActionEvent;

/** The airport history: a click loads that airport again. */
final class AirportMenu extends ItemListMenu
{
	AirportMenu(Menu menu, ItemModel model, MainWindow frame)
	{
		super(menu, model, frame);
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		// Menu item i stands for model entry i; the loop stops at the shorter of the two, and a
		// source that matches no item does nothing.
		for(int i = 0; i < this.menu.getItemCount() && i < this.model.getCount(); i++)
		{
			if(e.getSource() == this.menu.getItem(i))
			{
				this.frame.loadAirport(this.model.getValue(i), this.model.getType(i));
				return;
			}
		}
	}
}
