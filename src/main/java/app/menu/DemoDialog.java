/*
 * Shows a modal, always-on-top notice window with two read-only text panes side by side (English
 * on the left, German on the right), a progress bar and Order/OK buttons. The constructor builds
 * every component, starts a ProgressThread that is given this dialog and the bar maximum, and then
 * calls setVisible, which for a modal dialog blocks until the dialog is hidden. setProgress and
 * enableOk are the public hooks for moving the bar and unlocking OK. Pressing OK disposes the
 * dialog and lets the constructor return; Order opens a web page chosen by locale and leaves the
 * dialog open.
 */
package app.menu;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import app.demo.session.DemoNotice;
import app.locale.Localizer;
import utils.BrowserLaunch;

final class DemoDialog extends JDialog implements ActionListener, WindowListener
{
	private JButton okButton;
	private JButton orderButton;
	
	private JTextPane leftText;
	private JScrollPane leftScroll;

	private JTextPane rightText;
	private JScrollPane rightScroll;
	
	private JProgressBar progressBar;
	/**
	 * Upper bound of the progress bar; the same value is handed to the ProgressThread.
	 */
	private int maxProgress;

	/**
	 * The main window receives the loaded icon and is passed to the ProgressThread; the separate
	 * frame argument is only the dialog's parent.
	 */
	private MainWindow owner;
	
	public DemoDialog(MainWindow owner, Frame frame, int maxProgress)
	{
		super(frame);
		this.owner = owner;
		this.maxProgress = maxProgress;
		
		this.setTitle("RotorSim Demo Version");
		this.setAlwaysOnTop(true);
        // Because the dialog is modal, the setVisible call at the end of the constructor blocks
        // until the dialog is disposed.
        this.setModal(true);
        // The window's close control does nothing, so in this class the dialog goes away only
        // through the OK button.
        this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        
		this.getContentPane().setLayout(new BorderLayout());
		
		// May end the whole process if the icon resource is absent, before any component is built.
		this.loadIcon();
		
		// Create panel for texts in the middle.
		
		JPanel textPanel = new JPanel();
		// One row and two equal columns, so each notice gets half the width.
		textPanel.setLayout(new GridLayout(1, 2));

		// Left text.
		
		this.leftText = new JTextPane();
		this.leftText.setEditable(false);
		this.leftScroll = new JScrollPane();
		this.leftScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		// Each pane is fixed at 380 by 500, so the two together ask for about 760 pixels of width.
		this.leftScroll.setMinimumSize(new Dimension(380, 500));
		this.leftScroll.setPreferredSize(new Dimension(380, 500));
		this.leftScroll.setMaximumSize(new Dimension(380, 500));
		
		DemoNotice.showEnglishNotice(this.leftText);
		this.leftScroll.getViewport().add(this.leftText);
		
		textPanel.add(this.leftScroll);
		
		// Right text.
	
		this.rightText = new JTextPane();
		this.rightText.setEditable(false);
		this.rightScroll = new JScrollPane();
		this.rightScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		this.rightScroll.setMinimumSize(new Dimension(380, 500));
		this.rightScroll.setPreferredSize(new Dimension(380, 500));
		this.rightScroll.setMaximumSize(new Dimension(380, 500));
		
		DemoNotice.showGermanNotice(this.rightText);
		this.rightScroll.getViewport().add(this.rightText);
		
		textPanel.add(this.rightScroll);
		
		this.getContentPane().add(textPanel, BorderLayout.CENTER);

		// Button plus progress bar panel.
		
		JPanel buttonPanel = new JPanel();
		
		((FlowLayout)buttonPanel.getLayout()).setAlignment(FlowLayout.RIGHT);
		
		this.progressBar = new JProgressBar();
		this.progressBar.setMinimum(0);
		// The bar runs from 0 to maxProgress, so a value passed to setProgress is read against
		// that range.
		this.progressBar.setMaximum(this.maxProgress);
		this.progressBar.setValue(0);
		this.progressBar.setPreferredSize(new Dimension(500, 30));
		
		buttonPanel.add(this.progressBar, BorderLayout.SOUTH);
		
		// Order button.
		
		this.orderButton = new JButton();
		this.orderButton.setText("Order RotorSim");
		this.orderButton.addActionListener(this);
		this.orderButton.setMinimumSize(new Dimension(240, 23));
		this.orderButton.setPreferredSize(new Dimension(240, 23));
		
		// OK button.
		
		this.okButton = new JButton("OK");
		this.okButton.addActionListener(this);
		this.okButton.setMinimumSize(new Dimension(140, 23));
		this.okButton.setPreferredSize(new Dimension(140, 23));
		// OK starts disabled and can be pressed only after enableOk has run.
		this.okButton.setEnabled(false);
		
		buttonPanel.add(this.orderButton);	
		buttonPanel.add(this.okButton);
		
		this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		
		// Pressing Enter triggers Order, not OK.
		this.getRootPane().setDefaultButton(this.orderButton);
		
		// Set position.
		
		try
		{
			this.setLocationRelativeTo(null);

			Toolkit tk = Toolkit.getDefaultToolkit();  
			Dimension screenSize = tk.getScreenSize();
			// Centres the dialog by preferred size. For example, a 1920 by 1080 screen and a
			// preferred width of 780 give x = 960 - 390 = 570. Any exception leaves the position
			// from setLocationRelativeTo.
			this.setLocation(screenSize.width / 2 - this.getPreferredSize().width / 2, screenSize.height / 2 - this.getPreferredSize().height / 2);
		}
		catch(Exception e)
		{
			// Keep the default position.
		}
		
		// pack resizes the dialog to its preferred size and keeps the location set above.
		this.pack();
		
		// Start the progress thread.
		
		ProgressThread progress = new ProgressThread(this.owner, this, this.maxProgress);
		
		// The thread has to start before setVisible, because on a modal dialog setVisible does not
		// return until the dialog is closed.
		progress.start();
		
		// Moves both panes back to the top after the notices were inserted.
		this.leftText.setCaretPosition(0);
		this.rightText.setCaretPosition(0);
		
		this.setVisible(true);
	}
	
	private void loadIcon()
	{
		// Looks the icon up from the classpath root. A missing resource exits with -1, while a
		// read failure is ignored and the window keeps its default icon.
		URL url = MainWindow.class.getResource("/icon.jpg");

		if(url != null)
		{
			try
			{
				BufferedImage temp = ImageIO.read(url);
				this.owner.setIconImage(temp);
			}
			catch(Exception exc)
			{
				// Defaults to nothing. Never mind...
			}
		}
		else
		{
			// The icon is missing from the classpath: exit.
			System.exit(-1);
		}
	}

	/** Update progress. */
	public final void setProgress(int value)
	{
		this.progressBar.setValue(value);
	}
	
	/** Enables the OK button. */
	public final void enableOk()
	{
		this.okButton.setEnabled(true);
	}
	
	/**
	 * Matches the event source by identity. Disposing on OK releases the constructor that is
	 * blocked in setVisible.
	 */
	public final void actionPerformed(ActionEvent e) 
	{
		if(e.getSource() == this.okButton)
		{
			this.dispose();
		}
		else if(e.getSource() == this.orderButton)
		{
			if(Localizer.getInstance().isGerman() == true)
			{
				BrowserLaunch.openURL("http://www.rotorsim.example/order.shtml");
			}
			else
			{
				BrowserLaunch.openURL("http://www.rotorsim.example/order_e.shtml");
			}
		}
	}
	
	public final void windowOpened(WindowEvent we) 
	{
	}

	public final void windowClosing(WindowEvent we)
	{
	}

	public final void windowClosed(WindowEvent we)
	{
	}

	public final void windowIconified(WindowEvent we)
	{
	}

	public final void windowDeiconified(WindowEvent we)
	{
	}

	public final void windowActivated(WindowEvent we)
	{
	}

	public final void windowDeactivated(WindowEvent we)
	{
	}
}
