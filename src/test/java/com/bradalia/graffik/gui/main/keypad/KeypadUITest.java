/*
 * Tests keypad entry with Tablet Mode on. Clicking a number field in a dialog opened from the
 * Settings menu must bring up KeypadUI. The test then clicks digit buttons and Enter, confirms the
 * dialog and reads the value back: motor 0's backlash through Command.execute and motor 0's steps
 * from MotorModel. Teardown hides the keypad and the dialog and unchecks Tablet Mode when
 * Graffik.isTablet() says it is on, so each test starts from the same menu state.
 */
package com.bradalia.graffik.gui.main.keypad;

import static com.bradalia.graffik.GuiDriver.button;
import static com.bradalia.graffik.GuiDriver.click;
import static com.bradalia.graffik.GuiDriver.find;
import static com.bradalia.graffik.GuiDriver.onEdt;
import static com.bradalia.graffik.GuiDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bradalia.graffik.gui.Graffik;
import com.bradalia.graffik.gui.Units.UnitsDialog;
import com.bradalia.graffik.gui.io.FileIO;
import com.bradalia.graffik.gui.main.PrimaryWindow;
import com.bradalia.graffik.gui.main.dialogs.MotSetDialog;
import com.bradalia.graffik.models.ControllerModel;
import com.bradalia.graffik.models.MotorModel;
import com.bradalia.graffik.nmx.Command;
import com.bradalia.graffik.nmx.StandInLink;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class KeypadUITest {
	private JMenuBar menus;
	/**
	 * Set only by keyIn, which each test calls before the teardown hides the dialog.
	 */
	private JDialog dialog;

	/**
	 * The default program open on the stand-in controller, and Tablet Mode checked in the
	 * Settings menu.
	 */
	@BeforeEach
	void openProgramOnATablet() throws Exception {
		FileIO.loadDefaultVals();
		ControllerModel.setActiveController(0);
		StandInLink.open("Keypad");
		menus = PrimaryWindow.getInstance().getFrame().getJMenuBar();
		PrimaryWindow.getInstance().setMenuEnableState(true);
		// The menu item toggles, so one click turns Tablet Mode on; teardown clicks it again only
		// while it is on.
		onEdt(() -> button(menus, "Tablet Mode").doClick());
	}

	@AfterEach
	void closeProgram() throws Exception {
		onEdt(() -> {
			KeypadUI.getInstance().setVisible(false);
			dialog.setVisible(false);
			if (Graffik.isTablet())
				button(menus, "Tablet Mode").doClick();
		});
		StandInLink.close();
	}

	/** Opens the dialog from the Settings menu and keys the value into its first number field. */
	private void keyIn(String item, JDialog shown, String... keys) throws Exception {
		dialog = shown;
		SwingUtilities.invokeLater(() -> button(menus, item).doClick());
		waitFor(dialog::isShowing);
		// Running an empty task on the event thread lets componentShown place the dialog before
		// its field is looked up and clicked.
		onEdt(() -> {});	// placed by its componentShown
		// The first showing number field; in Motor Settings the result lands in motor 0's
		// backlash.
		click(find(dialog, JFormattedTextField.class, Component::isShowing));
		KeypadUI keypad = KeypadUI.getInstance();
		waitFor(keypad::isShowing);
		for (String key : keys)
			click(button(keypad, key));
		click(button(keypad, "Enter"));
		// Enter hands the value to the field, and the keypad must then hide.
		waitFor(() -> !keypad.isShowing());
	}

	@Test
	void keypadEntersBacklashInsideMotorSettings() throws Exception {
		keyIn("Motor Settings", MotSetDialog.getInstance(), "2", "5");
		onEdt(() -> button(dialog, "Apply Changes").doClick());
		// The keyed 25 reaches the controller only through Apply Changes.
		assertEquals(25, Command.execute("m.getBacklash", 0));
	}

	@Test
	void keypadEntryReachesTheUnitsStepsThroughItsAcceptAction() throws Exception {
		keyIn("Units", UnitsDialog.getInstance(), "4", "0", "0");
		onEdt(() -> button(dialog, "OK").doClick());
		// OK accepts the keyed 400 as motor 0's step count.
		assertEquals(400, MotorModel.getAbsoluteMotor(0).getMotorSteps());
	}
}
