/*
 * Builds a modal Swing dialog that collects the settings for hosting a network session: session
 * name, server port, connection type, an optional password, the local player name and client port,
 * and internet versus local network. The constructor fills fields from the main window's settings
 * and stacks them in two titled groups. The Create button runs validateInputs, which parses and
 * checks the fields, writes accepted values back to those settings and asks for extra confirmation
 * for any connection type but the first. Only after a successful validation does the dialog close
 * with isConfirmed true, and the caller then reads the parsed values through the getters.
 */
package app.net.session;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import app.dialog.ErrorDialog;
import app.locale.Localizer;
import app.menu.MainWindow;

/**
 * The dialog listens to its own buttons and window; none of the window callbacks does anything.
 */
public final class CreateSessionDialog extends JDialog implements
		ActionListener, WindowListener {

	private MainWindow mainWindow;
	private JTextField sessionNameField;
	private JTextField serverPortField;
	private JTextField clientPortField;
	private JTextField clientNameField;
	private JTextField passwordField;
	private JComboBox networkCombo;
	private JComboBox connectionTypeCombo;
	private JLabel sessionNameLabel;
	private JLabel serverPortLabel;
	private JPanel sessionPanel;
	private JPanel clientPanel;
	private JPanel buttonPanel;
	private JButton createButton;
	private JButton cancelButton;
	private JLabel clientPortLabel;
	private JLabel clientNameLabel;
	private JLabel passwordLabel;
	private String sessionName;
	private String password;
	private String clientName;
	private int serverPort;
	private int clientPort;
	/**
	 * Set only at the end of a fully successful validateInputs; Cancel or closing the window
	 * leaves it false.
	 */
	private boolean confirmed = false;
	private ConnectionType connectionType;
	private ResourceBundle bundle;

	/**
	 * Because the dialog is modal, a caller's setVisible(true) blocks until actionPerformed calls
	 * dispose, after which the getters hold the outcome.
	 */
	public CreateSessionDialog(MainWindow owner) {
		super(owner);
		this.mainWindow = owner;
		this.bundle = Localizer.getInstance().getBundle();
		setModal(true);

		// creation of components

		JLabel ipLbl = new JLabel(this.bundle.getString("ip"));
		this.clientPortLabel = new JLabel(this.bundle.getString("myPort"));
		this.clientNameLabel = new JLabel(this.bundle.getString("myName"));
		this.passwordLabel =  new JLabel(this.bundle.getString("password"));

		this.clientNameField = new JTextField(
				this.mainWindow.getSettings().getPlayerName());
		this.clientNameField.setPreferredSize(new Dimension(200, 23));

		this.sessionNameField = new JTextField(
				this.mainWindow.getSettings().getSessionName());
		this.sessionNameField.setPreferredSize(new Dimension(200, 23));

		this.passwordField = new JTextField("");
		this.passwordField.setPreferredSize(new Dimension(200, 23));

		this.serverPortField = new JTextField(
				this.mainWindow.getSettings().getPortName());
		this.serverPortField.setPreferredSize(new Dimension(50, 23));
		this.clientPortField = new JTextField("");
		this.clientPortField.setPreferredSize(new Dimension(50, 23));

		this.sessionNameLabel = new JLabel(this.bundle.getString("sessionName"));
		this.serverPortLabel = new JLabel(this.bundle.getString("port"));
		JLabel serverNameLabel = new JLabel(this.bundle.getString("serverName"));

		this.createButton = new JButton(this.bundle.getString("createSession"));
		this.createButton.setPreferredSize(new Dimension(140, 23));
		this.createButton.addActionListener(this);
		this.cancelButton = new JButton(this.bundle.getString("buttonCancel"));
		this.cancelButton.setPreferredSize(new Dimension(140, 23));
		this.cancelButton.addActionListener(this);

		// Index 0 must stay the internet entry, since isInternet tests for that index.
		String[] networkNames = { this.bundle.getString("internet"),
				this.bundle.getString("localNet") };
		this.networkCombo = new JComboBox(networkNames);
		this.networkCombo.setSelectedIndex(0);

		// These display names are mapped back to a ConnectionType in validateInputs through
		// fromDisplayName, so each label must lead back to its own type; index 0 is the default
		// and the only type that skips the confirmation step.
		String[] connectionNames = {
				ConnectionModeUtil.toDisplayName(ConnectionType.TCP_UDP_CLIENT_SERVER),
				ConnectionModeUtil.toDisplayName(ConnectionType.TCP_CLIENT_SERVER),
				ConnectionModeUtil.toDisplayName(ConnectionType.UDP_CLIENT_SERVER),
				ConnectionModeUtil.toDisplayName(ConnectionType.TCP_UDP_PEER_TO_PEER) };
		this.connectionTypeCombo = new JComboBox(connectionNames);
		this.connectionTypeCombo.setSelectedIndex(0);

		this.sessionPanel = new JPanel();
		this.sessionPanel.setBorder(BorderFactory
				.createTitledBorder(this.bundle.getString("sessionDetails")));
		this.sessionPanel.setLayout(new BoxLayout(this.sessionPanel,
				BoxLayout.Y_AXIS));
		JPanel a1 = new JPanel();
		a1.setLayout(new FlowLayout(FlowLayout.LEFT));
		a1.add(this.sessionNameLabel);
		a1.add(this.sessionNameField);

		JPanel a2 = new JPanel();
		a2.setLayout(new FlowLayout(FlowLayout.LEFT));
		a2.add(this.serverPortLabel);
		a2.add(this.serverPortField);
		a2.add(this.connectionTypeCombo);
		
		JPanel a3 = new JPanel();
		a3.setLayout(new FlowLayout(FlowLayout.LEFT));
		a3.add(this.passwordLabel);
		a3.add(this.passwordField);


		this.sessionPanel.add(a1);
		this.sessionPanel.add(a2);
		this.sessionPanel.add(a3);
		this.clientPanel = new JPanel();
		this.clientPanel
				.setBorder(BorderFactory.createTitledBorder(this.bundle
						.getString("clientYourComputer")));
		this.clientPanel
				.setLayout(new BoxLayout(this.clientPanel, BoxLayout.Y_AXIS));
		JPanel b1 = new JPanel();
		b1.setLayout(new FlowLayout(FlowLayout.LEFT));
		b1.add(this.clientNameLabel);
		b1.add(this.clientNameField);

		JPanel b2 = new JPanel();
		b2.setLayout(new FlowLayout(FlowLayout.LEFT));
		b2.add(this.clientPortLabel);
		b2.add(this.clientPortField);


		this.clientPanel.add(b1);
		this.clientPanel.add(b2);
		JPanel settingsPanel = new JPanel();
		settingsPanel.setLayout(new BoxLayout(settingsPanel, BoxLayout.Y_AXIS));
		settingsPanel.add(this.sessionPanel);
		settingsPanel.add(this.clientPanel);

		JPanel top = new JPanel();
		top.add(this.networkCombo);

		this.buttonPanel = new JPanel();
		this.buttonPanel.add(this.createButton);
		this.buttonPanel.add(this.cancelButton);

		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(settingsPanel, BorderLayout.CENTER);
		getContentPane().add(this.buttonPanel, BorderLayout.SOUTH);
		setTitle("Create Session");
		addWindowListener(this);
		// Centres the dialog over the main window from both preferred sizes: a window at (100, 50)
		// with 800x600 and a 300x200 dialog give (100+400-150, 50+300-100) = (350, 250). It runs
		// before pack, so the packed size plays no part.
		Point location = this.mainWindow.getLocation();
		Dimension dim = this.mainWindow.getPreferredSize();
		setLocation(location.x + dim.width / 2 - getPreferredSize().width / 2,
				location.y + dim.height / 2 - getPreferredSize().height / 2);
		// Pressing Enter in a field triggers Create.
		getRootPane().setDefaultButton(this.createButton);

		pack();
	}

	public final void windowOpened(WindowEvent e) {
	}

	public final void windowClosing(WindowEvent e) {
	}

	public final void windowClosed(WindowEvent e) {
	}

	public final void windowIconified(WindowEvent e) {
	}

	public final void windowDeiconified(WindowEvent e) {
	}

	public final void windowActivated(WindowEvent e) {
	}

	public final void windowDeactivated(WindowEvent e) {
	}

	/**
	 * Cancel closes without touching the results; Create closes only when every check passes,
	 * otherwise the dialog stays open behind the error message so the field can be corrected.
	 */
	public final void actionPerformed(ActionEvent e) {
		if (e.getSource() == this.cancelButton) {
			dispose();
		} else if (e.getSource() == this.createButton) {
			if (validateInputs())
				dispose();
		}
	}

	/**
	 * Checks the fields in a fixed order and stops at the first failure with an error dialog and
	 * false. Accepted values go into the settings as each check passes, so a failure on a later
	 * field still keeps an earlier saved port or session name.
	 */
	private boolean validateInputs() {
		// Reset first so a failed parse leaves 0 rather than the value from an earlier attempt.
		this.serverPort = 0;
		try {
			// The text is not trimmed, so surrounding spaces make the parse fail. Below, negative
			// numbers and numbers above 65535 are rejected; zero passes.
			this.serverPort = Integer.parseInt(this.serverPortField.getText());
		} catch (Exception ex) {
			new ErrorDialog(this.mainWindow, this.bundle
					.getString("invalidPortOfServer"));
			return false;
		}
		if (this.serverPort < 0 || this.serverPort > 65535) {
			new ErrorDialog(this.mainWindow, this.bundle
					.getString("invalidPortOfServer"));
			return false;
		}
		this.mainWindow.getSettings().setPortName("" + this.serverPort);
		// The client port is read only for peer-to-peer and only when the field is not blank,
		// otherwise it stays 0. Blankness is tested on the trimmed text but the parse uses the raw
		// text, so " 5000" fails.
		this.clientPort = 0;
		// The combo holds display names, so the selection is mapped back to its enum value; it
		// also decides below whether confirmation is needed.
		this.connectionType = ConnectionModeUtil
				.fromDisplayName((String) this.connectionTypeCombo.getSelectedItem());
		if (!this.clientPortField.getText().trim().equals("")
				&& this.connectionType == ConnectionType.TCP_UDP_PEER_TO_PEER) {
			try {
				this.clientPort = Integer
						.parseInt(this.clientPortField.getText());
			} catch (Exception ex) {
				new ErrorDialog(this.mainWindow, this.bundle
						.getString("invalidPortOfClient"));
				return false;
			}
			if (this.clientPort < 0) {
				new ErrorDialog(this.mainWindow, this.bundle
						.getString("invalidPortOfClient"));
				return false;
			}
		}
		// Names are trimmed, so input of only spaces counts as empty and is rejected.
		this.sessionName = this.sessionNameField.getText().trim();
		if (this.sessionName.equals("")) {
			new ErrorDialog(this.mainWindow, this.bundle
					.getString("sessionNameRequired"));
			return false;
		}
		this.mainWindow.getSettings().setSessionName(this.sessionName);
		this.clientName = this.clientNameField.getText().trim();
		if (this.clientName.equals("")) {
			new ErrorDialog(this.mainWindow, this.bundle
					.getString("nameRequired"));
			return false;
		}
		this.mainWindow.getSettings().setPlayerName(this.clientName);
		
		// The password may be empty; it is trimmed but never checked.
		this.password = this.passwordField.getText().trim();

		// Declining the confirmation returns false, which keeps this dialog open.
		if (this.connectionType != ConnectionType.TCP_UDP_CLIENT_SERVER) {
			ConfirmDialog confirmDialog = new ConfirmDialog(
			this.mainWindow);
			confirmDialog.setVisible(true);
			if(!confirmDialog.isConfirmed()) return false;
		}

		this.confirmed = true;
		return true;
	}

	/**
	 * Like the other getters, this is only reliable once isConfirmed returns true; after a failed
	 * attempt some fields may hold partly validated values.
	 */
	public final String getSessionName() {
		return this.sessionName;
	}

	public final int getServerPort() {
		return this.serverPort;
	}

	public final ConnectionType getConnectionType() {
		return this.connectionType;
	}

	public final String getClientName() {
		return this.clientName;
	}

	public final int getClientPort() {
		return this.clientPort;
	}

	/**
	 * Relies on the entry order in networkNames.
	 */
	public final boolean isInternet() {
		if (this.networkCombo.getSelectedIndex() == 0)
			return true;
		return false;
	}

	public final boolean isConfirmed() {
		return this.confirmed;
	}
	
	public final String getPassword() {
		return this.password;
	}

}
