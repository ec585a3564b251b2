package com.bradalia.graffik.nmx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CommandTest {

	@Test
	void commandsTravelThroughThePortToTheStandIn() throws Exception {
		StandInLink.open("T");
		try {
			assertEquals(0, Command.execute("k.getRunState"));
			assertTrue(Serial.portsAvailable());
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
		Serial.getInstance().closePort();
		assertEquals(-1000000000, Command.execute("m.getPos", 0));
		assertEquals(-1e9f, Command.execute("k.getVelAt", 1.5f));
		assertEquals(false, Command.execute("m.getSleep", 0));
	}
}
