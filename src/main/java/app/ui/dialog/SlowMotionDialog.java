/*
 * Shows a modal dialog where the user picks a slow-motion percentage between 30 and 130 on a
 * slider that snaps to steps of 5, with a label beside it showing the value as "N %". The
 * constructor builds the panel and the OK and Cancel buttons, centres the dialog over the owner
 * and packs it, but does not show it. Only OK copies the slider value into the factor field.
 * Cancel and closing from the title bar keep the value passed to the constructor. Because the
 * dialog is modal, the caller reads getFactor after the call that makes it visible returns.
 */
package app.ui.dialog;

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
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import app.demo.session.AppContext;
import app.locale.Localizer;

/**
 * A dialog for slow-motion settings.
 */
public final class SlowMotionDialog extends JDialog implements ActionListener, WindowListener, ChangeListener {

    /**
     * A bundle with localized texts.
     */
    private ResourceBundle bundle;

    /**
     * Ok button.
     */
    private JButton okButton;

    /**
     * Cancel button.
     */
    private JButton cancelButton;

    /**
     * Owner window.
     */
    private Component owner;

    /**
     * Slow-motion-factor slider.
     */
    private JSlider factorSlider;

    /**
     * Slow-motion-factor label.
     */
    private JLabel factorLabel;

    /**
     * Slow-motion-factor.
     */
    private int factor;

    /**
     * Builds a new constraints object for each call, so no two components share one. Every cell
     * gets equal weight, horizontal fill, and insets of 5 pixels above and below and 2 pixels at
     * the sides.
     */
    private static GridBagConstraints gridConstraints(int x, int y) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.weightx = 1.0;
        constraints.weighty = 1.0;
        constraints.insets = new Insets(5, 2, 5, 2);
        constraints.fill = GridBagConstraints.HORIZONTAL;

        return constraints;
    }

    /**
     * @param owner owner window
     * @param factor the initial slow-motion-factor
     */
    public SlowMotionDialog(Frame owner, AppContext context, int factor) {
        super(owner);

        this.owner = owner;
        bundle = Localizer.getInstance().getBundle();

        this.factor = factor;

        JPanel factorPanel = new JPanel();

        // ----- GridBagLayout for panels -----
        factorPanel.setLayout(new GridBagLayout());

        // ----- create labels and texts -----
        setTitle(bundle.getString("slowMotionSettings"));
        // Modal, so making the dialog visible blocks the caller until dispose is called from
        // actionPerformed.
        setModal(true);

        factorSlider = new JSlider();
        // The maximum is set before the minimum. The default value of 50 stays inside both bounds
        // throughout.
        factorSlider.setMaximum(130);
        factorSlider.setMinimum(30);
        factorSlider.setMajorTickSpacing(10);
        factorSlider.setMinorTickSpacing(5);
        // Snapping uses the minor spacing of 5, so a knob released at 47 settles on 45 or 50.
        factorSlider.setSnapToTicks(true);
        factorSlider.setPaintTicks(true);
        factorSlider.setFocusable(false);
        factorSlider.setPreferredSize(new Dimension(140, 30));
        // The listener is registered before the initial setValue call, so that call updates the
        // label as well.
        factorSlider.addChangeListener(this);
        factorSlider.setFocusable(true);

        factorLabel = new JLabel();
        // A fixed label width keeps the slider from shifting when the text changes length, for
        // example from "30 %" to "130 %".
        factorLabel.setPreferredSize(new Dimension(60, 14));
        factorLabel.setMinimumSize(new Dimension(60, 14));
        factorLabel.setHorizontalAlignment(SwingConstants.RIGHT);

        // ---- put all together ----
        factorSlider.setValue(factor);
        // The label is set directly because setValue fires no change event when the factor equals
        // the slider's default of 50. Without this, the label would stay empty in that case.
        showFactor(factor);

        factorPanel.setBorder(BorderFactory.createTitledBorder(bundle
                .getString("slowMotionFactor")));
        factorPanel.add(factorSlider, gridConstraints(0, 0));
        factorPanel.add(factorLabel, gridConstraints(1, 0));

        setLayout(new GridBagLayout());
        add(factorPanel, gridConstraints(0, 0));

        // ---- buttons ----
        okButton = new JButton(bundle.getString("buttonOK"));
        okButton.setPreferredSize(new Dimension(140, 23));
        okButton.addActionListener(this);
        cancelButton = new JButton(bundle.getString("buttonCancel"));
        cancelButton.setPreferredSize(new Dimension(140, 23));
        cancelButton.addActionListener(this);
        JPanel buttonPane = new JPanel();
        FlowLayout fl = (FlowLayout) buttonPane.getLayout();
        fl.setAlignment(FlowLayout.RIGHT);
        buttonPane.add(okButton);
        buttonPane.add(cancelButton);
        // Row 3 only orders the buttons below the settings panel. GridBagLayout gives the empty
        // rows 1 and 2 no height.
        add(buttonPane, gridConstraints(0, 3));
        // Pressing Enter anywhere in the dialog triggers OK.
        getRootPane().setDefaultButton(okButton);

        // ---- move dialog to the right place ----
        Point parentLocation = this.owner.getLocation();
        // Centres on the owner's preferred size rather than its actual size. With the owner at
        // (100,50), owner 800×600 and dialog 300×150, the dialog goes to (350,275). This location
        // replaces the one set by setLocationRelativeTo.
        Dimension parentSize = this.owner.getPreferredSize();
        setLocationRelativeTo(this.owner);
        setLocation(parentLocation.x + (parentSize.width / 2)
                - (getPreferredSize().width / 2), parentLocation.y
                + (parentSize.height / 2)
                - (getPreferredSize().height / 2));

        // pack changes only the size, so the location computed above from the preferred size
        // stays.
        pack();
    }

    /**
     * Handles all actions from the dialog.
     */
    public void actionPerformed(ActionEvent ev) {
        // Buttons are matched by identity. Only OK writes the slider value into the factor.
        if (ev.getSource() == okButton) {
            factor = factorSlider.getValue();
            dispose();
        } else if (ev.getSource() == cancelButton) {
            // Cancel leaves the factor as it was, so getFactor returns the value passed to the
            // constructor.
            dispose();
        }
    }

    /**
     * Returns the selected slow-motion-factor.
     */
    public int getFactor() {
        // Holds the constructor's value unless OK was pressed.
        return factor;
    }

    /**
     * Show the actual slow-motion-factor.
     * 
     * @param value the new slow-motion-factor
     */
    private void showFactor(int value) {
        // For example, 75 becomes "75 %".
        factorLabel.setText(value + " %");
    }

    /**
     * Handles all events from the slider.
     */
    public void stateChanged(ChangeEvent ev) {
        // Updates only the label as the knob moves. The factor field changes only on OK.
        showFactor(factorSlider.getValue());
    }

    /**
     * Unused.
     */
    public void windowOpened(WindowEvent ev) {
    }

    /**
     * Unused.
     */
    public void windowClosing(WindowEvent ev) {
    }

    /**
     * Unused.
     */
    public void windowClosed(WindowEvent ev) {
    }

    /**
     * Unused.
     */
    public void windowIconified(WindowEvent ev) {
    }

    /**
     * Unused.
     */
    public void windowDeiconified(WindowEvent ev) {
    }

    /**
     * Unused.
     */
    public void windowActivated(WindowEvent ev) {
    }

    /**
     * Unused.
     */
    public void windowDeactivated(WindowEvent ev) {
    }
}
