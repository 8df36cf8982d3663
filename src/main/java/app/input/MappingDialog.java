/*
 * Edits keyboard-to-channel bindings in a modal dialog without touching the caller's map until the
 * user confirms. The constructor copies the map into entries, and Assign and Remove change only
 * that copy. After each change refreshList rebuilds both the visible list and rowKeys, so list row
 * n always maps back to its key code. The stored value is the channel combo's item index, so the
 * combo and refreshList both depend on the registry returning its channels in the same order. Only
 * the OK branch clears and refills the caller's map in place.
 */
package app.input;

import app.channels.ChannelEntry;
import app.channels.ChannelIndexRegistry;
import app.locale.Localizer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

/**
 * Modal key assignment: binds keyboard keys (AWT key codes) to registry channels. The map passed
 * in (key code to registry index) is edited on a copy; OK writes the copy back into it, Cancel
 * and closing leave it unchanged. The caller shows the dialog.
 */
public final class MappingDialog extends JDialog implements ActionListener
{
    private ResourceBundle bundle;

    /**
     * The caller's map. It is written only by OK, and in place, so every holder of this reference
     * sees the new bindings.
     */
    private HashMap<Integer, Integer> keyMap;
    /**
     * Working copy that maps key codes to registry channel indexes; Assign and Remove change only
     * this map.
     */
    private HashMap<Integer, Integer> entries;
    /** Key codes in the order of the list rows. */
    private List<Integer> rowKeys = new ArrayList<Integer>();
    /** Key code captured in the key field, -1 if none. */
    private int capturedKey = -1;

    private DefaultListModel listModel;
    private JList list;
    private JTextField keyField;
    private JComboBox channelCombo;
    private JButton assignButton;
    private JButton removeButton;
    private JButton okButton;
    private JButton cancelButton;

    public MappingDialog(JDialog owner, HashMap<Integer, Integer> keyMap)
    {
        super(owner);
        this.keyMap = keyMap;
        // Integer keys and values cannot change, so copying the map is enough to keep Cancel free
        // of side effects.
        this.entries = new HashMap<Integer, Integer>(keyMap);
        this.bundle = Localizer.getInstance().getBundle();

        setModal(true);
        setAlwaysOnTop(true);
        setTitle(bundle.getString("buttonKeysConfiguration"));
        getContentPane().setLayout(new BorderLayout());

        listModel = new DefaultListModel();
        list = new JList(listModel);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scrollPane = new JScrollPane(list);
        scrollPane.setPreferredSize(new Dimension(360, 200));
        getContentPane().add(scrollPane, BorderLayout.CENTER);

        JPanel editPanel = new JPanel(new GridBagLayout());
        editPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("pressKey")));
        keyField = new JTextField();
        keyField.setEditable(false);
        keyField.setPreferredSize(new Dimension(120, 20));
        // Without this, Tab and Shift+Tab would move the focus instead of reaching keyPressed, so
        // they could not be bound.
        keyField.setFocusTraversalKeysEnabled(false);
        keyField.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                // Every key press overwrites the previous one, including modifier keys such as
                // Shift, so Assign uses the last key pressed.
                capturedKey = e.getKeyCode();
                keyField.setText(KeyEvent.getKeyText(capturedKey));
                e.consume();
            }
        });
        List channels = ChannelIndexRegistry.getInstance().getChannels();
        channelCombo = new JComboBox();
        // Combo item i names registry channel i, and Assign stores that item index, so this loop
        // must keep the registry's order.
        for (int i = 0; i < channels.size(); ++i)
            channelCombo.addItem(((ChannelEntry)channels.get(i)).getName());
        assignButton = new JButton(bundle.getString("buttonAssign"));
        assignButton.addActionListener(this);
        removeButton = new JButton(bundle.getString("buttonRemove"));
        removeButton.addActionListener(this);
        editPanel.add(new JLabel(bundle.getString("key")), constraints(0, 0));
        editPanel.add(keyField, constraints(1, 0));
        editPanel.add(new JLabel(bundle.getString("function2")), constraints(0, 1));
        editPanel.add(channelCombo, constraints(1, 1));
        editPanel.add(assignButton, constraints(2, 0));
        editPanel.add(removeButton, constraints(2, 1));

        JPanel bottomPanel = new JPanel();
        okButton = new JButton(bundle.getString("buttonOK"));
        okButton.setPreferredSize(new Dimension(140, 23));
        okButton.addActionListener(this);
        bottomPanel.add(okButton);
        cancelButton = new JButton(bundle.getString("buttonCancel"));
        cancelButton.setPreferredSize(new Dimension(140, 23));
        cancelButton.addActionListener(this);
        bottomPanel.add(cancelButton);

        JPanel southPanel = new JPanel(new BorderLayout());
        southPanel.add(editPanel, BorderLayout.CENTER);
        southPanel.add(bottomPanel, BorderLayout.SOUTH);
        getContentPane().add(southPanel, BorderLayout.SOUTH);

        refreshList();
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * Fills the list with the current bindings, sorted by key code.
     */
    private void refreshList()
    {
        List channels = ChannelIndexRegistry.getInstance().getChannels();
        // rowKeys is rebuilt together with the list model, so that Remove can turn a selected row
        // back into its key.
        rowKeys = new ArrayList<Integer>(entries.keySet());
        // Rows are sorted by numeric key code, not by key text; for example VK_A (65) comes before
        // VK_F1 (112).
        Collections.sort(rowKeys);
        listModel.clear();
        for (Integer key : rowKeys)
        {
            int index = entries.get(key).intValue();
            // An index outside the registry's current list is shown as "?", but the binding itself
            // is kept and written back on OK.
            String channel = index >= 0 && index < channels.size() ? ((ChannelEntry)channels.get(index)).getName() : "?";
            listModel.addElement(KeyEvent.getKeyText(key.intValue()) + "  ->  " + channel);
        }
    }


    /**
     * A single listener serves all four buttons and tells them apart by the event source.
     */
    public final void actionPerformed(ActionEvent evt)
    {
        if (evt.getSource() == assignButton)
        {
            // A key drives one channel only, so assigning it again replaces the old binding.
            if (capturedKey >= 0 && channelCombo.getSelectedIndex() >= 0)
            {
                // Nothing is stored until a key has been captured and a channel is selected; with
                // an empty registry the selected index is -1 and the guard above skips this.
                entries.put(Integer.valueOf(capturedKey), Integer.valueOf(channelCombo.getSelectedIndex()));
                refreshList();
            }
        } else
        if (evt.getSource() == removeButton)
        {
            // The selected row n corresponds to rowKeys.get(n), because the same refreshList call
            // built both.
            int row = list.getSelectedIndex();
            if (row >= 0)
            {
                entries.remove(rowKeys.get(row));
                refreshList();
            }
        } else
        if (evt.getSource() == okButton)
        {
            // Clearing first makes bindings removed in the dialog disappear from the caller's map
            // as well.
            keyMap.clear();
            keyMap.putAll(entries);
            dispose();
        } else
        if (evt.getSource() == cancelButton)
        {
            // The edited copy is dropped with the dialog, and keyMap keeps what it held.
            dispose();
        }
    }

    /** A grid cell that fills its row, as both controller set-up dialogs lay out their rows. */
    public static GridBagConstraints constraints(int column, int row)
    {
        // Each call returns a new object, so callers can change the result without affecting other
        // cells.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = column;
        c.gridy = row;
        // Every cell has weight 1, so spare width is shared between the columns; each cell also
        // has 2-pixel insets on all sides.
        c.weightx = 1.0;
        c.insets = new Insets(2, 2, 2, 2);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.LINE_START;
        return c;
    }
}
