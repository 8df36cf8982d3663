/*
 * A modal dialog for assigning the device's analog axes to five stick functions: pitch, roll,
 * nick, yaw and thrust. It also sets inversion and the advanced options, and loads and saves these
 * with the button, keyboard and analog-mix mappings in an XML file per device. The constructor
 * must run loadConfig, then buildUi, then start the poller, then restoreSelections, and only then
 * wire the per-function poll threads and selection listeners. The channel array, key map, button
 * arrays and mix list are fields shared with the sub-dialogs opened from the top buttons. OK
 * validates idle-up and autorotation use, saves to the device's default file and shuts everything
 * down. Unless five-channel mode is on, thrust mirrors pitch's axis and invert flag.
 */
package app.stick.calibration;

import app.channels.ChannelEntry;
import app.channels.ChannelIndexRegistry;
import app.input.ButtonMapping;
import app.input.ControllerSet;
import app.input.MappingDialog;
import app.demo.session.AppContext;
import app.demo.session.AppManager;
import app.dialog.ErrorDialog;
import app.dialog.FileTools;
import app.dialog.XmlFileFilter;
import app.locale.Localizer;
import app.paths.ResourcePaths;
import app.physics.ModelSettingsUtil;
import app.settings.ControllerSettings;
import app.settings.FileUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

public final class ControllerConfigDialog extends JDialog implements ActionListener, WindowListener
{
    // Resource bundle for localization
    private ResourceBundle bundle;

    private JPanel topPanel;
    private JPanel centerPanel;
    private JPanel bottomPanel;

    private JButton okButton;
    private JButton cancelButton;
    private JButton autoConfigButton;
    private JButton loadButton;
    private JButton saveButton;
    private JButton keysButton;
    private JButton buttonConfigButton;

    private JComboBox yawCombo;
    private JComboBox nickCombo;
    private JComboBox pitchCombo;
    private JComboBox rollCombo;
    private JComboBox thrustCombo;
    private JCheckBox yawInvertBox;
    private JCheckBox nickInvertBox;
    private JCheckBox pitchInvertBox;
    private JCheckBox rollInvertBox;
    private JCheckBox thrustInvertBox;
    private JCheckBox use5ChannelsBox;
    private JCheckBox ignorePitchThrustBox;
    private JCheckBox ignoreExpoDualRateBox;
    private JLabel collectivePitchLabel;
    private JLabel cyclicRollLabel;
    private JLabel cyclicNickLabel;
    private JLabel rudderLabel;
    private JLabel engineSpeedLabel;
    private JLabel function2Label;
    private JLabel invertLabel;
    private JLabel stick2Label;
    private JLabel yawValueLabel;
    private JLabel nickValueLabel;
    private JLabel pitchValueLabel;
    private JLabel rollValueLabel;
    private JLabel thrustValueLabel;
    private JLabel use5ChannelsLabel;
    private JLabel ignorePitchThrustLabel;
    private JLabel ignoreExpoDualRateLabel;

    private JProgressBar yawBar;
    private JProgressBar nickBar;
    private JProgressBar pitchBar;
    private JProgressBar rollBar;
    private JProgressBar thrustBar;

    /**
     * Null until the constructor wires the listeners. setFiveChannelMode runs earlier through
     * restoreSelections and checks for null, so it skips selectAxis on that first call.
     */
    private AxisSelectionListener thrustLinker = null;

    /**
     * One entry per device axis, where entry i holds axis i's scales and reference. The array
     * object is handed to the selection listeners and the auto-config dialog, so loadConfig
     * refills it rather than replacing it.
     */
    private AxisChannel[] channels;
    /**
     * Copies taken just before the auto-configuration wizard runs, used to roll the channel values
     * back.
     */
    private AxisChannel[] backupChannels;
    /**
     * Per-function axis settings read by loadConfig. They seed the poll threads and the initial
     * combo and invert selections.
     */
    private AxisChannel pitchSetting;
    private AxisChannel rollSetting;
    private AxisChannel nickSetting;
    private AxisChannel yawSetting;
    private AxisChannel thrustSetting;

    /**
     * The live controller set: the source of axis names and counts, button count, channel names
     * and invert flags.
     */
    private ControllerSet model;
    /**
     * The five poll threads in pitch, roll, nick, yaw, thrust order, kept together so shutdown can
     * stop each one.
     */
    private AxisPollThread[] monitors;
    /**
     * Keyboard map whose values are Integer indices into the channel registry list, as the OK
     * check reads them.
     */
    private HashMap keyMap;
    /**
     * One invert flag per button, written as InvertButton entries numbered from 1.
     */
    private boolean[] invertFlags;
    private String[] channelNames;
    /**
     * For each button, an index into the channel registry list, or a negative value when the
     * button has no channel.
     */
    private int[] channelMap;

    private AxisPollThread pitchMonitor;
    private AxisPollThread rollMonitor;
    private AxisPollThread nickMonitor;
    private AxisPollThread yawMonitor;
    private AxisPollThread thrustMonitor;
    /**
     * Analog button mixes (ButtonMapping objects). applyMapping rebuilds this list and saveConfig
     * writes it.
     */
    private Vector mixes;
    /**
     * Background polling thread on the controller set. It is stopped through its stopRequested
     * flag in shutdown.
     */
    private PollingThread poller;
    private Component owner;
    private AppContext app;
    private ControllerSettings configFile;
    /**
     * Option values read by loadConfig, held until restoreSelections can push them into the check
     * boxes after the UI exists.
     */
    private boolean savedIgnorePitchThrust = false;
    private boolean savedIgnoreExpoDualRate = false;

    /**
     * Builds, wires and shows the dialog. Because buildUi makes it modal, the closing
     * setVisible(true) blocks, and the constructor returns only after the dialog is disposed.
     */
    public ControllerConfigDialog(Frame owner, AppContext app)
    {
        super(owner);
        this.owner = owner;
        this.app = app;

        this.bundle = Localizer.getInstance().getBundle();
        model = app.getControllerSet();

        // Runs before buildUi, but it already needs the controller set and fills the per-function
        // settings that restoreSelections and the poll threads use.
        loadConfig(null);     // Load config
        buildUi();            // Create user interface

        poller = new PollingThread(model);
        poller.start();
        // Runs before any selection listener is attached, so setting the combos here does not
        // reach the listeners or actionPerformed.
        restoreSelections();   // Restore combo selections from saved config

        // Each function gets a poll thread bound to its setting, bar, value label and invert box.
        pitchMonitor = new AxisPollThread(model, pitchSetting, pitchBar, pitchValueLabel, pitchInvertBox, 10);
        rollMonitor = new AxisPollThread(model, rollSetting, rollBar, rollValueLabel, rollInvertBox, 10);
        nickMonitor = new AxisPollThread(model, nickSetting, nickBar, nickValueLabel, nickInvertBox, 10);
        yawMonitor = new AxisPollThread(model, yawSetting, yawBar, yawValueLabel, yawInvertBox, 10);
        thrustMonitor = new AxisPollThread(model, thrustSetting, thrustBar, thrustValueLabel, thrustInvertBox, 10);

        AxisSelectionListener pitchListener = new AxisSelectionListener(channels, pitchCombo, pitchInvertBox, pitchMonitor);
        pitchCombo.addActionListener(pitchListener);
        // Only pitch's combo and invert box also notify this dialog, so actionPerformed can copy
        // pitch's choice to thrust while five-channel mode is off.
        pitchCombo.addActionListener(this);
        pitchInvertBox.addActionListener(pitchListener);
        pitchInvertBox.addActionListener(this);

        AxisSelectionListener rollListener = new AxisSelectionListener(channels, rollCombo, rollInvertBox, rollMonitor);
        rollCombo.addActionListener(rollListener);
        rollInvertBox.addActionListener(rollListener);

        AxisSelectionListener nickListener = new AxisSelectionListener(channels, nickCombo, nickInvertBox, nickMonitor);
        nickCombo.addActionListener(nickListener);
        nickInvertBox.addActionListener(nickListener);

        AxisSelectionListener yawListener = new AxisSelectionListener(channels, yawCombo, yawInvertBox, yawMonitor);
        yawCombo.addActionListener(yawListener);
        yawInvertBox.addActionListener(yawListener);

        // Kept in a field, unlike the other listeners, so setFiveChannelMode can call its
        // selectAxis after forcing the thrust combo.
        thrustLinker = new AxisSelectionListener(channels, thrustCombo, thrustInvertBox, thrustMonitor);
        thrustCombo.addActionListener(thrustLinker);
        thrustInvertBox.addActionListener(thrustLinker);

        // Filled in pitch, roll, nick, yaw, thrust order, matching the individual monitor fields.
        monitors = new AxisPollThread[5];
        monitors[0] = pitchMonitor;
        monitors[1] = rollMonitor;
        monitors[2] = nickMonitor;
        monitors[3] = yawMonitor;
        monitors[4] = thrustMonitor;

        pack();
        setVisible(true);
    }

    /**
     * Creates and lays out all widgets. The center grid uses column 0 for function names, 1 for
     * axis combos, 2 for invert boxes, 3 for live bars and 4 for value labels. Row 0 holds the
     * headers, rows 2 to 6 the five functions and row 7 the advanced options.
     */
    private void buildUi()
    {
        // Modal and always on top. The modal flag is what makes the constructor's setVisible call
        // wait until the dialog closes.
        setAlwaysOnTop(true);
        setModal(true);
        getContentPane().setLayout(new BorderLayout());
        setTitle(bundle.getString("controllerConfiguration"));
        addWindowListener(this);

        collectivePitchLabel = new JLabel();
        cyclicRollLabel = new JLabel();
        cyclicNickLabel = new JLabel();
        rudderLabel = new JLabel();
        engineSpeedLabel = new JLabel();
        function2Label = new JLabel();
        invertLabel = new JLabel();
        stick2Label = new JLabel();
        pitchValueLabel = new JLabel();
        rollValueLabel = new JLabel();
        nickValueLabel = new JLabel();
        yawValueLabel = new JLabel();
        thrustValueLabel = new JLabel();
        use5ChannelsLabel = new JLabel();
        ignorePitchThrustLabel = new JLabel();
        ignoreExpoDualRateLabel = new JLabel();
        okButton = new JButton();
        okButton.addActionListener(this);
        cancelButton = new JButton();
        cancelButton.addActionListener(this);
        autoConfigButton = new JButton();
        autoConfigButton.addActionListener(this);
        loadButton = new JButton();
        loadButton.addActionListener(this);
        saveButton = new JButton();
        saveButton.addActionListener(this);
        keysButton = new JButton();
        keysButton.addActionListener(this);
        buttonConfigButton = new JButton();
        buttonConfigButton.addActionListener(this);
        pitchInvertBox = new JCheckBox();
        rollInvertBox = new JCheckBox();
        nickInvertBox = new JCheckBox();
        yawInvertBox = new JCheckBox();
        thrustInvertBox = new JCheckBox();
        use5ChannelsBox = new JCheckBox();
        ignorePitchThrustBox = new JCheckBox();
        ignoreExpoDualRateBox = new JCheckBox();
        pitchCombo = new JComboBox();
        rollCombo = new JComboBox();
        nickCombo = new JComboBox();
        yawCombo = new JComboBox();
        thrustCombo = new JComboBox();
        pitchBar = new JProgressBar();
        rollBar = new JProgressBar();
        nickBar = new JProgressBar();
        yawBar = new JProgressBar();
        thrustBar = new JProgressBar();
        centerPanel = new JPanel();
        topPanel = new JPanel();
        bottomPanel = new JPanel();

        // Add titled border to center panel
        centerPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("sticks2")));
        centerPanel.setLayout(new GridBagLayout());

        function2Label.setText(bundle.getString("function2"));
        centerPanel.add(function2Label, constraints(0, 0));

        stick2Label.setText(bundle.getString("stick2"));
        centerPanel.add(stick2Label, constraints(1, 0));

        invertLabel.setText(bundle.getString("invert"));
        centerPanel.add(invertLabel, constraints(2, 0));

        collectivePitchLabel.setText(bundle.getString("collectivePitch"));
        centerPanel.add(collectivePitchLabel, constraints(0, 2));

        cyclicRollLabel.setText(bundle.getString("cyclicRoll"));
        centerPanel.add(cyclicRollLabel, constraints(0, 3));

        cyclicNickLabel.setText(bundle.getString("cyclicNick"));
        centerPanel.add(cyclicNickLabel, constraints(0, 4));

        rudderLabel.setText(bundle.getString("rudder"));
        centerPanel.add(rudderLabel, constraints(0, 5));

        engineSpeedLabel.setText(bundle.getString("engineSpeed"));
        centerPanel.add(engineSpeedLabel, constraints(0, 6));

        use5ChannelsLabel.setText(bundle.getString("use5Channels"));
        // Only the five-channel box reports to this dialog. The two ignore boxes are read only
        // when saving.
        use5ChannelsBox.addActionListener(this);

        ignorePitchThrustLabel.setText(bundle.getString("ignorePitchThrust"));
        ignoreExpoDualRateLabel.setText(bundle.getString("ignoreExpoDualRate"));

        int index;
        // Every combo lists the axes in model order, so a combo index equals an axis index.
        // restoreSelections and applyMapping rely on this when they select by getIndex().
        for (index = 0; index < model.getAxisCount(); ++index)
        {
            pitchCombo.addItem(model.getAxisName(index));
            rollCombo.addItem(model.getAxisName(index));
            nickCombo.addItem(model.getAxisName(index));
            yawCombo.addItem(model.getAxisName(index));
            thrustCombo.addItem(model.getAxisName(index));
        }

        centerPanel.add(pitchCombo, constraints(1, 2));
        centerPanel.add(rollCombo, constraints(1, 3));
        centerPanel.add(nickCombo, constraints(1, 4));
        centerPanel.add(yawCombo, constraints(1, 5));
        centerPanel.add(thrustCombo, constraints(1, 6));
        centerPanel.add(pitchInvertBox, constraints(2, 2));
        centerPanel.add(rollInvertBox, constraints(2, 3));
        centerPanel.add(nickInvertBox, constraints(2, 4));
        centerPanel.add(yawInvertBox, constraints(2, 5));
        centerPanel.add(thrustInvertBox, constraints(2, 6));

        pitchBar.setPreferredSize(new Dimension(166, 19));
        centerPanel.add(pitchBar, constraints(3, 2));

        rollBar.setPreferredSize(new Dimension(166, 19));
        centerPanel.add(rollBar, constraints(3, 3));

        nickBar.setPreferredSize(new Dimension(166, 19));
        centerPanel.add(nickBar, constraints(3, 4));

        yawBar.setPreferredSize(new Dimension(166, 19));
        centerPanel.add(yawBar, constraints(3, 5));

        thrustBar.setPreferredSize(new Dimension(166, 19));
        centerPanel.add(thrustBar, constraints(3, 6));

        pitchValueLabel.setPreferredSize(new Dimension(30, 13));
        pitchValueLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        centerPanel.add(pitchValueLabel, constraints(4, 2));

        rollValueLabel.setPreferredSize(new Dimension(30, 13));
        rollValueLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        centerPanel.add(rollValueLabel, constraints(4, 3));

        nickValueLabel.setPreferredSize(new Dimension(30, 13));
        nickValueLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        centerPanel.add(nickValueLabel, constraints(4, 4));

        yawValueLabel.setPreferredSize(new Dimension(30, 13));
        yawValueLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        centerPanel.add(yawValueLabel, constraints(4, 5));

        thrustValueLabel.setPreferredSize(new Dimension(30, 13));
        thrustValueLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        centerPanel.add(thrustValueLabel, constraints(4, 6));

        Panel advancedOptionsPanel = new Panel(new GridBagLayout());
        advancedOptionsPanel.add(use5ChannelsBox, constraints(0, 0));
        advancedOptionsPanel.add(use5ChannelsLabel, constraints(1, 0));
        advancedOptionsPanel.add(ignorePitchThrustBox, constraints(0, 1));
        advancedOptionsPanel.add(ignorePitchThrustLabel, constraints(1, 1));
        advancedOptionsPanel.add(ignoreExpoDualRateBox, constraints(0, 2));
        advancedOptionsPanel.add(ignoreExpoDualRateLabel, constraints(1, 2));
        centerPanel.add(advancedOptionsPanel, constraints(3, 7));

        getContentPane().add(centerPanel, "Center");

        topPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("configurationTitleNorth")));
        autoConfigButton.setText(bundle.getString("buttonAutoConfiguration"));
        autoConfigButton.setPreferredSize(new Dimension(180, 23));
        topPanel.add(autoConfigButton);

        buttonConfigButton.setText(bundle.getString("buttonButtonConfiguration"));
        buttonConfigButton.setPreferredSize(new Dimension(180, 23));
        topPanel.add(buttonConfigButton);

        keysButton.setText(bundle.getString("buttonKeysConfiguration"));
        keysButton.setPreferredSize(new Dimension(180, 23));
        topPanel.add(keysButton);

        getContentPane().add(topPanel, "North");

        okButton.setText(bundle.getString("buttonOK"));
        okButton.setPreferredSize(new Dimension(140, 23));
        bottomPanel.add(okButton);

        cancelButton.setText(bundle.getString("buttonCancel"));
        cancelButton.setPreferredSize(new Dimension(140, 23));
        bottomPanel.add(cancelButton);

        loadButton.setText(bundle.getString("buttonLoad"));
        loadButton.setPreferredSize(new Dimension(140, 23));
        bottomPanel.add(loadButton);

        saveButton.setText(bundle.getString("buttonSave"));
        saveButton.setPreferredSize(new Dimension(140, 23));
        bottomPanel.add(saveButton);

        getContentPane().add(bottomPanel, "South");
        getRootPane().setDefaultButton(okButton);

        // Centers the dialog on the owner, overriding setLocationRelativeTo. Example: owner at
        // (100, 50) with preferred size 800x600 and a 600x400 dialog gives (100+400-300,
        // 50+300-200) = (200, 150).
        Point ownerLocation = owner.getLocation();
        Dimension ownerSize = owner.getPreferredSize();
        setLocationRelativeTo(owner);
        setLocation(
                ownerLocation.x + ownerSize.width / 2 - getPreferredSize().width / 2,
                ownerLocation.y + ownerSize.height / 2 - getPreferredSize().height / 2);
    }
    /**
     * Reads a controller file into the fields. A null name means the device's default file: the
     * device name passed through FileTools.toFileName, with ".xml" added, in the controller
     * resource folder. A missing file is first created and filled with defaults.
     */
    private void loadConfig(String fileName)
    {
        File file = null;

        if (fileName == null)
        {
            String defaultPath = ResourcePaths.getControllerPath() + FileTools.toFileName(model.getDevice().getName()) + ".xml";
            file = new File(defaultPath);
        } else
        {
            file = new File(fileName);
        }

        boolean createNewFile;
        // A missing file is created empty here, so the defaults below are then written into it.
        if (file.exists())
            createNewFile = false;
        else
        {
            FileUtil.createFile(file.getAbsoluteFile().toString());
            createNewFile = true;
        }

        // Defaults are the running input's: pitch, roll, nick, yaw on the first four axes, thrust
        // on the pitch axis, one uncalibrated servo entry (scale 1) per axis, every button set to
        // "none" and not inverted, and an empty keyboard map and analog-button list. These are
        // saved and then loaded so the reads below see the same values as for an existing file.
        if (createNewFile)
        {
            // Create a new file with default values.
            configFile = new ControllerSettings(file.getAbsoluteFile().toString(), false);
            String[] functions = { "Pitch", "Roll", "Nick", "Yaw", "Thrust" };
            for (int i = 0; i < functions.length; ++i)
                configFile.setInvert(functions[i], model.getAxisName(Math.min(i % 4, model.getAxisCount() - 1)), false);
            for (int i = 0; i < model.getAxisCount(); ++i)
            {
                AxisChannel axis = new AxisChannel(model.getAxisName(i), i);
                axis.setUpperScale(1f);
                axis.setLowerScale(1f);
                configFile.saveServo(axis);
            }
            int buttonCount = model.getButtonCount();
            // Buttons are numbered from 1 in the file, so button index i is stored as i+1.
            for (int i = 0; i < buttonCount; ++i)
                configFile.setButton(i+1, "none");
            for (int i = 0; i < buttonCount; ++i)
                configFile.setInvertButton(i+1, false);
            configFile.saveKeyboard(new HashMap());
            configFile.saveAnalogButtons(new Vector());
            configFile.save();
            configFile.load();
        } else
        {
            configFile = new ControllerSettings(file.getAbsoluteFile().toString(), true);
        }

        // Load per-axis scales and offsets. The array is filled in place, because the axis
        // selection listeners keep it: after Load the live bars then use the loaded channels.
        if (channels == null)
            channels = new AxisChannel[model.getAxisCount()];
        for (int i = 0; i < channels.length; ++i)
        {
            String servoName = model.getAxisName(i);
            channels[i] = new AxisChannel(servoName, i);
            // Keys are the prefix followed by the axis name. For an axis named "X" this reads
            // ServoPlusX, ServoMinusX and OffsetX.
            channels[i].setUpperScale(configFile.getFloat("ServoPlus" + servoName, false, 0.01f));
            channels[i].setLowerScale(configFile.getFloat("ServoMinus" + servoName, false, 0.01f));
            channels[i].setReference(configFile.getFloat("Offset" + servoName, false, 0f));
        }

        // Each function's axis setting comes from the file's servo entry for that function, and
        // its invert flag is then set from the separate invert entry.
        pitchSetting = configFile.loadPitchServo(model);
        pitchSetting.setInverted(configFile.isInvertPitch());

        rollSetting = configFile.loadRollServo(model);
        rollSetting.setInverted(configFile.isInvertRoll());

        nickSetting = configFile.loadNickServo(model);
        nickSetting.setInverted(configFile.isInvertNick());

        yawSetting = configFile.loadYawServo(model);
        yawSetting.setInverted(configFile.isInvertYaw());

        thrustSetting = configFile.loadThrustServo(model);
        thrustSetting.setInverted(configFile.isInvertThrust());

        // Load mapping configuration
        keyMap = configFile.getKeyMap();
        mixes = configFile.getAnalogButtons();
        savedIgnorePitchThrust = configFile.isIgnorePitchThrust();
        savedIgnoreExpoDualRate = configFile.isIgnoreExpoDualRate();
        // The button names, channel indices and button invert flags are taken from the controller
        // set and the channel registry, not read from the file in this method.
        channelNames = model.getChannelNames();
        channelMap = ChannelIndexRegistry.getInstance().lookupIndices(channelNames);
        invertFlags = model.getInvertFlags();
    }

    /**
     * Restore combo box selections from saved configuration after UI is built.
     */
    private void restoreSelections()
    {
        // Works because combo index equals axis index. After a Load, the listeners are attached,
        // so these selections also reach them.
        pitchCombo.setSelectedIndex(pitchSetting.getIndex());
        pitchInvertBox.setSelected(pitchSetting.isInverted());

        rollCombo.setSelectedIndex(rollSetting.getIndex());
        rollInvertBox.setSelected(rollSetting.isInverted());

        nickCombo.setSelectedIndex(nickSetting.getIndex());
        nickInvertBox.setSelected(nickSetting.isInverted());

        yawCombo.setSelectedIndex(yawSetting.getIndex());
        yawInvertBox.setSelected(yawSetting.isInverted());

        thrustCombo.setSelectedIndex(thrustSetting.getIndex());
        thrustInvertBox.setSelected(thrustSetting.isInverted());

        // Five-channel mode is only possible with more than four axes. Otherwise it is forced off
        // whatever the file says, which also makes thrust copy pitch's axis and invert.
        setFiveChannelMode(model.getAxisCount() > 4 ? configFile.isUseFiveChannels() : false);

        // Set after setFiveChannelMode, which may disable these boxes but does not change their
        // selection.
        ignorePitchThrustBox.setSelected(savedIgnorePitchThrust);
        ignoreExpoDualRateBox.setSelected(savedIgnoreExpoDualRate);
    }

    /**
     * Writes the current state to a file, the device's default file when the name is null. A fresh
     * settings object is cleared before writing, so only the keys written below end up in the
     * file.
     */
    private void saveConfig(String fileName)
    {
        if (fileName == null)
            fileName = ResourcePaths.getControllerPath() + FileTools.toFileName(model.getDevice().getName()) + ".xml";

        File file = new File(fileName);
        if (!file.exists())
            FileUtil.createFile(fileName);
        ControllerSettings config = new ControllerSettings(fileName, false);
        config.clear();

        // Each function's axis name is taken from its poll thread, while the invert flag is taken
        // from the check box.
        config.setInvert("Pitch", pitchMonitor.getAxis().getName(), pitchInvertBox.isSelected());
        config.setInvert("Roll", rollMonitor.getAxis().getName(), rollInvertBox.isSelected());
        config.setInvert("Nick", nickMonitor.getAxis().getName(), nickInvertBox.isSelected());
        config.setInvert("Yaw", yawMonitor.getAxis().getName(), yawInvertBox.isSelected());
        config.setInvert("Thrust", thrustMonitor.getAxis().getName(), thrustInvertBox.isSelected());
        // The booleans are stored as the strings "true" or "false" through string concatenation.
        config.setValue("UseFiveChannels", "" + use5ChannelsBox.isSelected());
        config.setValue("IgnorePitchThrust", "" + ignorePitchThrustBox.isSelected());
        config.setValue("IgnoreExpoDualRate", "" + ignoreExpoDualRateBox.isSelected());

        int i;
        for (i = 0; i < channels.length; ++i)
            config.saveServo(channels[i]);

        // Button numbers start at 1. Example: channelMap {3, -1} writes registry entry 3's name
        // for button 1 and "none" for button 2.
        for (i = 0; i < channelMap.length; ++i)
        {
            String name = "none";
            int index = channelMap[i];

            if (index >= 0)
                name = ((ChannelEntry)ChannelIndexRegistry.getInstance().getChannels().get(index)).getName();

            config.setButton(i+1, name);
        }

        for (i = 0; i < invertFlags.length; ++i)
            config.setInvertButton(i+1, invertFlags[i]);

        config.saveKeyboard(keyMap);
        config.saveAnalogButtons(mixes);
        config.save();
        // The application and the main view are refreshed after every save, including Save to a
        // chosen file.
        app.refresh();
        app.getMainFrame().refreshView();
    }

    /**
     * Applies a four-function mapping: combos and invert boxes follow the given channels, and
     * thrust takes pitch's axis and invert. Every other axis is turned into analog button mixes,
     * and five-channel mode is switched off.
     */
    public final void applyMapping(AxisChannel pitch, AxisChannel roll, AxisChannel nick, AxisChannel yaw)
    {
        pitchCombo.setSelectedIndex(pitch.getIndex());
        rollCombo.setSelectedIndex(roll.getIndex());
        nickCombo.setSelectedIndex(nick.getIndex());
        yawCombo.setSelectedIndex(yaw.getIndex());
        thrustCombo.setSelectedIndex(pitch.getIndex());
        pitchInvertBox.setSelected(pitch.isInverted());
        rollInvertBox.setSelected(roll.isInverted());
        nickInvertBox.setSelected(nick.isInverted());
        yawInvertBox.setSelected(yaw.isInverted());
        thrustInvertBox.setSelected(pitch.isInverted());
        // Pitch's index appears twice because thrust shares the pitch axis.
        int[] servoIndices = new int[] { pitch.getIndex(), roll.getIndex(), nick.getIndex(), yaw.getIndex(), pitch.getIndex() };

        // Turn every axis not used by a stick function into button mixes
        Vector newMixes = new Vector();
        for (int i = 0; i < channels.length; ++i)
        {
            int servoIndex = channels[i].getIndex();
            // Axes already used by a stick function produce no mixes.
            if (contains(servoIndex, servoIndices))
            continue;

            // Each free axis can give a plus mix and a minus mix. Example: with six axes and
            // sticks on 0 to 3, axes 4 and 5 give at most four mixes. The old list is passed so
            // each mix keeps the index and invert flag of an existing mix with the same name.
            ButtonMapping plus = createMix(channels[i], true, mixes);
            if (plus != null)
                newMixes.add(plus);

            ButtonMapping minus = createMix(channels[i], false, mixes);
            if (minus != null)
                newMixes.add(minus);
        }
        // The field is replaced with a new list, so dialogs opened later get the rebuilt mixes.
        mixes = newMixes;
        setFiveChannelMode(false);
    }

    /**
     * Linear search, true when value occurs anywhere in values.
     */
    private static boolean contains(int value, int[] values)
    {
        for (int j = 0; j < values.length; ++j)
        {
            if (values[j] == value)
                return true;
        }

        return false;
    }

    /**
     * Returns null when the chosen side's scale is not positive. Example: axis "Z" with upper 0.8
     * and lower 0.5 gives "Z+" with value 0.8 and "Z-" with value -0.5. A new mix starts with
     * index -1, not inverted, unless an existing mix has the same name. In that case it takes
     * that mix's index and invert flag, and only the first match counts.
     */
    private static ButtonMapping createMix(AxisChannel servo, boolean plus, Vector mixes)
    {
        // && binds tighter than ||, so this reads as (plus and upper > 0) or (minus and lower >
        // 0).
        if (plus && servo.getUpperScale() > 0.0f || !plus && servo.getLowerScale() > 0.0f)
        {
            ButtonMapping mix = new ButtonMapping();
            if (plus)
            {
                mix.setName(servo.getName() + "+");
                mix.setValue(servo.getUpperScale());
            } else
            {
                mix.setName(servo.getName() + "-");
                mix.setValue(-servo.getLowerScale());
            }
            mix.setAxis(servo.getIndex());
            // The mix also carries the axis index and the axis reference offset.
            mix.setReference(servo.getReference());
            mix.setIndex(-1);
            mix.setInverted(false);

            for (int i = 0; i < mixes.size(); ++i)
            {
                ButtonMapping listMix = (ButtonMapping)mixes.get(i);
                if (listMix.getName().equals(mix.getName()))
                {
                    mix.setIndex(listMix.getIndex());
                    mix.setInverted(listMix.isInverted());
                    break;
                }
            }

            return mix;
        } else
        {
            return null;
        }
    }

    /**
     * Used by OK, Cancel and window closing. It asks each poll thread to stop, flags the polling
     * thread, disposes the dialog and then stops the application manager.
     */
    private void shutdown()
    {
        for (int i = 0; i < monitors.length; i++)
        {
            if (monitors[i] != null)
                monitors[i].requestStop(true);
        }

        if (poller != null)
            poller.stopRequested = true;

        this.dispose();
        AppManager.getInstance().stop();
    }

    /**
     * Dispatches on the event source. Pitch combo and invert events are handled only for mirroring
     * to thrust. Roll, nick, yaw and thrust changes are handled by their own selection listeners.
     */
    public final void actionPerformed(ActionEvent evt)
    {
        if (evt.getSource() == okButton)
        {
            // These counters are used as 0/1 flags. "Keys" means the keyboard map, and
            // "Assignments" means button assignments or analog mixes.
            int idle1Assignments = 0;
            int idle1Keys = 0;
            int idle2Assignments = 0;
            int idle2Keys = 0;
            int autoAssignments = 0;
            int autoKeys = 0;

            // Key map values are registry indices. Entries whose index is beyond the registry list
            // are skipped.
            for (Iterator i = keyMap.entrySet().iterator(); i.hasNext();)
            {
                Map.Entry entry = (Map.Entry)i.next();
                int index = (Integer)entry.getValue();

                if (index < ChannelIndexRegistry.getInstance().getChannels().size())
                {
                    if (((ChannelEntry)ChannelIndexRegistry.getInstance().getChannels().get(index)).getName().equals("idleUp1"))
                        idle1Keys = 1;
                    if (((ChannelEntry)ChannelIndexRegistry.getInstance().getChannels().get(index)).getName().equals("idleUp2"))
                        idle2Keys = 1;
                    if (((ChannelEntry)ChannelIndexRegistry.getInstance().getChannels().get(index)).getName().equals("autoRotation"))
                        autoKeys = 1;
                }
            }

            // Button assignments: a non-negative channelMap entry names a registry channel.
            if (channelMap != null)
            {
                for (int i = 0; i < channelMap.length; ++i)
                {
                    int index = channelMap[i];
                    if (index >= 0)
                    {
                        if (((ChannelEntry)ChannelIndexRegistry.getInstance().getChannels().get(index)).getName().equals("idleUp1"))
                            idle1Assignments = 1;
                        if (((ChannelEntry)ChannelIndexRegistry.getInstance().getChannels().get(index)).getName().equals("idleUp2"))
                            idle2Assignments = 1;
                        if (((ChannelEntry)ChannelIndexRegistry.getInstance().getChannels().get(index)).getName().equals("autoRotation"))
                            autoAssignments = 1;
                    }
                }
            }

            // Analog mixes count as assignments too, so an idle-up on a mix satisfies the same
            // rule as one on a button.
            if (mixes != null)
            {
                for (int i = 0; i < mixes.size(); ++i)
                {
                    int index = ((ButtonMapping)mixes.get(i)).getIndex();
                    if (index >= 0)
                    {
                        if (((ChannelEntry)ChannelIndexRegistry.getInstance().getChannels().get(index)).getName().equals("idleUp1"))
                            idle1Assignments = 1;
                        if (((ChannelEntry)ChannelIndexRegistry.getInstance().getChannels().get(index)).getName().equals("idleUp2"))
                            idle2Assignments = 1;
                        if (((ChannelEntry)ChannelIndexRegistry.getInstance().getChannels().get(index)).getName().equals("autoRotation"))
                            autoAssignments = 1;
                    }
                }
            }

            boolean valid = true;

            // idleUp1 and idleUp2 must each be defined exactly once, either as an assignment or as
            // a key. Autorotation is optional but may not be both. Only the first failing rule is
            // reported. Example: idleUp1 on a button and on a key gives the noIdleUp1Double
            // message.
            if (idle1Assignments == 0 && idle1Keys == 0)
            {
                new ErrorDialog(this, bundle.getString("idleup1HasToBeDefined"), true);
                valid = false;
            } else if (idle2Assignments == 0 && idle2Keys == 0)
            {
                new ErrorDialog(this, bundle.getString("idleup2HasToBeDefined"), true);
                valid = false;
            } else if (idle1Assignments != 0 && idle1Keys != 0)
            {
                new ErrorDialog(this, bundle.getString("noIdleUp1Double"), true);
                valid = false;
            } else if (idle2Assignments != 0 && idle2Keys != 0)
            {
                new ErrorDialog(this, bundle.getString("noIdleUp2Double"), true);
                valid = false;
            } else if (autoAssignments != 0 && autoKeys != 0)
            {
                new ErrorDialog(this, bundle.getString("noAutorotationDouble"), true);
                valid = false;
            }

            if (valid)
            {
                // OK always saves to the device's default file, even after loading or saving
                // another file.
                saveConfig(null);

                ModelSettingsUtil.apply(app.getControllerSet());
                shutdown();
            }
        } else
        if (evt.getSource() == cancelButton)
        {
            shutdown();
        } else
        if (evt.getSource() == autoConfigButton)
        {
            // The wizard resets and recalibrates the channel objects themselves, so their values
            // are copied first and written back unless the wizard ends with Finish.
            backupChannels = new AxisChannel[channels.length];

            for (int i = 0; i < channels.length; ++i)
            {
                backupChannels[i] = new AxisChannel(channels[i].getName(), channels[i].getIndex());
                backupChannels[i].copyFrom(channels[i]);
            }

            // If the wizard does not report finished, every channel is restored from its copy.
            if (!new AutoConfigDialog(this, model, channels).isFinished())
            {
                for (int i = 0; i < channels.length; ++i)
                    channels[i].copyFrom(backupChannels[i]);
            }
        } else
        if (evt.getSource() == loadButton)
        {
            JFileChooser fileDialog = new JFileChooser(ResourcePaths.getControllerPath());
            fileDialog.setFileFilter(new XmlFileFilter());
            int returnCode = fileDialog.showOpenDialog(this);
            String fileName = null;

            if (returnCode == JFileChooser.APPROVE_OPTION)
            {
                fileName = fileDialog.getSelectedFile().getAbsoluteFile().toString();
                // Reloads the fields from the chosen file, then pushes them into the widgets,
                // where the now attached listeners see the changes.
                loadConfig(fileName);
                restoreSelections();  // Restore combo selections from loaded config
            }
        } else
        if (evt.getSource() == saveButton)
        {
            JFileChooser fileDialog = new JFileChooser(ResourcePaths.getControllerPath());
            fileDialog.setFileFilter(new XmlFileFilter());
            int returnCode = fileDialog.showSaveDialog(this);
            String fileName = null;

            if (returnCode == JFileChooser.APPROVE_OPTION)
            {
                fileName = fileDialog.getSelectedFile().getAbsoluteFile().toString();
                // A missing .xml extension is added, so "pad" is saved as "pad.xml".
                if (!fileName.endsWith(".xml"))
                    fileName = fileName + ".xml";
                saveConfig(fileName);
            }
        } else
        if (evt.getSource() == keysButton)
        {
            // The mapping dialog receives the key map used by saveConfig and the OK check.
            MappingDialog dialog = new MappingDialog(this, keyMap);
            dialog.setVisible(true);
        } else
        if (evt.getSource() == buttonConfigButton)
        {
            // The advanced dialog receives the button invert flags, channel indices and mix list
            // that saveConfig writes.
            AdvancedDialog dialog = new AdvancedDialog(this, model, app.getControllerSet().getButtonStates(), invertFlags, channelMap, mixes);
            dialog.setVisible(true);
        } else
        if (evt.getSource() == use5ChannelsBox)
        {
            setFiveChannelMode(use5ChannelsBox.isSelected());
        } else
        if (evt.getSource() == pitchInvertBox)
        {
            // Check box setSelected does not fire action events, so this mirroring reacts only to
            // user clicks. setFiveChannelMode does its own copy.
            if (!use5ChannelsBox.isSelected())
                thrustInvertBox.setSelected(pitchInvertBox.isSelected());
        } else
        if (evt.getSource() == pitchCombo && !use5ChannelsBox.isSelected())
        {
            // Keeps thrust on pitch's axis whenever five-channel mode is off.
            thrustCombo.setSelectedIndex(pitchCombo.getSelectedIndex());
        }
    }

    public final void windowOpened(WindowEvent windowevent)
    {
    }

    /**
     * Closing the window through its frame acts like Cancel: nothing is saved.
     */
    public final void windowClosing(WindowEvent windowevent)
    {
        shutdown();
    }

    public final void windowClosed(WindowEvent windowevent)
    {
    }

    public final void windowIconified(WindowEvent windowevent)
    {
    }

    public final void windowDeiconified(WindowEvent windowevent)
    {
    }

    public final void windowActivated(WindowEvent windowevent)
    {
    }

    public final void windowDeactivated(WindowEvent windowevent)
    {
    }

    /**
     * Shared grid cell: equal weights, 5-pixel top and bottom and 2-pixel side insets, filled
     * horizontally and anchored at the line start.
     */
    private static GridBagConstraints constraints(int column, int row)
    {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = column;
        c.gridy = row;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.insets = new Insets(5, 2, 5, 2);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.LINE_START;
        return c;
    }

    /**
     * Switches thrust between its own axis and mirroring pitch. With four or fewer axes the box is
     * disabled and the mode is always off. Switching off copies pitch's axis and invert to thrust
     * and locks both thrust controls. Switching on only unlocks controls, so thrust keeps its
     * current axis until changed.
     */
    private void setFiveChannelMode(boolean enabled)
    {
        if (model.getAxisCount() <= 4)
        {
            use5ChannelsBox.setEnabled(false);
            enabled = false;
        }

        if (!enabled)
        {
            use5ChannelsBox.setSelected(false);
            ignorePitchThrustBox.setEnabled(false);
            ignoreExpoDualRateBox.setEnabled(false);
            boolean invert = pitchInvertBox.isSelected();
            // The stored thrust setting also takes pitch's invert flag, not only the check box.
            thrustSetting.setInverted(invert);
            thrustCombo.setSelectedIndex(pitchCombo.getSelectedIndex());
            thrustCombo.setEnabled(false);

            // Called after the thrust combo changes. Null while restoreSelections runs during
            // construction.
            if (thrustLinker != null)
                thrustLinker.selectAxis();

            thrustInvertBox.setSelected(invert);
            thrustInvertBox.setEnabled(false);
        } else
        {
            // Also selects the box, since restoreSelections and applyMapping call this without a
            // user click.
            use5ChannelsBox.setSelected(true);
            thrustCombo.setEnabled(true);
            thrustInvertBox.setEnabled(true);
            ignorePitchThrustBox.setEnabled(true);
            ignoreExpoDualRateBox.setEnabled(true);
        }
    }
}
