/*
 * Types into ProgramPanel fields and fires their actions, then checks that ProgramModel and the
 * linked fields follow. Each test sets the model first and calls update() so the fields start from
 * those values.
 */
package com.bradalia.graffik.gui.main;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bradalia.graffik.models.ProgramModel;

import org.junit.jupiter.api.Test;

class ProgramPanelTest {

	@Test
	void intervalEditReachesModelWithItsClamps() {
		ProgramPanel panel = ProgramPanel.getInstance();
		ProgramModel.setFocusMillis(0);
		ProgramModel.setTriggerMillis(0);
		ProgramModel.setIntervalMillis(2000);
		ProgramModel.setExposureMillis(1000);
		ProgramModel.setFrames(10);
		// Without update() the fields would still show the previous test's values.
		panel.update();

		panel.interval.setText("0.8");
		panel.interval.postActionEvent();

		// less than exposure + the 100 ms minimum buffer: the exposure gives way
		assertEquals(800, ProgramModel.getIntervalMillis());
		// 800 ms leaves no room for 1000 ms of exposure plus the 100 ms buffer, so the exposure
		// drops to 800 − 100 = 700; 10 frames × 800 ms = 8000 ms of shooting.
		assertEquals(700, ProgramModel.getExposureMillis());
		assertEquals(8000, ProgramModel.getShootingDuration().getTotalMillis());
		assertEquals("0.7", panel.exposure.getText());
		assertEquals("8", panel.shooting[2].getText());
	}

	@Test
	void shootingTimeEditGivesTheFramesAndTheirVideoLength() {
		ProgramPanel panel = ProgramPanel.getInstance();
		ProgramModel.setFPS(30);
		ProgramModel.setIntervalMillis(3300);
		ProgramModel.setFrames(0);
		panel.update();

		panel.shooting[1].setText("17");
		// 17 in this field is 1020 s, so it holds minutes: 1,020,000 / 3300 = 309.09, cut to 309
		// frames, and 309 / 30 fps = 10.3 s.
		panel.shooting[1].postActionEvent();

		// 1020 s at 3.3 s a frame: 309 frames, 10.3 s of video at 30 fps
		assertEquals(309, ProgramModel.getFrames());
		assertEquals(10300, ProgramModel.getCompiledDuration().getTotalMillis());
		assertEquals("10.3", panel.video[2].getText());
	}
}
