package com.bradalia.graffik.gui.editor;

import static com.bradalia.graffik.GuiDriver.find;
import static com.bradalia.graffik.GuiDriver.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bradalia.graffik.gui.editor.keypoint.KeyPoint;
import com.bradalia.graffik.gui.editor.layers.GridCanvas;
import com.bradalia.graffik.gui.editor.layers.InterfacePanel;
import com.bradalia.graffik.gui.io.FileIO;
import com.bradalia.graffik.helpers.slider.RangeSlider;
import com.bradalia.graffik.models.ControllerModel;
import com.bradalia.graffik.models.KeyAxisModel;
import com.bradalia.graffik.models.MotorModel;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.SwingConstants;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EditorTest {
	private static RangeSlider slideTime;
	private static InterfacePanel pan;

	/**
	 * The default program (150 frames) with its editors built by EditorTabs, all of its time
	 * shown; the slide and pan layers are 1000x500 px and painted once, and the pan axis has key
	 * frames at 30 s and 60 s.
	 */
	@BeforeAll
	static void program() throws Exception {
		FileIO.loadDefaultVals();
		ControllerModel.setActiveController(0);
		EditorTabs.getInstance();
		onEdt(() -> {
			for (int i = 0; i < 2; i++) {
				InterfacePanel layers = Editor.getList().get(i).getInterface();
				layers.setSize(1000, 500);
				layers.updateSize();
				layers.getGrid().paintComponent(new BufferedImage(1000, 500, BufferedImage.TYPE_INT_ARGB).getGraphics());
			}
			slideTime = find(Editor.getList().get(0), RangeSlider.class, s -> s.getOrientation() == SwingConstants.HORIZONTAL);
			zoom(100);
			pan = Editor.getList().get(1).getInterface();
			MotorModel.getAbsoluteMotor(1).setEndPosCalibrated(50000);
			pan.getKeyPanel().addKeyPointByGridVal(30000, 10000, 1, false);
			pan.getKeyPanel().addKeyPointByGridVal(60000, 40000, 1, false);
		});
	}

	/**
	 * Drags the slide tab's upper time thumb to this value and lets go.
	 */
	private static void zoom(int upper) {
		slideTime.setUpperValue(upper);
		for (int id : new int[] { MouseEvent.MOUSE_DRAGGED, MouseEvent.MOUSE_RELEASED })
			slideTime.dispatchEvent(new MouseEvent(slideTime, id, 0, 0, 0, 0, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	void zoomingTheTimeOnOneTabReplacesTheKeyPointsOnTheOthers() throws Exception {
		onEdt(() -> zoom(50));
		assertEquals(80000, GridCanvas.getRangeX());	// half of 150 s, rounded to whole 10 s lines
		GridCanvas grid = pan.getGrid();
		KeyAxisModel model = KeyAxisModel.getKFAbsAxis(1);
		for (int i = 0; i < 2; i++) {
			KeyPoint kp = pan.getKeyPanel().getKPList().get(i);
			assertEquals(grid.getXPx(model.getKF(i).getTime()), kp.getXCenter(), 2);
		}
	}
}
