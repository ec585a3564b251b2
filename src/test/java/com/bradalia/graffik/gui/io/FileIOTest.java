/*
 * Checks that an auto-saved program loads back unchanged. The test builds a program of 300 frames
 * with custom pan motor settings and two key points on each of three axes. It snapshots the
 * program, motor and key-axis JSON, auto-saves, resets to defaults and reloads the auto-save file,
 * expecting equal JSON. Everything runs inside invokeAndWait on the Swing event thread, and a
 * final load of an absent file must return false and leave the loaded key frames in place.
 */
package com.bradalia.graffik.gui.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.bradalia.graffik.gui.editor.EditorTabs;
import com.bradalia.graffik.gui.editor.layers.KfPanel;
import com.bradalia.graffik.models.ControllerModel;
import com.bradalia.graffik.models.KeyAxisModel;
import com.bradalia.graffik.models.MotorModel;
import com.bradalia.graffik.models.ProgramModel;

import java.io.File;

import javax.swing.SwingUtilities;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

/** Needs a display (xvfb-run in CI). */
class FileIOTest {

	@Test
	void autoSavedProgramLoadsBackWithMotorsAndKeyFrames() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			FileIO.loadDefaultVals();
			ControllerModel.setActiveController(0);
			// Called before the loop, which reads KfPanel.getPanels() entries 0 to 2.
			EditorTabs.getInstance();
			ProgramModel.setFrames(300);
			MotorModel pan = MotorModel.getAbsoluteMotor(1);
			pan.setMS(16);
			pan.setBacklash(40);
			pan.setGearRatio(5f);
			pan.setUnits(new MotorModel.Unit(1));
			for (int i = 0; i < 3; i++) {
				// Each axis gets an end of 8000 before its points are added, so the second point's
				// position of 6000 lies under that end.
				MotorModel.getAbsoluteMotor(i).setEndPosCalibrated(8000);
				KfPanel.getPanels().get(i).addKeyPointByGridVal(0, 1000 * i, i, false);
				KfPanel.getPanels().get(i).addKeyPointByGridVal(300000, 6000, i, true);
			}
			// Taken before the save, so these are the values the file has to bring back.
			JSONObject[] saved = { ProgramModel.getJSONObject(), MotorModel.getMotorModelJSONObject(),
					KeyAxisModel.getKeyAxisJSONObject() };

			FileIO.autoSaveProgram();
			FileIO.loadDefaultVals();
			// A non-default trigger is set after the reset, so the equality check below only
			// passes if the load overwrites it.
			ProgramModel.setTriggerMillis(5000);	// a program with a long trigger open before
			FileIO.loadProgram(new File(FileIO.getWorkingDirectory(), "auto_save.grfk").getPath());

			assertEquals(saved[0], ProgramModel.getJSONObject());
			assertEquals(saved[1], MotorModel.getMotorModelJSONObject());
			assertEquals(saved[2], KeyAxisModel.getKeyAxisJSONObject());
			// Counts the key frames themselves as well as comparing the JSON: axis 2 must hold
			// exactly its two points.
			assertEquals(2, KeyAxisModel.getKFAbsAxis(2).getKFCount());

			// a file that is not there loads nothing and leaves the program open
			assertFalse(FileIO.loadProgram(new File(FileIO.getWorkingDirectory(), "missing.grfk").getPath()));
			assertEquals(saved[2], KeyAxisModel.getKeyAxisJSONObject());
		});
	}
}
