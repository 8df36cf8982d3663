/*
 * Builds a grid of six titled sub-panels in three rows of two. Each sub-panel is filled row by row
 * with a label and a control, and each row's index is derived from the number of components
 * already added. The controls are exposed as fields or through small getters and setters that
 * convert between spinner values and floats or ints; the panel itself stores no settings. Only the
 * helicopter auto zoom reacts to changes, keeping its factor and label in step with its spinner.
 */
package app.ui.shadow;

import app.locale.Localizer;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The controls of ZoomCameraDialog, in six titled panels: auto zoom on the helicopter, auto zoom
 * on objects, the soft camera horizontally and vertically, the view angles and
 * the first person view. The dialog fills and reads the controls directly.
 */
final class ZoomPanel extends JPanel
{
    final AutoZoomPanel autoZoomPanel;
    final HorizontalPanel horizontalPanel;
    final VerticalPanel verticalPanel;
    final AnglePanel anglePanel;
    final ObjectZoomPanel objectZoomPanel;
    final FpvPanel fpvPanel;

    ZoomPanel(ZoomCameraDialog dialog)
    {
        super(new GridBagLayout());
        ResourceBundle bundle = Localizer.getInstance().getBundle();
        // Left column: helicopter zoom, horizontal soft camera, angles; right column: object zoom,
        // vertical, FPV.
        add(autoZoomPanel = new AutoZoomPanel(bundle), cell(0, 0));
        add(objectZoomPanel = new ObjectZoomPanel(bundle), cell(1, 0));
        add(horizontalPanel = new HorizontalPanel(bundle), cell(0, 1));
        add(verticalPanel = new VerticalPanel(bundle), cell(1, 1));
        add(anglePanel = new AnglePanel(bundle), cell(0, 2));
        add(fpvPanel = new FpvPanel(bundle), cell(1, 2));
    }

    /**
     * Every cell stretches in both directions with a 2-pixel margin; row uses the same constraints
     * but fills only horizontally.
     */
    private static GridBagConstraints cell(int x, int y)
    {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = x;
        c.gridy = y;
        c.weightx = 1.0D;
        c.weighty = 1.0D;
        c.insets = new Insets(2, 2, 2, 2);
        c.fill = GridBagConstraints.BOTH;
        return c;
    }

    /** A titled panel of rows, each a label and its control. */
    private static JPanel titled(JPanel panel, ResourceBundle bundle, String title)
    {
        // The layout must be set before any row is added, since row places its components with
        // grid constraints.
        panel.setLayout(new GridBagLayout());
        panel.setBorder(BorderFactory.createTitledBorder(bundle.getString(title)));
        return panel;
    }

    private static <T extends JComponent> T row(JPanel panel, ResourceBundle bundle, String label, T control)
    {
        // Each row adds exactly two components, so the count halved is the next row: 0 for the
        // first, 2 after two rows. A control that is itself a panel, like the factor row, still
        // counts as one.
        int y = panel.getComponentCount() / 2;
        GridBagConstraints c = cell(0, y);
        c.fill = GridBagConstraints.HORIZONTAL;
        // Label in column 0, control in column 1; the label text is looked up in the bundle by
        // key, so each key must exist there.
        panel.add(new JLabel(bundle.getString(label)), c);
        c = cell(1, y);
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(control, c);
        // Returned so the caller can assign the control to its field in one line.
        return control;
    }

    private static JTextField field()
    {
        // Six columns wide, right aligned for numbers; the field does no parsing.
        JTextField field = new JTextField(6);
        field.setHorizontalAlignment(JTextField.RIGHT);
        return field;
    }

    /** A spinner of distances in metres. */
    private static JSpinner distance()
    {
        // Starts at 50, from 0 to 10000 in steps of 1, all as doubles.
        return new JSpinner(new SpinnerNumberModel(50.0D, 0.0D, 10000.0D, 1.0D));
    }

    /** Auto zoom on the helicopter; the label beside the spinner shows the factor it stands for. */
    static final class AutoZoomPanel extends JPanel implements ChangeListener
    {
        final JCheckBox autoZoomCheck;
        final JCheckBox innerZoomCheck;
        final JSpinner autoZoomSpinner;
        private final JLabel factorLabel = new JLabel();
        private final JSpinner referenceSpinner;
        /**
         * The factor derived from the spinner, kept separately from the spinner value.
         */
        private float factor;

        AutoZoomPanel(ResourceBundle bundle)
        {
            titled(this, bundle, "zoomAutoZoom");
            autoZoomCheck = row(this, bundle, "zoomOn", new JCheckBox());
            innerZoomCheck = row(this, bundle, "zoomInnerZoom", new JCheckBox());
            // Steps 0 to 19, starting at 10, which the scale maps to 0.1.
            autoZoomSpinner = new JSpinner(new SpinnerNumberModel(10, 0, 19, 1));
            JPanel factorRow = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
            factorRow.add(autoZoomSpinner);
            factorRow.add(factorLabel);
            // The spinner and its factor label share one row through a small flow panel.
            row(this, bundle, "zoomFactor", factorRow);
            referenceSpinner = row(this, bundle, "zoomReferenceDistance", distance());
            autoZoomSpinner.addChangeListener(this);
            // Fills the label once, since the listener only reacts to later changes.
            setAutoZoomFactorValue(ZoomFactorScale.toFactor(autoZoomSpinner.getValue()));
        }

        public void stateChanged(ChangeEvent e)
        {
            // Every spinner change recomputes the factor, e.g. step 11 sets 0.2 and shows "0.2".
            setAutoZoomFactorValue(ZoomFactorScale.toFactor(autoZoomSpinner.getValue()));
        }

        /**
         * Sets only the stored factor and its label, not the spinner; a later spinner change
         * overwrites the value.
         */
        void setAutoZoomFactorValue(float value)
        {
            factor = value;
            factorLabel.setText("" + value);
        }

        float getAutoZoomFactorValue()
        {
            return factor;
        }

        void setAutoZoomReferenceDistance(float value)
        {
            // Boxed as a Double to match the model's double values.
            referenceSpinner.setValue((double) value);
        }

        float getAutoZoomReferenceDistance()
        {
            // Any Number the spinner holds is read as float.
            return ((Number) referenceSpinner.getValue()).floatValue();
        }
    }

    /** Auto zoom on objects; the spinner holds 20 times the factor. */
    static final class ObjectZoomPanel extends JPanel
    {
        final JCheckBox objectAutoZoomCheck;
        final JCheckBox objectInnerZoomCheck;
        final JSpinner objectAutoZoomFactorSpinner;
        private final JSpinner referenceSpinner;

        ObjectZoomPanel(ResourceBundle bundle)
        {
            titled(this, bundle, "zoomObjectZoom");
            objectAutoZoomCheck = row(this, bundle, "zoomOn", new JCheckBox());
            objectInnerZoomCheck = row(this, bundle, "zoomInnerZoom", new JCheckBox());
            // Steps 0 to 100, starting at 4.
            objectAutoZoomFactorSpinner = row(this, bundle, "zoomFactor", new JSpinner(new SpinnerNumberModel(4, 0, 100, 1)));
            referenceSpinner = row(this, bundle, "zoomReferenceDistance", distance());
        }

        void setObjectReferenceDistance(float value)
        {
            // Double boxing as in the helicopter zoom panel.
            referenceSpinner.setValue((double) value);
        }

        float getObjectReferenceDistance()
        {
            return ((Number) referenceSpinner.getValue()).floatValue();
        }
    }

    /** Soft camera, horizontal. */
    static final class HorizontalPanel extends JPanel
    {
        final JCheckBox horizontalCheck;
        /**
         * Text fields with no numeric checks of their own; the same holds for the vertical and
         * angle panels.
         */
        final JTextField horizontalVelocityField;
        final JTextField horizontalTimeConstantField;
        final JTextField horizontalInnerAreaField;

        HorizontalPanel(ResourceBundle bundle)
        {
            titled(this, bundle, "zoomSoftHorizontal");
            horizontalCheck = row(this, bundle, "zoomOn", new JCheckBox());
            horizontalVelocityField = row(this, bundle, "zoomMaxAngularVelocity", field());
            horizontalTimeConstantField = row(this, bundle, "zoomTimeConstant", field());
            horizontalInnerAreaField = row(this, bundle, "zoomInnerArea", field());
        }
    }

    /** Soft camera, vertical. */
    static final class VerticalPanel extends JPanel
    {
        final JCheckBox verticalCheck;
        final JTextField verticalVelocityField;
        final JTextField verticalTimeConstantField;
        final JTextField verticalInnerAreaField;

        VerticalPanel(ResourceBundle bundle)
        {
            titled(this, bundle, "zoomSoftVertical");
            verticalCheck = row(this, bundle, "zoomOn", new JCheckBox());
            verticalVelocityField = row(this, bundle, "zoomMaxAngularVelocity", field());
            verticalTimeConstantField = row(this, bundle, "zoomTimeConstant", field());
            verticalInnerAreaField = row(this, bundle, "zoomInnerArea", field());
        }
    }

    /** The default view angle and the field of view range, in degrees. */
    static final class AnglePanel extends JPanel
    {
        final JTextField defaultViewAngleField;
        final JTextField minFieldOfViewField;
        final JTextField maxFieldOfViewField;

        AnglePanel(ResourceBundle bundle)
        {
            titled(this, bundle, "zoomViewAngles");
            defaultViewAngleField = row(this, bundle, "zoomDefaultViewAngle", field());
            minFieldOfViewField = row(this, bundle, "zoomMinFieldOfView", field());
            maxFieldOfViewField = row(this, bundle, "zoomMaxFieldOfView", field());
        }
    }

    /** First person view. */
    static final class FpvPanel extends JPanel
    {
        final JCheckBox fpvCheck;
        private final JSpinner rigidModeSpinner;
        private final JSpinner distanceSpinner;

        FpvPanel(ResourceBundle bundle)
        {
            titled(this, bundle, "zoomFpv");
            fpvCheck = row(this, bundle, "zoomOn", new JCheckBox());
            // Rigid mode is 0, 1 or 2, starting at 1.
            rigidModeSpinner = row(this, bundle, "zoomFpvRigidMode", new JSpinner(new SpinnerNumberModel(1, 0, 2, 1)));
            // Distance from 0 to 1000 in steps of 1, starting at 35.
            distanceSpinner = row(this, bundle, "zoomFpvDistance", new JSpinner(new SpinnerNumberModel(35, 0, 1000, 1)));
        }

        void setFpvRigidMode(int value)
        {
            // Autoboxed to Integer, matching the model's int values.
            rigidModeSpinner.setValue(value);
        }

        int getFpvRigidMode()
        {
            // Read back through Number, so the boxed type does not matter.
            return ((Number) rigidModeSpinner.getValue()).intValue();
        }

        void setFpvDistance(int value)
        {
            // Integer boxing as for the rigid mode.
            distanceSpinner.setValue(value);
        }

        int getFpvDistance()
        {
            return ((Number) distanceSpinner.getValue()).intValue();
        }
    }
}
