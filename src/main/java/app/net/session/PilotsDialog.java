/*
 * A Swing dialog that lists the local player in row 0 and each named player from LicenseChecker's
 * map in the rows below. It maps row numbers to Short player ids in rowPlayers. Selecting a row
 * asks TargetSelector to target that player, or to refresh the target for row 0. Target changes
 * reported by TargetSelector select the matching row in turn. In server mode a remove button,
 * enabled only while a row below 0 is selected, removes that player. The dialog registers with
 * TargetSelector when built and unregisters when the window closes.
 */
package app.net.session;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import app.demo.session.AppContext;
import app.demo.session.TargetListener;
import app.demo.session.TargetSelector;
import app.locale.Localizer;
import app.scene.SceneObject;

/**
 * Acts as its own listener for the buttons, window events, table selection and target changes.
 */
public final class PilotsDialog extends JDialog implements TargetListener, ActionListener, WindowListener, ListSelectionListener {
    private Component owner;
    private boolean isServer;
    private JButton closeButton;
    private JButton actionButton;
    private JButton removeButton;
    private JScrollPane tableScroll;
    private JTable table;
    private PilotTableModel tableModel;
    private JCheckBox showOnChangesBox;
    private JLabel hintLabel;
    private ResourceBundle messages;
    /**
     * Maps a table row index (an autoboxed Integer) to the Short id shown on that row. Row 0 is
     * never stored. Entries are only overwritten, never removed, so rows past the current row
     * count can keep ids from an earlier refresh.
     */
    private HashMap rowPlayers;
    private AppContext world;

    public PilotsDialog(Frame frame, boolean isServer, int x, int y, int width, int height, AppContext appContext) {
        super(frame);
        this.owner = frame;
        this.isServer = isServer;
        this.world = appContext;
        this.messages = Localizer.getInstance().getBundle();
        this.rowPlayers = new HashMap();
        this.tableModel = new PilotTableModel(new String[]{this.messages.getString("tableName"), this.messages.getString("tableHeli")}, 1);
        this.table = new JTable(this.tableModel);
        this.table.getColumnModel().getColumn(0).setPreferredWidth(180);
        this.table.getColumnModel().getColumn(1).setPreferredWidth(180);
        this.table.setColumnSelectionAllowed(false);
        this.table.setRowSelectionAllowed(true);
        // Single selection keeps getSelectedRow the one row that the remove button and target
        // selection act on.
        this.table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.table.getSelectionModel().addListSelectionListener(this);
        this.tableScroll = new JScrollPane(this.table);
        this.tableScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        this.tableScroll.setPreferredSize(new Dimension(500, 100));
        this.closeButton = new JButton(this.messages.getString("buttonClose"));
        this.closeButton.setPreferredSize(new Dimension(140, 23));
        this.closeButton.addActionListener(this);
        if (this.isServer) {
            this.actionButton = new JButton(this.messages.getString("stopServer"));
            this.removeButton = new JButton(this.messages.getString("removePlayer"));
            this.removeButton.setPreferredSize(new Dimension(140, 23));
            this.removeButton.addActionListener(this);
            this.removeButton.setEnabled(false);
        } else {
            this.actionButton = new JButton(this.messages.getString("buttonDisconnect"));
            this.removeButton = null;
        }
        this.actionButton.setPreferredSize(new Dimension(140, 23));
        this.actionButton.addActionListener(this);
        this.hintLabel = new JLabel(this.messages.getString("showOnChanges"));
        this.showOnChangesBox = new JCheckBox();
        this.showOnChangesBox.setSelected(true);
        this.getContentPane().add(this.tableScroll, "Center");
        JPanel bottomPanel = new JPanel();
        bottomPanel.add(this.hintLabel, "South");
        bottomPanel.add(this.showOnChangesBox, "South");
        bottomPanel.add(this.closeButton, "South");
        bottomPanel.add(this.actionButton, "South");
        if (this.isServer) {
            bottomPanel.add(this.removeButton, "South");
        }
        this.getContentPane().add(bottomPanel, "South");
        this.setTitle(this.messages.getString("pilotsInformation"));
        this.addWindowListener(this);
        // A zero width or height means no stored bounds, so the dialog is centred over its owner
        // instead of placed at x, y.
        if (width != 0 && height != 0) {
            this.setPreferredSize(new Dimension(width, height));
            this.setLocation(x, y);
            this.setSize(width, height);
        } else {
            // centre the dialog over its owner
            Point point = this.owner.getLocation();
            // Uses the owner's preferred size rather than its current size, and the dialog's
            // preferred size before pack(). For example, an owner at (100, 50) preferring 800x600
            // and a dialog preferring 500x130 gives a location of (250, 285).
            Dimension dimension = this.owner.getPreferredSize();
            this.setLocation(point.x + dimension.width / 2 - this.getPreferredSize().width / 2, point.y + dimension.height / 2 - this.getPreferredSize().height / 2);
        }
        // Rows are filled before pack(), so the layout is sized with the table content. The
        // listener is added last, so target callbacks only arrive once the dialog is fully built.
        this.refreshTable();
        this.pack();
        TargetSelector.getInstance().addListener(this);
    }

    public final void actionPerformed(ActionEvent actionEvent) {
        if (actionEvent.getSource() == this.closeButton) {
            this.dispose();
        } else if (actionEvent.getSource() == this.actionButton) {
            // The stop-server and disconnect buttons both send this same message; isServer decides
            // which label is shown.
            LicenseChecker.getInstance().sendMessage("MP22");
        } else if (actionEvent.getSource() == this.removeButton) {
            short s;
            int selectedRow = this.table.getSelectedRow();
            // The lookup boxes the int row to an Integer, matching the keys written in
            // refreshTable. Only a non-negative stored id is passed to removePlayer.
            if (selectedRow >= 0 && this.rowPlayers.containsKey(selectedRow) && (s = ((Short)this.rowPlayers.get(selectedRow)).shortValue()) >= 0) {
                LicenseChecker.getInstance().removePlayer(s);
            }
        }
    }

    public final void refreshTable() {
        PlayerInfo playerInfo = LicenseChecker.getInstance().getLocalPlayer();
        // A copy, as the message thread adds and removes players while the rows are written.
        HashMap hashMap = new HashMap(LicenseChecker.getInstance().getPlayers());
        // The table is first sized for every map entry plus the local row, less one when the -1
        // entry has an empty name. For example, 3 entries, with -1 unnamed and one other unnamed,
        // give 3 rows here but only 2 after the final setRowCount.
        int rowCount = hashMap.size() + 1;
        if (hashMap.containsKey((short)-1) && ((PilotEntry)hashMap.get((short)-1)).info.getPlayerName().length() == 0) {
            --rowCount;
        }
        this.tableModel.setRowCount(rowCount);
        this.tableModel.setValueAt(playerInfo.getPlayerName(), 0, 0);
        this.tableModel.setValueAt(playerInfo.getDisplayName(), 0, 1);
        int row = 1;
        for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
            PlayerInfo otherPlayer;
            PilotEntry pilotEntry = (PilotEntry)entry.getValue();
            // Entries with an empty name get no row and no rowPlayers id, and the row counter does
            // not advance for them.
            if (!((otherPlayer = pilotEntry.info).getPlayerName().length() > 0)) continue;
            this.tableModel.setValueAt(otherPlayer.getPlayerName(), row, 0);
            String string = otherPlayer.getDisplayName();
            if (pilotEntry.modelMissing) {
                string = string + " (not available)";
            }
            this.tableModel.setValueAt(string, row, 1);
            // The row is autoboxed to an Integer key, which is what the Integer cast in
            // onTargetChanged and the int lookups in the listeners expect.
            this.rowPlayers.put(row, otherPlayer.getId());
            ++row;
        }
        // Rows counted for other entries with an empty name are dropped.
        this.tableModel.setRowCount(row);
    }

    /**
     * With no selection, getSelectedRow returns -1 and nothing is targeted. Row 0 refreshes the
     * target, and any mapped row selects the id stored for it.
     */
    public final void valueChanged(ListSelectionEvent listSelectionEvent) {
        int n;
        if ((n = this.table.getSelectedRow()) >= 0) {
            if (n == 0) {
                TargetSelector.getInstance().refreshTarget();
            } else if (this.rowPlayers.containsKey(n)) {
                short s = (Short)this.rowPlayers.get(n);
                TargetSelector.getInstance().selectTarget(s);
            }
        }
        // n stays -1 when the selection is cleared, so the remove button is disabled then, and
        // also for row 0.
        if (this.isServer) {
            if (n >= 1) {
                this.removeButton.setEnabled(true);
            } else {
                this.removeButton.setEnabled(false);
            }
        }
    }

    /**
     * The box starts checked, so this returns true until the user clears it.
     */
    public final boolean isShowOnChanges() {
        return this.showOnChangesBox.isSelected();
    }

    public final void windowOpened(WindowEvent windowEvent) {
    }

    public final void windowClosing(WindowEvent windowEvent) {
    }

    /**
     * Pairs with the addListener call in the constructor. dispose() from the close button also
     * fires windowClosed, so that path unregisters too.
     */
    public final void windowClosed(WindowEvent windowEvent) {
        TargetSelector.getInstance().removeListener(this);
    }

    public final void windowIconified(WindowEvent windowEvent) {
    }

    public final void windowDeiconified(WindowEvent windowEvent) {
    }

    public final void windowActivated(WindowEvent windowEvent) {
    }

    public final void windowDeactivated(WindowEvent windowEvent) {
    }

    /**
     * Maps a scene object back to a row. The local helicopter is row 0. Otherwise the method finds
     * the map key whose PilotEntry holds that object, then the row whose stored id equals that
     * key.
     */
    public final void onTargetChanged(SceneObject sceneObject) {
        int n = -1;
        if (this.world.getLocalHelicopter() == sceneObject) {
            n = 0;
        }
        if (n < 0) {
            // Walks the live player map directly, whereas refreshTable works on a copy.
            HashMap hashMap = LicenseChecker.getInstance().getPlayers();
            short playerId = -1;
            for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
                if (((PilotEntry)entry.getValue()).sceneObject == sceneObject) {
                    playerId = (Short)entry.getKey();
                    break;
                }
            }
            // find the table row showing that player
            for (Map.Entry entry : (Set<Map.Entry>) this.rowPlayers.entrySet()) {
                if (((Short)entry.getValue()).shortValue() == playerId) {
                    n = (Integer)entry.getKey();
                    break;
                }
            }
        }
        // The bounds check skips unknown objects (n still -1) and stale rowPlayers rows past the
        // current row count. Selecting a row fires valueChanged, which passes that row's target
        // back to TargetSelector. Any exception from the selection call ends the method quietly.
        if (n >= 0 && n < this.table.getRowCount()) {
            try {
                this.table.setRowSelectionInterval(n, n);
            } catch (Exception exception) {
                return;
            }
        }
    }
}
