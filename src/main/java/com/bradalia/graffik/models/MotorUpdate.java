package com.bradalia.graffik.models;

import com.bradalia.graffik.gui.main.programmanager.ProgramManagerController;
import com.bradalia.graffik.nmx.Command;

/**
 * Sends the settings of the active controller's three motors to the controller.
 */
public class MotorUpdate {
	private static final int COMMANDS_PER_MOTOR = 8;

	public static void motorSettings() {
		motorSettings(null);
	}

	/**
	 * @param pmc - its progress bar advances once per command; null for no progress bar
	 */
	public static void motorSettings(ProgramManagerController pmc) {
		if (pmc != null) {
			pmc.initProgressBar(COMMANDS_PER_MOTOR * 3, "Sending motor settings...");
		}
		for (int i = 0; i < 3; i++) {
			MotorModel m = ControllerModel.getActive().getMotor(i);
			send(pmc, "m.setMS", i, m.getMS());
			send(pmc, "m.setBacklash", i, m.getBacklash());
			send(pmc, "m.setSleep", i, m.getSleep());
			send(pmc, "m.setFlip", i, m.getFlip());
			send(pmc, "m.setMaxStepRate", i, m.getMaxSpeed());
			send(pmc, "m.setUnits", i, m.getUnits().getIndex());
			send(pmc, "m.setGboxRatio", i, m.getGearRatio());
			send(pmc, "m.setPlatRatio", i, m.getPlatRatio());
		}
	}

	private static void send(ProgramManagerController pmc, String command, int motor, Object value) {
		Command.execute(command, motor, value);
		if (pmc != null) {
			pmc.incrementProgressBar();
		}
	}
}
