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
    private Component parentComponent;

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

        PlayControlDialog pcd = this;

        pcd.setModal(false);

        // init playback slider

        pcd.speedSlider = new JSlider();
        // Not focusable, so clicks on the slider do not take keyboard focus.
        pcd.speedSlider.setFocusable(false);
        // Range -20..20 snapping to steps of 2; the labels double every 10 steps: -10 is 50%, 0 is
        // 100% and 10 is 200%.
        pcd.speedSlider.setMinimum(-20);
        pcd.speedSlider.setMaximum(20);
        pcd.speedSlider.setMajorTickSpacing(10);
        pcd.speedSlider.setMinorTickSpacing(2);
        pcd.speedSlider.setPaintTicks(true);
        // Registered before the setValue below, so restoring the stored speed index notifies the
        // controller when it differs from the current slider value.
        pcd.speedSlider.addChangeListener(ReplayController.getInstance());
        pcd.speedSlider.setPaintLabels(true);
        pcd.speedSlider.setSnapToTicks(true);
        Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
        labelTable.put(new Integer(-20), new JLabel("25%"));
        labelTable.put(new Integer(-10), new JLabel("50%"));
        labelTable.put(new Integer(0), new JLabel("100%"));
        labelTable.put(new Integer(10), new JLabel("200%"));
        labelTable.put(new Integer(20), new JLabel("400%"));
        pcd.speedSlider.setLabelTable(labelTable);
        pcd.speedSlider.setValue(ReplayController.getInstance().getSpeedIndex());
        pcd.speedSlider.setBorder(BorderFactory.createTitledBorder("Speed"));

        // init replay position slider

        pcd.positionSlider = new JSlider();
        pcd.positionSlider.setFocusable(false);
        pcd.positionSlider.setMinimum(0);
        pcd.positionSlider.setMaximum(100);
        // Set before the listener is added, so this initial value sends no event.
        pcd.positionSlider.setValue(0);
        pcd.positionSlider.setMajorTickSpacing(25);
        pcd.positionSlider.setMinorTickSpacing(5);
        pcd.positionSlider.setPaintTicks(true);
        // One controller instance receives events from both sliders and all three buttons.
        pcd.positionSlider.addChangeListener(ReplayController.getInstance());
        pcd.positionSlider.setPaintLabels(true);
        Hashtable<Integer, JLabel> labelTable2 = new Hashtable<Integer, JLabel>();
        labelTable2.put(new Integer(0), new JLabel("0%"));
        labelTable2.put(new Integer(50), new JLabel("50%"));
        labelTable2.put(new Integer(100), new JLabel("100%"));
        pcd.positionSlider.setLabelTable(labelTable2);
        pcd.positionSlider.setBorder(BorderFactory.createTitledBorder("Position in Flight"));

        // init buttons for stopping, pausing, playing

        pcd.buttonPanel = new JPanel();
        // Zero rows and three columns put the buttons in one row, in the order stop, pause, play.
        pcd.buttonPanel.setLayout(new GridLayout(0, 3));
        pcd.buttonPanel.setBorder(BorderFactory.createTitledBorder("Stop, Pause, Play"));

        // The leading slash resolves the icon from the classpath root; a missing file gives a null
        // URL, which ImageIcon(URL) fails on.
        pcd.stopButton = new JButton(new ImageIcon(MainWindow.class.getResource("/st.png")));
        pcd.stopButton.setFocusable(false);
        pcd.stopButton.addActionListener(ReplayController.getInstance());

        pcd.pauseButton = new JButton(new ImageIcon(MainWindow.class.getResource("/ps.png")));
        pcd.pauseButton.setFocusable(false);
        pcd.pauseButton.addActionListener(ReplayController.getInstance());

        pcd.playButton = new JButton(new ImageIcon(MainWindow.class.getResource("/pl.png")));
        pcd.playButton.setFocusable(false);
        pcd.playButton.addActionListener(ReplayController.getInstance());

        pcd.buttonPanel.add(pcd.stopButton);
        pcd.buttonPanel.add(pcd.pauseButton);
        pcd.buttonPanel.add(pcd.playButton);

        // Three rows, one for each component added below.
        pcd.getContentPane().setLayout(new GridLayout(3, 0));

        pcd.add(pcd.speedSlider);
        pcd.add(pcd.positionSlider);
        pcd.add(pcd.buttonPanel);

        pcd.setTitle("Play Control");

        // The dialog listens to itself, and all its handlers are empty.
        pcd.addWindowListener(pcd);

        Point parentLocation = pcd.parentComponent.getLocation();
        Dimension parentSize = pcd.parentComponent.getPreferredSize();

        // Uses preferred sizes before pack. A parent at x=100 and 1000 wide with a dialog 300 wide
        // gives x = 100 + 100 - 150 = 50.
        pcd.setLocation(parentLocation.x + parentSize.width / 10 - pcd.getPreferredSize().width / 2, parentLocation.y + parentSize.height / 2 - pcd.getPreferredSize().height / 2);

        // pack sizes the window and keeps the location set above.
        pcd.pack();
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
