/*
 * Tests how the program starts. One test runs it in this JVM with the serial port closed and
 * checks that the program manager shows the port as CLOSED, that COM Manager is the only one of
 * the checked buttons that is enabled, and that the data folder exists. The other starts a
 * separate JVM with APPDATA removed and a temporary home, and waits for the data folder to appear
 * under that home.
 */
package com.bradalia.graffik.gui;

import static com.bradalia.graffik.GuiDriver.button;
import static com.bradalia.graffik.GuiDriver.find;
import static com.bradalia.graffik.GuiDriver.onEdt;
import static com.bradalia.graffik.GuiDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradalia.graffik.gui.main.programmanager.ProgramManagerUI;
import com.bradalia.graffik.nmx.Serial;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class GraffikTest {

	/**
	 * The program started as its users start it, with no controller port open.
	 */
	@Test
	void startShowsTheProgramManagerWithThePortClosed() throws Exception {
		// Serial keeps its port in a static field that every test in this JVM shares, so an
		// earlier test may have left one open. closePort with none open only sets it to null.
		Serial.getInstance().closePort();
		Graffik.main(new String[0]);
		// The null check comes first because the primary window may not exist yet. waitFor polls
		// 200 times at 50 ms, about 10 s, then asserts.
		waitFor(() -> Graffik.getPrimaryWindow() != null && Graffik.getPrimaryWindow().frame.isShowing());
		onEdt(() -> {});	// the rest of the start, and the port state the shown view reads
		ProgramManagerUI manager = ProgramManagerUI.getInstance();
		assertTrue(manager.isShowing());
		// The manager's first text field is the port status field.
		assertEquals("CLOSED", find(manager, JTextField.class, f -> true).getText());
		assertTrue(button(manager, "COM Manager").isEnabled());
		assertFalse(button(manager, "New Program").isEnabled());
		assertFalse(button(manager, "Resume NMX State").isEnabled());
		assertFalse(button(Graffik.getPrimaryWindow().frame, "Motor Settings").isEnabled());
		assertTrue(new File(Graffik.getDataPath()).isDirectory());
	}

	/**
	 * Started on a system where APPDATA is not set: the data folder goes under the home folder.
	 */
	@Test
	void withoutAppDataTheDataFolderIsUnderTheHomeFolder() throws Exception {
		File home = Files.createTempDirectory("home").toFile();
		// A child JVM is needed because Java cannot change the environment of its own process.
		// ProcessBuilder edits only the child's copy.
		ProcessBuilder start = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-Duser.home=" + home, Graffik.class.getName());
		start.environment().remove("APPDATA");
		// Discarding the output keeps the child from blocking on a full pipe that nobody reads.
		Process graffik = start.directory(home).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		try {
			waitFor(() -> new File(home, "Dynamic Perception/Graffik 2/data").isDirectory());
			// Java string concatenation turns a null value into the text null, so this checks that
			// the unset variable did not end up in the path.
			assertFalse(new File(home, "null").exists());
		} finally {
			// Runs in finally so the child process does not outlive a failing wait.
			graffik.destroy();
		}
	}
}
