/*
 * Builds a modal question dialog from bundle keys. The caller blocks in setVisible(true) until a
 * button press or a window close disposes the dialog. The answer then sits in the confirmed flag,
 * which becomes true only when okButton was the source.
 */
package app.dialogs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import app.locale.Localizer;

/**
 * A modal yes/no question with title and text from the message bundle. The caller shows it with
 * setVisible(true) and then reads isConfirmed(); closing the window counts as no.
 */
public final class ConfirmDialog extends JDialog implements ActionListener
{
	private final JButton okButton;
	private final JButton cancelButton;
	private boolean confirmed = false;

	/**
	 * @param titleKey bundle key of the title
	 * @param textKey bundle key of the question
	 * @param detail further text shown below the question, or null
	 */
	public ConfirmDialog(Frame owner, String titleKey, String textKey, String detail)
	{
		// true makes the dialog modal, which is what lets the caller read isConfirmed() as soon as
		// setVisible returns.
		super(owner, true);
		ResourceBundle bundle = Localizer.getInstance().getBundle();
		setTitle(bundle.getString(titleKey));
		
		// The detail goes on its own line below the question; a null detail adds nothing.
		JTextArea text = new JTextArea(bundle.getString(textKey) + (detail != null ? "\n" + detail : ""));
		text.setEditable(false);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		// 36 columns set the preferred width of the wrapped text, which pack() uses to size the
		// dialog.
		text.setColumns(36);
		text.setOpaque(false);
		text.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		
		okButton = new JButton(bundle.getString("buttonOK"));
		cancelButton = new JButton(bundle.getString("buttonCancel"));
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(text, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Enter answers no, so the question is not confirmed by accident.
		getRootPane().setDefaultButton(cancelButton);
		// A window close disposes the dialog without calling actionPerformed, so confirmed keeps
		// its initial false.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(owner);
	}

	public final boolean isConfirmed()
	{
		return confirmed;
	}

	public final void actionPerformed(ActionEvent e)
	{
		// Any other source, that is Cancel, records false.
		confirmed = e.getSource() == okButton;
		dispose();
	}
}
