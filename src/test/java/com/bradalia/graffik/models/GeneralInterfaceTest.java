/*
 * Drives the Settings > Set Limits menu item through the Swing interface and checks both answers
 * of its confirm dialog. A one-time setup, run on the event thread, loads default values, marks
 * the limits set with a slide end of 50000 and places two slide key frames. The test first cancels
 * and checks that nothing changed. It then confirms with a second controller active and checks
 * four results: the key frames and limits are cleared, the end position is reset, the limits setup
 * card replaces the program panel, and enable commands reach both controller addresses. The model
 * and window state is static and shared, so the Cancel step must come before OK.
 */
package com.bradalia.graffik.models;

import static com.bradalia.graffik.GuiDriver.button;
import static com.bradalia.graffik.GuiDriver.find;
import static com.bradalia.graffik.GuiDriver.onEdt;
import static com.bradalia.graffik.GuiDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradalia.graffik.gui.editor.EditorTabs;
import com.bradalia.graffik.gui.editor.layers.InterfacePanel;
import com.bradalia.graffik.gui.editor.layers.KfPanel;
import com.bradalia.graffik.gui.io.FileIO;
import com.bradalia.graffik.gui.main.PrimaryPanel;
import com.bradalia.graffik.gui.main.PrimaryWindow;
import com.bradalia.graffik.gui.main.ProgramPanel;
import com.bradalia.graffik.gui.main.dialogs.ConfirmDialog;
import com.bradalia.graffik.gui.main.limits.LimitsSetupPanel;
import com.bradalia.graffik.nmx.StandInLink;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GeneralInterfaceTest {
	/**
	 * The default program open in the main window with its limits set (slide end 50000) and two
	 * key frames on the slide, the editor shown.
	 */
	@BeforeAll
	static void programWithKeyFrames() throws Exception {
		FileIO.loadDefaultVals();
		ControllerModel.setActiveController(0);
		// Swing components are changed here only on the event dispatch thread, which is where
		// onEdt runs the block.
		onEdt(() -> {
			PrimaryWindow.getInstance().setMenuEnableState(true);
			PrimaryPanel.getInstance().selectCenterDisplay(0);
			MotorModel.getAbsoluteMotor(0).setEndPosCalibrated(50000);
			GeneralInterface.Limits.setLimitsSet(true);
			KfPanel slide = InterfacePanel.getPanels().get(0).getKeyPanel();
			// These two grid points give the slide axis the key frame count of 2 that the test
			// checks after Cancel.
			slide.addKeyPointByGridVal(0, 1000, 0, false);
			slide.addKeyPointByGridVal(30000, 40000, 0, false);
		});
	}

	/**
	 * Settings > Set Limits, then the answer in the confirm dialog it shows.
	 */
	private static void setLimits(String answer) throws Exception {
		JMenuItem item = find(PrimaryWindow.getInstance().getFrame().getJMenuBar(), JMenuItem.class,
				i -> "Set Limits".equals(i.getText()));
		// The click is queued on the event thread and not awaited, so this thread stays free to
		// find and answer the dialog that the click opens.
		SwingUtilities.invokeLater(item::doClick);
		// A one-element array lets the waitFor lambda store the dialog it finds, because a lambda
		// can only capture effectively final locals.
		ConfirmDialog[] dialog = new ConfirmDialog[1];
		waitFor(() -> {
			// Any showing ConfirmDialog is taken; if several show, the last one in
			// Window.getWindows order is used.
			for (Window w : Window.getWindows())
				if (w instanceof ConfirmDialog && w.isShowing())
					dialog[0] = (ConfirmDialog) w;
			return dialog[0] != null;
		});
		onEdt(() -> button(dialog[0], answer).doClick());
		// The dialog stops being displayable once it is disposed, so this waits until the answer
		// has been handled before the caller checks the models.
		waitFor(() -> !dialog[0].isDisplayable());
	}

	@Test
	void cancelKeepsTheKeyFramesAndOkClearsThemForTheLimitsScreenOnEveryController() throws Exception {
		setLimits("Cancel");
		assertEquals(2, KeyAxisModel.getKFAbsAxis(0).getKFCount());
		assertTrue(EditorTabs.getInstance().isVisible());
		assertTrue(GeneralInterface.Limits.getLimitsSet());

		// with a second controller, the active one, on the stand-in
		StandInLink.open("Limits");
		// The argument is the controller address, as the expected lines for Address 3 and Address
		// 4 show.
		ControllerModel.addController(4);
		ControllerModel.setActiveController(1);
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// The Controller started by StandInLink prints every non-get command with its address to
		// System.out in this JVM, so replacing System.out captures what each controller received.
		System.setOut(new PrintStream(sent, true));
		try {
			setLimits("OK");
			// each controller gets its own motors' enables, and the second stays active
			waitFor(() -> sent.toString().contains("Address 3: m.setEnable [2, true]")
					&& sent.toString().contains("Address 4: m.setEnable [2, true]"));
			assertSame(ControllerModel.getController(1), ControllerModel.getActive());
		} finally {
			// System.out is restored and the link closed in finally, so a timeout in waitFor
			// doesn't leave later tests writing into the capture.
			System.setOut(console);
			StandInLink.close();
		}
		assertEquals(0, KeyAxisModel.getKFAbsAxis(0).getKFCount());
		// Clearing the key frames also removes their components from the slide's key frame panel.
		assertEquals(0, InterfacePanel.getPanels().get(0).getKeyPanel().getComponentCount());
		find(PrimaryPanel.getInstance(), LimitsSetupPanel.class, LimitsSetupPanel::isVisible);	// its card shows
		assertFalse(ProgramPanel.getInstance().isVisible());
		assertFalse(GeneralInterface.Limits.getLimitsSet());
		// The end position reads 0 after OK, although setup calibrated it to 50000.
		assertEquals(0, MotorModel.getAbsoluteMotor(0).getEndPos());
	}
}
