/*
 * Tests the key-frame editor panel against a single key point. onePoint builds a new
 * InterfacePanel layer stack and takes the index of its key panel as the axis. It adds key axes
 * and motors until that index exists and sets the motor to centimetres with an end of one
 * centimetre. It then places one point and overwrites its parameters with exact values, and each
 * test loads that point into the shared panel before editing it.
 */
package com.bradalia.graffik.gui.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bradalia.graffik.gui.editor.layers.InterfacePanel;
import com.bradalia.graffik.gui.editor.layers.KfPanel;
import com.bradalia.graffik.models.KeyAxisModel;
import com.bradalia.graffik.models.KeyFrameModel;
import com.bradalia.graffik.models.MotorModel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class KfEditorPanelTest {
	/**
	 * The panel is shared by both tests; loadValsFromModel points it at this test's axis and key
	 * frame.
	 */
	private final KfEditorPanel panel = KfEditorPanel.getInstance();
	private int axis;
	private KeyFrameModel kf;
	private float stepsPerCm;

	/**
	 * One editor layer stack with one key point, on a centimetre motor with 1 cm of travel.
	 */
	@BeforeEach
	void onePoint() {
		InterfacePanel layers = new InterfacePanel(0, 0);
		layers.setSize(800, 400);
		// Each new InterfacePanel appends to the global panel list, so the axis index can exceed
		// the current axis and motor counts; the two loops below fill the gap.
		axis = KfPanel.getPanels().indexOf(layers.getKeyPanel());
		while (KeyAxisModel.getAxisCount() <= axis)
			KeyAxisModel.addAxis();
		while (MotorModel.getTotalMotorCount() <= axis)
			new MotorModel(0, 0);
		MotorModel motor = MotorModel.getAbsoluteMotor(axis);
		motor.setMotorSteps(200);
		motor.setGearRatio(19.203209f);
		motor.setPlatRatio(0.29882354f);
		motor.setUnits(MotorModel.Unit.CENTIMETER);
		// stepsPerCm is getStepsPerUnit() over 2.54; rounding it for the end gives a travel of 0
		// to about one centimetre of steps.
		stepsPerCm = motor.getStepsPerUnit() / 2.54f;
		motor.setEndPosCalibrated(Math.round(stepsPerCm));

		KeyAxisModel.getKFAbsAxis(axis).clearKFs();
		layers.getKeyPanel().addKeyPointByGridVal(12000, 432, axis, false);
		kf = KeyAxisModel.getKFAbsAxis(axis).getKF(0);
		// Unrounded values replace the grid-snapped ones, so any rounding in a load and save
		// through the text fields would change them.
		kf.setParams(12345.6f, 432, 0.0123456f);
	}

	@Test
	void loadThenSaveLeavesKeyFrameUnchanged() {
		panel.loadValsFromModel(axis, 0);
		panel.saveSettings();

		assertEquals(12345.6f, kf.getTime());
		assertEquals(432f, kf.getPosition());
		assertEquals(0.0123456f, kf.getVel());
	}

	@Test
	void typedPositionMovesPointWithinTravel() {
		panel.loadValsFromModel(axis, 0);

		// Half of the 1 cm travel becomes round(0.5 × stepsPerCm) steps, and the field is shown
		// again with two decimals.
		panel.pos.setText("0.5");
		panel.pos.postActionEvent();
		assertEquals(Math.round(0.5f * stepsPerCm), kf.getPosition());
		assertEquals("0.50", panel.pos.getText());

		// A typed 9 cm is beyond the 1 cm travel and is held at the end, round(stepsPerCm).
		panel.pos.setText("9");
		panel.pos.postActionEvent();
		assertEquals(Math.round(stepsPerCm), kf.getPosition());
	}
}
