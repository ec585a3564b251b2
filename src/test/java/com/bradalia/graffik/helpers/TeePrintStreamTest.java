/*
 * Checks that a TeePrintStream chained onto an earlier tee still reaches the earlier tee's second
 * stream after that tee's file is closed. The chain is tee1 to chunk1 and tee0, and tee0 to chunk0
 * and the console, so "b" printed on tee1 must land in chunk1 and the console but not in the
 * closed chunk0.
 */
package com.bradalia.graffik.helpers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TeePrintStreamTest {

	/** The log chunks chain their tees: the older tee's file is closed when the next chunk opens. */
	@Test
	void aClosedFileInAChainedTeeDoesNotStopTheOtherStreams(@TempDir Path dir) throws Exception {
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		FileOutputStream chunk0 = new FileOutputStream(new File(dir.toFile(), "chunk0"));
		TeePrintStream tee0 = new TeePrintStream(chunk0, new PrintStream(console, true));
		tee0.print("a");
		// Only the file is closed, not tee0, so tee0 is left writing to a closed stream when tee1
		// prints through it.
		chunk0.close();
		FileOutputStream chunk1 = new FileOutputStream(new File(dir.toFile(), "chunk1"));
		TeePrintStream tee1 = new TeePrintStream(chunk1, tee0);

		tee1.print("b");

		assertEquals("a", Files.readString(dir.resolve("chunk0")));
		assertEquals("b", Files.readString(dir.resolve("chunk1")));
		// The console holds "ab": "a" came directly through tee0, and "b" came through tee1 and
		// then tee0.
		assertEquals("ab", console.toString());
	}
}
