package com.bradalia.graffik.gui.Units;

import static com.bradalia.graffik.GuiDriver.button;
import static com.bradalia.graffik.GuiDriver.find;
import static com.bradalia.graffik.GuiDriver.onEdt;
import static com.bradalia.graffik.GuiDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradalia.graffik.gui.io.FileIO;
import com.bradalia.graffik.gui.main.PrimaryWindow;
import com.bradalia.graffik.models.ControllerModel;
import com.bradalia.graffik.models.MotorModel;
import com.bradalia.graffik.models.MotorModel.Unit;
import com.bradalia.graffik.nmx.Command;
import com.bradalia.graffik.nmx.StandInLink;

import java.util.stream.Stream;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class UnitsDialogTest {
	/**
	 * The slide's platform ratio in the default program, in inches.
	 */
	private static final float PER_INCH = 0.29882354f;
	private UnitsDialog dialog;
	private UnitsPanel slide;

	/**
	 * The default program open, its motor settings on the stand-in controller: the slide has 200
	 * steps, a 19.203209 gearbox and a platform ratio of 0.29882354 per inch.
	 */
	@BeforeEach
	void openProgram() throws Exception {
		FileIO.loadDefaultVals();
		ControllerModel.setActiveController(0);
		StandInLink.open("Units");
		// Enables the menu bar so the Units item that show clicks can be used.
		PrimaryWindow.getInstance().setMenuEnableState(true);
		dialog = UnitsDialog.getInstance();
	}

	@AfterEach
	void closeProgram() throws Exception {
		onEdt(() -> dialog.setVisible(false));
		StandInLink.close();
	}

	/** Opens Settings > Units; the slide's panel is the first. */
	private void show() throws Exception {
		JMenuBar menus = PrimaryWindow.getInstance().getFrame().getJMenuBar();
		// Posted without waiting, so this thread stays free to poll for the dialog whatever the
		// click blocks on.
		SwingUtilities.invokeLater(() -> button(menus, "Units").doClick());
		waitFor(dialog::isShowing);
		slide = find(dialog, UnitsPanel.class, p -> true);
	}

	/** The slide panel's number fields in order: steps, gearbox, platform ratio, steps per unit. */
	private float shown(int i) {
		return Float.parseFloat(field(i).getText());
	}

	private JFormattedTextField field(int i) {
		// Counts only the formatted fields, in component order, and skips labels and buttons.
		return (JFormattedTextField) Stream.of(slide.getComponents())
				.filter(JFormattedTextField.class::isInstance).toArray()[i];
	}

	@Test
	void centimetreShowsTheRatioPerCmAndCancelDiscardsIt() throws Exception {
		show();
		float stepsPerInch = shown(3);
		onEdt(() -> button(slide, "cm").doClick());

		// For example, 0.29882354 / 2.54 gives about 0.11764706 per cm.
		assertEquals(PER_INCH / 2.54f, shown(2), 1e-6f);
		// The tolerance of 0.01 allows for rounding in the shown text.
		assertEquals(stepsPerInch / 2.54f, shown(3), 0.01f);
		find(slide, JLabel.class, l -> "Steps / cm".equals(l.getText()));

		onEdt(() -> button(dialog, "Cancel").doClick());
		assertSame(Unit.INCH, MotorModel.getAbsoluteMotor(0).getUnits());
		assertEquals(PER_INCH, MotorModel.getAbsoluteMotor(0).getPlatRatio());
	}

	@Test
	void okStoresTheRatioPerInchAndSendsIt() throws Exception {
		show();
		onEdt(() -> {
			button(slide, "cm").doClick();
			field(2).setText("0.2");
			// Fires the field's action listeners as Enter would, so the new text is taken before
			// OK.
			field(2).postActionEvent();
			button(dialog, "OK").doClick();
		});
		assertSame(Unit.CENTIMETER, MotorModel.getAbsoluteMotor(0).getUnits());
		// 0.2 per cm times 2.54 gives 0.508 per inch.
		assertEquals(0.508f, MotorModel.getAbsoluteMotor(0).getPlatRatio(), 1e-6f);
		assertEquals(1, Command.execute("m.getUnits", 0));
		assertEquals(0.508f, (Float) Command.execute("m.getPlatRatio", 0), 1e-6f);

		// shown again per cm; the stage preset selects inch without running the cm-to-inch switch
		show();
		assertTrue(button(slide, "cm").isSelected());
		assertEquals(0.2f, shown(2), 1e-6f);
		onEdt(() -> button(slide, "DP Stage 0 / 1").doClick());
		// Checks exact equality, because converting 0.2 from cm to inch would give 0.508, not the
		// preset's value.
		assertEquals(PER_INCH, shown(2));
		find(slide, JLabel.class, l -> "Steps / inch".equals(l.getText()));
	}
}
