/*
 * Builds the Options menu, whose seven items share one ActionListener, and relabels them from the
 * Localizer's bundle each time the language changes. A click pauses through AppManager, finds the
 * item by comparing the event source, and builds the matching dialog with the main window and the
 * context. Most branches fall through to AppManager.onDialogClosed; the controller and zoom
 * branches return before it. The slow motion branch hands the dialog ObjectRegistry's current time
 * scale and stores the dialog's factor once setVisible returns.
 */
package app.menu;

import app.demo.session.AppContext;
import app.demo.session.AppManager;
import app.locale.LocaleListener;
import app.locale.Localizer;
import app.stick.calibration.ControllerConfigDialog;
import app.stick.calibration.StickConfigDialog;
import app.ui.dialog.SlowMotionDialog;
import app.ui.dialog.WindSettingsDialog;
import app.ui.sound.SoundConfigDialog;
import app.ui.shadow.ShadowConfigDialog;
import app.ui.shadow.ZoomCameraDialog;
import game.blade.ObjectRegistry;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

/**
 * The Options menu of the main window: controller, stick display, sound, shadows, zoom camera, wind and
 * lightness, slow motion. The
 * simulation is paused while one of these dialogs is open.
 */
public final class OptionsMenu implements ActionListener, LocaleListener
{
	private final MainWindow frame;

	private final AppContext context;

	private final Menu menu = new Menu();
	private final MenuItem controllerItem = new MenuItem();
	private final MenuItem stickDisplayItem = new MenuItem();
	private final MenuItem soundItem = new MenuItem();
	private final MenuItem shadowItem = new MenuItem();
	private final MenuItem zoomItem = new MenuItem();
	private final MenuItem windItem = new MenuItem();
	private final MenuItem slowMotionItem = new MenuItem();

	public OptionsMenu(MainWindow frame, AppContext context)
	{
		this.frame = frame;
		this.context = context;
		// The array order is the order the items appear in the menu; since every item gets this
		// same listener, actionPerformed must tell them apart by source.
		MenuItem[] items = { this.controllerItem, this.stickDisplayItem, this.soundItem, this.shadowItem, this.zoomItem, this.windItem, this.slowMotionItem };
		for(int i = 0; i < items.length; i++)
		{
			items[i].addActionListener(this);
			this.menu.add(items[i]);
		}
		// Decided once here, since localeChanged only sets labels: without a controller set the
		// item stays disabled.
		this.controllerItem.setEnabled(context.getControllerSet() != null);
		// The items are created without labels, so the first labelling has to happen here, before
		// the menu is shown.
		localeChanged();
		Localizer.getInstance().addListener(this);
	}

	public final Menu getMenu()
	{
		return this.menu;
	}

	public final void localeChanged()
	{
		// Every key must exist in the bundle, as ResourceBundle.getString throws
		// MissingResourceException for a missing one.
		ResourceBundle bundle = Localizer.getInstance().getBundle();
		this.menu.setLabel(bundle.getString("options"));
		this.controllerItem.setLabel(bundle.getString("controllerConfiguration") + "...");
		this.stickDisplayItem.setLabel(bundle.getString("stickDisplayConfiguration") + "...");
		this.soundItem.setLabel(bundle.getString("soundConfiguration") + "...");
		this.shadowItem.setLabel(bundle.getString("shadowConfiguration") + "...");
		this.zoomItem.setLabel(bundle.getString("zoomCameraConfiguration") + "...");
		this.windItem.setLabel(bundle.getString("windSettings") + "...");
		this.slowMotionItem.setLabel(bundle.getString("slowMotionSettings") + "...");
	}

	/** Pauses, opens the dialog and resumes as it closes (the controller and zoom dialogs resume by themselves). */
	public final void actionPerformed(ActionEvent e)
	{
		// The pause comes before the source check, so it happens for every item, including an
		// unrecognised source, which then goes straight to onDialogClosed.
		AppManager.getInstance().pause();
		if(e.getSource() == this.controllerItem)
		{
			// The dialog is only constructed here, with no setVisible call, and the return skips
			// onDialogClosed below.
			new ControllerConfigDialog(this.frame, this.context);
			return;
		}
		else if(e.getSource() == this.stickDisplayItem)
		{
			new StickConfigDialog(this.frame).setVisible(true);
		}
		else if(e.getSource() == this.soundItem)
		{
			// Constructed without setVisible, like the shadow dialog, yet it still falls through
			// to onDialogClosed.
			new SoundConfigDialog(this.frame, this.context);
		}
		else if(e.getSource() == this.shadowItem)
		{
			new ShadowConfigDialog(this.frame);
		}
		else if(e.getSource() == this.zoomItem)
		{
			new ZoomCameraDialog(this.frame, this.context).setVisible(true);
			// Skips onDialogClosed, like the controller branch.
			return;
		}
		else if(e.getSource() == this.windItem)
		{
			new WindSettingsDialog(this.frame, this.context).setVisible(true);
		}
		else if(e.getSource() == this.slowMotionItem)
		{
			// The current percentage is the dialog's starting value.
			SlowMotionDialog dialog = new SlowMotionDialog(this.frame, this.context, ObjectRegistry.getInstance().getTimeScalePercent());
			dialog.setVisible(true);
			// Written back before the resume below, so the simulation continues at the new time
			// scale.
			ObjectRegistry.getInstance().setTimeScalePercent(dialog.getFactor());
		}
		// Reached for the stick display, sound, shadow, wind and slow motion items.
		AppManager.getInstance().onDialogClosed();
	}
}
