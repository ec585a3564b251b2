package com.bradalia.graffik.mail;

import java.io.File;

import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * One plain-text e-mail from the sender to the recipient, with an optional attached file. The SMTP
 * server comes from JavaMail's own settings (the mail.smtp.host and mail.smtp.port system
 * properties).
 */
public class Email {
	private String subject;
	private String messageBody;
	private File attachmentFile;
	private String recipientAddress;
	private String senderAddress;
	private String senderPassword;

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setMessageBody(String body) {
		this.messageBody = body;
	}

	public void setAttachmentFile(File file) {
		this.attachmentFile = file;
	}

	public void setRecipientAddress(String address) {
		this.recipientAddress = address;
	}

	public void setSenderAddress(String address) {
		this.senderAddress = address;
	}

	public void setSenderPassword(String password) {
		this.senderPassword = password;
	}

	/**
	 * Sends the message, authenticating as the sender. The attachment is left out when its file
	 * does not exist.
	 * 
	 * @return true once the server accepted the message, false on any failure
	 */
	public boolean send() {
		try {
			Session session = Session.getInstance(System.getProperties());

			String sender = senderAddress.trim();
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(sender, true));
			message.setRecipient(Message.RecipientType.TO, new InternetAddress(recipientAddress.trim(), true));
			message.setSubject(subject);

			if (attachmentFile != null && attachmentFile.exists()) {
				MimeBodyPart text = new MimeBodyPart();
				text.setText(messageBody);
				MimeBodyPart attachment = new MimeBodyPart();
				attachment.attachFile(attachmentFile);
				Multipart multipart = new MimeMultipart();
				multipart.addBodyPart(text);
				multipart.addBodyPart(attachment);
				message.setContent(multipart);
			} else {
				message.setText(messageBody);
			}

			Transport.send(message, sender, senderPassword);
			System.out.println("E-mail sent to " + recipientAddress.trim());
			return true;
		} catch (Exception e) {
			System.out.println("Failed to send e-mail: " + e);
			return false;
		}
	}
}
