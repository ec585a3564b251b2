/*
 * Sends a log report through LogReportEmail to an in-process GreenMail SMTP server and checks the
 * message that arrives. It also checks that send reports failure when nothing listens. Before each
 * test, the static fields Graffik.dataPath and LogFileManager.curNum are set by reflection so that
 * the report attaches the chunk output.log0 written into a temporary folder. After each test,
 * those fields are put back and the SMTP properties are cleared. Each test sets the port property
 * itself, once it knows which port to use.
 */
package com.bradalia.graffik.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradalia.graffik.gui.Graffik;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Sends through JavaMail's mail.smtp.* system properties to an in-process GreenMail. */
class LogReportEmailTest {

	@TempDir
	Path dataDir;

	/**
	 * These reflective handles are kept so that restore can write back the values the setup
	 * overwrote.
	 */
	private Field dataPath, curNum;
	private Object oldDataPath, oldCurNum;

	@BeforeEach
	void pointAtLocalServerAndDataFolder() throws Exception {
		System.setProperty("mail.smtp.host", "localhost");
		// The data path is only set by Graffik.main, so the test sets it directly.
		dataPath = Graffik.class.getDeclaredField("dataPath");
		// getDeclaredField finds the field whatever its access modifier; setAccessible lets the
		// test read and write it.
		dataPath.setAccessible(true);
		oldDataPath = dataPath.get(null);
		dataPath.set(null, dataDir.toString());
		// The log manager's first chunk, as it writes it while the program runs.
		curNum = LogFileManager.class.getDeclaredField("curNum");
		curNum.setAccessible(true);
		oldCurNum = curNum.get(null);
		// With chunk number 0 and the file output.log0 written next, the report has exactly one
		// chunk, whose text START LOG 0 the assertions look for.
		curNum.set(null, 0);
		Files.writeString(dataDir.resolve("output.log0"), "START LOG 0\n");
	}

	@AfterEach
	void restore() throws Exception {
		// Both properties are cleared so that no later test inherits this test's host or port,
		// even a port the test never set.
		System.clearProperty("mail.smtp.host");
		System.clearProperty("mail.smtp.port");
		dataPath.set(null, oldDataPath);
		curNum.set(null, oldCurNum);
	}

	@Test
	void reportReachesSupportWithTheDescriptionAndTheLogAttached() throws Exception {
		// dynamicPort lets GreenMail pick a free port, so mail.smtp.port can only be set from the
		// running server.
		GreenMail server = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		// Authentication is checked: only the sender's own login is accepted.
		server.setUser(GraffikEmail.senderAddress.trim(), GraffikEmail.senderAddress.trim(),
				GraffikEmail.senderPassword);
		server.start();
		try {
			System.setProperty("mail.smtp.port", Integer.toString(server.getSmtp().getPort()));
			// The checks below show how the three constructor arguments are used: the name and the
			// flag go into the subject, and the description is the first body part.
			assertTrue(new LogReportEmail("Ann", "The motor stops.", true).send());

			MimeMessage[] received = server.getReceivedMessages();
			assertEquals(1, received.length);
			assertEquals("support@company.example", received[0].getAllRecipients()[0].toString());
			assertEquals("Graffik Bug -- Customer: Ann -- Contact?: true", received[0].getSubject());
			MimeMultipart parts = (MimeMultipart) received[0].getContent();
			assertEquals("The motor stops.", GreenMailUtil.getBody(parts.getBodyPart(0)));
			// The attachment is named output.log, although the chunk on disk is output.log0.
			assertEquals("output.log", parts.getBodyPart(1).getFileName());
			assertTrue(GreenMailUtil.getBody(parts.getBodyPart(1)).contains("START LOG 0"));

			// a second report carries the log once, not again after the first one's
			assertTrue(new LogReportEmail("Ann", "Again.", true).send());
			parts = (MimeMultipart) server.getReceivedMessages()[1].getContent();
			// Equality after trimming, unlike the contains check in the first report, fails if the
			// attached text holds the chunk twice.
			assertEquals("START LOG 0", GreenMailUtil.getBody(parts.getBodyPart(1)).trim());
		} finally {
			// The server is stopped in finally, so its port is freed even when an assertion fails.
			server.stop();
		}
	}

	@Test
	void sendReturnsFalseWhenNoServerAnswers() throws Exception {
		// Binding port 0 gets a free port from the system. The try block then closes the socket,
		// so nothing listens on that port when send runs.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("mail.smtp.port", Integer.toString(closed.getLocalPort()));
		}
		// send signals a failed connection by returning false instead of throwing.
		assertFalse(new LogReportEmail("Ann", "The motor stops.", true).send());
	}
}
