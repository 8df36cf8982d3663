/*
 * Shows a modal dialog for editing laminar wind speed and direction, turbulent wind speed and time
 * constant, a wind-active flag, and a lightness value. The constructor fills the fields from a new
 * EnvironmentSettings instance, showing direction in degrees, and takes the starting lightness
 * from the context's view when one exists, keeping it so it can be restored later. Moving the
 * lightness slider applies the value to the view at once as a preview. OK parses each field,
 * replaces any bad value with a default after showing an ErrorDialog, writes every value as a
 * string, saves, and asks the context to reload. Cancel or closing from the title bar only
 * restores the starting lightness.
 */
package app.ui.dialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import app.demo.session.AppContext;
import app.dialog.ErrorDialog;
import app.locale.Localizer;
import app.settings.EnvironmentSettings;

/**
 * A dialog for wind settings.
 */
public final class WindSettingsDialog extends JDialog implements ActionListener, WindowListener, ChangeListener {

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
     * Wind speed field.
     */
    private JTextField speedField;

    /**
     * Direction field.
     */
    private JTextField directionField;

    /**
     * Turbulent speed field.
     */
    private JTextField turbulentSpeedField;

    /**
     * Time constant field.
     */
    private JTextField timeConstantField;

    /**
     * Wind Speed label.
     */
    private JLabel speedLabel;

    /**
     * Direction label.
     */
    private JLabel directionLabel;

    /**
     * Turbulent speed label.
     */
    private JLabel turbulentSpeedLabel;

    /**
     * Turbulent time constant label.
     */
    private JLabel timeConstantLabel;

    /**
     * Wind active label.
     */
    private JLabel windActiveLabel;

    /**
     * Active check box.
     */
    private JCheckBox activeCheckBox;

    /**
     * Owner window.
     */
    private Component owner;

    /**
     * Lightness slider.
     */
    private JSlider lightnessSlider;

    /**
     * Lightness label.
     */
    private JLabel lightnessValueLabel;

    /**
     * Creates the constraints for the given grid cell.
     */
    private static GridBagConstraints gridConstraints(int x, int y) {
        // Returns a new constraints object for each cell, with equal weights, horizontal fill and
        // 5/2 pixel insets.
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
     * Settings.
     */
    private EnvironmentSettings settings;

    /**
     * Bold section heading labels.
     */
    private JLabel laminarLabel, turbulentLabel, windActivationLabel;

    /**
     * The application context.
     */
    private AppContext context;

    /**
     * Lightness when the dialog was opened, restored on cancel.
     */
    private int lightness;

    /**
     * @param owner owner window
     * @param context the application context
     */
    public WindSettingsDialog(Frame owner, AppContext context) {
        super(owner);

        this.owner = owner;
        this.context = context;
        bundle = Localizer.getInstance().getBundle();

        JPanel windPanel = new JPanel();
        JPanel lightnessPanel = new JPanel();

        // ----- GridBagLayout for panels -----
        windPanel.setLayout(new GridBagLayout());
        lightnessPanel.setLayout(new GridBagLayout());

        // ----- create labels and texts -----
        setTitle(bundle.getString("windSettings"));
        setModal(true);
        // The dialog listens to its own window events so that closing from the title bar is routed
        // through the Cancel path.
        addWindowListener(this);

        // laminar info
        speedLabel = new JLabel(bundle.getString("speed"));
        directionLabel = new JLabel(bundle.getString("direction"));
        // stochastic info
        turbulentSpeedLabel = new JLabel(bundle.getString("speed"));
        timeConstantLabel = new JLabel(bundle.getString("timeConstant"));
        windActiveLabel = new JLabel(bundle.getString("windActive"));

        laminarLabel = new JLabel(bundle.getString("laminar"));
        turbulentLabel = new JLabel(bundle.getString("turbulent"));
        windActivationLabel = new JLabel(bundle.getString("windActivation"));

        Font labelFont = laminarLabel.getFont();
        // The bold font keeps the default label font's family and size, so headings differ from
        // other labels only in weight.
        Font boldFont = new Font(labelFont.getName(), Font.BOLD, labelFont.getSize());
        laminarLabel.setFont(boldFont);
        turbulentLabel.setFont(boldFont);
        windActivationLabel.setFont(boldFont);

        activeCheckBox = new JCheckBox();
        activeCheckBox.setHorizontalAlignment(SwingConstants.RIGHT);

        // All four fields are fixed at 80×20 so the value column keeps its width whatever text
        // they hold.
        speedField = new JTextField();
        speedField.setPreferredSize(new Dimension(80, 20));
        speedField.setMaximumSize(new Dimension(80, 20));
        speedField.setSize(new Dimension(80, 20));
        speedField.setHorizontalAlignment(SwingConstants.RIGHT);
        directionField = new JTextField();
        directionField.setPreferredSize(new Dimension(80, 20));
        directionField.setMaximumSize(new Dimension(80, 20));
        directionField.setSize(new Dimension(80, 20));
        directionField.setHorizontalAlignment(SwingConstants.RIGHT);
        turbulentSpeedField = new JTextField();
        turbulentSpeedField.setPreferredSize(new Dimension(80, 20));
        turbulentSpeedField.setMaximumSize(new Dimension(80, 20));
        turbulentSpeedField.setSize(new Dimension(80, 20));
        turbulentSpeedField.setHorizontalAlignment(SwingConstants.RIGHT);
        timeConstantField = new JTextField();
        timeConstantField.setPreferredSize(new Dimension(80, 20));
        timeConstantField.setMaximumSize(new Dimension(80, 20));
        timeConstantField.setSize(new Dimension(80, 20));
        timeConstantField.setHorizontalAlignment(SwingConstants.RIGHT);

        lightnessSlider = new JSlider();
        // The range is 0 to 100 with no snapping, so any whole percentage can be chosen.
        lightnessSlider.setMaximum(100);
        lightnessSlider.setMinimum(0);
        lightnessSlider.setMajorTickSpacing(10);
        lightnessSlider.setMinorTickSpacing(5);
        lightnessSlider.setPaintTicks(true);
        lightnessSlider.setFocusable(false);
        lightnessSlider.setPreferredSize(new Dimension(140, 30));
        // The listener is registered before the initial setValue, so setting the loaded lightness
        // also pushes it to the view.
        lightnessSlider.addChangeListener(this);

        lightnessValueLabel = new JLabel();
        lightnessValueLabel.setPreferredSize(new Dimension(60, 14));
        lightnessValueLabel.setMinimumSize(new Dimension(60, 14));
        lightnessValueLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        // A placeholder only. showLightness replaces it at the end of the constructor.
        lightnessValueLabel.setText("0 %");

        // ---- put all together ----
        windPanel.setBorder(BorderFactory.createTitledBorder(bundle
                .getString("windTitle")));
        // Headings sit alone in column 0 of rows 0, 3 and 6. Each label and its input fill columns
        // 0 and 1 of the rows between them.
        windPanel.add(laminarLabel, gridConstraints(0, 0));
        windPanel.add(speedLabel, gridConstraints(0, 1));
        windPanel.add(speedField, gridConstraints(1, 1));
        windPanel.add(directionLabel, gridConstraints(0, 2));
        windPanel.add(directionField, gridConstraints(1, 2));
        windPanel.add(turbulentLabel, gridConstraints(0, 3));
        windPanel.add(turbulentSpeedLabel, gridConstraints(0, 4));
        windPanel.add(turbulentSpeedField, gridConstraints(1, 4));
        windPanel.add(timeConstantLabel, gridConstraints(0, 5));
        windPanel.add(timeConstantField, gridConstraints(1, 5));
        windPanel.add(windActivationLabel, gridConstraints(0, 6));
        windPanel.add(windActiveLabel, gridConstraints(0, 7));
        windPanel.add(activeCheckBox, gridConstraints(1, 7));

        lightnessPanel.setBorder(BorderFactory.createTitledBorder(bundle
                .getString("lightness")));
        lightnessPanel.add(lightnessSlider, gridConstraints(0, 0));
        lightnessPanel.add(lightnessValueLabel, gridConstraints(1, 0));

        setLayout(new GridBagLayout());
        add(windPanel, gridConstraints(0, 0));
        // Lightness panel goes in row 1 and buttons in row 3. The empty row 2 takes no height.
        add(lightnessPanel, gridConstraints(0, 1));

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
        add(buttonPane, gridConstraints(0, 3));
        // Pressing Enter triggers OK, which parses and saves all fields.
        getRootPane().setDefaultButton(okButton);

        // ---- move dialog to the right place ----
        Point parentLocation = this.owner.getLocation();
        // Centres on the owner's preferred size. With the owner at (0,0), owner 1000×800 and
        // dialog 400×500, the dialog goes to (300,150).
        Dimension parentSize = this.owner.getPreferredSize();
        setLocationRelativeTo(this.owner);
        setLocation(parentLocation.x + (parentSize.width / 2)
                - (getPreferredSize().width / 2), parentLocation.y
                + (parentSize.height / 2)
                - (getPreferredSize().height / 2));

        pack();

        // ------ load values from props -----
        // ----- load properties -----
        settings = new EnvironmentSettings();
        speedField.setText("" + settings.getWindSpeed());
        // Stored radians are shown as whole degrees. For example, 1.5708 becomes 90.0002, which
        // rounds to 90.
        directionField.setText("" + Math.round((settings.getWindDirection()
                * 180 / Math.PI)));
        turbulentSpeedField.setText("" + settings.getTurbulentWindSpeed());
        timeConstantField.setText("" + settings.getTurbulentTimeConstant());
        // The settings value is only a fallback. A live view's lightness replaces it next, and the
        // result is what Cancel restores.
        lightness = settings.getLightness();
        activeCheckBox.setSelected(settings.isWindActive());

        // set lightness
        if (context.getView() != null) {
            lightness = context.getView().getLightness();
        }
        // The slider clamps out-of-range values to 0 to 100. It fires stateChanged only if the
        // value differs from its default of 50.
        lightnessSlider.setValue(lightness);
        // Sets the label directly for the case where no change event fired, for example a
        // lightness of exactly 50.
        showLightness(lightness);
    }

    /**
     * Handles all actions from the dialog.
     */
    public void actionPerformed(ActionEvent ev) {
        if (ev.getSource() == okButton) {
            // Each read method may show an ErrorDialog and return its default. The values are
            // still saved, so bad input is replaced rather than rejected.
            float windSpeed = readWindSpeed();
            float turbulentSpeed = readTurbulentSpeed();
            float direction = readDirectionRadians();
            float timeConstant = readTimeConstant();

            settings.setValue("WindSpeed", "" + windSpeed);
            // Direction is saved in radians, as returned by readDirectionRadians, not in the
            // degrees typed.
            settings.setValue("WindDirection", "" + direction);
            settings.setValue("TurbulentWindSpeed", "" + turbulentSpeed);
            settings.setValue("TurbulentTimeConstant", "" + timeConstant);
            // The check box is written as the text "true" or "false".
            settings.setValue("WindActive", "" + activeCheckBox.isSelected());
            settings.setValue("Lightness", "" + lightnessSlider.getValue());

            // Values are saved first, and only then is the context told to reload.
            settings.save();
            context.reloadSettings();
        } else if (ev.getSource() == cancelButton) {
            if (context.getView() != null) {
                // Undoes any live previews from the slider by restoring the lightness captured
                // when the dialog opened. Nothing is written to the settings.
                context.getView().setLightness(lightness);
            }
        } else {
            // Events from any other source leave the dialog open.
            return;
        }

        dispose();
    }

    /**
     * Read direction from the TextField (degrees) and convert it to radians.
     * 
     * @return the direction in radians 
     */
    private float readDirectionRadians() {
        // Falls back to 0 degrees both when the text does not parse and when it lies outside 0 to
        // 360 inclusive.
        float direction = 0;

        try {
            direction = Float.parseFloat(directionField.getText());

            // For example, "400" shows an error and yields 0 radians, while "360" is accepted as
            // about 6.2832 radians.
            if (direction < 0 || direction > 360) {
                direction = 0;

                new ErrorDialog(this, bundle
                        .getString("value0360"));
            }
        } catch (Exception ex) {
            new ErrorDialog(this, "\""
                    + directionField.getText() + " "
                    + bundle.getString("notvalidDir"));
        }

        // Degrees to radians: 180 becomes about 3.1416.
        return ((direction) * (float) Math.PI / 180);
    }

    /**
     * Read time constant from the TextField.
     * 
     * @return the time constant
     */
    private float readTimeConstant() {
        // Defaults to 10 on bad text or a negative value. Zero is accepted.
        float timeConst = 10;

        try {
            timeConst = Float.parseFloat(timeConstantField.getText());

            if (timeConst < 0) {
                timeConst = 10;

                new ErrorDialog(this, bundle
                        .getString("groesser0"));
            }
        } catch (Exception ex) {
            new ErrorDialog(this, "\""
                    + timeConstantField.getText() + " "
                    + bundle.getString("notVari"));
        }

        return timeConst;
    }

    /**
     * Read wind speed from the TextField.
     * 
     * @return the wind speed
     */
    private float readWindSpeed() {
        // There is no range check, so negative speeds pass through. Only unparseable text falls
        // back to 0 with an error.
        float speed = 0;

        try {
            speed = Float.parseFloat(speedField.getText());
        } catch (Exception ex) {
            new ErrorDialog(this, "\"" + speedField.getText()
                    + " " + bundle.getString("notSpeed"));
        }

        return speed;
    }

    /**
     * Read turbulent wind speed from the TextField.
     * 
     * @return the turbulent wind speed
     */
    private float readTurbulentSpeed() {
        // Same rules as the laminar speed: any parseable number is kept, and bad text gives 0 with
        // an error.
        float speed = 0;

        try {
            speed = Float.parseFloat(turbulentSpeedField.getText());
        } catch (Exception ex) {
            new ErrorDialog(this, "\""
                    + turbulentSpeedField.getText() + " "
                    + bundle.getString("notVari"));
        }

        return speed;
    }

    /**
     * Unused.
     */
    public void windowOpened(WindowEvent ev) {
    }

    /**
     * Closing from the title bar counts as Cancel.
     */
    public void windowClosing(WindowEvent ev) {
        // doClick sends an action event with the Cancel button as source, so the starting
        // lightness is restored and the dialog disposed, as with Cancel.
        cancelButton.doClick();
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

    /**
     * Show lightness value.
     * 
     * @param value the lightness (0-100%)
     */
    private void showLightness(int value) {

        // For example, 35 becomes "35 %".
        lightnessValueLabel.setText(value + " %");

    }

    /**
     * Handles all events from the slider.
     */
    public void stateChanged(ChangeEvent ev) {
        // Every slider change, including each step of a drag, updates the label and the view's
        // lightness. The value is saved only through OK.
        int value = lightnessSlider.getValue();
        showLightness(value);
        // Without a view, the slider only changes the label and the saved value.
        if (context.getView() != null) {
            context.getView().setLightness(value);
        }
    }

}
