package com.bradalia.graffik.models;

import com.bradalia.graffik.gui.editor.EditorTabs;
import com.bradalia.graffik.gui.editor.composite.CompositeScrubber;
import com.bradalia.graffik.gui.main.ProgramPanel;
import com.bradalia.graffik.helpers.ThreadManagement;
import com.bradalia.graffik.helpers.Utils;
import com.bradalia.graffik.nmx.Command;
import com.bradalia.graffik.nmx.GraffikCommand;

import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Uploads the program to the controllers, starts, pauses and stops it, and watches it while it
 * runs. Serial work runs on worker threads, never on the event thread.
 */
public class ProgramControl {
	private static volatile boolean running = false;		// a program runs or is paused
	private static volatile boolean paused = false;
	private static volatile boolean programReady = false;	// program and key frames uploaded
	private static volatile boolean motorsReady = false;	// motors at the program start
	private static volatile Thread monitor = null;
	private static final int POLL_MS = 500;
	private static final int MOTOR_WAIT_MS = 120000;
	private static final Object lock = new Object();

	public static boolean isRunning() {
		return running;
	}

	public static void setProgramReady(boolean ready) {
		programReady = ready;
	}

	public static void setMotorsReady(boolean ready) {
		motorsReady = ready;
	}

	/**
	 * Starts the program, or resumes it when paused. An idle program is first uploaded if it
	 * changed and the motors are sent to its start.
	 */
	public static void startProgram() {
		worker(() -> {
			if (running && !paused) {
				return;
			}
			if (!running) {
				if (!programReady) {
					uploadProgram();
				}
				if (!motorsReady) {
					sendMotorsToStart();
				}
			}
			sendToAll("k.startProgram");
			// The motors leave the start as soon as the program runs.
			motorsReady = false;
			if (running) {
				paused = false;
			} else {
				resumeProgram(0, false);
			}
		});
	}

	public static void pauseProgram() {
		worker(() -> {
			if (running && !paused) {
				sendToAll("k.pauseProgram");
				paused = true;
			}
		});
	}

	/**
	 * The monitoring thread sees run state 0 and restores the editing view.
	 */
	public static void stopProgram() {
		worker(() -> sendToAll("k.stopProgram"));
	}

	/**
	 * Takes over a program already running on the controller, e.g. after Resume NMX State. The
	 * program on the controller is the one just loaded, so it counts as uploaded.
	 */
	public static void resumeProgram(int runTime, boolean paused) {
		ProgramControl.paused = paused;
		running = true;
		programReady = true;
		int length = getProgramLength();
		EditorTabs.getInstance().updateTimeRemaining(length - runTime, length > 0 ? (int) (runTime * 100L / length) : 0, paused);
		SwingUtilities.invokeLater(() -> {
			ProgramPanel.getInstance().setVisible(false);
			EditorTabs.getInstance().setUpperPanel("Time Remaining");
		});
		Thread t = new Thread(ProgramControl::monitorProgram, "Program monitor");
		monitor = t;
		t.start();
	}

	/**
	 * Stops watching the program (the controller keeps running it) and leaves the run view.
	 */
	public static void killProgramMonitoringThread() {
		Thread t = monitor;
		monitor = null;
		if (t != null) {
			t.interrupt();
			endRun();
		}
	}

	/**
	 * Reads the key frames of every enabled axis back from the controllers and compares them
	 * with KeyAxisModel: times exactly, positions and velocities to within one microstep.
	 */
	public static boolean validateKFs(boolean print) {
		boolean match = true;
		for (int i = 0; i < ControllerModel.getCount(); i++) {
			ControllerModel.setActiveController(i);
			for (int j = 0; j < 3; j++) {
				MotorModel motor = ControllerModel.getController(i).getMotor(j);
				if (!motor.getEnabled()) {
					continue;
				}
				List<KeyFrameModel> kfs = KeyAxisModel.getKFAxis(i, j).getKeyFrames();
				GraffikCommand.Kf.setAxis(j);
				int count = GraffikCommand.Kf.getKfCount();
				if (count != kfs.size()) {
					match = false;
					if (print) {
						System.out.println("Axis " + j + ": controller has " + count + " key frames, program has " + kfs.size());
					}
					continue;
				}
				float tolerance = 16f / motor.getMS();
				for (int k = 0; k < count; k++) {
					KeyFrameModel kf = kfs.get(k);
					int time = GraffikCommand.Kf.getKfAbscissa(k);
					int pos = GraffikCommand.Kf.getKfPos(k);
					int vel = GraffikCommand.Kf.getKfVel(k);
					if (time != toControllerTime(kf.getTime()) || Math.abs(pos - kf.getPosition()) > tolerance
							|| Math.abs(vel - kf.getVel()) > tolerance) {
						match = false;
						if (print) {
							System.out.println("Axis " + j + " key frame " + k + ": controller " + time + "\t" + pos + "\t" + vel
									+ ", program " + toControllerTime(kf.getTime()) + "\t" + kf.getPosition() + "\t" + kf.getVel());
						}
					}
				}
			}
		}
		ControllerModel.setActiveController(0);
		if (print) {
			System.out.println(match ? "Key frames match" : "Key frames do not match");
		}
		return match;
	}

	/**
	 * Sends the program settings and the key frames of each enabled axis, in the units LoadState
	 * converts back: times in frames (SMS) or in ms of real time, positions and velocities in raw
	 * microsteps.
	 */
	static void uploadProgram() {
		int fps = ProgramModel.getFPS();
		for (int i = 0; i < ControllerModel.getCount(); i++) {
			ControllerModel.setActiveController(i);
			Command.execute("g.setProgramMode", ProgramModel.getProgramMode());
			Command.execute("c.setMaxShots", ProgramModel.getFrames());
			Command.execute("g.setFPS", fps == 30 ? 0 : fps == 24 ? 1 : 2);
			Command.execute("c.setInterval", ProgramModel.getIntervalMillis());
			Command.execute("c.setFocus", ProgramModel.getFocusMillis());
			Command.execute("c.setTrigger", ProgramModel.getTriggerMillis());
			Command.execute("c.setDelay", ProgramModel.getDelayMillis());
			Command.execute("k.setContVidTime", ProgramModel.getContVidDuration().getTotalMillis());
			for (int j = 0; j < 3; j++) {
				if (!ControllerModel.getController(i).getMotor(j).getEnabled()) {
					continue;
				}
				List<KeyFrameModel> kfs = KeyAxisModel.getKFAxis(i, j).getKeyFrames();
				GraffikCommand.Kf.setAxis(j);
				Command.execute("k.setCount", kfs.size());
				for (int k = 0; k < kfs.size(); k++) {
					KeyFrameModel kf = kfs.get(k);
					Command.execute("k.setKfTime", k, toControllerTime(kf.getTime()));
					Command.execute("k.setKfPos", k, Math.round(Utils.convertFrom16ths(j, i, kf.getPosition())));
					Command.execute("k.setKfVel", k, Utils.convertFrom16ths(j, i, kf.getVel()));
				}
				Command.execute("k.endTransmission");
			}
		}
		ControllerModel.setActiveController(0);
		programReady = true;
	}

	/**
	 * Key frame times are ms of the editor, 1000 per frame.
	 */
	private static int toControllerTime(float time) {
		if (ProgramModel.isSMSMode()) {
			return Math.round(time / 1000f);
		} else if (ProgramModel.isContTLMode()) {
			return Math.round(time / 1000f * ProgramModel.getIntervalMillis());
		}
		return Math.round(time);
	}

	/**
	 * Program length on the controller, in ms.
	 */
	private static int getProgramLength() {
		if (ProgramModel.isVideoMode()) {
			return ProgramModel.getContVidDuration().getTotalMillis();
		}
		return ProgramModel.getFrames() * ProgramModel.getIntervalMillis();
	}

	/**
	 * Sends all motors to the program start and waits until they stop moving.
	 */
	private static void sendMotorsToStart() {
		sendToAll("g.sendAllStart");
		int total = ControllerModel.getTotalMotors();
		int[] last = new int[total];
		int still = 0;
		for (int waited = 0; still < 2 && waited < MOTOR_WAIT_MS; waited += POLL_MS / 2) {
			ThreadManagement.sleep(POLL_MS / 2);
			boolean moved = false;
			for (int a = 0; a < total; a++) {
				MotorModel motor = MotorModel.getAbsoluteMotor(a);
				ControllerModel.setActiveController(motor.getController());
				int pos = GraffikCommand.Mot.getPos(motor.getRelAxis());
				moved |= pos != last[a];
				last[a] = pos;
			}
			still = moved ? 0 : still + 1;
		}
		ControllerModel.setActiveController(0);
		motorsReady = true;
	}

	private static void monitorProgram() {
		while (monitor == Thread.currentThread()) {
			int state = GraffikCommand.Kf.getKfRunState();
			if (state != 1 && state != 2) {
				if (monitor == Thread.currentThread()) {
					monitor = null;
					endRun();
				}
				return;
			}
			paused = state == 2;
			int runTime = ((Number) Command.execute("k.getRunTime")).intValue();
			int pctDone = ((Number) Command.execute("k.getPctDone")).intValue();
			int length = getProgramLength();
			EditorTabs.getInstance().updateTimeRemaining(Math.max(0, length - runTime), pctDone, paused);
			float pct = length > 0 ? Math.min(1f, (float) runTime / length) : 0;
			SwingUtilities.invokeLater(() -> CompositeScrubber.getInstance().setXPxFromPct(pct));
			CompositeScrubber.updateMotorIndicator();
			if (!ThreadManagement.sleep(POLL_MS)) {
				return;
			}
		}
	}

	private static void endRun() {
		running = false;
		paused = false;
		motorsReady = false;
		SwingUtilities.invokeLater(() -> {
			ProgramPanel.getInstance().setVisible(true);
			EditorTabs.getInstance().setUpperPanel("Program Controls");
		});
	}

	private static void sendToAll(String command) {
		for (int i = 0; i < ControllerModel.getCount(); i++) {
			ControllerModel.setActiveController(i);
			Command.execute(command);
		}
		ControllerModel.setActiveController(0);
	}

	/**
	 * Runs one start, pause or stop off the event thread, one at a time.
	 */
	private static void worker(Runnable job) {
		new Thread(() -> {
			synchronized (lock) {
				job.run();
			}
		}, "Program control").start();
	}
}
