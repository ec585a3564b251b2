package com.bradalia.graffik.gui.main.programmanager;

import static com.bradalia.graffik.GuiDriver.button;
import static com.bradalia.graffik.GuiDriver.find;
import static com.bradalia.graffik.GuiDriver.onEdt;
import static com.bradalia.graffik.GuiDriver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradalia.graffik.gui.Graffik;
import com.bradalia.graffik.gui.io.FileIO;
import com.bradalia.graffik.gui.main.PrimaryPanel;
import com.bradalia.graffik.gui.main.PrimaryWindow;
import com.bradalia.graffik.gui.main.ProgramPanel;
import com.bradalia.graffik.gui.main.limits.LimitsSetupPanel;
import com.bradalia.graffik.helpers.HMS;
import com.bradalia.graffik.models.ControllerModel;
import com.bradalia.graffik.models.KeyAxisModel;
import com.bradalia.graffik.models.KeyFrameModel;
import com.bradalia.graffik.models.MotorModel;
import com.bradalia.graffik.models.ProgramControl;
import com.bradalia.graffik.models.ProgramModel;
import com.bradalia.graffik.nmx.Command;
import com.bradalia.graffik.nmx.StandInLink;

import java.lang.reflect.Field;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JTextPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ProgramManagerUITest {
	private final ProgramManagerUI manager = ProgramManagerUI.getInstance();

	/**
	 * The default program as at start, the program window built and the stand-in controller's
	 * port opened from the COM Manager, so the manager view shows it open.
	 */
	@BeforeAll
	static void connect() throws Exception {
		FileIO.loadDefaultVals();
		ControllerModel.setActiveController(0);
		onEdt(PrimaryWindow::getInstance);
		// Only Graffik.main hands the window to Graffik, so the test hands it over directly.
		Field window = Graffik.class.getDeclaredField("window");
		window.setAccessible(true);
		window.set(null, PrimaryWindow.getInstance());
		StandInLink.open("ProgramManager");
	}

	@BeforeEach
	void managerView() throws Exception {
		onEdt(() -> manager.updatePortState());
	}

	/**
	 * File > Close, after stopping a program still on the controller.
	 */
	@AfterEach
	void closeProgram() throws Exception {
		ProgramControl.stopProgram();
		waitFor(() -> !ProgramControl.isRunning());
		onEdt(() -> ProgramManagerController.getInstance().closeProgram());
	}

	@AfterAll
	static void disconnect() {
		StandInLink.close();
	}

	private void press(String text) throws Exception {
		onEdt(() -> button(manager, text).doClick());
	}

	/**
	 * Waits for the worker that New Program or Resume starts: it enables the buttons at its end.
	 */
	private void awaitWorker() throws InterruptedException {
		waitFor(() -> button(manager, "COM Manager").isEnabled());
	}

	/**
	 * A program runs on the stand-in with key frames on the pan axis; the slide moves at a
	 * constant speed and has a backlash of its own. The program settings show a closed continuous
	 * video program with a 4 s interval.
	 */
	@Test
	void newProgramOnTheSecondPressResetsTheControllerAndShowsTheLimits() throws Exception {
		Command.execute("c.setInterval", 1000);
		Command.execute("c.setMaxShots", 100);
		Command.execute("k.setAxis", 1);
		Command.execute("k.setCount", 2);
		Command.execute("k.endTransmission");
		Command.execute("k.startProgram");
		Command.execute("m.setSpeed", 0, 500);
		Command.execute("m.setBacklash", 0, 7);
		ProgramModel.setProgramMode(ProgramModel.Mode.CONT_VID);
		ProgramModel.setIntervalMillis(4000);
		onEdt(() -> {
			ProgramPanel.getInstance().updateModeState(true);
			ProgramPanel.getInstance().update();
		});

		press("New Program");
		assertTrue(find(manager, JTextPane.class, p -> true).getText().startsWith("Press again to confirm."));
		press("New Program");
		awaitWorker();
		waitFor(() -> find(PrimaryPanel.getInstance(), LimitsSetupPanel.class, p -> true).isVisible());
		assertFalse(manager.isVisible());
		assertEquals(0, Command.execute("k.getRunState"));
		assertEquals(0, Command.execute("m.getBacklash", 0));
		Command.execute("k.setAxis", 1);
		assertEquals(0, Command.execute("k.getCount"));
		Object homed = Command.execute("m.getPos", 0);
		Thread.sleep(200);
		assertEquals(homed, Command.execute("m.getPos", 0));
		// the defaults: SMS, and 3 s in the first field, the interval
		assertEquals("SMS", find(ProgramPanel.getInstance(), JComboBox.class, c -> true).getSelectedItem());
		assertEquals("3", find(ProgramPanel.getInstance(), JFormattedTextField.class, f -> true).getText());
	}

	/**
	 * A continuous time-lapse differing from the defaults in every setting, with key frames on the
	 * slide and pan and the tilt disabled, started and paused on the stand-in; then the program
	 * is opened afresh with its defaults and a long trigger.
	 */
	@Test
	void resumeReadsBackTheProgramOnTheControllerAndFollowsIt() throws Exception {
		ProgramModel.setProgramMode(ProgramModel.Mode.CONT_TL);
		ProgramModel.setFPS(30);
		ProgramModel.setFocusMillis(50);
		ProgramModel.setTriggerMillis(60);
		ProgramModel.setDelayMillis(70);
		ProgramModel.setIntervalMillis(2000);
		ProgramModel.setFrames(100);
		ProgramModel.setContVidDuration(new HMS(4000));
		KeyAxisModel.getKFAxis(0, 0).addKF(0, 0, 0);
		KeyAxisModel.getKFAxis(0, 0).addKF(100000, 1600, 0.5f);
		KeyAxisModel.getKFAxis(0, 1).addKF(0, 40, 0);
		KeyAxisModel.getKFAxis(0, 1).addKF(40000, 80, 0);
		KeyAxisModel.getKFAxis(0, 1).addKF(100000, 0, -0.25f);
		MotorModel.getMotor(0, 2).setEnabled(false);
		Command.execute("m.setEnd", 0, 2000);	// as the limits setup leaves them
		Command.execute("m.setEnd", 1, 100);
		String uploaded = program();
		ProgramControl.setProgramReady(false);
		ProgramControl.startProgram();
		waitFor(ProgramControl::isRunning);
		ProgramControl.pauseProgram();
		waitFor(() -> Command.execute("k.getRunState").equals(2));
		ProgramControl.killProgramMonitoringThread();
		FileIO.loadDefaultVals();
		ProgramModel.setTriggerMillis(5000);	// and a long trigger set in it

		press("Resume NMX State");
		awaitWorker();

		assertEquals(uploaded, program());
		assertTrue(ProgramControl.isRunning());
	}

	/**
	 * The settings, motor enables and key frames that a program sends to the controller.
	 */
	private static String program() {
		String s = ProgramModel.getProgramMode() + " " + ProgramModel.getFrames() + " "
				+ ProgramModel.getIntervalMillis() + " " + ProgramModel.getFocusMillis() + " "
				+ ProgramModel.getTriggerMillis() + " " + ProgramModel.getDelayMillis() + " "
				+ ProgramModel.getFPS() + " " + ProgramModel.getContVidDuration().getTotalMillis();
		for (int axis = 0; axis < 3; axis++) {
			s += "\n" + MotorModel.getAbsoluteMotor(axis).getEnabled() + ":";
			for (KeyFrameModel kf : KeyAxisModel.getKFAbsAxis(axis).getKeyFrames())
				s += " " + kf.getTime() + "," + kf.getPosition() + "," + kf.getVel();
		}
		return s;
	}
}
