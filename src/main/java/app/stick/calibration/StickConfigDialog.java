/*
 * Runs a four-step modal wizard that asks the user to tick, for each of four controls in turn, one
 * of eight check boxes laid out as the ends of two sticks, then writes the result into the stick
 * configuration. The fields step and selections are the shared state: actionPerformed records the
 * ticked box in selections[step] and advances step, and showStep swaps the prompt text for the new
 * step. Once all four steps are done, only Finish does anything useful. It maps each stored box to
 * an axis index and an inverted flag, saves them, and resets and reloads the session. Cancel or
 * closing the window just disposes the dialog and saves nothing.
 */
package app.stick.calibration;

import app.paths.ResourcePaths;
import app.locale.Localizer;
import app.settings.StickConfig;
import game.blade.AppSession;

import java.awt.Dimension;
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
import javax.swing.SwingConstants;

/**
 * This class displays a dialog in which the user can configure his stick display
 * graphically.
 */
public final class StickConfigDialog extends JDialog implements ActionListener,
    WindowListener {
    /**
     * Constructor.
     * 
     * @param parent
     *            the parent frame
     */
    public StickConfigDialog(final Frame parent) {
        super(parent);

        this.owner = parent;
        bundle = Localizer.getInstance().getBundle();
        // One slot per step, 0 to 3. Slots start at 0, which reads as box 0, but Finish is only
        // enabled at step 4, after every slot has been filled.
        this.selections = new int[4];

        // buildUi ends by showing step 0, so the dialog opens on the first prompt.
        buildUi();
    }

    /**
     * Builds the dialogs layout.
     */
    private void buildUi() {
        setModal(true);

        getContentPane().setLayout(new GridBagLayout());
        final JPanel header = new JPanel();
        header.setLayout(new GridBagLayout());
        headerLabel = new JLabel(bundle.getString("longStringStick"));
        headerLabel.setHorizontalAlignment(SwingConstants.LEFT);
        instructionLabel = new JLabel(bundle.getString("longStringStick"));
        header.add(headerLabel, gridConstraints(0, 0));
        header.add(instructionLabel, gridConstraints(0, 1));
        getContentPane().add(header, gridConstraints(0, 0));

        // Boxes 0 to 3 belong to the left stick and 4 to 7 to the right stick. axisIndexOf and
        // isInvertedAxis depend on this numbering.
        checkBoxes = new JCheckBox[8];
        for (int i = 0; i < 8; i++) {
            checkBoxes[i] = new JCheckBox();
        }

        final JPanel panel = new JPanel();
        final JPanel left = new JPanel();
        left.setBorder(BorderFactory.createTitledBorder(bundle
            .getString("leftStick")));
        left.setLayout(new GridBagLayout());
        // Each stick's boxes form a diamond on a 3x3 grid: box 0 at bottom centre (1,2), 1 on the
        // right (2,1), 2 at the top (1,0) and 3 on the left (0,1). Box i and box i+2 are therefore
        // opposite ends of the same axis.
        left.add(checkBoxes[0], gridConstraints(1, 2));
        left.add(checkBoxes[1], gridConstraints(2, 1));
        left.add(checkBoxes[2], gridConstraints(1, 0));
        left.add(checkBoxes[3], gridConstraints(0, 1));
        panel.add(left);

        final JPanel right = new JPanel();
        right.setBorder(BorderFactory.createTitledBorder(bundle
            .getString("rightStick")));
        right.setLayout(new GridBagLayout());
        right.add(checkBoxes[4], gridConstraints(1, 2));
        right.add(checkBoxes[5], gridConstraints(2, 1));
        right.add(checkBoxes[6], gridConstraints(1, 0));
        right.add(checkBoxes[7], gridConstraints(0, 1));
        panel.add(right);

        getContentPane().add(panel, gridConstraints(0, 1));
        // Every box reports to this dialog, and actionPerformed finds which box was clicked by
        // comparing the event source against the array.
        for (int i = 0; i < 8; i++) {
            checkBoxes[i].addActionListener(this);
        }

        cancelButton = new JButton();
        cancelButton.addActionListener(this);
        finishButton = new JButton();
        finishButton.addActionListener(this);

        setTitle(bundle.getString("stickDisplayConfiguration"));
        addWindowListener(this);

        final String defaultFamily = headerLabel.getFont().getName();
        final Font font = new Font(defaultFamily, Font.BOLD, 11);
        headerLabel.setFont(font);
        headerLabel.setText(bundle.getString("longStringStick"));
        instructionLabel.setFont(font);
        instructionLabel.setText(bundle.getString("longStringStick"));

        final JPanel buttonPanel = new JPanel();
        finishButton.setText(bundle.getString("buttonFinish"));
        finishButton.setPreferredSize(new Dimension(140, 23));
        // Finish stays disabled until showStep reaches step 4, so a configuration cannot be saved
        // with unfilled selections.
        finishButton.setEnabled(false);
        buttonPanel.add(finishButton);
        cancelButton.setText(bundle.getString("buttonCancel"));
        cancelButton.setPreferredSize(new Dimension(140, 23));
        buttonPanel.add(cancelButton);
        getContentPane().add(buttonPanel, gridConstraints(0, 2));

        // Pressing Enter triggers Finish, but only once it has been enabled.
        getRootPane().setDefaultButton(finishButton);
        // position dialog
        final Point topLeft = owner.getLocation();
        final Dimension size = owner.getPreferredSize();
        setLocationRelativeTo(owner);
        // Centres the dialog over the owner using preferred sizes. For example, an owner at
        // (100,100) sized 800x600 and a dialog preferring 400x200 give (100+400-200, 100+300-100)
        // = (300,300).
        setLocation(topLeft.x + size.width / 2 - getPreferredSize().width / 2,
            topLeft.y + size.height / 2 - getPreferredSize().height / 2);
        pack();

        // Step must start at 0 because actionPerformed uses it directly as the index into
        // selections.
        step = 0;
        showStep(step);
    }

    /**
     * Displays the current configuration step.
     * 
     * @param stepNo
     *            the step to display
     */
    private void showStep(final int stepNo) {
        // Steps 1 to 3 only replace the instruction text, so the header set at step 0 stays
        // visible. Values above 4 fall through to default and change nothing.
        switch (stepNo) {
        case 0:
            headerLabel.setText(bundle.getString("checkTheStickPositionFor"));
            instructionLabel.setText(bundle
                .getString("positiveCollectivePitch"));
            break;
        case 1:
            instructionLabel.setText(bundle.getString("rollToTheRight"));
            break;
        case 2:
            instructionLabel.setText(bundle.getString("minimalNick"));
            break;
        case 3:
            instructionLabel.setText(bundle.getString("yawLeft"));
            break;
        case 4:
            // Disabling every box at the last step stops further picks. actionPerformed's step < 4
            // check guards the same case.
            for (int i = 0; i < 8; i++) {
                checkBoxes[i].setEnabled(false);
            }
            headerLabel.setText(bundle.getString("configurationFinished"));
            instructionLabel.setText(bundle.getString("pressFinish"));

            finishButton.setEnabled(true);
            finishButton.requestFocus();
            break;
        default:
        }

    }

    /**
     * Implements ActionPerformed.
     * 
     * @param event
     *            action event.
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public final void actionPerformed(final ActionEvent event) {
        // Set only when a check box pick is accepted, so button clicks never advance the step.
        boolean update = false;

        if (event.getSource() == cancelButton) {
            this.dispose();
        } else if (event.getSource() == finishButton) {
            // The finish path builds a fresh configuration for sticks.xml under the application
            // path, then commits and saves it before the session is reloaded.
            final StickConfig newConfig = new StickConfig(
                ResourcePaths.getApplicationPath() + "sticks.xml", false);

            // Step order fixes the meaning of each slot: step 0 is pitch, 1 is roll, 2 is nick and
            // 3 is yaw. This matches the prompt order in showStep.
            newConfig.setPitchAxis(axisIndexOf(0), isInvertedAxis(0));
            newConfig.setRollAxis(axisIndexOf(1), isInvertedAxis(1));
            newConfig.setNickAxis(axisIndexOf(2), isInvertedAxis(2));
            newConfig.setYawAxis(axisIndexOf(3), isInvertedAxis(3));
            newConfig.commit();
            newConfig.save();

            // The dialog is disposed before AppSession is reset and reloaded, so the reload runs
            // without this dialog on screen.
            this.dispose();
            AppSession.reset();
            AppSession.reload();
            this.dispose();
        } else {
            // Check which check box has been pressed
            for (int i = 0; i < 8; i++) {
                if (event.getSource().equals(checkBoxes[i])) {
                    // Ignores clicks once step reaches 4, which keeps the selections index within
                    // 0 to 3.
                    if (this.step < 4) {
                        checkBoxes[i].setEnabled(false);
                        selections[this.step] = i;
                        update = true;
                        // Also disables the opposite end of the same axis: 0 with 2, 1 with 3, 4
                        // with 6 and 5 with 7. For example, ticking box 1 disables boxes 1 and 3.
                        // Each accepted pick therefore removes one whole axis, so four picks
                        // always cover four different axes.
                        if (i == 0 || i == 1 || i == 4 || i == 5) {
                            checkBoxes[i + 2].setEnabled(false);
                        }
                        if (i == 2 || i == 3 || i == 6 || i == 7) {
                            checkBoxes[i - 2].setEnabled(false);
                        }
                        break;
                    }
                }
            }
        }
        // The step advances only after an accepted pick. Moving to step 4 triggers the finish
        // state in showStep.
        if (update) {
            step++;
            showStep(step);
        }
    }

    /**
     * Converts the check box selected in the given step to an axis index.
     * 
     * @param position
     *            configuration step
     * @return axis index
     */
    private int axisIndexOf(final int position) {
        // Boxes map to axes in pairs: left vertical (0,2) is axis 0, left horizontal (1,3) is axis
        // 1, right vertical (4,6) is axis 2 and right horizontal (5,7) is axis 3. For example,
        // selections[2] = 6 gives axis 2. Stored values are always 0 to 7, so the -1 branch is not
        // reached from actionPerformed.
        switch (selections[position]) {
        case 0:
        case 2:
            return 0;
        case 1:
        case 3:
            return 1;
        case 4:
        case 6:
            return 2;
        case 5:
        case 7:
            return 3;
        default:
            System.out.println("Internal errer.");
            return -1;
        }
    }

    /**
     * Tells whether the check box selected in the given step marks an
     * inverted axis.
     * 
     * @param position
     *            configuration step
     * @return true if the axis is inverted
     */
    private boolean isInvertedAxis(final int position) {
        // The bottom and right boxes (0, 1, 4, 5) mean a normal axis, and the top and left boxes
        // (2, 3, 6, 7) mean an inverted one. For example, box 3 ticked at step 3 gives yaw on axis
        // 1, inverted.
        switch (selections[position]) {
        case 0:
        case 1:
        case 4:
        case 5:
            return false;
        case 2:
        case 3:
        case 6:
        case 7:
            return true;
        default:
            System.out.println("Internal error.");
            return false;
        }
    }

    /**
     * Implements windowOpened.
     * 
     * @param e
     *            window event.
     * @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
     */
    public final void windowOpened(final WindowEvent e) {

    }

    /**
     * Implements windowClosing.
     * 
     * @param e
     *            window event.
     * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
     */
    public final void windowClosing(final WindowEvent e) {
        // Closing the window behaves like Cancel: the dialog is disposed and no configuration is
        // written.
        this.dispose();
    }

    /**
     * Implements windowClosed.
     * 
     * @param e
     *            window event.
     * @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent)
     */
    public final void windowClosed(final WindowEvent e) {

    }

    /**
     * Implements windowIconified.
     * 
     * @param e
     *            window event.
     * @see java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent)
     */
    public final void windowIconified(final WindowEvent e) {

    }

    /**
     * Implements windowDeiconified.
     * 
     * @param e
     *            window event.
     * @see java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent)
     */
    public final void windowDeiconified(final WindowEvent e) {

    }

    /**
     * Implements windowActivated.
     * 
     * @param e
     *            window event.
     * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
     */
    public final void windowActivated(final WindowEvent e) {

    }

    /**
     * Implements windowDeactivated.
     * 
     * @param e
     *            window event.
     * @see java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent)
     */
    public final void windowDeactivated(final WindowEvent e) {

    }

    /**
     * Creates a pre defined grid bag constraint object.
     * 
     * @param gx
     *            x position
     * @param gy
     *            y position
     * @return instance of grid bag constraint
     */
    private static GridBagConstraints gridConstraints(final int gx, final int gy) {
        // A new constraints object is built for every add call, so changing one component's
        // constraints never affects another. The weights of 1 share out extra space, and the
        // insets leave 5 pixels above and below and 2 at each side.
        final GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = gx;
        gbc.gridy = gy;
        gbc.weightx = 1;
        gbc.weighty = 1;
        gbc.insets = new Insets(5, 2, 5, 2);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.LINE_START;
        return gbc;
    }

    /**
     * Resource bundle instance.
     */
    private ResourceBundle bundle;

    /**
     * Header label.
     */
    private JLabel headerLabel;

    /**
     * Instruction label.
     */
    private JLabel instructionLabel;

    /**
     * Check boxes to (de)select.
     */
    private JCheckBox[] checkBoxes;

    /**
     * Cancel button.
     */
    private JButton cancelButton;

    /**
     * Finish button.
     */
    private JButton finishButton;

    /**
     * Current step in the configuration process.
     */
    private int step;

    /**
     * Axis selections.
     */
    private int[] selections;

    /**
     * Parent frame.
     */
    private Frame owner;

}
