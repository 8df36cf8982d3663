/*
 * Shows a modal dialog that asks for a registration name and a numeric activation key, then checks
 * the key against the name using arithmetic only. A wrong key shows a failure message and closes
 * the dialog. A correct key leads to a search for the folder of the running jar, which must be
 * writable. Other dialogs are then blocked through the context's dialog handler while Downloader
 * registers and fetches the full version, falling back to a plain jar download. Success shows a
 * closing message and ends the process; any failure shows its message and disposes the dialog.
 */
package app.activation;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;
import java.util.ResourceBundle;

import app.demo.session.AppContext;
import app.dialog.InfoDialog;
import app.locale.Localizer;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The dialog listens to both of its buttons and to its own window events. Every window callback is
 * empty, so closing from the title bar only does what JDialog does by default.
 */
public final class ActivationDialog extends JDialog
  implements ActionListener, WindowListener
{
  private ResourceBundle messages;
  /**
   * Used only after a valid key, to block and unblock dialogs around the download.
   */
  private AppContext helicopter;
  /**
   * Read once in the constructor, only to centre the dialog.
   */
  private Component owner;
  private JLabel sureLabel1;
  private JLabel sureLabel2;
  private JLabel sureLabel3;
  private JTextField nameField;
  private JTextField keyField;
  private JButton activateButton;
  private JButton cancelButton;
  private JPanel warningPanel;
  private JPanel namePanel;
  private JPanel keyPanel;
  private JPanel buttonPanel;
  
  /**
   * gridx is always set to 0, so components stack in a single column by y. Each cell stretches
   * horizontally (fill 2 is HORIZONTAL) with equal weight, 5-pixel vertical and 2-pixel horizontal
   * margins. Every call returns a fresh object, so no two components share constraints.
   */
  private static GridBagConstraints createConstraints(int x, int y)
  {
    GridBagConstraints ret;
    (ret = new GridBagConstraints()).gridx = 0;
    ret.gridy = y;
    ret.weightx = 1.0D;
    ret.weighty = 1.0D;
    ret.insets = new Insets(5, 2, 5, 2);
    ret.fill = 2;
    
    return ret;
  }
  
  /**
   * registrationName pre-fills the name field; the key field starts empty.
   */
  public ActivationDialog(Frame parent, AppContext helicopter, String registrationName)
  {
    super(parent);
    
    this.owner = parent;
    this.helicopter = helicopter;
    

    // Every visible text comes from this bundle; getString throws MissingResourceException if a
    // key is absent.
    this.messages = Localizer.getInstance().getBundle();
    
    this.sureLabel1 = new javax.swing.JLabel();
    this.sureLabel2 = new javax.swing.JLabel();
    this.sureLabel3 = new javax.swing.JLabel();
    this.nameField = new javax.swing.JTextField();
    this.keyField = new javax.swing.JTextField();
    this.cancelButton = new javax.swing.JButton();
    
    this.activateButton = new javax.swing.JButton();
    
    getContentPane().setLayout(new GridBagLayout());
    
    setTitle(this.messages.getString("activateFullVersion"));
    this.sureLabel1.setText(this.messages.getString("sure1"));
    this.sureLabel2.setText(this.messages.getString("sure2"));
    this.sureLabel3.setText(this.messages.getString("sure3"));
    
    this.warningPanel = new javax.swing.JPanel();
    this.warningPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(this.messages.getString("makeSure")));
    this.warningPanel.setLayout(new GridBagLayout());
    this.warningPanel.add(this.sureLabel1, createConstraints(0, 0));
    this.warningPanel.add(this.sureLabel2, createConstraints(0, 1));
    this.warningPanel.add(this.sureLabel3, createConstraints(0, 2));
    getContentPane().add(this.warningPanel, createConstraints(0, 0));
    
    // Equal minimum and preferred sizes stop GridBagLayout from shrinking the field to its text
    // width.
    this.nameField.setPreferredSize(new java.awt.Dimension(200, 23));
    this.nameField.setMinimumSize(new java.awt.Dimension(200, 23));
    this.nameField.setText(registrationName);
    
    this.namePanel = new javax.swing.JPanel();
    this.namePanel.setLayout(new GridBagLayout());
    this.namePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(this.messages.getString("registrationName")));
    this.namePanel.add(this.nameField, createConstraints(0, 0));
    getContentPane().add(this.namePanel, createConstraints(0, 1));
    
    this.keyField.setPreferredSize(new java.awt.Dimension(200, 23));
    this.keyField.setMinimumSize(new java.awt.Dimension(200, 23));
    
    this.keyPanel = new javax.swing.JPanel();
    this.keyPanel.setLayout(new GridBagLayout());
    this.keyPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(this.messages.getString("activationKey")));
    this.keyPanel.add(this.keyField, createConstraints(0, 0));
    getContentPane().add(this.keyPanel, createConstraints(0, 2));
    
    this.buttonPanel = new javax.swing.JPanel();
    
    this.cancelButton.setText(this.messages.getString("buttonCancel"));
    this.cancelButton.addActionListener(this);
    this.cancelButton.setPreferredSize(new java.awt.Dimension(140, 23));
    this.cancelButton.setMinimumSize(new java.awt.Dimension(140, 23));
    
    this.activateButton.setText(this.messages.getString("activate"));
    this.activateButton.addActionListener(this);
    this.activateButton.setPreferredSize(new java.awt.Dimension(140, 23));
    this.activateButton.setMinimumSize(new java.awt.Dimension(140, 23));
    
    // JPanel's default FlowLayout puts activate to the left of cancel because it is added first.
    this.buttonPanel.add(this.activateButton);
    this.buttonPanel.add(this.cancelButton);
    
    getContentPane().add(this.buttonPanel, createConstraints(0, 3));
    
    addWindowListener(this);
    
    // Modal, so the caller's setVisible(true) does not return until the dialog is disposed.
    setModal(true);
    
    // Centres on the owner using the owner's preferred size and the dialog's size before pack. For
    // example, an owner at (100,100) with preferred size 800x600 and a dialog of 300x200 gives
    // (350,300).
    java.awt.Point parentLocation = this.owner.getLocation();
    java.awt.Dimension parentSize = this.owner.getPreferredSize();
    setLocation(parentLocation.x + parentSize.width / 2 - getPreferredSize().width / 2, parentLocation.y + parentSize.height / 2 - getPreferredSize().height / 2);
    
    // Pressing Enter triggers activate.
    getRootPane().setDefaultButton(this.activateButton);
    
    pack();
  }
  
  public final void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == this.activateButton)
    {
      int errorCode = 0;
      // A name shorter than six characters makes charAt(5) throw. A non-numeric or too-long key
      // makes parseLong throw. The catch below treats both the same as a wrong key.
      String name = this.nameField.getText().trim();
      long key = 0L;
      try
      {
        key = Long.parseLong(this.keyField.getText().trim());
        
        // Each character is reduced modulo 100 to fit one two-digit group; 'z' (122) becomes 22.
        long firstChar = name.charAt(0) % 100;
        long sixthChar = name.charAt(5) % 100;
        long fourthChar = name.charAt(3) % 100;
        long nameSum = 0L;
        for (int i = 0; i < name.length(); i++) {
          nameSum += (long)(name.charAt(i) % 100);
        }
        // For example, "Sample" gives 83+97+9+12+8+1 = 210, so the checksum is 10.
        long checksum = nameSum % 100L;
        
        // (key - 2547) / 31 holds two-digit groups, lowest first: name checksum,
        // day, month, an unchecked group, then name characters 0, 5 and 3
        boolean valid;
        long rest;
        // Keys below 2547, or not 2547 plus a multiple of 31, fail before any group is read.
        if ((rest = key - 2547L) < 0L)
        {
          valid = false;
        }
        else if (rest % 31L != 0L)
        {
          valid = false;
        }
        else
        {
          // If groups is 1203, the checksum group is 3 and the day group is 12.
          long groups = rest / 31L;
          if (groups % 100L != checksum)
          {
            valid = false;
          }
          else
          {
            long afterChecksum = groups / 100L;
            long day = afterChecksum % 100L;
            if ((day <= 31L) && (day > 0L))
            {
              long afterDay = afterChecksum / 100L;
              long month = afterDay % 100L;
              if ((month <= 12L) && (month > 0L))
              {
                // Dividing by 100 twice skips the month and the unchecked group above it.
                long upper = afterDay / 100L / 100L;
                if (firstChar != upper % 100L)
                {
                  valid = false;
                }
                else
                {
                  long nameChars = upper / 100L;
                  // Digits above the fourth-character group are never compared.
                  valid = (sixthChar == nameChars % 100L) && (fourthChar == nameChars / 100L % 100L);
                }
              }
              else
              {
                valid = false;
              }
            }
            else
            {
              valid = false;
            }
          }
        }
        if (!valid) {
          errorCode = 1;
        }
      }
      catch (Exception e1)
      {
        errorCode = 1;
      }
      // A failed key closes the dialog outright; the user has to open it again to retry.
      if (errorCode > 0)
      {
        new InfoDialog(this, this.messages.getString("failActivationKey"));
        
        dispose();
      }
      else
      {
        // Looks up Localizer's own class file to learn where the code was loaded from. A null
        // class loader means the bootstrap loader, so the system resource lookup is used instead.
        String resourceString = Localizer.class.getName().replace('.', '/') + ".class";
        URL url = null;
        ClassLoader loader;
        if ((loader = Localizer.class.getClassLoader()) != null) {
          url = loader.getResource(resourceString);
        } else {
          url = ClassLoader.getSystemResource(resourceString);
        }
        // Only %20 is decoded; any other URL escape is left as it is.
        String jarPath = url.toString().replace("%20", " ");
        
        // only a "jar:" URL yields the folder the program runs from
        String path = null;
        if (jarPath.getBytes()[1] == 97)
        {
          // Cuts between the "file:" prefix and the "!" separator, then keeps the folder with its
          // trailing slash. For example, "file:/opt/app/prog.jar!/app/..." becomes "/opt/app/".
          path = url.getPath().replace("%20", " ").substring(5, 
            url.getPath().replace("%20", " ").indexOf("!"));
          

          path = path.substring(0, path.lastIndexOf("/") + 1);
        }
        // Error code 2 covers both a non-jar location and a folder that cannot be written.
        if (path == null) {
          errorCode = 2;
        } else if (!Downloader.checkWritable(path)) {
          errorCode = 2;
        }
        if (errorCode > 0)
        {
          new InfoDialog(this, this.messages.getString("noWritePermissions"));
          
          dispose();
        }
        else
        {
          Object licensePath = null;
          

          // The same text is shown before the download and again after it succeeds.
          String closeMessage = this.messages.getString("activationOk") + ". " + this.messages.getString("closeProgram");
          
          // Shown before the download starts; the dialog handler then blocks this dialog until the
          // download finishes either way.
          new InfoDialog(this, closeMessage, false);
          this.helicopter.getDialogHandler().block(this);
          
          boolean success;
          // A plain jar download is tried only when registration with download fails.
          if (!(success = Downloader.registerAndDownload(name, path, key))) {
            success = Downloader.downloadJar(name, path);
          }
          if (success)
          {
            this.helicopter.getDialogHandler().unblock(this);
            
            new InfoDialog(this, closeMessage);
            
            dispose();
            // Ends the whole JVM, so nothing after a successful activation runs.
            System.exit(0);
          }
          else
          {
            this.helicopter.getDialogHandler().unblock(this);
            
            new InfoDialog(this, this.messages.getString("noOnlineVersionAvailable"));
            
            dispose();
          }
        }
      }
    }
    else if (e.getSource() == this.cancelButton)
    {
      dispose();
    }
  }
  
  /**
   * All window callbacks are intentionally empty.
   */
  public final void windowOpened(WindowEvent e) {}
  
  public final void windowClosing(WindowEvent e) {}
  
  public final void windowClosed(WindowEvent e) {}
  
  public final void windowIconified(WindowEvent e) {}
  
  public final void windowDeiconified(WindowEvent e) {}
  
  public final void windowActivated(WindowEvent e) {}
  
  public final void windowDeactivated(WindowEvent e) {}
}
