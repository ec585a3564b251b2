package com.bradalia.graffik.nmx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import controller.Controller;

class CommandTest {

	@Test
	void commandsTravelThroughThePortToTheStandIn() throws Exception {
		assumeTrue(new File("/usr/bin/socat").canExecute() && new File("/dev").canWrite(), "needs socat and root");
		String link = "/dev/ttyUSBT" + ProcessHandle.current().pid();
		String end = "/tmp/controller-test" + ProcessHandle.current().pid();
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + link, "pty,raw,echo=0,link=" + end).start();
		try {
			for (int i = 0; i < 50 && !new File(end).exists(); i++)
				Thread.sleep(100);
			Thread standIn = new Thread(() -> Controller.serve(end));
			standIn.setDaemon(true);
			standIn.start();
			Serial.checkPorts();
			Serial.getInstance().openPort(Serial.getPortList().indexOf(link));

			assertEquals(0, Command.execute("k.getRunState"));
			assertTrue(Serial.portsAvailable());
			Command.execute("m.setCurPos", 1, 1234);
			assertEquals(1234, Command.execute("m.getPos", 1));
			Command.execute("m.setGboxRatio", 2, 5.5f);
			assertEquals(5.5f, Command.execute("m.getGboxRatio", 2));
			Command.execute("m.setSleep", 0, false);
			assertEquals(false, Command.execute("m.getSleep", 0));
		} finally {
			Serial.getInstance().closePort();
			socat.destroy();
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
