package com.bradalia.graffik.gui.editor.layers;

import com.bradalia.graffik.gui.editor.keypoint.KeyPoint;
import com.bradalia.graffik.models.KeyAxisModel;
import com.bradalia.graffik.models.KeyFrameModel;
import com.bradalia.graffik.models.ProgramControl;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * Transparent layer holding the key points of one axis. Each point's id equals its index in this
 * panel's list and in the axis's key frame model. The panel takes no mouse input itself: clicks
 * pass through to GridCanvas, and only the key points listen.
 */
@SuppressWarnings("serial")
public class KfPanel extends JPanel {

	/**
	 * Indexed by absolute axis, in construction order, and never emptied.
	 */
	private static ArrayList<KfPanel> panels = new ArrayList<KfPanel>();
	private static boolean lockX = false;
	private static boolean lockY = false;

	private ArrayList<KeyPoint> points = new ArrayList<KeyPoint>();
	private int axis;
	private GridCanvas grid;
	private SplinePanel splinePanel;

	public KfPanel(int controller, int _axis) {
		axis = controller * 3 + _axis;
		panels.add(this);
		setLayout(null);
		setOpaque(false);
	}

	public void init(GridCanvas _grid, SplinePanel _splinePanel) {
		grid = _grid;
		splinePanel = _splinePanel;
	}

	public static ArrayList<KfPanel> getPanels() {
		return panels;
	}

	public ArrayList<KeyPoint> getKPList() {
		return points;
	}

	/**
	 * While set, dragging a point leaves its time unchanged, on every axis.
	 */
	public static boolean getLockX() {
		return lockX;
	}

	public static void setLockX(boolean locked) {
		lockX = locked;
	}

	/**
	 * While set, dragging a point leaves its position unchanged, on every axis.
	 */
	public static boolean getLockY() {
		return lockY;
	}

	public static void setLockY(boolean locked) {
		lockY = locked;
	}

	/**
	 * Adds a point at a grid pixel, kept inside the plot and confined to the motor's travel. A time
	 * that already has a key frame is refused, since the spline needs distinct times.
	 */
	public void addKeyPoint(int xPx, int yPx, int axis) {
		if (hasTime(Math.round(grid.getX(xPx)))) {
			return;
		}
		yPx = (int) Math.max(grid.getMinYPx(), Math.min(yPx, grid.getMaxYPx()));
		KeyPoint kp = newKeyPoint(xPx, yPx, axis);
		kp.updateHandles();
		// confines the point to the motor's travel, re-optimises the axis and loads the point into
		// the key frame editor
		kp.nudge();
		kp.updateLocation();
		splinePanel.update();
		ProgramControl.setProgramReady(false);
	}

	/**
	 * Without update only the point and its key frame are added; the caller edits the key frame by
	 * index and then sorts, updates the handles and nudges.
	 */
	public void addKeyPoint(int xPx, int yPx, int axis, boolean update) {
		if (update) {
			addKeyPoint(xPx, yPx, axis);
		} else {
			newKeyPoint(xPx, yPx, axis);
		}
	}

	/**
	 * Adds a point at exactly gridX (grid X units) and gridY (steps).
	 */
	public void addKeyPointByGridVal(int gridX, int gridY, int axis, boolean nudge) {
		if (hasTime(gridX)) {
			return;
		}
		KeyPoint kp = newKeyPoint(Math.round(grid.getXPx(gridX)), Math.round(grid.getYPx(gridY)), axis);
		KeyAxisModel model = KeyAxisModel.getKFAbsAxis(axis);
		model.editKF(kp.getID(), gridX, gridY, 0);
		model.sortKFs();
		renumber();
		updateKeyPoints();
		if (nudge) {
			nudgePoints();
		}
		splinePanel.update();
	}

	private boolean hasTime(int time) {
		for (KeyFrameModel kf : KeyAxisModel.getKFAbsAxis(axis).getKeyFrames()) {
			if ((int) kf.getTime() == time) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The KeyPoint constructor adds its key frame to the model, which sorts it in by time. The
	 * new key frame is the newest one, so the point goes to that same index.
	 */
	private KeyPoint newKeyPoint(int xPx, int yPx, int axis) {
		KeyPoint kp = new KeyPoint(xPx, yPx, grid, splinePanel, this, axis);
		List<KeyFrameModel> frames = KeyAxisModel.getKFAbsAxis(axis).getKeyFrames();
		int index = 0;
		for (int i = 1; i < frames.size(); i++) {
			if (frames.get(i).getID() > frames.get(index).getID()) {
				index = i;
			}
		}
		points.add(index, kp);
		add(kp);
		renumber();
		return kp;
	}

	private void renumber() {
		for (int i = 0; i < points.size(); i++) {
			points.get(i).setID(i);
		}
	}

	/**
	 * Must not nudge: nudge calls this.
	 */
	public void optimizePoints() {
		for (KeyPoint kp : points) {
			kp.optimizePointVel();
		}
	}

	public static void staticOptimizeAllPoints() {
		for (KfPanel p : panels) {
			p.optimizePoints();
		}
	}

	/**
	 * Moves every point to its key frame and re-aims its handle for the current scale. Points
	 * outside the visible time window are hidden. Runs on every zoom and resize, also while a load
	 * has left fewer key frames than points.
	 */
	public void updateKeyPoints() {
		if (axis >= KeyAxisModel.getAxisCount()) {
			return;
		}
		KeyAxisModel model = KeyAxisModel.getKFAbsAxis(axis);
		for (KeyPoint kp : points) {
			if (kp.getID() < model.getKFCount()) {
				// The handle first: updateLocation writes the point's slope back to the model.
				kp.updateHandles();
				kp.updateLocation();
				kp.setVisible(model.getKF(kp.getID()).isVisible());
			}
		}
	}

	/**
	 * Removes every point and every key frame, on all axes.
	 */
	public static void clearKeyPoints() {
		for (int i = 0; i < KeyAxisModel.getAxisCount(); i++) {
			KeyAxisModel.getKFAbsAxis(i).clearKFs();
		}
		for (KfPanel p : panels) {
			p.removeAll();
			p.points.clear();
			if (p.axis < KeyAxisModel.getAxisCount()) {
				p.splinePanel.update();
			}
			p.repaint();
		}
	}

	/**
	 * After the model of that axis was sorted: ids follow the list again and each point moves to
	 * the key frame of its index.
	 */
	public static void staticSortKeyPoints(int axis) {
		KfPanel p = panels.get(axis);
		p.renumber();
		p.updateKeyPoints();
	}

	public static void staticUpdateHandles(int axis) {
		for (KeyPoint kp : panels.get(axis).points) {
			kp.updateHandles();
		}
	}

	private void nudgePoints() {
		for (KeyPoint kp : points) {
			kp.nudge();
			kp.updateLocation();
		}
	}

	/**
	 * Confines every point on every axis to its motor's travel.
	 */
	public static void staticNudgeAllPoints() {
		for (KfPanel p : panels) {
			p.nudgePoints();
		}
	}

	public static void staticRemoveKeyPoint(int axis, int id) {
		KfPanel p = panels.get(axis);
		KeyAxisModel.getKFAbsAxis(axis).removeKF(id);
		p.remove(p.points.remove(id));
		p.renumber();
		p.optimizePoints();
		p.splinePanel.update();
		p.repaint();
		ProgramControl.setProgramReady(false);
	}
}
