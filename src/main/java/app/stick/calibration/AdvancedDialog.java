/*
 * Builds a modal dialog from the caller's channel map, invert flags and mix list: one row per
 * button and one per mix, each a channel combo filled from the channel registry and an invert
 * check box. A Swing timer polls the controller set every 50 ms and colours the labels of pressed
 * buttons. Only OK copies the widgets back, converting combo items to registry indices, into the
 * same arrays and ButtonMapping objects the caller passed. Every way of leaving stops the timer
 * and disposes the dialog, which ends the caller's modal wait.
 */
package app.stick.calibration;

import app.channels.ChannelEntry;
import app.channels.ChannelIndexRegistry;
import app.input.ButtonMapping;
import app.input.ControllerSet;
import app.input.MappingDialog;
import app.locale.Localizer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;

/**
 * Modal button configuration: each controller button gets a registry channel (or none) and an
 * invert flag, and each analog mix (an axis half used as a switch) a channel and an invert flag.
 * A button label lights up while the button is pressed. OK writes the choices into the arrays and
 * mixes passed in; Cancel and closing leave them unchanged. The caller shows the dialog.
 */
public final class AdvancedDialog extends JDialog implements ActionListener
{
    private ResourceBundle bundle;

    private ControllerSet model;
    /**
     * The last button states seen; starts as the caller's array and is replaced by each non-null
     * array from the model.
     */
    private boolean[] buttonStates;
    private boolean[] invertFlags;
    /**
     * Registry channel per button, -1 for none; its length sets the number of button rows and it
     * is written in place on OK.
     */
    private int[] channelMap;
    /**
     * ButtonMapping objects, edited in place on OK.
     */
    private Vector mixes;

    /** Combo item 0 is "none"; item k is registry channel k - 1. */
    private JComboBox[] buttonCombos;
    private JCheckBox[] buttonInvertBoxes;
    private JLabel[] buttonLabels;
    private JComboBox[] mixCombos;
    private JCheckBox[] mixInvertBoxes;

    private JButton okButton;
    private JButton cancelButton;
    private Timer stateTimer;

    public AdvancedDialog(ControllerConfigDialog owner, ControllerSet model, boolean[] buttonStates,
            boolean[] invertFlags, int[] channelMap, Vector mixes)
    {
        super(owner);
        this.model = model;
        this.buttonStates = buttonStates;
        this.invertFlags = invertFlags;
        this.channelMap = channelMap;
        this.mixes = mixes;
        this.bundle = Localizer.getInstance().getBundle();

        setModal(true);
        setAlwaysOnTop(true);
        setTitle(bundle.getString("buttonButtonConfiguration"));
        getContentPane().setLayout(new BorderLayout());

        String[] names = channelNames();
        // A null channel map gives no button rows, and apply then writes nothing.
        int buttonCount = channelMap == null ? 0 : channelMap.length;

        JPanel buttonPanel = new JPanel(new GridBagLayout());
        buttonPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("buttons")));
        buttonPanel.add(new JLabel(bundle.getString("function2")), MappingDialog.constraints(1, 0));
        buttonPanel.add(new JLabel(bundle.getString("invert")), MappingDialog.constraints(2, 0));
        buttonCombos = new JComboBox[buttonCount];
        buttonInvertBoxes = new JCheckBox[buttonCount];
        buttonLabels = new JLabel[buttonCount];
        for (int i = 0; i < buttonCount; ++i)
        {
            buttonLabels[i] = new JLabel(bundle.getString("button") + " " + (i + 1));
            // Opaque, so the background set by showButtonStates is painted.
            buttonLabels[i].setOpaque(true);
            buttonCombos[i] = new JComboBox(names);
            buttonCombos[i].setSelectedIndex(toItem(channelMap[i], names.length));
            buttonInvertBoxes[i] = new JCheckBox();
            // The invert array may be null or shorter than the channel map; buttons beyond it
            // start unchecked.
            buttonInvertBoxes[i].setSelected(invertFlags != null && i < invertFlags.length && invertFlags[i]);
            buttonPanel.add(buttonLabels[i], MappingDialog.constraints(0, i + 1));
            buttonPanel.add(buttonCombos[i], MappingDialog.constraints(1, i + 1));
            buttonPanel.add(buttonInvertBoxes[i], MappingDialog.constraints(2, i + 1));
        }

        int mixCount = mixes == null ? 0 : mixes.size();
        JPanel mixPanel = new JPanel(new GridBagLayout());
        mixPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("analogButtons")));
        mixPanel.add(new JLabel(bundle.getString("function2")), MappingDialog.constraints(1, 0));
        mixPanel.add(new JLabel(bundle.getString("invert")), MappingDialog.constraints(2, 0));
        mixCombos = new JComboBox[mixCount];
        mixInvertBoxes = new JCheckBox[mixCount];
        for (int i = 0; i < mixCount; ++i)
        {
            ButtonMapping mix = (ButtonMapping)mixes.get(i);
            mixCombos[i] = new JComboBox(names);
            mixCombos[i].setSelectedIndex(toItem(mix.getIndex(), names.length));
            mixInvertBoxes[i] = new JCheckBox();
            mixInvertBoxes[i].setSelected(mix.isInverted());
            mixPanel.add(new JLabel(mix.getName()), MappingDialog.constraints(0, i + 1));
            mixPanel.add(mixCombos[i], MappingDialog.constraints(1, i + 1));
            mixPanel.add(mixInvertBoxes[i], MappingDialog.constraints(2, i + 1));
        }

        JPanel centerPanel = new JPanel(new GridBagLayout());
        centerPanel.add(buttonPanel, MappingDialog.constraints(0, 0));
        centerPanel.add(mixPanel, MappingDialog.constraints(0, 1));
        JScrollPane scrollPane = new JScrollPane(centerPanel);
        // Height grows 32 pixels per row and stops at 500, e.g. 8 buttons and 2 mixes give 120 +
        // 320 = 440, while 15 rows give 600, capped to 500.
        scrollPane.setPreferredSize(new Dimension(420, Math.min(500, 120 + 32 * (buttonCount + mixCount))));
        getContentPane().add(scrollPane, BorderLayout.CENTER);

        JPanel bottomPanel = new JPanel();
        okButton = new JButton(bundle.getString("buttonOK"));
        okButton.setPreferredSize(new Dimension(140, 23));
        okButton.addActionListener(this);
        bottomPanel.add(okButton);
        cancelButton = new JButton(bundle.getString("buttonCancel"));
        cancelButton.setPreferredSize(new Dimension(140, 23));
        cancelButton.addActionListener(this);
        bottomPanel.add(cancelButton);
        getContentPane().add(bottomPanel, BorderLayout.SOUTH);
        // Enter in the dialog triggers OK.
        getRootPane().setDefaultButton(okButton);

        // Closing by the window frame goes through close so the timer stops, just like Cancel.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                close();
            }
        });

        // Shows the pressed buttons while the dialog is open.
        stateTimer = new Timer(50, this);
        // The timer fires on the Swing thread into actionPerformed, so label updates need no extra
        // locking; it must be stopped in close or it keeps firing after the dialog is gone.
        stateTimer.start();

        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * "none" followed by the registry channel names, in registry order.
     */
    private static String[] channelNames()
    {
        // Item k + 1 is channel k, so the combo index minus one is the registry index.
        List channels = ChannelIndexRegistry.getInstance().getChannels();
        String[] names = new String[channels.size() + 1];
        names[0] = "none";
        for (int i = 0; i < channels.size(); ++i)
            names[i + 1] = ((ChannelEntry)channels.get(i)).getName();
        return names;
    }

    /** Combo item of a registry index; a negative or unknown index gives "none". */
    private static int toItem(int index, int itemCount)
    {
        // E.g. with 5 items (4 channels), index 2 gives item 3, while -1 and 4 give item 0,
        // "none".
        return index >= 0 && index + 1 < itemCount ? index + 1 : 0;
    }


    private void showButtonStates()
    {
        // Polled on each tick; a null result keeps the last states.
        boolean[] states = model.getButtonStates();
        if (states != null)
            buttonStates = states;
        for (int i = 0; i < buttonLabels.length; ++i)
        {
            boolean pressed = buttonStates != null && i < buttonStates.length && buttonStates[i];
            // A null background falls back to the parent's, clearing the highlight.
            buttonLabels[i].setBackground(pressed ? Color.GREEN : null);
        }
    }

    /**
     * Writes the choices into the caller's arrays and mixes.
     */
    private void apply()
    {
        for (int i = 0; i < buttonCombos.length; ++i)
        {
            // Item 0 becomes -1; a channel shown as none because its index was unknown is also
            // written back as -1.
            channelMap[i] = buttonCombos[i].getSelectedIndex() - 1;
            // Flags beyond the invert array's length are not stored.
            if (invertFlags != null && i < invertFlags.length)
                invertFlags[i] = buttonInvertBoxes[i].isSelected();
        }
        for (int i = 0; i < mixCombos.length; ++i)
        {
            // Mixes are matched to rows by position, so the list must not change while the dialog
            // is open.
            ButtonMapping mix = (ButtonMapping)mixes.get(i);
            mix.setIndex(mixCombos[i].getSelectedIndex() - 1);
            mix.setInverted(mixInvertBoxes[i].isSelected());
        }
    }

    private void close()
    {
        // Stops the polling before dispose; dispose also releases the caller's modal setVisible
        // call.
        stateTimer.stop();
        dispose();
    }

    public final void actionPerformed(ActionEvent evt)
    {
        // One listener serves the timer and both buttons, told apart by event source.
        if (evt.getSource() == stateTimer)
        {
            showButtonStates();
        } else
        if (evt.getSource() == okButton)
        {
            apply();
            close();
        } else
        if (evt.getSource() == cancelButton)
        {
            close();
        }
    }
}
