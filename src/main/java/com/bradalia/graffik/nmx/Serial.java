package com.bradalia.graffik.nmx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortInvalidPortException;

/**
 * The serial link to the controllers. One port is open at a time; every access to it holds the
 * Serial class lock, so commands from several threads never interleave on the wire.
 */
public class Serial {
	public static final int BAUD_RATE = 57600;
	public static final int READ_TIMEOUT = 500;

	private static Serial instance;
	private static List<String> portList = new ArrayList<String>();
	private static SerialPort port;
	/** Whether a listed port has answered a command since the list was last refreshed. */
	private static volatile boolean answered = false;

	public static Serial getInstance() {
		if (instance == null)
			instance = new Serial();
		return instance;
	}

	/**
	 * Refreshes the list of serial port names, e.g. /dev/ttyUSB0 or COM3.
	 */
	public static void checkPorts() {
		List<String> names = new ArrayList<String>();
		for (SerialPort p : SerialPort.getCommPorts())
			names.add(p.getSystemPortPath());
		portList = names;
		answered = false;
	}

	public static List<String> getPortList() {
		return portList;
	}

	/**
	 * True once a port of the list has answered, i.e. there is a controller port to open.
	 */
	public static boolean portsAvailable() {
		return answered;
	}

	public static boolean isPortOpen() {
		return port != null;
	}

	/**
	 * Opens the port at this index of the port list; a port that cannot be opened is left closed.
	 * @throws RuntimeException if a port is already open
	 */
	public void openPort(int index) {
		synchronized (Serial.class) {
			if (port != null)
				throw new RuntimeException("A port is already open");
			SerialPort p;
			try {
				p = SerialPort.getCommPort(portList.get(index));
			} catch (SerialPortInvalidPortException e) {
				return; // gone since the list was refreshed
			}
			p.setComPortParameters(BAUD_RATE, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
			p.setComPortTimeouts(SerialPort.TIMEOUT_READ_BLOCKING, READ_TIMEOUT, 0);
			if (p.openPort())
				port = p;
		}
	}

	public void closePort() {
		synchronized (Serial.class) {
			if (port != null)
				port.closePort();
			port = null;
		}
	}

	/**
	 * Drops unread input, writes the packet and reads up to replyLength bytes within the read
	 * timeout.
	 * @return the bytes read (fewer on a timeout), or null if no port is open
	 */
	static synchronized byte[] transfer(byte[] packet, int replyLength) {
		if (port == null)
			return null;
		port.flushIOBuffers();
		port.writeBytes(packet, packet.length);
		byte[] reply = new byte[replyLength];
		int n = Math.max(port.readBytes(reply, replyLength), 0);
		if (n == replyLength)
			answered = true;
		return Arrays.copyOf(reply, n);
	}
}
