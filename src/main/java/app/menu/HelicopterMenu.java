/*
 * Maps a click on a helicopter history item back to the model path it loads.
 */
package app.menu;

import java.awt.Menu;
import java.awt.event.ActionEvent;

/** The helicopter history: a click loads that helicopter again. */
final class HelicopterMenu extends ItemListMenu
{
	HelicopterMenu(Menu menu, ItemModel model, MainWindow frame)
	{
		super(menu, model, frame);
	}

	@Override
	public final void actionPerformed(ActionEvent e)
	{
		// Item i stands for entry i. Only the value is passed on, because helicopter entries are
		// added with a null type.
		for(int i = 0; i < this.menu.getItemCount() && i < this.model.getCount(); i++)
		{
			if(e.getSource() == this.menu.getItem(i))
			{
				this.frame.loadHelicopter(this.model.getValue(i));
				return;
			}
		}
	}
}
