package com.bradalia.graffik.gui.main;

import com.bradalia.graffik.gui.Graffik;
import com.bradalia.graffik.gui.editor.EditorTabs;
import com.bradalia.graffik.gui.editor.keypoint.KeyPoint;
import com.bradalia.graffik.gui.editor.layers.GridCanvas;
import com.bradalia.graffik.gui.editor.layers.KfPanel;
import com.bradalia.graffik.gui.editor.layers.SplinePanel;
import com.bradalia.graffik.models.KeyAxisModel;
import com.bradalia.graffik.models.KeyFrameModel;
import com.bradalia.graffik.models.MotorModel;
import com.bradalia.graffik.models.ProgramControl;
import com.bradalia.graffik.models.ProgramModel;

import java.util.List;
import java.util.Locale;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import net.miginfocom.swing.MigLayout;

/**
 * Shows and edits the selected key point: its frame (time in video mode), its position in the
 * motor's units and its velocity. Fields that were not changed are never written back, so loading
 * and saving leaves the key frame as it was.
 */
@SuppressWarnings("serial")
public class KfEditorPanel extends JPanel {
	private final JLabel title = new JLabel();
	private final JLabel lblTime = new JLabel("Frame");
	private final JLabel lblPos = new JLabel("Position");
	private final JLabel lblVel = new JLabel("Velocity");
	private final JLabel velMode = new JLabel();
	final JFormattedTextField time = ProgramPanel.field(true, this::edit);
	final JFormattedTextField pos = ProgramPanel.field(true, this::edit);
	final JFormattedTextField vel = ProgramPanel.field(true, this::edit);

	// selected point, -1 when none
	private volatile int axis = -1, index = -1;

	private static volatile KfEditorPanel instance;

	public static KfEditorPanel getInstance() {
		if (instance == null) {
			synchronized (KfEditorPanel.class) {
				if (instance == null) {
					instance = new KfEditorPanel();
				}
			}
		}
		return instance;
	}

	private KfEditorPanel() {
		setLayout(new MigLayout("", "[][grow]", "[][][][][]"));
		add(title, "span 2,wrap");
		add(lblTime);
		add(time, "growx,wrap");
		add(lblPos);
		add(pos, "growx,wrap");
		add(lblVel);
		add(vel, "growx,wrap");
		add(velMode, "skip 1");
		clear();
	}

	/**
	 * Grid steps per shown unit; the grid labels show centimetres as inches times 2.54.
	 */
	private static float unitSteps(MotorModel motor) {
		boolean cm = motor.getUnits().getName().equals(MotorModel.Unit.CENTIMETER.getName());
		return cm ? motor.getStepsPerUnit() / 2.54f : motor.getStepsPerUnit();
	}

	private KeyPoint point() {
		if (axis < 0 || axis >= KfPanel.getPanels().size())
			return null;
		List<KeyPoint> points = KfPanel.getPanels().get(axis).getKPList();
		return index < points.size() ? points.get(index) : null;
	}

	/**
	 * Selects a key frame and shows its values. No serial traffic, so it may run on every drag.
	 */
	public void loadValsFromModel(int absAxis, int kfIndex) {
		axis = absAxis;
		index = kfIndex;
		KeyFrameModel kf = KeyAxisModel.getKFAbsAxis(axis).getKF(index);
		MotorModel motor = MotorModel.getAbsoluteMotor(axis);
		String unit = motor.getUnits().getName();
		boolean video = ProgramModel.isVideoMode();
		KeyPoint kp = point();
		boolean manual = kp != null && !kp.isOptimizeEnabled();

		title.setText(motor.getName() + " - Key Point " + (index + 1));
		lblTime.setText(video ? "Time (s)" : "Frame");
		lblPos.setText("Position (" + unit + ")");
		lblVel.setText("Velocity (" + unit + (video ? "/s)" : "/frame)"));
		velMode.setText(manual ? "Manual velocity" : "Auto velocity");
		ProgramPanel.show(time, video ? String.format(Locale.ROOT, "%.2f", kf.getTime() / 1000)
				: Integer.toString((int) kf.getFrame()));
		ProgramPanel.show(pos, String.format(Locale.ROOT, "%.2f", kf.getPosition() / unitSteps(motor)));
		// grid velocity is per 1000 time units: one frame, or one second in video mode
		ProgramPanel.show(vel, String.format(Locale.ROOT, "%.3f", kf.getVel() * 1000 / unitSteps(motor)));
		time.setEnabled(true);
		pos.setEnabled(true);
		vel.setEnabled(manual);
		updateVisibility();
	}

	/**
	 * Shows the selected point again, e.g. in the units of a new program mode.
	 */
	public void reload() {
		if (point() != null)
			loadValsFromModel(axis, index);
	}

	/**
	 * Forgets the selected point, whose index may no longer exist, and hides the panel.
	 */
	public void clear() {
		axis = -1;
		index = -1;
		title.setText("Key Point");
		velMode.setText("");
		for (JFormattedTextField f : new JFormattedTextField[] {time, pos, vel}) {
			ProgramPanel.show(f, "");
			f.setEnabled(false);
		}
		setVisible(false);
	}

	/**
	 * Writes the changed fields to the selected point. A time is taken only between its
	 * neighbours and within the program; a position is kept within the motor's travel.
	 */
	public void saveSettings() {
		KeyPoint kp = point();
		if (kp == null)
			return;
		MotorModel motor = MotorModel.getAbsoluteMotor(axis);
		KeyAxisModel kfAxis = KeyAxisModel.getKFAbsAxis(axis);
		try {
			if (ProgramPanel.changed(time)) {
				int x = Math.round(Float.parseFloat(time.getText().trim()) * 1000);
				if (x >= 0 && x <= GridCanvas.getBoundX()
						&& (index == 0 || x > kfAxis.getKF(index - 1).getTime())
						&& (index == kfAxis.getKFCount() - 1 || x < kfAxis.getKF(index + 1).getTime()))
					kp.setGridX(x);
			}
			if (ProgramPanel.changed(pos)) {
				int end = motor.getEndPos();
				int y = Math.round(Float.parseFloat(pos.getText().trim()) * unitSteps(motor));
				kp.setGridY(Math.max(Math.min(0, end), Math.min(Math.max(0, end), y)));
			}
			if (ProgramPanel.changed(vel) && !kp.isOptimizeEnabled()) {
				kfAxis.getKF(index).setVel(Float.parseFloat(vel.getText().trim()) / 1000 * unitSteps(motor));
				kp.updateHandles();
			}
		} catch (NumberFormatException e) {
			// the reload after the edit shows the model value again
		}
	}

	/**
	 * A field was typed into: move the point as a drag would, then show what the model kept.
	 */
	private void edit() {
		if (point() == null || !ProgramPanel.changed(time, pos, vel))
			return;
		// Optimising can load another point into this panel (KeyPoint.resetHandle).
		int editedAxis = axis, editedIndex = index;
		if (!ProgramControl.isRunning()) {
			ProgramControl.setProgramReady(false);
			saveSettings();
			KfPanel.getPanels().get(axis).optimizePoints();
			SplinePanel.updateAll();
		}
		loadValsFromModel(editedAxis, editedIndex);
	}

	/**
	 * Shown only while the UI is enabled and the editor shows the tab of the selected point's axis
	 * (tab index = absolute axis; the last tab is the composite).
	 */
	public void updateVisibility() {
		EditorTabs editor = EditorTabs.getInstance();
		JTabbedPane tabs = editor.getTabs();
		setVisible(Graffik.isUIEnabled() && editor.isVisible() && axis >= 0
				&& axis == tabs.getSelectedIndex() && axis != tabs.getTabCount() - 1);
	}
}
