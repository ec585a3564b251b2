/*
 * Bug-report email addressed to the fixed support address, with the composite log attached. The
 * implicit GraffikEmail constructor sets the sender before these fields are filled.
 */
package com.bradalia.graffik.mail;

public class LogReportEmail extends GraffikEmail {

	private static final String recipientAddress = "support@company.example ";

	public LogReportEmail(String customerName, String customerComments, Boolean contactOK) {

		setSubject("Graffik Bug -- Customer: " + customerName + " -- Contact?: " + Boolean.toString(contactOK));
		setMessageBody(customerComments);
		setAttachmentFile(LogFileManager.getLogFile());
		setRecipientAddress(recipientAddress);
	}
}
