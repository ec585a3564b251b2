/*
 * Models a rotary stage as a three-handle knob. Handle 0 marks the rig position, and handles 1 and
 * 2 bound the range. Dragging any handle recomputes totalRange from the angle between handles 1
 * and 2. The range field's action handler instead splits a typed range around the rig fraction.
 * getCurSteps counts degrees to handle 0 from handle 2 when Front is selected, or from handle 1
 * when Back is selected.
 */
package com.bradalia.graffik.gui.main.limits.virtual;

import com.bradalia.graffik.helpers.DPFormattedNumberField;
import com.bradalia.graffik.models.MotorModel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class RotaryLimitsPanel extends VirtualLimits {
	private boolean rotary;

	private VirtualLimits model = this;
	private StageRKnob knob;
	private DPFormattedNumberField totalRangeField;
	private JLabel lblAxisRange;
	private JLabel lblRigPosition;
	private final Dimension fieldSize = new Dimension(50, 20);
	private JPanel panel;
	private JLabel lblMotorPosition;
	private JRadioButton rdbtnFront;
	private JRadioButton rdbtnBack;
	private final ButtonGroup buttonGroup = new ButtonGroup();

	/**
	 * Create the panel.
	 */
	public RotaryLimitsPanel(MotorModel m) {
		super(m);

		// Handles start at 90 (rig), 0 and 180 degrees, on a knob 250 wide.
		knob = new StageRKnob(90, 0, 180, 250);
		knob.setMaxPos(90);
		knob.setMinPos(90);
		knob.setMinVal(0);
		knob.setMaxVal(360);
		setLayout(new MigLayout("", "[grow][100px][250,grow][100px][grow]",
				"[grow][][][20][][][grow]"));

		lblRigPosition = new JLabel("Rig Position");
		add(lblRigPosition, "cell 2 1,alignx center");
		knob.setFocusable(false);
		knob.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				// Any handle drag refreshes the range from the handle angles.
				updatePanel();
			}
		});
		add(knob, "cell 2 3,alignx center");

		panel = new JPanel();
		add(panel, "cell 2 5,grow");
		panel.setLayout(new MigLayout("", "[grow][][][grow]", "[][]"));

		lblAxisRange = new JLabel("Range (deg)");
		panel.add(lblAxisRange, "cell 1 0");

		lblMotorPosition = new JLabel("Motor Position");
		panel.add(lblMotorPosition, "cell 2 0,alignx center");

		totalRangeField = new DPFormattedNumberField(DPFormattedNumberField.Type.INTEGER);
		panel.add(totalRangeField, "cell 1 1,alignx center");
		totalRangeField.setPreferredSize(fieldSize);
		totalRangeField.setFocusable(false);

		rdbtnFront = new JRadioButton("Front");
		rdbtnFront.setFocusable(false);
		buttonGroup.add(rdbtnFront);
		rdbtnFront.setSelected(true);
		panel.add(rdbtnFront, "flowx,cell 2 1");

		rdbtnBack = new JRadioButton("Back");
		rdbtnBack.setFocusable(false);
		buttonGroup.add(rdbtnBack);
		panel.add(rdbtnBack, "cell 2 1");
		totalRangeField.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				totalRangeField.checkInteger();
				// The smallest accepted range is 5 when rotary is set, otherwise 1.
				int minRange = (rotary) ? 5 : 1;
				int totalVal = Integer.parseInt(totalRangeField.getText());
				totalVal = (totalVal < minRange) ? minRange : totalVal;
				// Splits the range by the rig fraction. A range of 180 at fraction 0.5 gives neg
				// 90 and pos 90.
				int negVal = Math.round(getRigPct() * totalVal);
				int posVal = totalVal - negVal;
				model.setTotalRange(totalVal);
				model.setNegRange(negVal);
				model.setPosRange(posVal);
				updatePanel();
			}
		});
	}

	private void updatePanel() {
		// The cast truncates toward zero. Negative differences wrap by 360, so handle 2 at 30 and
		// handle 1 at 300 give -270 + 360 = 90.
		int newRange = (int) (knob.getHandle(2).getAngleDeg() - knob.getHandle(1).getAngleDeg());
		newRange = (newRange < 0) ? newRange + 360 : newRange;
		model.setTotalRange(newRange);
		// totalRange is a float, so the integer field shows text such as "90.0".
		totalRangeField.setText(Float.toString(model.getTotalRange()));
	}

	private float getRigPct() {
		// The rig fraction is handle 0's value divided by 100, so a value of 50 gives 0.5.
		float val = knob.getHandle(0).getVal();
		val /= 100;
		return val;
	}
	
	@Override
	public int getCurSteps()
	{
		// With Front, handle 2 at 180 and handle 0 at 90 give 90 degrees. At 3200/360 steps per
		// degree this rounds to 800 steps.
		int curAngle = (rdbtnFront.isSelected()) ? (int) (knob.getHandle(2).getAngleDeg() - knob.getHandle(0).getAngleDeg()) :
			(int) (knob.getHandle(0).getAngleDeg() - knob.getHandle(1).getAngleDeg());
		curAngle = (curAngle < 0) ? 360 + curAngle : curAngle;
		return Math.round(curAngle * getOutputSteps());
	}
	
	@Override
	public int getEndSteps()
	{
		// A 180 degree range at 3200/360 steps per degree gives 1600 steps.
		return Math.round(model.getTotalRange() * getOutputSteps());
	}
}
