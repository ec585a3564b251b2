package com.bradalia.graffik.nmx;

import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;

import controller.Controller;

/**
 * Test fixture: a socat pseudo-terminal pair with the stand-in controller on one end and the
 * program's Serial port open on the other.
 */
public class StandInLink {
	private static Process socat;

	public static void open(String name) throws Exception {
		assumeTrue(new File("/usr/bin/socat").canExecute() && new File("/dev").canWrite(), "needs socat and root");
		String link = "/dev/ttyUSB" + name + ProcessHandle.current().pid();
		String end = "/tmp/controller-" + name + ProcessHandle.current().pid();
		socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + link, "pty,raw,echo=0,link=" + end).start();
		for (int i = 0; i < 50 && !new File(end).exists(); i++)
			Thread.sleep(100);
		Thread standIn = new Thread(() -> Controller.serve(end));
		standIn.setDaemon(true);
		standIn.start();
		Serial.checkPorts();
		Serial.getInstance().openPort(Serial.getPortList().indexOf(link));
	}

	public static void close() {
		Serial.getInstance().closePort();
		if (socat != null)
			socat.destroy();
	}
}
