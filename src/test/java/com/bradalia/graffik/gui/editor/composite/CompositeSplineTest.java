package com.bradalia.graffik.gui.editor.composite;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bradalia.graffik.gui.editor.EditorTabs;
import com.bradalia.graffik.gui.editor.layers.KfPanel;
import com.bradalia.graffik.gui.editor.layers.ScrubberPanel;
import com.bradalia.graffik.gui.io.FileIO;
import com.bradalia.graffik.helpers.Boundary;
import com.bradalia.graffik.models.ControllerModel;
import com.bradalia.graffik.models.KeyAxisModel;
import com.bradalia.graffik.models.MotorModel;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CompositeSplineTest {
	private static CompositeSpline spline;
	private static CompositeScrubber scrubber;

	/**
	 * Default program (150 frames, so 150000 grid units) with the composite tab 840x430 px, which
	 * gives a plot of x 40..820 and y 20..400.
	 */
	@BeforeAll
	static void program() throws Exception {
		FileIO.loadDefaultVals();
		ControllerModel.setActiveController(0);
		EditorTabs.getInstance();
		KfPanel.clearKeyPoints();
		spline = CompositeSpline.getInstance();
		scrubber = CompositeScrubber.getInstance();
		spline.setSize(840, 430);
		// lets the resize move the playhead before the tests do
		SwingUtilities.invokeAndWait(() -> {});
	}

	@Test
	void playheadPixelsAndTimesRoundTrip() {
		Boundary b = spline.getPxBounds();
		assertEquals(40f, b.getXMin());
		assertEquals(400f, b.getYMax());
		assertEquals(150000, spline.getMaxTime());

		scrubber.setXPxFromPct(0.25f);
		assertEquals(235f, scrubber.getXPx(), 0.01f);
		assertEquals(0.25f, scrubber.getPct(), 1e-4f);
		assertEquals(37500, ScrubberPanel.getGridX(), 1);

		// from an axis tab: the composite follows and the axes keep the exact time
		ScrubberPanel.setGridX(60001, true);
		assertEquals(0.4f, scrubber.getPct(), 1e-4f);
		assertEquals(352f, scrubber.getXPx(), 0.01f);
		assertEquals(60001, ScrubberPanel.getGridX());
	}

	@Test
	void positionsScaleToEachMotorsTravel() {
		MotorModel.getAbsoluteMotor(0).setEndPosCalibrated(40000);
		MotorModel.getAbsoluteMotor(2).setEndPosCalibrated(-20000);
		assertEquals(20f, spline.getYPx(0, 40000));
		assertEquals(400f, spline.getYPx(0, 0));
		assertEquals(210f, spline.getYPx(2, -10000));

		KeyAxisModel axis = KeyAxisModel.getKFAbsAxis(0);
		axis.addKF(0, 1000);
		axis.addKF(150000, 30000);
		assertEquals(1000f, spline.getStepsFromTimePct(0, 0), 0.01f);
		assertEquals(30000f, spline.getStepsFromTimePct(0, 1), 0.01f);
		// between them the eased curve the axis tab draws: 3t² - 2t³ of the way at t = 0.25
		assertEquals(1000f + 29000f * 0.15625f, spline.getStepsFromTimePct(0, 0.25f), 0.5f);
		axis.clearKFs();
	}
}
