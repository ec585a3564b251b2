package com.bradalia.graffik.helpers;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Copies every byte to a first stream and to a second print stream, flushing both at once. A
 * failing write to one does not stop the other, and close leaves the second stream open.
 */
public class TeePrintStream extends PrintStream {
	private final PrintStream second;

	public TeePrintStream(OutputStream file, PrintStream second) {
		super(file, true);
		this.second = second;
	}

	@Override
	public synchronized void write(int b) {
		super.write(b);
		super.flush();
		second.write(b);
		second.flush();
	}

	@Override
	public synchronized void write(byte[] buf, int off, int len) {
		super.write(buf, off, len);
		super.flush();
		second.write(buf, off, len);
		second.flush();
	}

	@Override
	public synchronized void flush() {
		super.flush();
		second.flush();
	}
}
