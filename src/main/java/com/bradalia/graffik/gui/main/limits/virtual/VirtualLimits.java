package com.bradalia.graffik.gui.main.limits.virtual;

import com.bradalia.graffik.models.MotorModel;

import javax.swing.JPanel;

/**
 * Shared position model: neg and pos ranges, total travel, rail length and cart width, plus the
 * conversion from units to output steps.
 */
abstract public class VirtualLimits extends JPanel {

	private float negRange;
	private float posRange;
	private float totalRange;
	private float railLength;
	private float cartWidth;
	protected MotorModel motor;

	final String AXIS_DEG = "Total Axis Range (deg)";
	final String AXIS_INCH = "Total Axis Range (inch)";
	final String AXIS_CM = "Total Axis Range (cm)";

	public VirtualLimits(MotorModel motor)
	{
		// railLength and cartWidth stay at 0 until they are set.
		negRange = 0;
		posRange = 0;
		totalRange = 0;
		this.motor = motor;
	}
	
	// getters/setters

	public float getNegRange() {
		return negRange;
	}

	public void setNegRange(float negRange) {
		this.negRange = negRange;
	}

	public float getPosRange() {
		return posRange;
	}

	public void setPosRange(float posRange) {
		this.posRange = posRange;
	}

	public float getTotalRange() {
		return totalRange;
	}

	public void setTotalRange(float totalRange) {
		this.totalRange = totalRange;
	}

	public float getRailLength() {
		return railLength;
	}

	public void setRailLength(float railLength) {
		this.railLength = railLength;
		// Total travel of the cart centre. Rail 30 with cart 7 gives 23. Both setters recompute
		// it, so the order of setting rail and cart does not matter.
		totalRange = railLength - cartWidth;
	}

	public float getCartWidth() {
		return cartWidth;
	}

	public void setCartWidth(float cartWidth) {
		this.cartWidth = cartWidth;
		totalRange = railLength - this.cartWidth;
	}

	public void printInfo() {
		System.out.println("Rail: " + railLength + " Total: " + totalRange + " Neg: " + negRange
				+ " Pos: " + posRange + " Cart: " + cartWidth);
	}
	
	protected float getOutputSteps()
	{
		MotorModel m = motor;
		// With motor steps 200 and both ratios 1, this gives 3200 per unit. In DEGREE units it
		// becomes 3200/360 ≈ 8.89 per degree, in CENTIMETER units 3200/2.54 ≈ 1260 per cm.
		float ret = m.getMotorSteps() * m.getGearRatio() * m.getPlatRatio() * 16.0f;
		ret = (m.getUnits() == MotorModel.Unit.DEGREE) ? ret/360 : ret; //if we're in degree, divide by 360
		ret = (m.getUnits() == MotorModel.Unit.CENTIMETER) ? ret/2.54f : ret; //the ratio is per inch
		return ret;
	}
	
	public abstract int getCurSteps(); //steps to the current position

	public abstract int getEndSteps(); //steps to the end of the range
}
