/*
 * Shows a modal, always-on-top dialog for helicopter and ambient sound on/off, two 0–100 volumes
 * and a Doppler factor. The constructor builds the layout, copies the current values from a new
 * SoundSettings into the controls, then packs and shows itself. Because the dialog is modal, the
 * constructor returns only after the dialog is disposed. OK saves every control through
 * applySettings and then notifies the context. Cancel and the title-bar close both dispose without
 * saving. The radio buttons share no ButtonGroup, so actionPerformed keeps each On/Off pair
 * exclusive.
 */
package app.ui.sound;

import app.demo.session.AppContext;
import app.locale.Localizer;
import app.settings.SoundSettings;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextField;

/**
 * Sound configuration dialog
 *
 */
public final class SoundConfigDialog extends JDialog implements ActionListener, WindowListener {

    private Component parentComponent;
    private ResourceBundle bundle;
    private AppContext context;
    
    /**
     * Read in the constructor to fill the controls and used again in applySettings to save, so
     * both go through the same instance.
     */
    private SoundSettings soundSettings;

    //Sound Panel GUI components
    private JButton cancelButton;
    private JButton okButton;

    private JLabel helicopterVolumeLabel;
    private JLabel dopplerLabel;
    private JLabel ambientVolumeLabel;
    /**
     * Holds free text that is converted to a number only when OK is pressed.
     */
    private JTextField dopplerField;

    /**
     * Each On/Off pair is kept mutually exclusive by actionPerformed, not by a ButtonGroup.
     */
    private JRadioButton helicopterOffButton;
    private JRadioButton helicopterOnButton;
    private JSlider helicopterVolumeSlider;

    private JRadioButton ambientOffButton;
    private JRadioButton ambientOnButton;
    private JSlider ambientVolumeSlider;

    /**
     * Creates new SoundConfigDialog
     * @param parentComponent Parent component
     * @param context the application context, told when the sound settings change
     */
    public SoundConfigDialog(Frame parentComponent, AppContext context) {
        super(parentComponent);
        this.parentComponent = parentComponent;
        this.context = context;
        bundle = Localizer.getInstance().getBundle();

        setAlwaysOnTop(true);
        setModal(true);
        setTitle(bundle.getString("soundConfiguration"));

        // The dialog listens to its own window events so that windowClosing can dispose it.
        this.addWindowListener(this); //WindowListener

        //Creates all GUI components
        helicopterOnButton = new JRadioButton();
        helicopterOffButton = new JRadioButton();
        ambientOnButton = new JRadioButton();
        ambientOffButton = new JRadioButton();
        helicopterVolumeSlider = new JSlider();
        ambientVolumeSlider = new JSlider();
        helicopterVolumeLabel = new JLabel();
        dopplerLabel = new JLabel();
        ambientVolumeLabel = new JLabel();
        cancelButton = new JButton();
        okButton = new JButton();
        dopplerField = new JTextField();

        getContentPane().setLayout(new BorderLayout());

        // Inside this panel, row 0 holds the on/off subpanel, row 1 the volume label and row 2 the
        // slider.
        JPanel heliPanel = new JPanel();
        heliPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("helicopterSound")));
        heliPanel.setLayout(new GridBagLayout());

        JPanel heliOnOffPanel = new JPanel();
        heliOnOffPanel.setLayout(new GridBagLayout());

        helicopterOnButton.setText(bundle.getString("soundOn"));
        helicopterOnButton.addActionListener(this);

        heliOnOffPanel.add(helicopterOnButton, createConstraints(0, 0));

        helicopterOffButton.setText(bundle.getString("soundOff"));
        helicopterOffButton.addActionListener(this);

        heliOnOffPanel.add(helicopterOffButton, createConstraints(1, 0));

        dopplerLabel.setText(bundle.getString("dopplerFaktor"));
        // No component uses row 1 of this subpanel, so the Doppler label and field sit directly
        // below the radio buttons.
        heliOnOffPanel.add(dopplerLabel, createConstraints(0, 2));

        dopplerField.setPreferredSize(new Dimension(60, 20));
        heliOnOffPanel.add(dopplerField, createConstraints(1, 2));
        
        heliPanel.add(heliOnOffPanel, createConstraints(0, 0));

        helicopterVolumeLabel.setText(bundle.getString("volume"));
        heliPanel.add(helicopterVolumeLabel, createConstraints(0, 1));

        helicopterVolumeSlider.setMinimumSize(new Dimension(200, 25));
        helicopterVolumeSlider.setPreferredSize(new Dimension(200, 25));
        // The slider range is 0 to 100. Values loaded later from the settings are clamped to this
        // range by JSlider.
        helicopterVolumeSlider.setMaximum(100);
        helicopterVolumeSlider.setMinimum(0);
        heliPanel.add(helicopterVolumeSlider, createConstraints(0, 2));

        JPanel ambientPanel = new JPanel();
        ambientPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("ambientSound")));
        ambientPanel.setLayout(new GridBagLayout());

        JPanel ambientOnOffPanel = new JPanel();
        ambientOnOffPanel.setLayout(new GridBagLayout());

        ambientOnButton.setText(bundle.getString("soundOn"));
        ambientOnButton.addActionListener(this);

        ambientOnOffPanel.add(ambientOnButton, createConstraints(0, 0));

        ambientOffButton.setText(bundle.getString("soundOff"));
        ambientOffButton.addActionListener(this);

        ambientOnOffPanel.add(ambientOffButton, createConstraints(1, 0));

        ambientPanel.add(ambientOnOffPanel, createConstraints(0, 0));

        ambientVolumeLabel.setText(bundle.getString("volume"));
        ambientPanel.add(ambientVolumeLabel, createConstraints(0, 1));

        ambientVolumeSlider.setMinimumSize(new Dimension(200, 25));
        ambientVolumeSlider.setPreferredSize(new Dimension(200, 25));
        ambientVolumeSlider.setMaximum(100);
        ambientVolumeSlider.setMinimum(0);
        ambientPanel.add(ambientVolumeSlider, createConstraints(0, 2));

        // Stacks the helicopter panel above the ambient panel in one column.
        JPanel bothPanel = new JPanel(new GridBagLayout());
        bothPanel.add(heliPanel, createConstraints(0, 0));
        bothPanel.add(ambientPanel, createConstraints(0, 1));

        getContentPane().add(bothPanel, BorderLayout.CENTER);

        JPanel buttonsPanel = new JPanel();
        okButton.setText(bundle.getString("buttonOK"));
        okButton.addActionListener(this);
        okButton.setMinimumSize(new Dimension(140, 23));
        okButton.setPreferredSize(new Dimension(140, 23));
        buttonsPanel.add(okButton);
        getContentPane().add(buttonsPanel, BorderLayout.SOUTH);

        cancelButton.setText(bundle.getString("buttonCancel"));
        cancelButton.addActionListener(this);
        cancelButton.setMinimumSize(new Dimension(140, 23));
        cancelButton.setPreferredSize(new Dimension(140, 23));
        buttonsPanel.add(cancelButton);

        // Pressing Enter triggers OK, which also saves the settings.
        getRootPane().setDefaultButton(okButton);

        Point parentLocation = parentComponent.getLocation();
        Dimension parentSize = parentComponent.getPreferredSize();
        // The setLocation call below overrides this position. Centring uses the parent's preferred
        // size, not its current size. For example, a parent at (100, 50) with preferred size
        // 800x600 and a dialog preferred size of 300x200 gives x = 100 + 400 - 150 = 350 and y =
        // 50 + 300 - 100 = 250.
        setLocationRelativeTo(parentComponent);
        setLocation(parentLocation.x + parentSize.width / 2 - this.getPreferredSize().width / 2,
                parentLocation.y + parentSize.height / 2 - this.getPreferredSize().height / 2);

        soundSettings = new SoundSettings();
        // Both buttons of each pair are set explicitly because no ButtonGroup deselects the other
        // one.
        if (soundSettings.isSoundOn()) {
            helicopterOnButton.setSelected(true);
            helicopterOffButton.setSelected(false);
        } else {
            helicopterOnButton.setSelected(false);
            helicopterOffButton.setSelected(true);
        }

        if (soundSettings.isAmbientSoundOn()) {
            ambientOnButton.setSelected(true);
            ambientOffButton.setSelected(false);
        } else {
            ambientOnButton.setSelected(false);
            ambientOffButton.setSelected(true);
        }

        helicopterVolumeSlider.setValue(soundSettings.getVolume());
        ambientVolumeSlider.setValue(soundSettings.getAmbientVolume());
        // String concatenation shows the float with its decimal part, so 300 appears as "300.0".
        dopplerField.setText(soundSettings.getDopplerFactor() + "");

        // Sizes the dialog to its preferred layout before it is shown.
        pack();

        // Blocks here until the dialog is disposed by OK, Cancel or the title-bar close.
        setVisible(true);
    }

    /**
     * Applies new sound settings
     */
    private void applySettings() {
        // Fallback used when the text cannot be parsed. For example, an empty field or "abc"
        // throws, a message is printed and 300 is saved. Float.parseFloat ignores surrounding
        // whitespace, so " 2.5 " parses to 2.5.
        float dopplerFactor = 300;
        try {
            dopplerFactor = Float.parseFloat(dopplerField.getText());
        } catch (Exception pe) {
            System.out.println("Problems parsing doppler factor. Using "+dopplerFactor);
        }
        // Saves the on/off states, the two volumes and the Doppler factor in one call, after
        // parsing, so the fallback value is what gets stored.
        soundSettings.saveSettings(helicopterOnButton.isSelected(), helicopterVolumeSlider.getValue(), ambientOnButton.isSelected(), ambientVolumeSlider.getValue(), dopplerFactor);
        // The context is told only after the new values are saved.
        context.soundSettingsChanged();
    }

    /**
     * Handles events of components
     */
    @Override
    public final void actionPerformed(ActionEvent evt) {
        // OK applies and then disposes, while Cancel only disposes. The order matters, because
        // applySettings still reads the controls.
        if (evt.getSource() == okButton) {
            applySettings();
            dispose();
        } else if (evt.getSource() == cancelButton) {
            dispose();
        } else if (evt.getSource() instanceof JRadioButton) {
            // Acts only when the clicked button ended up selected, and then clears its partner. A
            // click that leaves the button unselected changes nothing else.
            if (evt.getSource() == helicopterOffButton) {
                if (helicopterOffButton.isSelected()) {
                    helicopterOnButton.setSelected(false);
                }
            } else if (evt.getSource() == helicopterOnButton) {
                if (helicopterOnButton.isSelected()) {
                    helicopterOffButton.setSelected(false);
                }
            } else if (evt.getSource() == ambientOffButton) {
                if (ambientOffButton.isSelected()) {
                    ambientOnButton.setSelected(false);
                }
            } else if (evt.getSource() == ambientOnButton) {
                if (ambientOnButton.isSelected()) {
                    ambientOffButton.setSelected(false);
                }
            }
        }
    }

    /**
     * Creates GridBagConstraints
     * @param x X-coordinate
     * @param y Y-coordinate
     * @return GridBagConstraints
     */
    private static GridBagConstraints createConstraints(int x, int y) {
        //create and setup gridbagconstraints
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // A new constraints object is built for every add, so no component's constraints are
        // shared or changed by a later call.
        gridBagConstraints.gridx = x;
        gridBagConstraints.gridy = y;
        // Weights of 1 in both directions share any extra space among all cells.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        // Puts 5 pixels above and below each cell and 2 pixels on the left and right.
        gridBagConstraints.insets = new Insets(5, 2, 5, 2);
        // Components stretch to fill their cell's width and sit at the line start, which is the
        // left in left-to-right locales.
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        return gridBagConstraints;
    }

    /**
     * This method and the other empty window callbacks exist only to satisfy WindowListener.
     */
    @Override
    public final void windowOpened(WindowEvent windowEvent) {
    }

    /**
     * Closing through the title bar disposes the dialog like Cancel, so nothing is applied.
     */
    @Override
    public final void windowClosing(WindowEvent windowEvent) {
        dispose();
    }

    @Override
    public final void windowClosed(WindowEvent windowEvent) {
    }

    @Override
    public final void windowIconified(WindowEvent windowEvent) {
    }

    @Override
    public final void windowDeiconified(WindowEvent windowEvent) {
    }

    @Override
    public final void windowActivated(WindowEvent windowEvent) {
    }

    @Override
    public final void windowDeactivated(WindowEvent windowEvent) {
    }
}
