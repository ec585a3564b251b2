/*
 * Copies standard output into numbered log chunks under the data path, and can later join chosen
 * chunks into one composite file. When run on a thread, it deletes old logs, opens chunk 0, then
 * keeps checking the current chunk's size and moves to the next number once the chunk is too
 * large. Each move points System.out at a tee that writes to both the new chunk and the original
 * console. The static chunk counter is shared with getLogFile, which other classes call to build
 * the composite.
 */
package com.bradalia.graffik.mail;

import com.bradalia.graffik.gui.Graffik;
import com.bradalia.graffik.helpers.TeePrintStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

public class LogFileManager implements Runnable {

	private FileOutputStream logFile;
	/** The console stream from before the first tee, so each new tee wraps only it. */
	private static final PrintStream console = System.out;
	private static String logFileName = "/output.log";
	private String curLogLocation;
	/**
	 * Number of the chunk being written. A value of -1 means no chunk has been opened yet;
	 * nextChunk increments it before building the file name.
	 */
	private static int curNum = -1;
	private static final int MAX_STORED_LOGS = 10;
	private static final long INTERVAL = 100;
	private static final long MAX_CHUNK_SIZE = 1000000;
	private static final int MAX_COMPOSITE_LOGS = 8;

	private boolean execute = true;
	private long lastCheck = System.currentTimeMillis();

	@Override
	public void run() {


		deleteAllLogs();
		nextChunk();

		while (execute == true) {

			// The loop never sleeps; the size check runs only once more than 100 ms have passed
			// since the last check.
			if (System.currentTimeMillis() - lastCheck > INTERVAL) {
				lastCheck = System.currentTimeMillis();

				if (!isChunkSizeOK()) {
					nextChunk();
				}
			}
		}
	}

	private void deleteLog(int which) {
		Path logPath = Paths.get(Graffik.getDataPath() + logFileName + Integer.toString(which));

		try {
		    Files.delete(logPath);
		} catch (NoSuchFileException x) {
		    x.printStackTrace();
		} catch (IOException x) {
		    System.err.println(x);
		}
	}

	private void deleteAllLogs() {

		// delete the composite log
		Path logPath = Paths.get(Graffik.getDataPath() + logFileName);

		try {
		    Files.delete(logPath);
		} catch (NoSuchFileException x) {

		} catch (IOException x) {
		    System.err.println(x);
		}

		// delete all numbered logs
		for (int i = 0; i < 1000; i++) {

			// Numbers 0 to 999 are tried in turn. Missing files are skipped silently, whereas
			// deleteLog prints a stack trace for them.
			logPath = Paths.get(Graffik.getDataPath() + logFileName + Integer.toString(i));

			try {
			    Files.delete(logPath);
			} catch (NoSuchFileException x) {

			} catch (IOException x) {
			    System.err.println(x);
			}
		}
	}

	public static File getLogFile() {

		List<Path> inputs = new ArrayList<Path>();

		// the first log is always included, followed by the most recent ones
		int nextLogNum = (curNum > 7) ? curNum - 6 : 1;
		// Worked example: with curNum 12 the composite holds chunk 0 and then chunks 6 to 12,
		// eight files in all; with curNum 3 it holds chunks 0 to 3. With curNum -1 nothing is
		// read, so the returned path has just been deleted and is not recreated.
		int logs = (curNum > 7) ? MAX_COMPOSITE_LOGS : curNum + 1;

		for (int i = 0; i < logs; i++) {

			int thisLogNum;

			if (i == 0) {
				thisLogNum = 0;
			} else {
				thisLogNum = nextLogNum;
				nextLogNum++;
			}

			Path thisPath = Paths.get(Graffik.getDataPath() + logFileName + Integer.toString(thisLogNum));
			inputs.add(thisPath);
		}

		Path output = Paths.get(Graffik.getDataPath() + logFileName);

		Charset charset = StandardCharsets.UTF_8;

		// Deleting the file first means the APPEND writes below start from an empty file.
		output.toFile().delete();
		for (Path path : inputs) {

			try {

				List<String> lines = Files.readAllLines(path, charset);

				// Lines are appended to the composite file, started afresh above.
				Files.write(output, lines, charset, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			}

			catch (IOException e) {
				// A chunk that cannot be read, such as one already deleted, is skipped, and the
				// remaining chunks are still appended.
				e.printStackTrace();
			}
		}

		File compositeLog = new File(Graffik.getDataPath() + logFileName);

		return compositeLog;
	}

	private void nextChunk() {

		if (curNum != -1) {
			// This line goes through the current tee, so it lands at the end of the old chunk
			// before the switch.
			System.out.println("################## END OF LOG " + curNum + " ##################");
		}

		curNum++;

		curLogLocation = Graffik.getDataPath() + logFileName + Integer.toString(curNum);

		try {
			// Creates or truncates the new chunk file, so a leftover file with the same number
			// starts out empty.
			PrintWriter writer = new PrintWriter(new File(curLogLocation));
			writer.print("");
			writer.close();
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		}

		setTee();

		if (curNum >= MAX_STORED_LOGS) {

			// Keeps nine numbered chunks besides chunk 0: at curNum 10 chunk 1 is deleted, and at
			// 11 chunk 2. The deleted number is always at least 1, so chunk 0 survives here for
			// getLogFile.
			deleteLog(curNum - (MAX_STORED_LOGS - 1));
		}
	}

	private void setTee() {

		if (logFile != null) {

			try {
				// Closes the previous chunk's stream before the new one opens; System.out still
				// refers to the old tee until setOut below.
				logFile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		try {
			logFile = new FileOutputStream(curLogLocation);

			TeePrintStream tee = new TeePrintStream(logFile, console);

			System.setOut(tee);
			System.out.println("################## START LOG " + curNum + " ##################");

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	private boolean isChunkSizeOK() {

		File curLog = new File(curLogLocation);

		// Length is in bytes, so a chunk over 1,000,000 bytes triggers a new chunk. A file that
		// does not exist reports length 0 and therefore counts as within the limit.
		if (curLog.length() > MAX_CHUNK_SIZE) {
			return false;
		}

		return true;
	}
}
