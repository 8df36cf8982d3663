/*
 * Builds the AWT "simulation" menu and routes its item clicks to selection windows, the save,
 * import and factory-reset dialogs, and exit. After construction it reacts to network-mode changes
 * by enabling or disabling items, and to locale changes by rebuilding labels; those labels also
 * show which key is bound to each selection. The coloring and texturing submenus are rebuilt from
 * a ChoiceModel or PresetModel whenever one is set, with the group objects listening on the
 * checkbox items. The history submenus are filled by ItemListMenu subclasses that are registered
 * on the main window's airport and helicopter models.
 */
package app.menu;

import app.zaldetro.FlightModel;
import app.channels.ChannelIndexRegistry;
import app.input.ControllerSet;
import app.controllers.KeyNames;
import app.demo.session.AppContext;
import app.demo.session.AppManager;
import app.dialogs.ConfirmDialog;
import app.locale.LocaleListener;
import app.locale.Localizer;
import app.mode.ModeListener;
import app.mode.ModeManager;
import app.mode.NetworkMode;
import app.paths.ResourcePaths;
import app.physics.ImportDialog;
import app.physics.RigidBody;
import app.scene.ChoiceModel;
import app.scene.PresetModel;
import app.ui.dialog.SaveDialog;
import app.ui.dialog.SaveType;

import java.awt.CheckboxMenuItem;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/** The simulation main menu. */
public final class MainMenuController implements LocaleListener, ModeListener, ActionListener
{
	private MainWindow frame;
	
	/**
	 * Supplies the controller key map used for the label suffixes and is handed to SaveDialog.
	 */
	private AppContext context;
	
	/** The menues. */
	private Menu menu;
	private MenuItem airportSelectionItem;
	private MenuItem heliSelectionItem;
	private MenuItem sceneSelectionItem;
	private MenuItem saveSceneItem;
	private MenuItem utilityItem;
	private MenuItem importItem;
	private Menu coloringMenu;
	private Menu texturingMenu;
	private Menu helicopterHistoryMenu;
	private Menu airportHistoryMenu;
	private Menu pluginsMenu;
	private MenuItem exitItem;
	
	private MenuItem factoryItem;

	/**
	 * Cached by refreshLabels and read again in actionPerformed, so refreshLabels has to run
	 * before any action arrives.
	 */
	private ResourceBundle bundle;
	
	/** The grouped checkbox menu items. */
	private ChoiceMenuGroup coloringGroup;
	private RadioMenuGroup texturingGroup;

	/** Auto-updating menu lists. */
	private ItemListMenu helicopterHistory;
	private ItemListMenu airportHistory;

	public MainMenuController(MainWindow frame, AppContext context)
	{
		// Main window and application context.
		this.frame = frame;
		this.context = context;
		
		// Create the menu items.
		this.menu = new Menu();
		this.airportSelectionItem = new MenuItem();
		this.heliSelectionItem = new MenuItem();
		this.sceneSelectionItem = new MenuItem();
		this.saveSceneItem = new MenuItem();
		this.utilityItem = new MenuItem();
		this.importItem = new MenuItem();
		// These menus start disabled. Import is turned on by onModelChanged, coloring and
		// texturing by their set*Model methods, and each history menu by ItemListMenu.populate
		// once its model holds at least one entry.
		this.importItem.setEnabled(false);
		this.coloringMenu = new Menu();
		this.coloringMenu.setEnabled(false);
		this.texturingMenu = new Menu();
		this.texturingMenu.setEnabled(false);
		this.helicopterHistoryMenu = new Menu();
		this.helicopterHistoryMenu.setEnabled(false);
		this.airportHistoryMenu = new Menu();
		this.airportHistoryMenu.setEnabled(false);
		this.pluginsMenu = new Menu();
		this.pluginsMenu.setEnabled(true);
		this.exitItem = new MenuItem();
		
		// Menu groups.
		this.coloringGroup = new ChoiceMenuGroup();
		this.texturingGroup = new RadioMenuGroup();
		
		// Plugins.
		new SceneMenu(this.frame, this.pluginsMenu);
		
		// Factory settings.
		this.factoryItem = new MenuItem();
		
		// Set labels.
		this.refreshLabels();
		
		// Add on action listeners.
		this.airportSelectionItem.addActionListener(this);
		this.heliSelectionItem.addActionListener(this);
		this.sceneSelectionItem.addActionListener(this);
		this.saveSceneItem.addActionListener(this);
		this.utilityItem.addActionListener(this);
		this.importItem.addActionListener(this);
		this.exitItem.addActionListener(this);
		this.factoryItem.addActionListener(this);

		// Build the menu.
		this.menu.add(this.airportSelectionItem);
		this.menu.add(this.heliSelectionItem);
		this.menu.add(this.utilityItem);
		this.menu.addSeparator();
		this.menu.add(this.sceneSelectionItem);
		this.menu.add(this.saveSceneItem);
		this.menu.addSeparator();
		this.menu.add(this.importItem);
		this.menu.addSeparator();
		this.menu.add(this.coloringMenu);
		this.menu.add(this.texturingMenu);
		this.menu.addSeparator();
		this.menu.add(this.airportHistoryMenu);
		// The ItemListMenu constructor fills and enables this submenu at once; the model then
		// keeps it as a listener, and refresh repopulates only when the model reports a change.
		this.airportHistory = new AirportMenu(this.airportHistoryMenu, this.frame.getAirportModel(), this.frame);
		this.frame.getAirportModel().addListener(this.airportHistory);
		this.menu.add(this.helicopterHistoryMenu);
		this.helicopterHistory = new HelicopterMenu(this.helicopterHistoryMenu, this.frame.getHelicopterModel(), this.frame);
		this.frame.getHelicopterModel().addListener(this.helicopterHistory);
		this.menu.addSeparator();	
		this.menu.add(this.pluginsMenu);
		this.menu.addSeparator();
		this.menu.add(this.factoryItem);
		this.menu.addSeparator();
		this.menu.add(this.exitItem);
		
		// heliSelectionItem is not in this set and is never disabled here, so it keeps the enabled
		// state every MenuItem starts with, in every mode.
		this.enableItems();
		
		// The listeners are registered last, so mode and locale callbacks always find a fully
		// built menu.
		ModeManager.getInstance().addListener(this);
		Localizer.getInstance().addListener(this);
	}
	
	public final Menu getMenu()
	{
		return this.menu;
	}
	
	public final void actionPerformed(ActionEvent e)
	{
		if(e.getSource() == exitItem)
		{
			this.frame.exit();
		}
		else if(e.getSource() == airportSelectionItem)
		{
			SelectionManager.getInstance().openAirportSelection();
		}
		else if(e.getSource() == sceneSelectionItem)
		{
			SelectionManager.getInstance().openSceneSelection();
		}
		else if(e.getSource() == heliSelectionItem)
		{
			SelectionManager.getInstance().openHelicopterSelection();
		}
		else if(e.getSource() == utilityItem)
		{
			SelectionManager.getInstance().openUtilitySelection();
		}
		else if(e.getSource() == saveSceneItem)
		{
			// Pauses the simulation while the dialog is shown and resumes it afterwards; a null
			// path skips saving.
			AppManager.getInstance().pause();
			
			SaveDialog dialog = new SaveDialog(this.frame, this.context, SaveType.SCENE);
			dialog.setVisible(true);
			
			String path = dialog.getName();
			
			if(path != null)
			{
				System.out.println(this.bundle.getString("utilitySelection") + " " + path);
				this.frame.saveScene(path,dialog.getComment());
			}
			
			AppManager.getInstance().resume();
		}
		else if(e.getSource() == importItem)
		{
			AppManager.getInstance().pause();
			
			ImportDialog.getInstance().show(this.frame);
			
			AppManager.getInstance().resume();
		}
		else if(e.getSource() == factoryItem)
		{
			AppManager.getInstance().pause();
			
			ConfirmDialog dialog = new ConfirmDialog(this.frame, "sureForFactorySettingsTitle", "sureForFactorySettings", null);
			
			dialog.setVisible(true);
			
			// On confirmation, the application and user-file directories are deleted and the
			// process exits, so resume runs only when the user declines.
			if(dialog.isConfirmed() == true)
			{
				SystemCheck.delete(new File(ResourcePaths.getApplicationPath()));
				SystemCheck.delete(new File(ResourcePaths.getUserFilesPath()));
				
				System.exit(0);
			}
			
			AppManager.getInstance().resume();
		}
	}
	
	private void enableItems()
	{
		this.airportSelectionItem.setEnabled(true);
		this.sceneSelectionItem.setEnabled(true);
		this.saveSceneItem.setEnabled(true);
		this.utilityItem.setEnabled(true);
		this.factoryItem.setEnabled(true);
		this.exitItem.setEnabled(true);
	}
	
	/**
	 * Only the selection items follow the argument; save, factory settings and exit are set
	 * enabled in either case.
	 */
	private void setOnlineEnabled(boolean enabled)
	{
		this.airportSelectionItem.setEnabled(enabled);
		this.sceneSelectionItem.setEnabled(enabled);
		this.saveSceneItem.setEnabled(true);
		this.utilityItem.setEnabled(enabled);
		this.factoryItem.setEnabled(true);
		this.exitItem.setEnabled(true);
	}

	/**
	 * - Network mode: restrict options accordingly.
	 */
	public final void onModeChanged(NetworkMode mode)
	{
		if(mode == NetworkMode.ONLINE_CLIENT)
		{
			// Disable the selections; saving, factory settings and exit stay enabled.
			this.setOnlineEnabled(false);
		}
		else if(mode == NetworkMode.ONLINE_SERVER)
		{
			// Everything stays enabled.
			this.setOnlineEnabled(true);
		}
		else if(mode == NetworkMode.TRAINING_WITH_OBJECTS)
		{
			// Only airport selection, factory settings and exit stay enabled.
			this.airportSelectionItem.setEnabled(true);
			this.sceneSelectionItem.setEnabled(false);
			this.saveSceneItem.setEnabled(false);
			this.utilityItem.setEnabled(false);
			this.factoryItem.setEnabled(true);
			this.exitItem.setEnabled(true);
		}
		else
		{
			// All other modes: standard
			this.enableItems();
		}
	}

	/**
	 * Builds labels with a suffix naming the entry bound to each key's channel index. For example,
	 * if "sceneSelection" maps to index 5 and the key map holds 3→5, the scene label gets "
	 * [" plus the name of entry 3 plus "]". When several entries share an index, the last one
	 * iterated wins.
	 */
	private void refreshLabels()
	{
		final String[] keys;
		final String[] selected;
		final int[] indices;
		HashMap<Integer, Integer> keyMap;
		ControllerSet controllers;
		
		keys = new String[4];
		selected = new String[4];
		indices = new int[keys.length];

		keys[0] = "airportSelection";
		keys[1] = "helicopterSelection";
		keys[2] = "sceneSelection";
		keys[3] = "utilitySelection";

		selected[0] = "";
		selected[1] = "";
		selected[2] = "";
		selected[3] = "";

		for(int i = 0; i < keys.length; i++)
		{
			// Resolves each selection key to its channel index once, before the key map is
			// scanned.
			indices[i] = ChannelIndexRegistry.getInstance().getIndex(keys[i]);
		}

		// Append the names of the entries bound to the selection keys.
		if((controllers = this.context.getControllers()) != null)
		{
			if((keyMap = controllers.getKeyMap()) != null)
			{
				for(Map.Entry<Integer, Integer> current : keyMap.entrySet())
				{
					for(int i = 0; i < keys.length; i++)
					{
						// The boxed map value is unboxed here, so the indices are compared by
						// number and not by object identity.
						if(current.getValue() == indices[i])
						{
							selected[i] = "    [" + KeyNames.getInstance().getKeyName(current.getKey()) + "]";
						}
					}
				}
			}
		}

		// Read current locale.
		
		this.bundle = Localizer.getInstance().getBundle();
		
		// Apply to menu items.
		
		this.menu.setLabel(this.bundle.getString("simulation"));
		this.sceneSelectionItem.setLabel(this.bundle.getString("sceneSelection") + selected[2]);
		this.saveSceneItem.setLabel(this.bundle.getString("saveSveneAs"));
		this.airportSelectionItem.setLabel(this.bundle.getString("airportSelection") + selected[0]);
		this.heliSelectionItem.setLabel(this.bundle.getString("helicopterSelection")+ selected[1]);
		this.utilityItem.setLabel(this.bundle.getString("utilitySelection")+ selected[3]);
		this.importItem.setLabel(this.bundle.getString("importVstabi"));
		this.coloringMenu.setLabel(this.bundle.getString("Coloring"));
		this.texturingMenu.setLabel(this.bundle.getString("Texturing"));
		this.helicopterHistoryMenu.setLabel(this.bundle.getString("helicopterHistory"));
		this.airportHistoryMenu.setLabel(this.bundle.getString("airportHistory"));
		// This label is fixed and does not change with the locale.
		this.pluginsMenu.setLabel("Plugins");
		this.exitItem.setLabel(this.bundle.getString("exitProgram"));
		this.factoryItem.setLabel(this.bundle.getString("factorySettings"));
	}
	
	public final void localeChanged()
	{
		this.refreshLabels();
	}

	/**
	 * Rebuilds the coloring submenus: the group stops listening to the old checkbox items, then
	 * gets one submenu per model group. Item names and counts are looked up by group id, but the
	 * preselected index by group position. An item whose index matches is checked and recorded in
	 * selected; if none matches, selected stays 0. A null model leaves the group empty and the
	 * menu disabled.
	 */
	public final void setColoringModel(ChoiceModel model)
	{
		ChoiceMenuGroup group = this.coloringGroup;
		
		group.model = model;
		
		// Detach from the old items.
		for(int i = 0; i < group.items.length; i++)
		{
			for(int j = 0; j < group.items[i].getItemCount(); j++)
			{
				((CheckboxMenuItem)group.items[i].getItem(j)).removeItemListener(group);
			}
		}
		
		// Build one submenu per group.
		if(model != null)
		{
			group.selected = new int[model.getGroupCount()];
			group.items = new Menu[model.getGroupCount()];
			
			for(int i = 0; i < model.getGroupCount(); i++)
			{
				group.items[i] = new Menu(model.getGroupName(i) + " ");
				int id = model.getGroupId(i);
				group.selected[i] = 0;
				
				for(int j = 0; j < model.getItemCount(id); j++)
				{
					CheckboxMenuItem item = new CheckboxMenuItem(model.getItemName(id, j));
					group.items[i].add(item);
					
					if(j == model.getSelectedIndex(i))
					{
						item.setState(true);
						group.selected[i] = j;
					}
					
					item.addItemListener(group);
				}
			}
		}
		else
		{
			group.items = new Menu[0];
		}
		
		// Old submenus are removed before the new ones are added, so groups never pile up across
		// model changes.
		this.coloringMenu.removeAll();
		
		if(this.coloringGroup.items.length == 0)
		{
			this.coloringMenu.setEnabled(false);
		}
		else
		{
			for(int i = 0; i < this.coloringGroup.items.length; i++)
			{
				this.coloringMenu.add(this.coloringGroup.items[i]);
			}

			this.coloringMenu.setEnabled(true);
		}
	}
	
	/**
	 * Same rebuild as setColoringModel, but for the texturing group. The PresetModel becomes the
	 * group's listener and is told of later selections.
	 */
	public final void setTexturingModel(PresetModel model)
	{
		RadioMenuGroup group = this.texturingGroup;
		
		group.listener = model;
		
		// Detach from the old items.
		for(int i = 0; i < group.items.length; i++)
		{
			for(int j = 0; j < group.items[i].getItemCount(); j++)
			{
				((CheckboxMenuItem)group.items[i].getItem(j)).removeItemListener(group);
			}
		}
		
		// Build one submenu per group.
		if(model != null)
		{
			group.selected = new int[model.getGroupCount()];
			group.items = new Menu[model.getGroupCount()];
			
			for(int i = 0; i < model.getGroupCount(); i++)
			{
				group.items[i] = new Menu(model.getGroupName(i) + " ");
				int id = model.getGroupId(i);
				group.selected[i] = 0;
				
				for(int j = 0; j < model.getItemCount(id); j++)
				{
					CheckboxMenuItem item = new CheckboxMenuItem(model.getItemName(id, j));
					group.items[i].add(item);
					
					if(j == model.getSelectedIndex(i))
					{
						item.setState(true);
						group.selected[i] = j;
					}
					
					item.addItemListener(group);
				}
			}
		}
		else
		{
			group.items = new Menu[0];
		}
		
		this.texturingMenu.removeAll();
		
		if(this.texturingGroup.items.length == 0)
		{
			this.texturingMenu.setEnabled(false);
		}
		else
		{
			for(int i = 0; i < this.texturingGroup.items.length; i++)
			{
				this.texturingMenu.add(this.texturingGroup.items[i]);
			}
			
			this.texturingMenu.setEnabled(true);
		}
	}

	/**
	 * Import is enabled only when a body is loaded and its FlightModel reports canImport.
	 */
	public final void onModelChanged(RigidBody body)
	{
		if(body == null)
		{
			this.importItem.setEnabled(false);
		}
		else
		{
			FlightModel model = (FlightModel)body;
			
			this.importItem.setEnabled(model.canImport());
		}
	}
	
	/**
	 * Moves the first texturing group to its next item and wraps at the end: with 3 items and
	 * index 2 selected, the index becomes 0. setState on a CheckboxMenuItem fires no ItemEvent, so
	 * the listener has to be told directly through applySelection.
	 */
	public final void cycleTexturing()
	{
		if(this.texturingGroup != null)
		{
			RadioMenuGroup g = this.texturingGroup;
			
			if(g.items.length > 0)
			{
				int item = g.selected[0];
				((CheckboxMenuItem)g.items[0].getItem(item)).setState(false);
				item++;
				if(item >= g.items[0].getItemCount()) item = 0;
				g.selected[0] = item;
				((CheckboxMenuItem)g.items[0].getItem(g.selected[0])).setState(true);

				g.listener.applySelection(0, item, true);
			}
		}
	}
	
	/**
	 * Same cycling as cycleTexturing, but for the first coloring group, and the ChoiceModel is
	 * notified directly.
	 */
	public final void cycleColoring()
	{
		if(this.coloringGroup != null)
		{
			ChoiceMenuGroup g = this.coloringGroup;
			
			if(g.items.length > 0)
			{
				int item = g.selected[0];
				((CheckboxMenuItem)g.items[0].getItem(item)).setState(false);
				item++;
				if(item >= g.items[0].getItemCount()) item = 0;
				g.selected[0] = item;
				((CheckboxMenuItem)g.items[0].getItem(g.selected[0])).setState(true);

				g.model.applySelection(0, item, true);
			}
		}
	}
}
