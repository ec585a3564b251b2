/*
 * Checks Command.execute in two situations: over a live port to the Controller that StandInLink
 * runs, and with no port open. The first test sets and reads back an int, a float and a boolean
 * motor setting, so each type makes a round trip through the packet encoding. The second test
 * closes the port and expects a fixed failure value for each return type. It also expects that
 * value from the GraffikCommand key frame reads, which would otherwise convert what they read.
 */
package com.bradalia.graffik.nmx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradalia.graffik.models.ControllerModel;
import com.bradalia.graffik.models.MotorModel;

import org.junit.jupiter.api.Test;

class CommandTest {

	@Test
	void commandsTravelThroughThePortToTheStandIn() throws Exception {
		StandInLink.open("T");
		try {
			assertEquals(0, Command.execute("k.getRunState"));
			assertTrue(Serial.portsAvailable());
			// For m. commands the motor index comes first, since the Controller reads args[0] as
			// the motor.
			Command.execute("m.setCurPos", 1, 1234);
			assertEquals(1234, Command.execute("m.getPos", 1));
			Command.execute("m.setGboxRatio", 2, 5.5f);
			assertEquals(5.5f, Command.execute("m.getGboxRatio", 2));
			Command.execute("m.setSleep", 0, false);
			assertEquals(false, Command.execute("m.getSleep", 0));
		} finally {
			StandInLink.close();
		}
	}

	@Test
	void withNoPortEveryCommandGivesTheFailureValue() {
		// Closing the port first makes the result independent of any earlier test that left a port
		// open.
		Serial.getInstance().closePort();
		assertEquals(-1000000000, Command.execute("m.getPos", 0));
		assertEquals(-1e9f, Command.execute("k.getVelAt", 1.5f));
		// A failed boolean read returns false, the same as a real false reading.
		assertEquals(false, Command.execute("m.getSleep", 0));

		// key frame reads that fail every time give the failure value, not a converted one
		ControllerModel.loadValsFromJSONObject(ControllerModel.getControllerModelJSONObject(1));
		ControllerModel.setActiveController(0);
		// Microsteps of 4 would change a successful reading, so getting FAILED exactly shows that
		// a failure skips the conversion.
		MotorModel.getAbsoluteMotor(0).setMS(4);
		GraffikCommand.Kf.setAxis(0);
		assertEquals(Command.FAILED, GraffikCommand.Kf.getKfPos(0));
		assertEquals(Command.FAILED, GraffikCommand.Kf.getKfVel(0));
	}
}
