/*
 * Drives the program window through its menus. The test opens About Graffik and clicks its logo
 * four times, after which the hidden Developer Tools item must be visible. From there it opens the
 * Debug Panel, where Stop Motors must halt a moving motor and Set End must record the slide's
 * current position as its end. Results are read back from the link opened by StandInLink with
 * Command.execute, and setup writes Graffik's private static window field by reflection.
 */
package com.bradalia.graffik.gui.main.dialogs;

import static com.bradalia.graffik.GuiDriver.button;
import static com.bradalia.graffik.GuiDriver.find;
import static com.bradalia.graffik.GuiDriver.onEdt;
import static com.bradalia.graffik.GuiDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradalia.graffik.gui.Graffik;
import com.bradalia.graffik.gui.debug.DebugDialog;
import com.bradalia.graffik.gui.io.FileIO;
import com.bradalia.graffik.gui.main.PrimaryWindow;
import com.bradalia.graffik.helpers.ImagePanel;
import com.bradalia.graffik.models.ControllerModel;
import com.bradalia.graffik.nmx.Command;
import com.bradalia.graffik.nmx.StandInLink;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.Optional;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class AboutDialogTest {
	/**
	 * The default program on the stand-in controller, in the program's window as Graffik.main
	 * sets it, with Developer Tools hidden.
	 */
	@BeforeEach
	void startProgram() throws Exception {
		FileIO.loadDefaultVals();
		ControllerModel.setActiveController(0);
		StandInLink.open("About");
		// Graffik's private static window field is written by reflection so that code reading it
		// finds the primary window.
		Field window = Graffik.class.getDeclaredField("window");
		window.setAccessible(true);
		window.set(null, PrimaryWindow.getInstance());
	}

	@AfterEach
	void stopProgram() {
		// Closed after each test so the next one opens its own link.
		StandInLink.close();
	}

	/**
	 * Empty until an AboutDialog is both created and showing; only the first one found is
	 * returned.
	 */
	private static Optional<Window> shownAbout() {
		return Stream.of(Window.getWindows()).filter(w -> w instanceof AboutDialog && w.isShowing())
				.findFirst();
	}

	@Test
	void fourLogoClicksShowDeveloperToolsWhoseDebugPanelStopsTheMotorsAndSetsEnds() throws Exception {
		JMenuBar menus = PrimaryWindow.getInstance().getFrame().getJMenuBar();
		AbstractButton tools = button(menus, "Developer Tools");
		assertFalse(tools.isVisible());
		// Clicked with invokeLater, not onEdt, so the test thread goes on to poll for the dialog
		// instead of waiting for the click to return.
		SwingUtilities.invokeLater(() -> button(menus, "About Graffik").doClick());
		waitFor(() -> shownAbout().isPresent());
		Window about = shownAbout().get();
		ImagePanel logo = find(about, ImagePanel.class, p -> true);
		// Running an empty task on the event thread lets every event queued before it, including
		// componentShown, finish first.
		onEdt(() -> {});	// the dialog's componentShown, which restarts the count, has run
		// Visibility is checked before each click, so the item may appear only after the fourth.
		for (int i = 0; i < 4; i++) {
			assertFalse(tools.isVisible());
			// A single click at (5, 5) inside the logo, sent on the event thread.
			onEdt(() -> logo.dispatchEvent(
					new MouseEvent(logo, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
		}
		assertTrue(tools.isVisible());
		onEdt(() -> about.setVisible(false));

		// Motor 1 is started and the test waits for a position above 0, so it is known to be
		// moving before the stop.
		Command.execute("m.setSpeed", 1, 4000);
		waitFor(() -> (Integer) Command.execute("m.getPos", 1) > 0);
		onEdt(() -> {
			button(menus, "Debug Panel").doClick();
			button(DebugDialog.getInstance(), "Stop Motors").doClick();
		});
		// Two reads 300 ms apart must match, showing the motor no longer moves after Stop Motors
		// returns.
		int stopped = (Integer) Command.execute("m.getPos", 1);
		Thread.sleep(300);
		assertEquals(stopped, Command.execute("m.getPos", 1));

		// the slide's Set End makes where it stands its end, without moving it
		Command.execute("m.setCurPos", 0, 1234);
		onEdt(() -> button(DebugDialog.getInstance(), "Set End").doClick());
		assertEquals(1234, Command.execute("m.getEnd", 0));
		assertEquals(1234, Command.execute("m.getPos", 0));
	}
}
