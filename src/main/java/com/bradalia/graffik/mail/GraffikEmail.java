/*
 * Sets up emails sent under one fixed sender. Either constructor ends by calling initSender, which
 * gives the sender address and password to the setters inherited from Email. Subclasses that use
 * the no-argument constructor get the sender before they set their own fields.
 */
package com.bradalia.graffik.mail;

import java.io.File;

public class GraffikEmail extends Email {

	static final String senderAddress = "reports@mail.example ";
	static final String senderPassword = "SENDER_PASSWORD";

	public GraffikEmail() {
		initSender();
	}

	public GraffikEmail(String recipientAddress, String subject, String messageBody, File attachmentFile) {

		setSubject(subject);
		setMessageBody(messageBody);
		setAttachmentFile(attachmentFile);
		setRecipientAddress(recipientAddress);

		initSender();
	}

	private void initSender() {
		setSenderAddress(senderAddress);
		setSenderPassword(senderPassword);
	}

}
