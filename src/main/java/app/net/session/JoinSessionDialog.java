/*
 * Shows a modal dialog where the user picks or types a session server to join, then validates the
 * input and keeps the chosen values for the caller. The constructor builds the layout, prefills
 * the server address with the machine's public IP and fills the session table from a remote list
 * via loadSessions. Selecting a table row copies that session's address, port and mode into the
 * editable fields. Connect runs validateInput, which stores the parsed values and sets connected
 * before the dialog is disposed. Because the dialog is modal, the caller reads the getters after
 * setVisible returns.
 */
package app.net.session;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

import app.dialog.ErrorDialog;
import app.locale.Localizer;
import app.menu.MainWindow;

/**
 * The dialog is its own listener for its three buttons, for table row selection and for window
 * events.
 */
@SuppressWarnings("serial")
public final class JoinSessionDialog extends JDialog
        implements ActionListener, WindowListener, ListSelectionListener
{
    /**
     * Set from the trimmed password field by validateInput, and only once the name check has
     * passed.
     */
    private String password;
    private MainWindow mainWindow;
    private JTextField ipField, portField, clientPortField, nameField;
    private JLabel ipLabel, portLabel, clientPortLabel, nameLabel;
    private JPanel sessionsPanel, serverPanel, mainPanel, buttonPanel;
    private JButton connectButton, cancelButton, updateButton;
    private JScrollPane tableScrollPane;
    private ResourceBundle bundle;
    private JComboBox modeComboBox;
    private JTable sessionTable;
    private PilotTableModel tableModel;
    private JTextField passwordField;
    private JLabel passwordLabel;
    /**
     * Holds SessionEntry objects; index i matches table row i, which valueChanged and the password
     * check in validateInput both rely on.
     */
    private Vector sessions;
    /**
     * Starts as the fetched public IP and is overwritten with the trimmed field text when
     * validateInput runs.
     */
    private String serverIp;
    /**
     * A clientPort of 0 means the client port field was left empty.
     */
    private int serverPort, clientPort;
    /**
     * Becomes true only when validateInput succeeds, so a cancelled or closed dialog reports
     * false.
     */
    private boolean connected = false;
    private String playerName;
    private ConnectionType mode;

    /**
     * Builds every component, loads the session list, then packs; setVisible blocks because the
     * dialog is modal.
     */
    public JoinSessionDialog(MainWindow mainWindow)
    {
        super(mainWindow);
        this.mainWindow = mainWindow;
        this.bundle = Localizer.getInstance().getBundle();
        try
        {
            // fetchPublicIp catches its own failures and returns an empty string, so the server
            // field starts blank when the lookup fails.
            this.serverIp = fetchPublicIp();
        }
        catch (Exception e)
        {
            this.serverIp = "";
        }
        this.sessions = new Vector();

        this.setModal(true);
        this.ipField = new JTextField();
        this.ipField.setPreferredSize(new Dimension(200, 23));
        this.ipField.setText(this.serverIp);
        // Default server port shown until the user edits it or selects a listed session.
        this.portField = new JTextField("1025");
        this.portField.setPreferredSize(new Dimension(50, 23));
        this.clientPortField = new JTextField();
        this.clientPortField.setPreferredSize(new Dimension(50, 23));
        this.ipLabel = new JLabel(this.bundle.getString("ip"));
        this.portLabel = new JLabel(this.bundle.getString("port"));
        this.clientPortLabel = new JLabel(this.bundle.getString("myPort"));
        this.nameLabel = new JLabel(this.bundle.getString("myName"));
        this.nameField = new JTextField(this.mainWindow.getSettings().getPlayerName());
        this.nameField.setPreferredSize(new Dimension(200, 23));
        // valueChanged selects a mode by its display name, so these entries must be the same
        // strings toDisplayName returns; index 0 is the default.
        String[] modes = new String[] { ConnectionModeUtil.toDisplayName(ConnectionType.TCP_UDP_CLIENT_SERVER),
                ConnectionModeUtil.toDisplayName(ConnectionType.TCP_CLIENT_SERVER),
                ConnectionModeUtil.toDisplayName(ConnectionType.UDP_CLIENT_SERVER),
                ConnectionModeUtil.toDisplayName(ConnectionType.TCP_UDP_PEER_TO_PEER) };
        this.modeComboBox = new JComboBox(modes);
        this.modeComboBox.setSelectedIndex(0);
        this.passwordLabel = new JLabel(this.bundle.getString("password"));
        this.passwordField = new JTextField();
        this.passwordField.setPreferredSize(new Dimension(200, 23));
        this.updateButton = new JButton(this.bundle.getString("updateList"));
        this.updateButton.setMinimumSize(new Dimension(140, 23));
        this.updateButton.setPreferredSize(new Dimension(140, 23));
        this.updateButton.addActionListener(this);
        this.connectButton = new JButton(this.bundle.getString("connect"));
        this.connectButton.setMinimumSize(new Dimension(140, 23));
        this.connectButton.setPreferredSize(new Dimension(140, 23));
        this.connectButton.addActionListener(this);
        this.cancelButton = new JButton(this.bundle.getString("buttonCancel"));
        this.cancelButton.setMinimumSize(new Dimension(140, 23));
        this.cancelButton.setPreferredSize(new Dimension(140, 23));
        this.cancelButton.addActionListener(this);

        this.serverPanel = new JPanel();
        this.serverPanel.setBorder(BorderFactory.createTitledBorder(this.bundle.getString("server")));
        this.serverPanel.add(this.ipLabel);
        this.serverPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        this.serverPanel.add(this.ipField);
        this.serverPanel.add(this.portLabel);
        this.serverPanel.add(this.portField);
        this.serverPanel.add(this.modeComboBox);

        this.sessionsPanel = new JPanel();
        this.sessionsPanel.setBorder(BorderFactory.createTitledBorder(this.bundle.getString("currentSessions")));
        // The seven column titles fix the column indices 0 to 6 that loadSessions writes into; the
        // model starts with no rows.
        this.tableModel = new PilotTableModel(new String[] { this.bundle.getString("tableName"),
                this.bundle.getString("tableAirport"), this.bundle.getString("tablePilots"),
                this.bundle.getString("tableIP"), this.bundle.getString("tablePort"),
                this.bundle.getString("tableMode"), this.bundle.getString("tablePrivate") }, 0);
        this.sessionTable = new JTable(this.tableModel);
        TableColumnModel columnModel = this.sessionTable.getColumnModel();
        columnModel.getColumn(0).setPreferredWidth(130);
        columnModel.getColumn(1).setPreferredWidth(130);
        columnModel.getColumn(2).setPreferredWidth(70);
        columnModel.getColumn(3).setPreferredWidth(130);
        columnModel.getColumn(4).setPreferredWidth(70);
        columnModel.getColumn(5).setPreferredWidth(70);
        columnModel.getColumn(6).setPreferredWidth(70);
        // Whole single rows are selectable, so getSelectedRow in valueChanged always names one
        // session.
        this.sessionTable.setCellSelectionEnabled(false);
        this.sessionTable.setColumnSelectionAllowed(false);
        this.sessionTable.setRowSelectionAllowed(true);
        this.sessionTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.sessionTable.getSelectionModel().addListSelectionListener(this);
        this.tableScrollPane = new JScrollPane(this.sessionTable);
        this.tableScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        this.tableScrollPane.setPreferredSize(new Dimension(530, 180));
        this.sessionsPanel.add(this.tableScrollPane);

        this.mainPanel = new JPanel();
        this.mainPanel.setLayout(new BoxLayout(this.mainPanel, BoxLayout.Y_AXIS));
        JPanel namePortPanel = new JPanel();
        namePortPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        namePortPanel.add(this.nameLabel);
        namePortPanel.add(this.nameField);
        namePortPanel.add(this.clientPortLabel);
        namePortPanel.add(this.clientPortField);
        // The vertical BoxLayout stacks the panels in the order they are added: session table,
        // server, then the client panel.
        this.mainPanel.add(this.sessionsPanel);
        this.mainPanel.add(this.serverPanel);

        JPanel passwordPanel = new JPanel();
        passwordPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
        passwordPanel.add(this.passwordLabel);
        passwordPanel.add(this.passwordField);

        JPanel clientNamePanel = new JPanel();
        clientNamePanel.setBorder(BorderFactory.createTitledBorder(this.bundle.getString("clientYourComputer")));
        clientNamePanel.setLayout(new BoxLayout(clientNamePanel, BoxLayout.Y_AXIS));
        clientNamePanel.add(namePortPanel);
        clientNamePanel.add(passwordPanel);

        this.mainPanel.add(clientNamePanel);

        this.buttonPanel = new JPanel();
        this.buttonPanel.add(this.connectButton);
        this.buttonPanel.add(this.cancelButton);
        this.buttonPanel.add(this.updateButton);

        this.getContentPane().add(this.mainPanel, "Center");
        this.getContentPane().add(this.buttonPanel, "South");
        this.setTitle(this.bundle.getString("joinSession"));
        this.addWindowListener(this);
        // The centre is computed from the main window's preferred size rather than its actual
        // size.
        Point mainLocation = this.mainWindow.getLocation();
        Dimension mainSize = this.mainWindow.getPreferredSize();
        this.setLocationRelativeTo(this.mainWindow);
        // This position replaces the one set by setLocationRelativeTo; e.g. main at (100, 50),
        // size 800x600, dialog 560x400 gives x = 100 + 400 − 280 = 220 and y = 50 + 300 − 200 =
        // 150.
        this.setLocation(
                mainLocation.x + mainSize.width / 2 - this.getPreferredSize().width / 2,
                mainLocation.y + mainSize.height / 2 - this. getPreferredSize().height / 2);
        // The session list is loaded before pack so the filled table is in place when the dialog
        // is sized.
        this.loadSessions();
        // Pressing Enter triggers Connect.
        this.getRootPane().setDefaultButton(this.connectButton);
        this.pack();
    }

    /**
     * Replaces the session list with one entry per line read from the remote list, then rewrites
     * every table row from it.
     */
    private void loadSessions()
    {
        BufferedReader info = null;
        // Cleared first; if the fetch then fails, the early return leaves table rows from an
        // earlier load in place while sessions is empty, so valueChanged's bounds check ignores
        // clicks on them.
        this.sessions.removeAllElements();

        try
        {
            URL url = new URL("http://sim-host.example/sessions/sessions.php");
            info = new BufferedReader(
                new InputStreamReader(url.openStream()));
        }
        catch (Exception e)
        {
            // A failed connection disables the sessions panel and leaves the list empty.
            this.sessionsPanel.setEnabled(false);
            return;
        }

        try
        {
            String str = null;

            while ((str = info.readLine()) != null)
            {
                try
                {
                    // Lines the SessionEntry constructor rejects by throwing are skipped, so one
                    // bad line does not drop the others.
                    SessionEntry session = new SessionEntry(str);
                    this.sessions.add(session);
                }
                catch (Exception e) {}
            }
        }
        catch (Exception e) {}

        int sessionCount = this.sessions.size();
        // Resizing to the new count drops stale rows before they are overwritten.
        this.tableModel.setNumRows(sessionCount);

        for (int i = 0; i < sessionCount; i++)
        {
            this.tableModel.setValueAt(((SessionEntry)this.sessions.get(i)).getSessionName(), i, 0);
            this.tableModel.setValueAt(((SessionEntry)this.sessions.get(i)).getAirport(), i, 1);
            this.tableModel.setValueAt(((SessionEntry)this.sessions.get(i)).getPilots(), i, 2);
            this.tableModel.setValueAt(((SessionEntry)this.sessions.get(i)).getIp(), i, 3);
            this.tableModel.setValueAt(((SessionEntry)this.sessions.get(i)).getPort(), i, 4);
            this.tableModel.setValueAt(((SessionEntry)this.sessions.get(i)).getModeText(), i, 5);
            this.tableModel.setValueAt(((SessionEntry)this.sessions.get(i)).isPrivate() ? "yes" : "no", i, 6);
        }

        try
        {
            info.close();
        }
        catch (Exception e) {}

        // The panel is re-enabled only when at least one entry was read; an empty list leaves its
        // enabled state unchanged.
        if (sessionCount > 0)
        {
            this.sessionsPanel.setEnabled(true);
        }
    }

    /**
     * Copies the selected session's IP, port and mode into the server fields, which the user can
     * still edit before connecting.
     */
    public final void valueChanged(ListSelectionEvent e)
    {
        int selectedRow = this.sessionTable.getSelectedRow();
        // getSelectedRow returns −1 when the selection is cleared, for example while rows are
        // reset.
        if (selectedRow >= 0 && selectedRow < this.sessions.size())
        {
            this.ipField.setText(((SessionEntry)this.sessions.get(selectedRow)).getIp());
            this.portField.setText("" + ((SessionEntry)this.sessions.get(selectedRow)).getPort());
            this.modeComboBox.setSelectedItem(
                    ConnectionModeUtil.toDisplayName(((SessionEntry)this.sessions.get(selectedRow)).getConnectionType()));
        }

    }

    /**
     * Checks the fields in order and stops at the first error, showing an ErrorDialog and
     * returning false; on success the parsed values stay in the fields the getters return.
     */
    private boolean validateInput()
    {
        this.serverIp = this.ipField.getText().trim();
        try
        {
            // The port text is parsed without trimming, so surrounding spaces make it invalid.
            this.serverPort = Integer.parseInt(this.portField.getText());
        }
        catch (Exception e)
        {
            new ErrorDialog(this.mainWindow, "Invalid port of server");
            return false;
        }

        // The server port must be 1 to 65535, while the client port below also accepts 0.
        if (this.serverPort <= 0 || this.serverPort > 65535)
        {
            new ErrorDialog(this.mainWindow, "Invalid port of server");
            return false;
        }

        // Reset before parsing so a value from an earlier failed attempt is not kept.
        this.clientPort = 0;
        this.mode = ConnectionModeUtil.fromDisplayName((String)this.modeComboBox.getSelectedItem());
        // An empty client port field leaves the client port at 0
        if (!this.clientPortField.getText().trim().equals(""))
        {
            try
            {
                this.clientPort = Integer.parseInt(this.clientPortField.getText());
            }
            catch (Exception e)
            {
                new ErrorDialog(this.mainWindow, this.bundle.getString("invalidPortOfClient"));
                return false;
            }

            if (this.clientPort < 0 || this.clientPort > 65535)
            {
                new ErrorDialog(this.mainWindow, this.bundle.getString("invalidPortOfClient"));
                return false;
            }
        }

        this.playerName = this.nameField.getText().trim();
        if (this.playerName.equals(""))
        {
            new ErrorDialog(this.mainWindow, this.bundle.getString("nameRequired"));
            return false;
        }
        // The name is saved to the settings before the password check, so it persists even if the
        // password is then rejected.
        mainWindow.getSettings().setPlayerName(playerName);

        this.password = this.passwordField.getText().trim();
        boolean isValid = true;

        // Any private listed session at the chosen address whose password differs rejects the input
        for (int i = 0; i < this.sessions.size(); i++)
        {
            if (((SessionEntry)this.sessions.get(i)).getPort() == this.serverPort &&
                ((SessionEntry)this.sessions.get(i)).getIp().equals(this.serverIp) &&
                ((SessionEntry)this.sessions.get(i)).isPrivate() &&
                !this.password.equals(((SessionEntry)this.sessions.get(i)).getPassword()))
            {
                isValid = false;
                break;
            }
        }
        if (!isValid)
        {
            new ErrorDialog(this.mainWindow, this.bundle.getString("wrongPassword"));
            return false;
        }
        this.connected = true;
        return true;
    }

    /**
     * Cancel disposes with connected still false, Connect disposes only after validation succeeds,
     * and Update reloads the list while the dialog stays open.
     */
    public final void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == this.cancelButton)
        {
            this.dispose();
        }
        else if (e.getSource() == this.connectButton)
        {
            if (this.validateInput())
            {
                this.dispose();
            }
        }
        else if (e.getSource() == this.updateButton)
        {
            this.loadSessions();
        }
    }

    /**
     * Before validateInput succeeds this returns the fetched public IP, and the ports read 0 and
     * the mode null.
     */
    public final String getServerIp()
    {
        return this.serverIp;
    }

    public final ConnectionType getMode()
    {
        return this.mode;
    }

    public final int getServerPort()
    {
        return this.serverPort;
    }

    public final int getClientPort()
    {
        return this.clientPort;
    }

    @Override
    public final String getName()
    {
        return this.playerName;
    }

    public final boolean isConnected()
    {
        return this.connected;
    }

    public final String getPassword()
    {
        return this.password;
    }

    /**
     * The window callbacks do nothing; closing the window leaves connected false.
     */
    public final void windowOpened(WindowEvent m) {}
    public final void windowClosing(WindowEvent m) {}
    public final void windowClosed(WindowEvent m) {}
    public final void windowIconified(WindowEvent m) {}
    public final void windowDeiconified(WindowEvent m) {}
    public final void windowActivated(WindowEvent m) {}
    public final void windowDeactivated(WindowEvent m) {}

    /**
     * Fetches this computer's public IP address.
     *
     * @return the address, or an empty string on failure
     */
    private static String fetchPublicIp() {
        try
        {
            URL url = new URL("http://version.sim-host.example/myip.php");
            URLConnection connection = url.openConnection();
            BufferedReader info = new BufferedReader(
                    new InputStreamReader(connection.getInputStream()));

            // Only the first line of the response is used; an empty body makes readLine return
            // null, so the result can be null.
            String ip = info.readLine();
            info.close();
            return ip;
        }
        catch (Exception e) {}

        return "";
    }

}
