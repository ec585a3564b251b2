/*
 * Checks how MotorModel converts between sixteenth steps and a motor's own microsteps. Before each
 * test, the controllers are reloaded from the JSON that getControllerModelJSONObject(1) gives,
 * replacing motors changed earlier. The second test adds a controller to show that a conversion
 * uses the motor's own controller, not the active one.
 */
package com.bradalia.graffik.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradalia.graffik.helpers.Utils;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MotorModelTest {

	@BeforeEach
	void oneController() {
		ControllerModel.loadValsFromJSONObject(ControllerModel.getControllerModelJSONObject(1));
		ControllerModel.setActiveController(0);
	}

	@Test
	void endReadBackFromTheControllerGivesTheSixteenthsSentAndSetsLimits() {
		MotorModel m = MotorModel.getAbsoluteMotor(1);
		m.setMS(4);
		assertFalse(ControllerModel.getAllLimitsSet());
		// what GeneralInterface sends with m.setEnd, then stores from m.getEnd
		int raw = (int) Utils.convertFrom16ths(1, 1000f);
		m.setEndPosRaw(raw);
		assertEquals(250, raw);
		assertEquals(1000, m.getEndPos());
		// Setting this one motor's end is enough to make all limits count as set.
		assertTrue(ControllerModel.getAllLimitsSet());
	}

	/**
	 * Absolute motor 4 is the pan of a second controller, while the first stays active.
	 */
	@Test
	void conversionsUseTheMicrostepsOfTheMotorOnItsOwnController() {
		ControllerModel.addController(4);
		MotorModel.getAbsoluteMotor(1).setMS(4);
		MotorModel.getAbsoluteMotor(4).setMS(16);
		// Motor 4 is at 16 microsteps, so 1000 stays 1000 in both directions; using motor 1's 4
		// microsteps would have given 250.
		assertEquals(1000f, Utils.convertFrom16ths(4, 1000f));
		assertEquals(1000, Utils.convertTo16ths(4, 1000f));
	}
}
