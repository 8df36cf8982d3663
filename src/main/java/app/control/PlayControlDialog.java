/*
 * Builds a non-modal control panel for replay playback, with a speed slider, a position slider and
 * stop, pause and play buttons stacked in three rows. Every slider change and button press goes to
 * the shared ReplayController instance, which also supplies the speed slider's starting value. The
 * dialog's own action and window handlers are empty, so it keeps no playback state. The dialog is
 * placed relative to its parent before it is packed.
 */
package app.control;

import app.menu.MainWindow;
import app.demo.session.ReplayController;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

/**
 * Non-modal dialog with a speed slider, a position slider and stop,
 * pause and play buttons, all reporting to the replay controller.
 */
public final class PlayControlDialog extends JDialog implements ActionListener, WindowListener {
    /**
     * Kept only so the constructor can position the dialog next to the parent frame.
     */
    private Component parentComponent;

    /**
     * These controls are public, so other classes can read or update them directly, for example to
     * move the position slider during a replay.
     */
    public JSlider speedSlider;
    public JSlider positionSlider;

    private JPanel buttonPanel;
    public JButton pauseButton;
    public JButton stopButton;
    public JButton playButton;

    /**
     * Constructor, used for constructing the dialog.
     *
     * @param parentComponent the component to construct the dialog to
     */

    public PlayControlDialog(Frame parentComponent) {
        super(parentComponent);
        this.parentComponent = parentComponent;

        // Non-modal, so the parent window stays usable while the dialog is open.
        this.setModal(false);

        // init playback slider

        this.speedSlider = new JSlider();
        // Without keyboard focus, arrow keys cannot move the slider by accident.
        this.speedSlider.setFocusable(false);
        this.speedSlider.setMinimum(-20);
        this.speedSlider.setMaximum(20);
        this.speedSlider.setMajorTickSpacing(10);
        this.speedSlider.setMinorTickSpacing(2);
        this.speedSlider.setPaintTicks(true);
        this.speedSlider.addChangeListener(ReplayController.getInstance());
        this.speedSlider.setPaintLabels(true);
        // With a minor tick spacing of 2, snapping keeps the value even, so dragging to 7 ends at
        // 6 or 8.
        this.speedSlider.setSnapToTicks(true);
        // The labels double every 10 units, from 25% at -20 through 100% at 0 up to 400% at 20.
        Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
        labelTable.put(new Integer(-20), new JLabel("25%"));
        labelTable.put(new Integer(-10), new JLabel("50%"));
        labelTable.put(new Integer(0), new JLabel("100%"));
        labelTable.put(new Integer(10), new JLabel("200%"));
        labelTable.put(new Integer(20), new JLabel("400%"));
        this.speedSlider.setLabelTable(labelTable);
        // This must come after the minimum and maximum are set, or a stored index outside the
        // default 0..100 range would be clamped.
        this.speedSlider.setValue(ReplayController.getInstance().getSpeedIndex());
        this.speedSlider.setBorder(BorderFactory.createTitledBorder("Speed"));

        // init replay position slider

        this.positionSlider = new JSlider();
        this.positionSlider.setFocusable(false);
        this.positionSlider.setMinimum(0);
        this.positionSlider.setMaximum(100);
        // The position slider does not snap, so any whole value from 0 to 100 is possible.
        this.positionSlider.setValue(0);
        this.positionSlider.setMajorTickSpacing(25);
        this.positionSlider.setMinorTickSpacing(5);
        this.positionSlider.setPaintTicks(true);
        this.positionSlider.addChangeListener(ReplayController.getInstance());
        this.positionSlider.setPaintLabels(true);
        Hashtable<Integer, JLabel> positionLabels = new Hashtable<Integer, JLabel>();
        positionLabels.put(new Integer(0), new JLabel("0%"));
        positionLabels.put(new Integer(50), new JLabel("50%"));
        positionLabels.put(new Integer(100), new JLabel("100%"));
        this.positionSlider.setLabelTable(positionLabels);
        this.positionSlider.setBorder(BorderFactory.createTitledBorder("Position in Flight"));

        // init buttons for stopping, pausing, playing

        this.buttonPanel = new JPanel();
        // Zero rows with three columns lays out the three buttons in one row, in the order they
        // are added.
        this.buttonPanel.setLayout(new GridLayout(0, 3));
        this.buttonPanel.setBorder(BorderFactory.createTitledBorder("Stop, Pause, Play"));

        this.stopButton = new JButton(new ImageIcon(MainWindow.class.getResource("/st.png")));
        this.stopButton.setFocusable(false);
        // All three buttons share one listener, so the controller has to tell them apart by the
        // event source.
        this.stopButton.addActionListener(ReplayController.getInstance());

        this.pauseButton = new JButton(new ImageIcon(MainWindow.class.getResource("/ps.png")));
        this.pauseButton.setFocusable(false);
        this.pauseButton.addActionListener(ReplayController.getInstance());

        this.playButton = new JButton(new ImageIcon(MainWindow.class.getResource("/pl.png")));
        this.playButton.setFocusable(false);
        this.playButton.addActionListener(ReplayController.getInstance());

        this.buttonPanel.add(this.stopButton);
        this.buttonPanel.add(this.pauseButton);
        this.buttonPanel.add(this.playButton);

        // Three rows, one each for the speed slider, the position slider and the button panel, in
        // the order they are added.
        this.getContentPane().setLayout(new GridLayout(3, 0));

        this.add(this.speedSlider);
        this.add(this.positionSlider);
        this.add(this.buttonPanel);

        this.setTitle("Play Control");

        // The registered handlers do nothing, so closing falls back to the dialog's default close
        // operation.
        this.addWindowListener(this);

        Point parentLocation = this.parentComponent.getLocation();
        Dimension parentSize = this.parentComponent.getPreferredSize();

        // The parent's preferred size is used, not its actual size. For a parent at (100, 50)
        // preferring 1000x800 and a dialog preferring 300x200, the dialog goes to (100+100-150,
        // 50+400-100) = (50, 350).
        this.setLocation(parentLocation.x + parentSize.width / 10 - this.getPreferredSize().width / 2, parentLocation.y + parentSize.height / 2 - this.getPreferredSize().height / 2);

        // Pack sets the final size from the preferred sizes but keeps the location set above.
        this.pack();
    }

    /**
     * Dummy.
     */
    @Override
    public final void actionPerformed(ActionEvent ac) {
    }

    /**
     * Dummy.
     */
    @Override
    public final void windowOpened(WindowEvent we) {
    }

    /**
     * Dummy.
     */
    @Override
    public final void windowClosing(WindowEvent we) {
    }

    /**
     * Dummy.
     */
    @Override
    public final void windowClosed(WindowEvent we) {
    }

    /**
     * Dummy.
     */
    @Override
    public final void windowIconified(WindowEvent we) {
    }

    /**
     * Dummy.
     */
    @Override
    public final void windowDeiconified(WindowEvent we) {
    }

    /**
     * Dummy.
     */
    @Override
    public final void windowActivated(WindowEvent we) {
    }

    /**
     * Dummy.
     */
    @Override
    public final void windowDeactivated(WindowEvent we) {
    }
}
