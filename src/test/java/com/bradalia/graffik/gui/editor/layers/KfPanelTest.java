package com.bradalia.graffik.gui.editor.layers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradalia.graffik.gui.editor.EditorTabs;
import com.bradalia.graffik.gui.editor.keypoint.KeyPoint;
import com.bradalia.graffik.gui.io.FileIO;
import com.bradalia.graffik.models.ControllerModel;
import com.bradalia.graffik.models.KeyAxisModel;
import com.bradalia.graffik.models.MotorModel;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class KfPanelTest {
	private static InterfacePanel layers;
	private static KfPanel panel;
	private static GridCanvas grid;
	private KeyAxisModel model;

	/**
	 * The default program with its editors built by EditorTabs; axis 0 is 1000x500 px and painted
	 * once, so its pixel scale is set.
	 */
	@BeforeAll
	static void program() {
		FileIO.loadDefaultVals();
		ControllerModel.setActiveController(0);
		EditorTabs.getInstance();
		layers = InterfacePanel.getPanels().get(0);
		panel = layers.getKeyPanel();
		grid = layers.getGrid();
		layers.setSize(1000, 500);
		layers.updateSize();
		grid.paintComponent(new BufferedImage(1000, 500, BufferedImage.TYPE_INT_ARGB).getGraphics());
	}

	@BeforeEach
	void emptyAxis() {
		KfPanel.clearKeyPoints();
		MotorModel.getAbsoluteMotor(0).setEndPosCalibrated(50000);
		model = KeyAxisModel.getKFAbsAxis(0);
	}

	/**
	 * Ids run 0..n-1 in list order, and each point sits on the key frame of its own index.
	 */
	private void assertIdsAreModelIndexes() {
		ArrayList<KeyPoint> points = panel.getKPList();
		assertEquals(model.getKFCount(), points.size());
		assertEquals(points.size(), panel.getComponentCount());
		for (int i = 0; i < points.size(); i++) {
			KeyPoint kp = points.get(i);
			assertEquals(i, kp.getID());
			assertEquals(model.getKF(i).getTime(), grid.getX(kp.getXCenter()), grid.getRangeX() / 500);
			if (i > 0) {
				assertTrue(model.getKF(i - 1).getTime() < model.getKF(i).getTime());
			}
		}
	}

	private void rightClickAdd(int... xs) {
		for (int x : xs) {
			panel.addKeyPoint(x, 100 + x / 5, 0);
		}
	}

	private static void mouse(KeyPoint kp, int id, int x, int y) {
		kp.dispatchEvent(new MouseEvent(kp, id, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	void addingInAnyOrderKeepsIdsEqualToModelIndexes() {
		rightClickAdd(600, 300, 800, 450);
		assertIdsAreModelIndexes();

		// a second key frame at a time already used is refused
		panel.addKeyPointByGridVal(Math.round(model.getKF(1).getTime()), 100, 0, true);
		assertEquals(4, model.getKFCount());
	}

	@Test
	void draggingMovesWithinNeighboursAndKeepsIds() {
		rightClickAdd(300, 500, 700);
		KeyPoint middle = panel.getKPList().get(1);
		int c = middle.getWidth() / 2;

		mouse(middle, MouseEvent.MOUSE_PRESSED, c, c);
		mouse(middle, MouseEvent.MOUSE_DRAGGED, c + 100, c + 50);
		mouse(middle, MouseEvent.MOUSE_RELEASED, c, c);
		int moved = middle.getXCenter();
		assertEquals(600, moved, 3);
		assertIdsAreModelIndexes();

		// past the right neighbour: the time stays
		mouse(middle, MouseEvent.MOUSE_PRESSED, c, c);
		mouse(middle, MouseEvent.MOUSE_DRAGGED, c + 300, c);
		mouse(middle, MouseEvent.MOUSE_RELEASED, c + 300, c);
		assertEquals(moved, middle.getXCenter(), 2);
		assertIdsAreModelIndexes();
	}

	/**
	 * A double click makes the velocity manual and shows the handle, whose right dot is then
	 * dragged to straight above the point.
	 */
	@Test
	void aHandleDraggedStraightUpGivesAFiniteVelocity() {
		rightClickAdd(300, 500, 700);
		KeyPoint middle = panel.getKPList().get(1);
		int c = middle.getWidth() / 2;
		middle.dispatchEvent(new MouseEvent(middle, MouseEvent.MOUSE_CLICKED, 0, 0, c, c, 2, false, MouseEvent.BUTTON1));

		mouse(middle, MouseEvent.MOUSE_PRESSED, c + 27, c);
		mouse(middle, MouseEvent.MOUSE_DRAGGED, c, 5);
		mouse(middle, MouseEvent.MOUSE_RELEASED, c, 5);
		float vel = model.getKF(1).getVel();
		assertTrue(Float.isFinite(vel) && vel != 0, "velocity " + vel);
	}

	@Test
	void deletingRenumbersThePointsAfterIt() {
		rightClickAdd(300, 500, 700, 900);
		KfPanel.staticRemoveKeyPoint(0, 1);
		assertEquals(3, model.getKFCount());
		assertIdsAreModelIndexes();
	}

	@Test
	void gridValuePointsAreExactAndNudgedIntoTravel() {
		rightClickAdd(300, 900);
		panel.addKeyPointByGridVal(30000, 12345, 0, false);
		panel.addKeyPointByGridVal(40000, 60000, 0, true);
		assertIdsAreModelIndexes();
		assertEquals(30000f, model.getKF(1).getTime());
		assertEquals(12345f, model.getKF(1).getPosition());
		assertEquals(50000f, model.getKF(2).getPosition());
	}

	/**
	 * A resize moves the grid's pixel bounds at once, so a point placed before the next paint sits
	 * where the painted grid draws its key frame's time.
	 */
	@Test
	void pointsPlacedAfterAResizeSitOnTheResizedGrid() throws Exception {
		resize(800, 400);
		try {
			panel.addKeyPointByGridVal(30000, 12345, 0, false);
			grid.paintComponent(new BufferedImage(800, 400, BufferedImage.TYPE_INT_ARGB).getGraphics());
			assertEquals(grid.getXPx(30000), panel.getKPList().get(0).getXCenter(), 1);
		} finally {
			resize(1000, 500);
		}
	}

	/** As the editor's resize handling does; it has run when this returns. */
	private static void resize(int width, int height) throws Exception {
		layers.setSize(width, height);
		layers.updateSize();
		SwingUtilities.invokeAndWait(() -> {});
	}

	/**
	 * Key frames as Resume reads them back, on whole frames: frame 75 is a peak and keeps a level
	 * handle, and the falling point at frame 93 after it still gets a falling auto velocity.
	 */
	@Test
	void aPointAfterAPeakGetsItsAutoVelocity() {
		KeyAxisModel.loadValsFromJSONObject((JSONObject) JSONValue.parse("{\"keyAxisCount\":1,\"keyAxisList\":[{"
				+ "\"keyFrameCount\":5,\"keyFrameList\":["
				+ "{\"time\":0,\"pos\":0,\"vel\":0.0},"
				+ "{\"time\":31000,\"pos\":8312,\"vel\":0.46},"
				+ "{\"time\":75000,\"pos\":15064,\"vel\":0.0},"
				+ "{\"time\":93000,\"pos\":11774,\"vel\":0.0},"
				+ "{\"time\":150000,\"pos\":3742,\"vel\":0.0}]}]}"));
		assertEquals(0f, model.getKF(2).getVel());
		assertEquals(-0.42f, model.getKF(3).getVel(), 0.01f);	// one optimiser step
	}

	/**
	 * Opening a file adds placeholder points, writes the key frames by index, then sorts: the
	 * points must end on the sorted key frames, and the end point keeps its loaded velocity.
	 */
	@Test
	void loadedKeyFramesAreSortedOntoThePoints() {
		KeyAxisModel.loadValsFromJSONObject((JSONObject) JSONValue.parse("{\"keyAxisCount\":1,\"keyAxisList\":[{"
				+ "\"keyFrameCount\":3,\"keyFrameList\":["
				+ "{\"time\":90000,\"pos\":20000,\"vel\":0.25},"
				+ "{\"time\":0,\"pos\":1000,\"vel\":0.0},"
				+ "{\"time\":45000,\"pos\":10000,\"vel\":0.0}]}]}"));
		assertIdsAreModelIndexes();
		assertEquals(45000f, model.getKF(1).getTime());
		assertEquals(0.25f, model.getKF(2).getVel());
		assertEquals(grid.getYPx(10000), panel.getKPList().get(1).getYCenter(), 1);

		KfPanel.clearKeyPoints();
		assertEquals(0, model.getKFCount());
		assertEquals(0, panel.getComponentCount());
	}
}
