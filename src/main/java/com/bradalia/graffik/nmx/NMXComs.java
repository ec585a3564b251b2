package com.bradalia.graffik.nmx;

import java.nio.ByteBuffer;

/**
 * Packet layer between Command and the serial port. No document of the controller's own wire
 * format is at hand, so the format is defined here; the stand-in controller in stubs/controller
 * speaks it too. Numbers are big-endian.
 *
 * Command: 0xA5 | address | command code | argument length n | n argument bytes
 *          Each argument is a type byte and 4 value bytes: 'i' int, 'f' IEEE 754 float,
 *          'b' boolean (0 or 1).
 * Reply:   0x5A | address | command code | status | type byte | 4 value bytes
 *          Status 0 ok, 1 unknown command, 2 bad arguments. The value is typed as above.
 *
 * A reply that is late (Serial.READ_TIMEOUT), short, or for another address or command is a
 * failure.
 */
public class NMXComs {
	public static final int HEADER = 0xA5;
	public static final int REPLY_HEADER = 0x5A;
	public static final int REPLY_LENGTH = 9;
	public static final int OK = 0, UNKNOWN_COMMAND = 1, BAD_ARGUMENTS = 2;
	/** What send returns when the controller rejects the arguments. */
	static final Object REJECTED = new Object();

	private static volatile boolean serialDetail = false;

	public static void setSerialDetail(boolean enabled) {
		serialDetail = enabled;
	}

	/**
	 * Sends one command and reads its reply.
	 * @return the reply value, REJECTED, or null on no port, no reply or another error
	 */
	static Object send(int address, int code, Object... args) {
		ByteBuffer packet = ByteBuffer.allocate(4 + 5 * args.length);
		packet.put((byte) HEADER).put((byte) address).put((byte) code).put((byte) (5 * args.length));
		for (Object arg : args)
			put(packet, arg);
		byte[] reply = Serial.transfer(packet.array(), REPLY_LENGTH);
		if (reply == null)
			return null;
		if (serialDetail)
			System.out.println("NMXComs: sent " + hex(packet.array()) + " (" + Command.get(code).getName()
					+ "), reply " + (reply.length == 0 ? "none" : hex(reply)));
		ByteBuffer in = ByteBuffer.wrap(reply);
		if (reply.length < REPLY_LENGTH || (in.get() & 0xFF) != REPLY_HEADER || (in.get() & 0xFF) != address
				|| (in.get() & 0xFF) != code)
			return null;
		int status = in.get();
		if (status != OK)
			return status == BAD_ARGUMENTS ? REJECTED : null;
		return get(in);
	}

	/**
	 * Decodes the argument bytes of a command packet.
	 */
	public static Object[] arguments(byte[] bytes) {
		ByteBuffer in = ByteBuffer.wrap(bytes);
		Object[] args = new Object[bytes.length / 5];
		for (int i = 0; i < args.length; i++)
			args[i] = get(in);
		return args;
	}

	/**
	 * Encodes a reply packet; value is an Integer, Float or Boolean.
	 */
	public static byte[] reply(int address, int code, int status, Object value) {
		ByteBuffer out = ByteBuffer.allocate(REPLY_LENGTH);
		out.put((byte) REPLY_HEADER).put((byte) address).put((byte) code).put((byte) status);
		put(out, value);
		return out.array();
	}

	private static void put(ByteBuffer out, Object value) {
		if (value instanceof Float) {
			out.put((byte) 'f').putFloat((Float) value);
		} else if (value instanceof Boolean) {
			out.put((byte) 'b').putInt((Boolean) value ? 1 : 0);
		} else {
			out.put((byte) 'i').putInt(((Number) value).intValue());
		}
	}

	private static Object get(ByteBuffer in) {
		byte type = in.get();
		if (type == 'f')
			return in.getFloat();
		int value = in.getInt();
		return type == 'b' ? (Object) (value != 0) : (Object) value;
	}

	private static String hex(byte[] bytes) {
		StringBuilder s = new StringBuilder();
		for (byte b : bytes)
			s.append(String.format("%02X ", b));
		return s.toString().trim();
	}
}
