/*
 * Shows a Swing dialog that lists downloadable items of one kind, where type 0 to 4 picks
 * helicopters, airports, scenes, flights or utilities, and compares each remote version with the
 * matching local library entry. When the window opens an UpdateLoader is started.
 * loadRemoteVersions fills rows from 0 upward with the remote items and hides the local entries it
 * matched; populateRows then appends the remaining local entries, and Update is enabled. nextRow
 * is the shared write cursor, and rowToEntry maps the appended rows back to library entries. Close
 * writes the installed and outdated flags back to the ConfigSource before disposing.
 */
package app.activation;

import app.demo.session.AppContext;
import app.locale.Localizer;
import app.menu.ConfigSource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public final class UpdateDialog extends JDialog implements ActionListener, WindowListener {
	
	private Frame owner;
	private JButton closeButton;
	private JButton selectAllButton;
	private JButton selectNoneButton;
	JButton updateButton;
	JTable table;
	JLabel statusLabel;
	private JTextPane logPane;
	private JScrollPane tableScroll;
	private JScrollPane logScroll;
	private JCheckBox logCheckBox;
	private StyledDocument logDocument;
	AppContext context;
	/**
	 * Remote item list from settings; rowCount holds its size, taken once in the constructor.
	 */
	private Vector items;
	int rowCount;
	int entryCount;
	/**
	 * Next free table row. loadRemoteVersions resets it to 0, and both it and populateRows advance
	 * it, so remote rows always come first.
	 */
	int nextRow;
	UpdateSettings settings;
	Vector entries;
	/**
	 * Type 0 to 4 selects the library list, border text, window title and remote folder. Any other
	 * value leaves entries null.
	 */
	int downloadType;
	/**
	 * checkInstalled and checkOutdated decide whether columns 4 and 5 are sized, filled and
	 * written back.
	 */
	boolean checkInstalled;
	boolean checkOutdated;
	ConfigSource fileChecker;
	
	/**
	 * Maps a table row to an index in entries, only for rows added by populateRows; it stays null
	 * until populateRows runs.
	 */
	private HashMap rowToEntry;
	
	public UpdateDialog(final Frame parent, final AppContext appContext, final int type, final ConfigSource checker, final boolean installed, final boolean outdated) {
		super(parent);
		
		downloadType = type;
		owner = parent;
		context = appContext;
		checkOutdated = outdated;
		checkInstalled = installed;
		fileChecker = checker;
				
		settings = new UpdateSettings(downloadType);
		items = settings.remoteItems;
		rowCount = items.size();
		
		switch(downloadType) {
		case 0:
			entries = context.getLibrary().getHelicopters().getEntries();
			break;
			
		case 1:
			entries = context.getLibrary().getAirports().getEntries();
			break;
			
		case 2:
			entries = context.getLibrary().getScenes().getEntries();
			break;
			
		case 3:
			entries = context.getLibrary().getFlights().getEntries();
			break;
			
		case 4:
			entries = context.getLibrary().getUtils().getEntries();
			break;
			
		default:
			break;
		}
		
		// With an unknown type, entries stays null and entryCount stays 0.
		entryCount = 0;
		if (entries != null)
			entryCount = entries.size();
				
		// The model receives this dialog. Columns 4 and 5 get widths only when the matching check
		// is on.
		table = new JTable(new UpdateTableModel(this));
		table.getColumnModel().getColumn(0).setPreferredWidth(60);
		table.getColumnModel().getColumn(1).setPreferredWidth(200);
		table.getColumnModel().getColumn(2).setPreferredWidth(100);
		table.getColumnModel().getColumn(3).setPreferredWidth(100);
		if (checkInstalled)
			table.getColumnModel().getColumn(4).setPreferredWidth(60);
		if (checkOutdated)
			table.getColumnModel().getColumn(5).setPreferredWidth(60);
		
		final JPanel tablePanel = new JPanel();
		
		switch(downloadType) {
		case 0:
			tablePanel.setBorder(BorderFactory.createTitledBorder(Localizer.getInstance().getBundle().getString("downloadListHelicopter")));
			break;
			
		case 1:
			tablePanel.setBorder(BorderFactory.createTitledBorder(Localizer.getInstance().getBundle().getString("downloadListAirports")));
			break;
			
		case 2:
			tablePanel.setBorder(BorderFactory.createTitledBorder(Localizer.getInstance().getBundle().getString("downloadListScenes")));
			break;
			
		case 3:
			tablePanel.setBorder(BorderFactory.createTitledBorder(Localizer.getInstance().getBundle().getString("downloadListFlights")));
			break;
			
		case 4:
			tablePanel.setBorder(BorderFactory.createTitledBorder(Localizer.getInstance().getBundle().getString("downloadListUtils")));
			break;
			
		default:
			break;
		}
		
		tablePanel.setLayout(new BorderLayout());
		// The header is placed at PAGE_START of the panel, and the table itself goes into the
		// scroll pane's viewport below it.
		tablePanel.add(table.getTableHeader(), BorderLayout.PAGE_START);
		
		tableScroll = new JScrollPane();
		tableScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		tableScroll.setMinimumSize(new Dimension(500, 300));
		tableScroll.setPreferredSize(new Dimension(500, 500));
		tableScroll.setMaximumSize(new Dimension(500, 500));
		tableScroll.getViewport().add(table);
		tablePanel.add(tableScroll, BorderLayout.CENTER);
		
		final JPanel logPanel = new JPanel();
		logPanel.setLayout(new BorderLayout());
		logPanel.setBorder(BorderFactory.createTitledBorder("Log"));
		
		logCheckBox = new JCheckBox("Log");
		logCheckBox.setSelected(false);
		logCheckBox.addActionListener(this);
		logPanel.add(logCheckBox, BorderLayout.PAGE_START);
		
		logPane = new JTextPane();
		logDocument = logPane.getStyledDocument();
		final Style defaultStyle = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
		// redText inherits from regular and changes only the foreground colour; appendLog looks up
		// both styles by these names.
		final Style regularStyle = logDocument.addStyle("regular", defaultStyle);
		final Style coloredStyle = logDocument.addStyle("redText", regularStyle);
		
		StyleConstants.setForeground(coloredStyle, Color.red);
		logPane.setEditable(false);
		logScroll = new JScrollPane();
		logScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		logScroll.setMinimumSize(new Dimension(500, 200));
		logScroll.setPreferredSize(new Dimension(500, 200));
		logScroll.setMaximumSize(new Dimension(500, 200));
		logScroll.getViewport().add(logPane);
		// The log starts hidden with a 500-high table. Ticking the checkbox switches to a 300-high
		// table plus the 200-high log.
		logScroll.setVisible(false);
		logPanel.add(logScroll, BorderLayout.CENTER);
		
		final JPanel updatePanel = new JPanel();
		updatePanel.setBorder(BorderFactory.createTitledBorder(Localizer.getInstance().getBundle().getString("downloadUpdate")));
		updatePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		
		selectAllButton = new JButton(Localizer.getInstance().getBundle().getString("selectAll"));
		selectAllButton.setMinimumSize(new Dimension(150, 23));
		selectAllButton.setPreferredSize(new Dimension(150, 23));
		selectAllButton.addActionListener(this);
		
		selectNoneButton = new JButton(Localizer.getInstance().getBundle().getString("selectNone"));
		selectNoneButton.setMinimumSize(new Dimension(150, 23));
		selectNoneButton.setPreferredSize(new Dimension(150, 23));
		selectNoneButton.addActionListener(this);
		
		updateButton = new JButton(Localizer.getInstance().getBundle().getString("updateButton"));
		updateButton.setMinimumSize(new Dimension(200, 23));
		updateButton.setPreferredSize(new Dimension(200, 23));
		updateButton.addActionListener(this);
		// The button stays disabled until loadRemoteVersions has filled every row.
		updateButton.setEnabled(false);
		
		updatePanel.add(selectAllButton);
		updatePanel.add(selectNoneButton);
		updatePanel.add(updateButton);
		
		statusLabel = new JLabel("  ");
		statusLabel.setForeground(Color.RED);
		
		closeButton = new JButton (Localizer.getInstance().getBundle().getString("buttonClose"));
		closeButton.setMinimumSize(new Dimension(140, 23));
		closeButton.setPreferredSize(new Dimension(140, 23));
		closeButton.addActionListener(this);
		
		final JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(statusLabel);
		buttonPanel.add(closeButton);
		
		getContentPane().setLayout(new GridBagLayout());
		// The panels stack in rows 0 to 3 of a single column, each stretched to fill its cell.
		getContentPane().add(tablePanel, createConstraints(0, 0));
		getContentPane().add(logPanel, createConstraints(0, 1));
		getContentPane().add(updatePanel, createConstraints(0, 2));
		getContentPane().add(buttonPanel, createConstraints(0, 3));

		switch(downloadType) {
		case 0:
			setTitle(Localizer.getInstance().getBundle().getString("downloadWindowHelicopter"));
			break;
			
		case 1:
			setTitle(Localizer.getInstance().getBundle().getString("downloadWindowAirports"));
			break;
			
		case 2:
			setTitle(Localizer.getInstance().getBundle().getString("downloadWindowScenes"));
			break;
			
		case 3:
			setTitle(Localizer.getInstance().getBundle().getString("downloadWindowFlights"));
			break;
			
		case 4:
			setTitle(Localizer.getInstance().getBundle().getString("downloadWindowUtils"));
			break;
			
		default:
			break;
		}
		
		addWindowListener(this);
		
		// Center dialog over the owner frame
		final Point windowLocation = owner.getLocation();
		final Dimension windowSize = owner.getPreferredSize();
		setLocationRelativeTo(owner);
		// This call overrides setLocationRelativeTo and uses preferred sizes, since it runs before
		// pack. E.g. an owner at (100, 100) with preferred size 800x600 and a 500x700 dialog gives
		// x = 100 + 400 - 250 = 250 and y = 100 + 300 - 350 = 50.
		setLocation(
					windowLocation.x + windowSize.width / 2 - getPreferredSize().width / 2,
					windowLocation.y + windowSize.height / 2 - getPreferredSize().height / 2
					);
		pack();
	}

	public final void actionPerformed(final ActionEvent  event) {
		// The log toggle does not return, but none of the source checks below can match it, so
		// nothing else runs.
		if(event.getSource() == logCheckBox) {
			if (logCheckBox.isSelected()) {
				logScroll.setVisible(true);
				tableScroll.setMinimumSize(new Dimension(500, 300));
				tableScroll.setPreferredSize(new Dimension(500, 300));
				tableScroll.setMaximumSize(new Dimension(500, 300));
				pack();
			} else {
				logScroll.setVisible(false);
				tableScroll.setMinimumSize(new Dimension(500, 500));
				tableScroll.setPreferredSize(new Dimension(500, 500));
				tableScroll.setMaximumSize(new Dimension(500, 500));
				pack();
			}
		}
		
		if(event.getSource() == closeButton) {
			// The flags are written back before dispose, while the table still holds them.
			applyChecks();
			dispose();
			return;
		}
		
		if(event.getSource() == selectAllButton) {
			setAllSelected(true);
			return;
		}
		
		if(event.getSource() == selectNoneButton) {
			setAllSelected(false);
			return;
		}
		
		if(event.getSource() == updateButton) {
			// Each click starts a new DownloadThread, with this dialog passed as both arguments;
			// the button is not disabled here.
			final DownloadThread thread = new DownloadThread(this, this);
			thread.start();
		}
		
		return;
	}

	public final void windowOpened(final WindowEvent event) {
		UpdateLoader loader;
		// Loading is triggered by the windowOpened event, not by the constructor.
		loader = new UpdateLoader(this);
		loader.start();
	}
	
    public final void windowClosing(final WindowEvent event) {
    }

    public final void windowClosed(final WindowEvent event) {
    }

    public final void windowIconified(final WindowEvent event) {
    }

    public final void windowDeiconified(final WindowEvent event) {
    }

    public final void windowActivated(final WindowEvent event) {
    }

    public final void windowDeactivated(final WindowEvent event) {
    }
    
	private static GridBagConstraints createConstraints(int x, final int y) {
		final GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = y;
		constraints.anchor = GridBagConstraints.LINE_START;
		constraints.insets = new Insets(5, 20, 5, 20);
		constraints.fill = GridBagConstraints.BOTH;
		return constraints;
	}
	
	private void setAllSelected(final boolean state) {
		// Only rows below both the remote item count and the model's row count are set; e.g. with
		// 8 remote items and a 12-row model, rows 0 to 7 change.
		for(int i = 0; i < rowCount; i++) {
			if (i < ((UpdateTableModel)table.getModel()).rowCount)
				table.setValueAt(state, i, 0);
		}
	}
	
	/**
	 * Returns the index of the first entry whose file name matches, and whose folder matches when
	 * one is known, ignoring case; otherwise -1. E.g. "heli/bell" looks for file "bell" in folder
	 * "heli", and "bell" with type 0 looks in folder "helicopter". With other types and no slash,
	 * the file name alone decides.
	 */
	private int findEntryRow(final String name) {
		final int lastPos = name.lastIndexOf('/');		
		final String fileName = name.substring(lastPos + 1);
		String path = null;
		
		if (lastPos >= 0) {
			path = name.substring(0, lastPos);
		} else {
			if (downloadType == 0) {
				path = "helicopter";
			}
		}
		
		for (int i = 0; i < entries.size(); i++) {
			// Every entry is read as a HelicopterEntry whatever the type.
			if (((HelicopterEntry)entries.get(i)).getFileName().equalsIgnoreCase(fileName)) {
				if (path == null) {
					return i;
				} else {
					if (((HelicopterEntry)entries.get(i)).getFolder().equalsIgnoreCase(path)) {
						return i;
					}
				}
			}
		}
		
		return -1;
	}
	
	final void populateRows() {
		rowToEntry = new HashMap();
		for(int iRow = 0; iRow < entries.size(); iRow++) {
			// Entries hidden by loadRemoteVersions already appear beside their remote row, so only
			// unmatched local entries are appended. This must run after loadRemoteVersions.
			if (!(((HelicopterEntry)entries.get(iRow)).isHidden())) {
				((UpdateTableModel)table.getModel()).setLoading(false);
				// Local-only rows leave the remote version in column 2 empty, show the local
				// version in column 3, and start unchecked.
				table.setValueAt(((HelicopterEntry)entries.get(iRow)).getName(), nextRow, 1);
				table.setValueAt(((HelicopterEntry)entries.get(iRow)).getMajor() + "-" + ((HelicopterEntry)entries.get(iRow)).getMinor() + "-" + ((HelicopterEntry)entries.get(iRow)).getPatch(), nextRow, 3);
				table.setValueAt(false, nextRow, 0);
				if (checkInstalled)
					table.setValueAt(fileChecker.isInstalled(((HelicopterEntry)entries.get(iRow)).getFileName()), nextRow, 4);
				if (checkOutdated)
					table.setValueAt(fileChecker.isOutdated(((HelicopterEntry)entries.get(iRow)).getFileName()), nextRow, 5);
				// Records the row so that applyChecks can use the entry's file name instead of its
				// display name.
				rowToEntry.put(nextRow, iRow);
				nextRow++;
			}
		}
	}
	
	// The download thread shows its progress through the event thread
	final void showStatus(final String text) {
		// Can be called from any thread, since the label update is queued on the event thread.
		SwingUtilities.invokeLater(() -> statusLabel.setText(text));
	}
	
	public final void appendLog(final String message, final boolean isRed) {
		try {
			if (!isRed) {
				// New text always goes to the end, and the caret then moves there so the pane
				// scrolls to the latest line. A BadLocationException is ignored, and that message
				// is dropped.
				logDocument.insertString(logDocument.getLength(), message + "\n", logDocument.getStyle("regular"));
			} else {
				logDocument.insertString(logDocument.getLength(), message + "\n", logDocument.getStyle("redText"));
			}
		} catch (BadLocationException ble) {
		}
		
		logPane.setCaretPosition(logDocument.getLength());
	}
	
	private void applyChecks() {
		if (checkInstalled || checkOutdated) {
			for(int iRow = 0; iRow < table.getRowCount(); iRow++) {
				// Remote rows are keyed by the item name shown in column 1, while rows from
				// populateRows use the entry's file name instead.
				String tableName = table.getValueAt(iRow, 1).toString().trim();
				if (rowToEntry != null && rowToEntry.containsKey(iRow))
					tableName = ((HelicopterEntry)entries.get((Integer)rowToEntry.get(iRow))).getFileName().trim();
				if (checkInstalled)
					fileChecker.setInstalled(tableName, table.getValueAt(iRow, 4) == Boolean.TRUE);
				if (checkOutdated)
					fileChecker.setOutdated(tableName, table.getValueAt(iRow, 5) == Boolean.TRUE);
			}
		}
	}
	
	// Reads the remote version file of every item, fills the table and then appends the local entries
	static void loadRemoteVersions(final UpdateDialog dialog) {
		// Restarting at row 0 means the remote items always take the top rows.
		dialog.nextRow = 0;
		final UpdateSettings settings = dialog.settings;
		final Iterator iterator = settings.remoteItems.iterator();
		final SAXBuilder builder = new SAXBuilder();
		// External entity resolution is turned off, so the parser does not load entities named in
		// the downloaded documents.
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		
		// Type 0, and any type not listed below, uses "models".
		String folder = "models";
		if (settings.type == 1) {
			folder = "airports";
		} else if (settings.type == 2) {
			folder = "scenes";
		} else if (settings.type == 3) {
			folder = "flights";
		} else if (settings.type == 4) {
			folder = "utils";
		}
		
		while (iterator.hasNext()) {
			final RemoteItem item = (RemoteItem)iterator.next();
			// These defaults apply when the file has no Version element or has fewer parts; e.g.
			// "2012-3" yields 2012-3-1. A non-numeric part throws and lands in the catch below.
			item.major = 2011;
			item.minor = 1;
			item.patch = 1;
			try {
				final Document document = builder.build(new URL("http://www.sim-updates.example/" + folder + "/" + item.name + "/" + item.fileName + ".xml"));
				final Element rootElement = document.getRootElement();
				final Element version = rootElement.getChild("Version");
				if (version != null) {
					final StringTokenizer tokenizer = new StringTokenizer(version.getValue(), "-");
					if (tokenizer.hasMoreTokens())
						item.major = Integer.parseInt(tokenizer.nextToken());
					if (tokenizer.hasMoreTokens())
						item.minor = Integer.parseInt(tokenizer.nextToken());
					if (tokenizer.hasMoreTokens())
						item.patch = Integer.parseInt(tokenizer.nextToken());
				}
				
				if (dialog != null) {
					((UpdateTableModel)dialog.table.getModel()).setLoading(true);
					dialog.table.setValueAt(item.name, dialog.nextRow, 1);
					dialog.table.setValueAt(item.major + "-" + item.minor + "-" + item.patch, dialog.nextRow, 2);
					
					final int entryIndex = dialog.findEntryRow(item.name);
					// An item with no local entry is preselected unless the checker already marks
					// it installed.
					if (entryIndex == -1) {
						if (!dialog.checkInstalled) {
							dialog.table.setValueAt(true, dialog.nextRow, 0);
						} else if (!dialog.fileChecker.isInstalled(item.name)) {
							dialog.table.setValueAt(true, dialog.nextRow, 0);
						}
					} else {
						final HelicopterEntry entry = (HelicopterEntry)dialog.entries.get(entryIndex);
						// Hiding the matched entry keeps populateRows from listing it a second
						// time.
						entry.setHidden(true);
						dialog.table.setValueAt(entry.getMajor() + "-" + entry.getMinor() + "-" + entry.getPatch(), dialog.nextRow, 3);
						
						// True if the local version is older than the remote one
						final boolean remoteNewer;
						// Compares major, then minor, then patch. E.g. a local 2011-2-5 against a
						// remote 2011-3-0 is older by minor, while a local 2012-0-0 against a
						// remote 2011-9-9 is not.
						if (entry.getMajor() < item.major) {
							remoteNewer = true;
						} else if (entry.getMajor() <= item.major) {
							if (entry.getMinor() < item.minor) {
								remoteNewer = true;
							} else if (entry.getMinor() <= item.minor && entry.getPatch() < item.patch) {
								remoteNewer = true;
							} else {
								remoteNewer = false;
							}
						} else {
							remoteNewer = false;
						}
						
						// A newer remote version is preselected unless the installed check marks
						// the item as installed.
						if (remoteNewer && (!dialog.checkInstalled || !dialog.fileChecker.isInstalled(item.name))) {
							dialog.table.setValueAt(true, dialog.nextRow, 0);
						}
					}
					
					if (dialog.checkInstalled)
						dialog.table.setValueAt(dialog.fileChecker.isInstalled(item.name), dialog.nextRow, 4);
					if (dialog.checkOutdated)
						dialog.table.setValueAt(dialog.fileChecker.isOutdated(item.name), dialog.nextRow, 5);
					// A failed item does not advance nextRow, so its row is reused by the next
					// item.
					dialog.nextRow++;
				}
			} catch (Exception e) {
				System.out.println("xml-File corrupt: " + item.fileName);
				// The error is logged in red, and the loop continues with the next item.
				dialog.appendLog("xml-File corrupt: " + item.fileName, true);
			}
		}
		
		// Local rows are appended after all remote rows, and only then is Update enabled.
		dialog.populateRows();
		dialog.updateButton.setEnabled(true);
	}
}
