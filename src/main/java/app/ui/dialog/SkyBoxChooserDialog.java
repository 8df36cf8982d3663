/*
 * Builds a modal, always-on-top chooser that lists items from an ItemProvider fed by the settings'
 * entries, with a preview image and an info panel next to the list. The constructor wires every
 * widget, and the dialog is itself the listener for the buttons, the radio filters, the folder
 * combo and the window events. Folder, favorites, reload and filter actions change the provider's
 * state, and refreshList then rebuilds the items array and selects the first entry. OK passes the
 * selected item's path, file name and root path to the PositionController callback, while Cancel
 * or closing the window calls its cancel method instead.
 */
package app.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ResourceBundle;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import app.control.PositionController;
import app.demo.session.AppContext;
import app.dialog.InfoDialog;
import app.locale.Localizer;
import app.menu.ConfigSource;
import app.menu.SettingsModel;
import app.paths.ResourcePaths;
import app.util.PathResolver;
import app.scene.SceneObject;

// Item selection dialog with preview support.
public final class SkyBoxChooserDialog extends JDialog implements
		ActionListener, ItemListener, WindowListener, ListSelectionListener {

	private ResourceBundle messages;
	private ItemProvider itemProvider;
	private JComboBox folderCombo;
	private JScrollPane listScroll;
	private PreviewPanel preview;
	AirportInfoPanel infoPanel;
	private JList itemList;
	private JButton okButton, cancelButton, editButton, reloadButton;
	private JButton addressButton;
	private Component owner;
	private PositionController callback;
	private String title;
	/**
	 * The provider's current result, replaced on each refreshList and searched by position in
	 * findSelectedIndex; it is package-visible, and the list model and selection handler both
	 * receive this dialog.
	 */
	Airport[] items;
	private AirportSelectionHandler listHandler;
	private AbstractListModel listModel;
	private JPanel topPanel, listPanel, buttonPanel;
	private AppContext context;
	private boolean preselectSkyBox, showFilters;
	private SettingsModel settings;

	// UI FOR FILTERS
	private JLabel typeLabel;
	private JRadioButton typeAllButton, typeScaleButton, typeTrainerButton,
			typeCoaxButton, typeMultiButton;
	private JLabel sizeLabel;
	private JRadioButton sizeAllButton, sizeSmallButton, size450Button,
			size500Button, size600Button, size700Button;
	private JLabel engineLabel;
	private JRadioButton engineAllButton, engineElectricButton,
			engineGasolineButton;
	private JRadioButton favoriteButton;
	private JLabel favoritesLabel;

	private boolean showFavorites;

	// UI FOR STATUSLINE
	private boolean showStatus;
	/**
	 * Stays null unless showStatus was true, so code that reads it must check for null first.
	 */
	public JLabel statusLabel;

	public SkyBoxChooserDialog(AppContext context, Frame parent,
			PositionController callback, String title, SettingsModel settings,
			boolean preselectSkyBox, boolean showFilters,
			ConfigSource configSource, boolean showStatus) {
		super(parent);
		this.owner = parent;
		this.context = context;
		this.callback = callback;
		this.title = title;
		this.settings = settings;
		setModal(true);
		setAlwaysOnTop(true);
		this.preselectSkyBox = preselectSkyBox;
		this.showFilters = showFilters;
		this.showStatus = showStatus;
		this.messages = Localizer.getInstance().getBundle();

		// The choice made here matters later, because actionPerformed casts itemProvider to
		// FilteredItemProvider for filter buttons, and those buttons only exist when showFilters
		// is true.
		if (showFilters) {
			this.itemProvider = new FilteredItemProvider(configSource);
		} else {
			this.itemProvider = new UnfilteredItemProvider(configSource);
		}

		showFavorites = false;
		// The favorites toggle is added to the layout only when a configSource exists and reports
		// favorites.
		if (configSource != null && configSource.hasFavorites()) {
			showFavorites = true;
		}

		folderCombo = new JComboBox();
		listScroll = new JScrollPane();
		itemList = new JList();
		// The curve preview image is used only when the root path equals the curves path exactly;
		// every other root uses the general preview.
		if (this.settings.getRootPath().equals(
				ResourcePaths.getCurvesPath())) {
			preview = new PreviewPanel(true);
		} else {
			preview = new PreviewPanel(false);
		}
		okButton = new JButton();
		reloadButton = new JButton();
		addressButton = new JButton();
		cancelButton = new JButton();
		editButton = new JButton();

		infoPanel = new AirportInfoPanel(addressButton, Localizer.getInstance()
				.getCommentStyle(), Localizer.getDefaultComment());

		topPanel = new JPanel();
		listPanel = new JPanel();
		buttonPanel = new JPanel();

		// Populate dialog
		getContentPane().setLayout(new BorderLayout());
		setTitle(title);
		addWindowListener(this);

		// Items must be loaded before the list model is built, and before any default index is
		// looked up.
		items = loadItems(itemProvider);

		if (showFilters) {
			JPanel bigPanel = new JPanel(new GridBagLayout());
			bigPanel.add(topPanel, createConstraints(0, 0));
			JPanel topFilterPanel = new JPanel(new GridBagLayout());
			topFilterPanel.setBorder(BorderFactory.createTitledBorder(messages
					.getString("filter")));
			typeLabel = new JLabel(messages.getString("filterType"));
			typeAllButton = new JRadioButton(messages.getString("filterAll"));
			typeScaleButton = new JRadioButton(
					messages.getString("filterScale"));
			typeTrainerButton = new JRadioButton(
					messages.getString("filterTrainer"));
			typeCoaxButton = new JRadioButton(messages.getString("filterCoax"));
			typeMultiButton = new JRadioButton(messages.getString("filterMulti"));
			// Each action command ends in a single digit that actionPerformed reads as the filter
			// value, so codes above 9 would not parse correctly.
			typeAllButton.setActionCommand("Type 0");
			typeScaleButton.setActionCommand("Type 1");
			typeTrainerButton.setActionCommand("Type 2");
			typeCoaxButton.setActionCommand("Type 3");
			typeMultiButton.setActionCommand("Type 4");
			ButtonGroup typeGroup = new ButtonGroup();
			typeGroup.add(typeAllButton);
			typeGroup.add(typeScaleButton);
			typeGroup.add(typeTrainerButton);
			typeGroup.add(typeCoaxButton);
			typeGroup.add(typeMultiButton);
			typeAllButton.setSelected(true);
			typeAllButton.addActionListener(this);
			typeScaleButton.addActionListener(this);
			typeTrainerButton.addActionListener(this);
			typeCoaxButton.addActionListener(this);
			typeMultiButton.addActionListener(this);

			engineLabel = new JLabel(messages.getString("filterEngine"));
			engineAllButton = new JRadioButton(messages.getString("filterAll"));
			engineElectricButton = new JRadioButton(
					messages.getString("filterElectric"));
			engineGasolineButton = new JRadioButton(
					messages.getString("filterGasoline"));
			engineAllButton.setActionCommand("Engine 0");
			engineElectricButton.setActionCommand("Engine 1");
			engineGasolineButton.setActionCommand("Engine 2");
			ButtonGroup engineGroup = new ButtonGroup();
			engineGroup.add(engineAllButton);
			engineGroup.add(engineElectricButton);
			engineGroup.add(engineGasolineButton);
			engineAllButton.setSelected(true);
			engineAllButton.addActionListener(this);
			engineElectricButton.addActionListener(this);
			engineGasolineButton.addActionListener(this);

			sizeLabel = new JLabel(messages.getString("filterSize"));
			sizeAllButton = new JRadioButton(messages.getString("filterAll"));
			sizeSmallButton = new JRadioButton(
					messages.getString("filterSmall"));
			size450Button = new JRadioButton(messages.getString("filter450"));
			size500Button = new JRadioButton(messages.getString("filter500"));
			size600Button = new JRadioButton(messages.getString("filter600"));
			size700Button = new JRadioButton(messages.getString("filter700"));
			sizeAllButton.setActionCommand("Size 0");
			sizeSmallButton.setActionCommand("Size 1");
			size450Button.setActionCommand("Size 2");
			size500Button.setActionCommand("Size 3");
			size600Button.setActionCommand("Size 4");
			size700Button.setActionCommand("Size 5");
			ButtonGroup sizeGroup = new ButtonGroup();
			sizeGroup.add(sizeAllButton);
			sizeGroup.add(sizeSmallButton);
			sizeGroup.add(size450Button);
			sizeGroup.add(size500Button);
			sizeGroup.add(size600Button);
			sizeGroup.add(size700Button);
			sizeAllButton.setSelected(true);
			sizeAllButton.addActionListener(this);
			sizeSmallButton.addActionListener(this);
			size450Button.addActionListener(this);
			size500Button.addActionListener(this);
			size600Button.addActionListener(this);
			size700Button.addActionListener(this);

			topFilterPanel.add(typeLabel, createConstraints(0, 0));
			topFilterPanel.add(typeAllButton, createConstraints(1, 0));
			topFilterPanel.add(typeScaleButton, createConstraints(2, 0));
			topFilterPanel.add(typeTrainerButton, createConstraints(3, 0));
			topFilterPanel.add(typeCoaxButton, createConstraints(4, 0));
			topFilterPanel.add(typeMultiButton, createConstraints(5, 0));

			topFilterPanel.add(engineLabel, createConstraints(0, 1));
			topFilterPanel.add(engineAllButton, createConstraints(1, 1));
			topFilterPanel.add(engineElectricButton, createConstraints(2, 1));
			topFilterPanel.add(engineGasolineButton, createConstraints(3, 1));

			topFilterPanel.add(sizeLabel, createConstraints(0, 2));
			topFilterPanel.add(sizeAllButton, createConstraints(1, 2));
			topFilterPanel.add(sizeSmallButton, createConstraints(2, 2));
			topFilterPanel.add(size450Button, createConstraints(3, 2));
			topFilterPanel.add(size500Button, createConstraints(4, 2));
			topFilterPanel.add(size600Button, createConstraints(5, 2));
			topFilterPanel.add(size700Button, createConstraints(6, 2));
			bigPanel.add(topFilterPanel, createConstraints(0, 1));
			getContentPane().add(bigPanel, BorderLayout.NORTH);
		} else {
			getContentPane().add(topPanel, BorderLayout.NORTH);
		}
		listPanel.setBorder(BorderFactory.createTitledBorder(title));
		listPanel.setLayout(new GridBagLayout());

		// The selection handler is registered before this dialog so that it updates the preview
		// and info panel, while this dialog's own valueChanged does nothing.
		listModel = new SkyBoxListModel(this);
		itemList.setModel(listModel);
		listHandler = new AirportSelectionHandler(itemList, preview,
				infoPanel, this, messages);
		itemList.addListSelectionListener(listHandler);
		itemList.addListSelectionListener(this);
		itemList.setValueIsAdjusting(true);
		listScroll.setViewportView(itemList);

		listPanel.add(listScroll, createConstraints(0, 0));
		listScroll.setMinimumSize(new Dimension(220, 180));
		listScroll.setPreferredSize(new Dimension(220, 180));

		folderCombo.setModel(new DefaultComboBoxModel(this.settings.getFolderNames()));
		// The listener is attached before the preselect loop, so choosing the SkyBox1024 folder
		// below already calls setFolder and refreshList during construction.
		folderCombo.addItemListener(this);

		// preselect
		folderCombo.setPreferredSize(new Dimension(120, 23));
		folderCombo.setMinimumSize(new Dimension(120, 23));
		// The folder name is matched case-insensitively and the first match wins; if nothing
		// matches, the combo keeps its initial item and no refresh happens.
		if (preselectSkyBox) {
			String folder;
			for (int i = 0; i < folderCombo.getItemCount(); i++) {
				folder = (String) folderCombo.getItemAt(i);
				if (folder.equalsIgnoreCase("SkyBox1024")) {
					folderCombo.setSelectedIndex(i);
					break;
				}
			}
		}

		favoriteButton = new JRadioButton();
		favoriteButton.addActionListener(this);
		favoritesLabel = new JLabel(messages.getString("favorites"));

		reloadButton.setText(messages.getString("filterReload"));
		reloadButton.setMinimumSize(new Dimension(140, 23));
		reloadButton.setPreferredSize(new Dimension(140, 23));
		reloadButton.addActionListener(this);
		reloadButton.setAlignmentX(JLabel.LEFT_ALIGNMENT);

		topPanel.setLayout(new BorderLayout());
		JPanel folderPanel = new JPanel(new FlowLayout());
		folderPanel.add(folderCombo);
		// Without favorites, the toggle still exists and listens, but it is never placed in the
		// layout.
		if (showFavorites) {
			folderPanel.add(favoriteButton);
			folderPanel.add(favoritesLabel);
		}
		topPanel.add(folderPanel, BorderLayout.WEST);
		topPanel.add(reloadButton, BorderLayout.EAST);
		if (showStatus) {
			JPanel statusPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
			statusLabel = new JLabel();
			statusLabel.setPreferredSize(new Dimension(300, 20));
			statusPanel.add(statusLabel);
			topPanel.add(statusPanel, BorderLayout.SOUTH);
		} else {
			statusLabel = null;
		}

		buttonPanel.setLayout(new FlowLayout(FlowLayout.LEADING));

		okButton.setText(messages.getString("buttonOK"));
		okButton.setMinimumSize(new Dimension(140, 23));
		okButton.setPreferredSize(new Dimension(140, 23));
		okButton.addActionListener(this);
		buttonPanel.add(okButton);
		cancelButton.setText(messages.getString("buttonCancel"));
		cancelButton.setMinimumSize(new Dimension(140, 23));
		cancelButton.setPreferredSize(new Dimension(140, 23));
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);

		editButton.setText(messages.getString("buttonEdit"));
		editButton.setMinimumSize(new Dimension(140, 23));
		editButton.setPreferredSize(new Dimension(140, 23));
		editButton.addActionListener(this);
		buttonPanel.add(editButton);

		addressButton.setText(messages.getString("noAddress"));
		addressButton.addActionListener(this);
		addressButton.setMinimumSize(new Dimension(230, 23));
		addressButton.setPreferredSize(new Dimension(230, 23));
		buttonPanel.add(addressButton);
		// The address button starts disabled and has two listeners; in this dialog's own handler
		// it falls into the filter branch and returns there, because it is not a JRadioButton.
		addressButton.setEnabled(false);
		addressButton.addActionListener(new AddressActionListener(this));
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		preview.setMinimumSize(new Dimension(220, 180));
		preview.setPreferredSize(new Dimension(220, 180));
		listPanel.add(preview, createConstraints(1, 0));

		infoPanel.setMinimumSize(new Dimension(220, 180));
		infoPanel.setPreferredSize(new Dimension(220, 180));
		listPanel.add(infoPanel, createConstraints(2, 0));

		getContentPane().add(listPanel, BorderLayout.CENTER);

		// Point to the default item
		if (listModel.getSize() > 0) {
			int defaultIndex = 0;
			if (showFilters) {
				defaultIndex = findSelectedIndex();
			}
			listHandler.selectIndex(defaultIndex, true);
			itemList.setSelectedIndex(defaultIndex);
			itemList.ensureIndexIsVisible(defaultIndex);
		}

		getRootPane().setDefaultButton(okButton);

		// Centres the dialog over the owner using preferred sizes: for an owner at x=100 with
		// width 800 and a dialog width of 600, x becomes 100+400−300 = 200.
		Point ownerLocation = owner.getLocation();
		Dimension ownerSize = owner.getPreferredSize();
		setLocationRelativeTo(owner);
		setLocation(ownerLocation.x + ownerSize.width / 2 - getPreferredSize().width / 2, ownerLocation.y
				+ ownerSize.height / 2 - getPreferredSize().height / 2);

		// pack runs after the location is set, so the final size comes from the components'
		// preferred sizes.
		pack();
		itemList.requestFocus();
	}

	private Airport[] loadItems(ItemProvider provider) {
		return provider.getItems(settings
				.getEntries());
	}

	/**
	 * Returns the first item whose fullPath ends with the selected scene object's name, for
	 * example "heli.xml" matching "models/heli.xml"; it falls back to index 0 when nothing is
	 * selected or nothing matches.
	 */
	private int findSelectedIndex() {
		// preselect the item matching the object selected in the context
		int defaultIndex = 0;
		SceneObject selectedObject = context.getSelectedObject();
		if (selectedObject == null) {
			return defaultIndex;
		}
		String name = selectedObject.getName();

		for (int i = 0; i < items.length; i++) {
			if (items[i].fullPath.endsWith(name)) {
				return i;
			}
		}
		return defaultIndex;
	}

	/**
	 * Used by Cancel and by window closing, so every way out other than OK reports a cancel to the
	 * callback before disposing.
	 */
	private void close() {
		callback.cancel();
		this.dispose();
	}

	/**
	 * Only OK and Edit are toggled; Cancel and Reload stay usable.
	 */
	public final void setButtonsEnabled(boolean isEnabled) {
		okButton.setEnabled(isEnabled);
		editButton.setEnabled(isEnabled);
	}

	public final void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			// With no selection the dialog only shows a notice and stays open.
			Airport item = (Airport) itemList.getSelectedValue();
			if (item == null) {
				new InfoDialog(this, messages.getString("youdidntchoose"));
				return;
			}

			// When this dialog's settings are not the controller's current ones, the controller is
			// attached to this dialog just for the select call and detached right after.
			if (!settings.equals(context.getSettingsController().getCurrentSettings())) {
				context.getSettingsController().attach(this);
			}

			callback.select(item.getPath(), item.getFileName(),
					settings.getRootPath());

			if (!settings.equals(context.getSettingsController().getCurrentSettings())) {
				context.getSettingsController().detach(null);
			}

			dispose();
		} else if (e.getSource() == cancelButton) {
			close();
		} else if (e.getSource() == editButton) {
			Airport item = (Airport) itemList.getSelectedValue();
			if (item == null) {
				return;
			} else {
				// If the root path matches none of the five known roots, xmlPath stays empty and
				// is still shown.
				String xmlPath = "";
				if (settings.getRootPath().equals(
						ResourcePaths.getEnvironmentsRoot())) {
					xmlPath = PathResolver.resolveEnvironmentPath(ResourcePaths
							.stripEnvironmentPrefix(item.getPath()),
							item.getFileName());
				} else if (settings.getRootPath().equals(
						ResourcePaths.getScenesPath())) {
					xmlPath = item.getPath();
				} else if (settings.getRootPath().equals(
						ResourcePaths.getModelsPath())) {
					xmlPath = PathResolver.resolveModelPath(ResourcePaths
							.stripModelPrefix(item.getPath()));
				} else if (settings.getRootPath().equals(
						ResourcePaths.getUtilsPath())) {
					xmlPath = PathResolver.resolveUtilPath(ResourcePaths
							.stripUtilsPrefix(item.getPath()));
				} else if (settings.getRootPath().equals(
						ResourcePaths.getCurvesPath())) {
					xmlPath = item.getPath();
				}

				// Each cast that fails throws and is caught, leaving its variable null, so a
				// dialog owner is tried first, then a frame; any other owner shows nothing.
				JDialog myDialogAsParent = null;
				JFrame myFrameAsParent = null;
				try {
					myDialogAsParent = (JDialog) owner;
				} catch (Exception ex) {
				}
				if (myDialogAsParent != null) {
					new MessageDialog(myDialogAsParent, xmlPath);
					return;
				}

				try {
					myFrameAsParent = (JFrame) owner;
				} catch (Exception ex) {
				}
				if (myFrameAsParent != null) {
					new MessageDialog(myFrameAsParent,
							xmlPath);
				}
			}
		} else if (e.getSource() == reloadButton) {
			// The settings are reloaded from their source before the provider rebuilds the list,
			// so a refresh reflects changed entries.
			settings.reload();
			refreshList();
		} else {
			// filtering stuff here
			if (!(e.getSource() instanceof JRadioButton)) {
				return;
			}
			if (e.getSource() == favoriteButton) {
				itemProvider.setFavoritesOnly(((JRadioButton) e.getSource())
						.isSelected());
			} else {
				// The last character gives the filter value, for example "Size 5" gives 5 and
				// "Type 0" gives 0, with 0 meaning all.
				String command = e.getActionCommand().trim();
				int filter = Integer.parseInt(command.substring(command
						.length() - 1, command.length()));
				if (command.startsWith("Type")) {
					((FilteredItemProvider) itemProvider)
							.setTypeFilter(filter);
				} else if (command.startsWith("Size")) {
					((FilteredItemProvider) itemProvider)
							.setSizeFilter(filter);
				} else if (command.startsWith("Engine")) {
					((FilteredItemProvider) itemProvider)
							.setEngineFilter(filter);
				}
			}
			refreshList();
		}
	}

	/**
	 * setListData replaces the model installed in the constructor with one built from the new
	 * array; when the array is empty, the handler gets index -1 with false so it can clear its
	 * panels.
	 */
	private void refreshList() {
		items = loadItems(itemProvider);
		// fill list and select first item
		itemList.setListData(items);
		if (itemList.getModel().getSize() > 0) {
			itemList.setSelectedIndex(0);
			listHandler.selectIndex(0, true);
		} else {
			listHandler.selectIndex(-1, false);
		}
		itemList.requestFocus();
	}

	// dialogs combo box
	@Override
	public final void itemStateChanged(ItemEvent e) {
		// The combo fires both DESELECTED and SELECTED on a change, and checking for SELECTED
		// stops the list from being reloaded twice.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			itemProvider.setFolder(folderCombo
					.getSelectedItem().toString());
			refreshList();
		}
	}

    @Override
    public final void windowOpened(WindowEvent event) {
		// not needed
	}

    @Override
    public final void windowClosing(WindowEvent event) {
		// Closing the window goes through close, so the callback is told about the cancel just as
		// it is for the Cancel button.
		close();
	}

    @Override
    public final void windowClosed(WindowEvent event) {
		// not needed
	}

    @Override
    public final void windowIconified(WindowEvent event) {
		// not needed
	}

    @Override
    public final void windowDeiconified(WindowEvent event) {
		// not needed
	}

    @Override
    public final void windowActivated(WindowEvent event) {
		// not needed
	}

    @Override
    public final void windowDeactivated(WindowEvent event) {
		// not needed
	}

	/**
	 * Registered on the list, but the selection work is done by the AirportSelectionHandler.
	 */
	@Override
	public final void valueChanged(ListSelectionEvent event) {
		// not needed
	}

	/**
	 * Every cell grows in both directions with equal weight and fills its area, with 5-pixel top
	 * and bottom and 2-pixel side insets.
	 */
	private static GridBagConstraints createConstraints(int x, int y) {
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = x;
		constraints.gridy = y;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.insets = new Insets(5, 2, 5, 2);
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.LINE_START;
		return constraints;
	}

}
