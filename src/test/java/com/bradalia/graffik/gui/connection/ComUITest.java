package com.bradalia.graffik.gui.connection;

import static com.bradalia.graffik.GuiDriver.button;
import static com.bradalia.graffik.GuiDriver.find;
import static com.bradalia.graffik.GuiDriver.onEdt;
import static com.bradalia.graffik.GuiDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradalia.graffik.gui.io.FileIO;
import com.bradalia.graffik.models.ControllerModel;
import com.bradalia.graffik.nmx.Command;
import com.bradalia.graffik.nmx.Serial;
import com.bradalia.graffik.nmx.StandInLink;

import java.io.File;

import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class ComUITest {
	/**
	 * JUnit creates a new test instance for each test method, so each test gets this field afresh.
	 */
	private final ComUI dialog = ComUI.getInstance();

	private void press(String text) throws Exception {
		onEdt(() -> button(dialog, text).doClick());
	}

	/**
	 * The COM Manager opened from File > Connect / Disconnect while the stand-in controller's port
	 * is open, the default program loaded as at start; later its link goes away while the dialog
	 * still lists it.
	 */
	@Test
	void refreshListsTheStandInWhichOpensAndAVanishedPortIsInvalid() throws Exception {
		FileIO.loadDefaultVals();
		ControllerModel.setActiveController(0);
		StandInLink.open("ComUI");
		String link = "/dev/ttyUSBComUI" + ProcessHandle.current().pid();
		JComboBox<?> ports = find(dialog, JComboBox.class, c -> true);
		try {
			// Posted without waiting, so a blocking showDialog cannot hold this thread.
			SwingUtilities.invokeLater(dialog::showDialog);
			waitFor(dialog::isShowing);
			press("Close Port");
			assertFalse(Serial.isPortOpen());
			press("Refresh List");
			onEdt(() -> ports.setSelectedItem(link));
			assertEquals(link, ports.getSelectedItem());
			press("Open port");
			assertTrue(Serial.isPortOpen());
			assertFalse(dialog.isShowing());
			// A failed exchange returns -1000000000, so an answer of 0 shows that bytes went both
			// ways.
			assertEquals(0, Command.execute("k.getRunState"));

			SwingUtilities.invokeLater(dialog::showDialog);
			waitFor(dialog::isShowing);
			press("Close Port");
			StandInLink.close();
			// Waits until the device file has been removed, so the next open fails because the
			// name no longer exists.
			waitFor(() -> !new File(link).exists());
			onEdt(() -> ports.setSelectedItem(link));
			press("Open port");
			assertFalse(Serial.isPortOpen());
			assertEquals("Invalid port!", find(dialog, JTextArea.class, t -> true).getText());
		} finally {
			StandInLink.close();
		}
	}
}
