/*
 * Asks the user to confirm an action through a DialogInterface. The message is read once, while
 * the dialog is built, and the user's choice goes back through ok() or cancel().
 */
package com.bradalia.graffik.gui.main.dialogs;

import com.bradalia.graffik.helpers.DialogInterface;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

/**
 * Modal dialog showing the callbacks' message. OK runs ok(), while Cancel and the close box run
 * cancel(). Either way the dialog is disposed, so a new one is made for each use.
 */
public class ConfirmDialog extends JDialog {

	/**
	 * Kept because inside the anonymous listeners below, this refers to the listener and not to
	 * the dialog.
	 */
	private ConfirmDialog thisDialog = this;

	private final JPanel contentPanel = new JPanel();

	public ConfirmDialog(JFrame owner, final DialogInterface callbacks) {
		// Modal, so setVisible(true) blocks the caller until the dialog is disposed.
		super(owner, true);
		setTitle("Confirm");
		setResizable(false);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Only the close box fires windowClosing. dispose() from the buttons does not, so cancel()
		// is not run a second time.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				callbacks.cancel();
			}
		});

		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
		contentPanel.setLayout(new BorderLayout());
		getContentPane().add(contentPanel, BorderLayout.CENTER);

		// Three rows by thirty columns set the preferred size that pack() uses. Long messages wrap
		// at word boundaries.
		JTextArea message = new JTextArea(callbacks.getMessage(), 3, 30);
		message.setEditable(false);
		message.setFocusable(false);
		message.setOpaque(false);
		message.setLineWrap(true);
		message.setWrapStyleWord(true);
		contentPanel.add(message, BorderLayout.CENTER);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("OK");
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						callbacks.ok();
						thisDialog.dispose();
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				// Enter presses OK. The message area cannot take focus, so Enter reaches the
				// buttons.
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton("Cancel");
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						callbacks.cancel();
						thisDialog.dispose();
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
		// Sized before it is placed, so the centring over the owner uses the final size.
		pack();
		setLocationRelativeTo(owner);
	}
}
