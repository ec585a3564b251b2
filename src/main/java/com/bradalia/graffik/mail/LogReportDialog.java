/*
 * Swing dialog that collects a name, an e-mail address, contact permission and a problem
 * description, then sends them as a bug report with the composite log attached. On OK it builds a
 * LogReportEmail and sends it. If that succeeds, the dialog hides and a confirmation GraffikEmail
 * goes to the address the customer typed; if it fails, a hidden warning label is shown and the
 * dialog stays open. Cancel only hides the dialog. Each time the dialog is shown, it centres
 * itself on the primary window's frame.
 */
package com.bradalia.graffik.mail;

import com.bradalia.graffik.gui.main.PrimaryWindow;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class LogReportDialog extends JDialog {
	private final JPanel contentPanel = new JPanel();
	private JTextField nameField;
	private JTextArea commentArea;
	private JScrollPane scrollPane;
	/**
	 * Lets the anonymous listeners reach the dialog, because inside them this refers to the
	 * listener object.
	 */
	private LogReportDialog thisDialog = this;
	private JTextField emailField;
	private JRadioButton rdbtnYes;
	private JLabel lblFailed;
	private final ButtonGroup buttonGroup = new ButtonGroup();

	/**
	 * Create the dialog.
	 */
	public LogReportDialog() {
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent event) {
				// Runs on every showing, so the dialog follows the main frame if that frame has
				// moved.
				thisDialog.setLocationRelativeTo(PrimaryWindow.getInstance().getFrame());
			}
		});

		setMinimumSize(new Dimension(650, 500));
		setMaximumSize(new Dimension(650, 1000));
		setBounds(100, 100, 650, 500);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		// The middle column is fixed at 600 pixels between two growing columns, and row 6, which
		// holds the comment area, is the only row that grows in height.
		contentPanel.setLayout(new MigLayout("", "[grow][600:600:600,grow][grow]", "[40.00][][][][][][grow][]"));

		JTextPane txtpnInfo = new JTextPane();
		txtpnInfo.setEditable(false);
		txtpnInfo
				.setText("Please enter your contact information and a description of the problem you observed. Press \"OK\" to send your report and a Graffik diagnostic log to Northwind Motion support. If the report is sent successfully, you should receive a confirmation e-mail. Please make sure you are connected to the internet before pressing \"OK\".");
		contentPanel.add(txtpnInfo, "cell 1 0,grow");

		JLabel lblName = new JLabel("Name:");
		contentPanel.add(lblName, "cell 1 1");

		nameField = new JTextField();
		contentPanel.add(nameField, "cell 1 2,growx");
		nameField.setColumns(10);

		JLabel lblEmail = new JLabel("E-mail address:");
		contentPanel.add(lblEmail, "cell 1 3");

		emailField = new JTextField();
		contentPanel.add(emailField, "cell 1 4,growx");
		emailField.setColumns(10);

		JPanel panel = new JPanel();
		contentPanel.add(panel, "cell 1 7,grow");
		panel.setLayout(new MigLayout("", "[227.00][][][grow]", "[grow]"));

		JLabel lblIsItOk = new JLabel("Can we contact you for more information about your problem?");
		panel.add(lblIsItOk, "cell 0 0");

		rdbtnYes = new JRadioButton("Yes");
		buttonGroup.add(rdbtnYes);
		// Yes starts out selected, so contact permission is true unless the customer picks No.
		rdbtnYes.setSelected(true);
		panel.add(rdbtnYes, "cell 1 0");

		JRadioButton rdbtnNo = new JRadioButton("No");
		buttonGroup.add(rdbtnNo);
		panel.add(rdbtnNo, "cell 2 0");

		JLabel lblComment = new JLabel("Describe the problem you observed with as much detail as possible:");
		contentPanel.add(lblComment, "cell 1 5");

		commentArea = new JTextArea();

		scrollPane = new JScrollPane(commentArea);

		// Word wrapping keeps long descriptions inside the 600-pixel column.
		commentArea.setLineWrap(true);
		commentArea.setWrapStyleWord(true);

		contentPanel.add(scrollPane, "cell 1 6,grow");
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("OK");
				okButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {

						String name = nameField.getText();
						String customerEmail = emailField.getText();
						Boolean contactOK = rdbtnYes.isSelected();

						// Example: name N, address e and Yes selected give "Customer: N", "E-mail:
						// e" and "Contact OK?: true" on three lines, then a blank line and the
						// typed description.
						String comment = "Customer: " + name + "\nE-mail: " + customerEmail + "\nContact OK?: "
								+ contactOK + "\n\n" + commentArea.getText();

						// The report constructor builds the composite log at this point, so the
						// attachment holds output up to the click.
						LogReportEmail report = new LogReportEmail(name, comment, rdbtnYes.isSelected());

						boolean success = report.send();

						if (success) {

							thisDialog.setVisible(false);

							String successSubject = "Northwind Motion Graffik Bug Report Confirmation";
							String successBody = "Your bug report has been received! The Northwind Motion team will look into your issue";
							String contact = " and contact you for additional information if necessary.";
							String noContact = ". You indicated that you do not want any follow-up contact, so you will recieve no further e-mails about this issue.";
							String closing = "\n\nThanks for your help to make Graffik better!\n\n-The Northwind Motion Team\n\n"
									+ "\nNote: This e-mail address is unmonitored. If you want to contact us directly, please e-mail support@company.example\n\nYour bug report:\n";

							// The confirmation tells the customer whether follow-up will happen,
							// matching the radio choice read at the click, and then repeats their
							// description.
							successBody = (contactOK) ? successBody + contact : successBody + noContact;
							successBody += closing + commentArea.getText();

							// Sent with no attachment to whatever text was typed as the address.
							// The dialog is already hidden, so the outcome of this send does not
							// change it.
							GraffikEmail confirmation = new GraffikEmail(customerEmail, successSubject, successBody,
									null);
							confirmation.send();
						} else {
							lblFailed.setVisible(true);
						}

					}
				});

				// Created after the OK listener is attached but before any click can happen, so
				// the listener finds the label set.
				lblFailed = new JLabel("Failed to send reporting e-mail! Are you sure you're connected to the internet?");
				lblFailed.setVisible(false);
				buttonPane.add(lblFailed);

				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				// Pressing Enter in the dialog activates OK.
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton("Cancel");
				cancelButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Only hides the dialog; the fields keep their text for the next showing.
						thisDialog.setVisible(false);
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
	}

}
