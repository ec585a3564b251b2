/*
 * Runs ProgramControl against the Controller that StandInLink connects over a pseudo-terminal,
 * which is opened once for the whole class. Before each test, one controller at address 3 is
 * rebuilt with a continuous time-lapse program and key frames on its three axes. The first test
 * uploads the program, reads each setting back with Command.execute and validates it. The second
 * test starts, pauses, resumes and stops the program, following the run state and run time that
 * the controller derives from its clock.
 */
package com.bradalia.graffik.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.bradalia.graffik.GuiDriver.button;
import static com.bradalia.graffik.GuiDriver.find;
import static com.bradalia.graffik.GuiDriver.waitFor;

import javax.swing.AbstractButton;
import javax.swing.JProgressBar;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.bradalia.graffik.gui.editor.EditorTabs;
import com.bradalia.graffik.helpers.HMS;
import com.bradalia.graffik.nmx.Command;
import com.bradalia.graffik.nmx.StandInLink;

class ProgramControlTest {
	@BeforeAll
	static void connect() throws Exception {
		StandInLink.open("P");
	}

	@AfterAll
	static void disconnect() {
		StandInLink.close();
	}

	/**
	 * One controller; slide at 4 microsteps, pan at 16, tilt disabled. Continuous time-lapse of
	 * 10 frames at 300 ms, key frames at frames 0 and 10.
	 */
	@BeforeEach
	void program() {
		// Controllers, motors and axes are cleared first so that the previous test's settings and
		// key frames stay out of this program.
		ControllerModel.clearControllers();
		MotorModel.clearMotors();
		KeyAxisModel.clearAxes();
		ControllerModel.addController(3);
		ControllerModel.setActiveController(0);
		MotorModel.getMotor(0, 0).setMS(4);
		MotorModel.getMotor(0, 1).setMS(16);
		MotorModel.getMotor(0, 2).setEnabled(false);
		ProgramModel.getInstance();
		ProgramModel.setProgramMode(ProgramModel.Mode.CONT_TL);
		ProgramModel.setFPS(24);
		ProgramModel.setFocusMillis(50);
		ProgramModel.setTriggerMillis(60);
		ProgramModel.setDelayMillis(70);
		ProgramModel.setIntervalMillis(300);
		ProgramModel.setFrames(10);
		ProgramModel.setContVidDuration(new HMS(4000));
		KeyAxisModel.getKFAxis(0, 0).addKF(0, 0, 0);
		// Key frame times are in thousandths of a frame, so 10000 is frame 10. The position is in
		// sixteenths and 0.5 is the velocity.
		KeyAxisModel.getKFAxis(0, 0).addKF(10000, 1001, 0.5f);
		KeyAxisModel.getKFAxis(0, 1).addKF(0, 40, 0);
		KeyAxisModel.getKFAxis(0, 1).addKF(4000, 80, 0);
		KeyAxisModel.getKFAxis(0, 1).addKF(10000, 0, 0);
		KeyAxisModel.getKFAxis(0, 2).addKF(0, 500, 0);
		// Both flags start false, so each test's upload or start begins from an unprepared
		// program.
		ProgramControl.setProgramReady(false);
		ProgramControl.setMotorsReady(false);
	}

	@Test
	void uploadSendsWhatLoadStateReadsBackAndVerifyComparesIt() {
		ProgramControl.uploadProgram();

		assertEquals(1, Command.execute("g.getProgramMode"));
		assertEquals(10, Command.execute("c.getMaxShots"));
		assertEquals(1, Command.execute("g.getFPS"));
		assertEquals(300, Command.execute("c.getInterval"));
		assertEquals(50, Command.execute("c.getFocus"));
		assertEquals(60, Command.execute("c.getTrigger"));
		assertEquals(70, Command.execute("c.getDelay"));
		assertEquals(4000, Command.execute("k.getContVidTime"));
		Command.execute("k.setAxis", 0);
		assertEquals(2, Command.execute("k.getCount"));
		assertEquals(3000, Command.execute("k.getKfTime", 1));	// 10 frames of 300 ms
		assertEquals(250, Command.execute("k.getKfPos", 1));	// 1001 16ths at 4 microsteps
		// This equals 0.5 scaled by the same 4/16 microstep ratio as the position.
		assertEquals(0.125f, Command.execute("k.getKfVel", 1));
		Command.execute("k.setAxis", 1);
		assertEquals(3, Command.execute("k.getCount"));
		// Frame 4 at 300 ms gives 1200 ms. The pan is at 16 microsteps, so 80 sixteenths stay 80.
		assertEquals(1200, Command.execute("k.getKfTime", 1));
		assertEquals(80, Command.execute("k.getKfPos", 1));
		Command.execute("k.setAxis", 2);
		assertEquals(0, Command.execute("k.getCount"));	// disabled axis

		assertTrue(ProgramControl.validateKFs(false));
		// Changing the pan's middle key frame to position 90 only in the app, after the upload,
		// makes the app differ from what the controller holds, so validation fails.
		KeyAxisModel.getKFAxis(0, 1).editKF(1, 4000, 90, 0);
		assertFalse(ProgramControl.validateKFs(false));
	}

	@Test
	void startPauseResumeStop() throws Exception {
		ProgramModel.setFrames(100);	// 30 s
		ProgramControl.startProgram();
		waitFor(() -> ProgramControl.isRunning());
		// 1 is the controller's run state while a program is running.
		assertEquals(1, Command.execute("k.getRunState"));

		ProgramControl.pauseProgram();
		// 2 is the paused state, which k.pauseProgram sets only from state 1.
		waitFor(() -> (Integer) Command.execute("k.getRunState") == 2);
		int pausedAt = (Integer) Command.execute("k.getRunTime");
		// A 300 ms wait with an unchanged run time shows the clock is frozen: the controller's
		// update advances the run time only in state 1.
		Thread.sleep(300);
		assertEquals(pausedAt, Command.execute("k.getRunTime"));
		// ProgramControl still counts a paused program as running.
		assertTrue(ProgramControl.isRunning());
		// as a user: Start is enabled once the monitor has seen the pause
		AbstractButton start = button(find(EditorTabs.getInstance(), JProgressBar.class, p -> true).getParent(), "Start");
		waitFor(start::isEnabled);

		// Starting again from state 2 keeps the run time, because k.startProgram resets it only
		// from state 0, so the run time moves on past pausedAt.
		ProgramControl.startProgram();
		waitFor(() -> (Integer) Command.execute("k.getRunTime") > pausedAt);

		ProgramControl.stopProgram();
		waitFor(() -> !ProgramControl.isRunning());
		// 0 means stopped; k.stopProgram sets it from any state.
		assertEquals(0, Command.execute("k.getRunState"));
	}
}
