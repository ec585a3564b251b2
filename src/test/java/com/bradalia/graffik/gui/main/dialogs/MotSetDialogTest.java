/*
 * Tests the Motor Settings dialog opened from the menu. Changes confirmed with Apply Changes must
 * reach the controller, as read back through Command.execute, and the dialog must close. Cancel
 * must send nothing and drop the typed value when the dialog is shown again. A cleared backlash
 * field is sent as 0 while the other changes still go out.
 */
package com.bradalia.graffik.gui.main.dialogs;

import static com.bradalia.graffik.GuiDriver.button;
import static com.bradalia.graffik.GuiDriver.onEdt;
import static com.bradalia.graffik.GuiDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bradalia.graffik.gui.io.FileIO;
import com.bradalia.graffik.gui.main.PrimaryWindow;
import com.bradalia.graffik.models.ControllerModel;
import com.bradalia.graffik.nmx.Command;
import com.bradalia.graffik.nmx.StandInLink;

import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MotSetDialogTest {
	/**
	 * The dialog is a single instance, so the same fields are seen by every show() in a test.
	 */
	private MotSetDialog dialog;
	private JMenuBar menus;

	/**
	 * The default program open, its motor settings on the stand-in controller.
	 */
	@BeforeEach
	void openProgram() throws Exception {
		FileIO.loadDefaultVals();
		ControllerModel.setActiveController(0);
		StandInLink.open("MotSet");
		menus = PrimaryWindow.getInstance().getFrame().getJMenuBar();
		// The menu items are enabled here so that Motor Settings can be clicked.
		PrimaryWindow.getInstance().setMenuEnableState(true);
		dialog = MotSetDialog.getInstance();
	}

	@AfterEach
	void closeProgram() {
		StandInLink.close();
	}

	private void show() throws Exception {
		// invokeLater lets the test thread poll for the dialog instead of waiting for the click to
		// return.
		SwingUtilities.invokeLater(() -> button(menus, "Motor Settings").doClick());
		waitFor(dialog::isShowing);
	}

	@Test
	void applySendsTheChangesAndCancelSendsNothing() throws Exception {
		show();
		onEdt(() -> {
			// Fine is read back below as 16 microsteps on motor 0.
			button(dialog, "Fine").doClick();
			// The sleep toggle for motor 0; after Apply, motor 0 reads back sleep false.
			dialog.sleep0.doClick();
			dialog.backlash1.setText("25");
			button(dialog, "Apply Changes").doClick();
		});
		// Read-backs start only once the dialog has closed after Apply.
		waitFor(() -> !dialog.isShowing());
		assertEquals(16, Command.execute("m.getMS", 0));
		assertEquals(false, Command.execute("m.getSleep", 0));
		assertEquals(25, Command.execute("m.getBacklash", 1));

		show();
		onEdt(() -> {
			dialog.backlash1.setText("99");
			dialog.sleep0.doClick();
			button(dialog, "Cancel").doClick();
		});
		// The 99 and the second sleep toggle were cancelled, so the controller keeps 25 and false.
		assertEquals(25, Command.execute("m.getBacklash", 1));
		assertEquals(false, Command.execute("m.getSleep", 0));
		show();
		// Shown again, the field holds the applied 25, not the 99 typed before Cancel.
		assertEquals("25", dialog.backlash1.getText());
	}

	@Test
	void applyWithAClearedBacklashSendsTheOtherChangesAndCloses() throws Exception {
		show();
		onEdt(() -> {
			dialog.backlash0.setText("");
			button(dialog, "Fine").doClick();
			dialog.backlash2.setText("9");
			button(dialog, "Apply Changes").doClick();
		});
		waitFor(() -> !dialog.isShowing());
		assertEquals(16, Command.execute("m.getMS", 0));
		// The cleared field is sent as a backlash of 0, and the other two changes still go
		// through.
		assertEquals(0, Command.execute("m.getBacklash", 0));
		assertEquals(9, Command.execute("m.getBacklash", 2));
	}
}
