package com.bradalia.graffik.models;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The MotorModel stores the settings and positions of one motor, plus a static registry of all
 * motors indexed by absolute axis (controller*3 + relative axis). Positions are in 16ths.
 */
public class MotorModel {
	private static ArrayList<MotorModel> motors = new ArrayList<MotorModel>();
	private static final int MAX_ACCEL = 4000;
	private static final int DP_MOT_STEPS = 200;

	/**
	 * Unit of a motor's axis. Built from an index; setUnits keeps the matching constant, so units
	 * can be compared with ==.
	 */
	public static class Unit {
		private static final String[] NAMES = { "inch", "centimeter", "degree" };
		public static final Unit INCH = new Unit(0);
		public static final Unit CENTIMETER = new Unit(1);
		public static final Unit DEGREE = new Unit(2);

		private int index;

		public Unit(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}

		public String getName() {
			return NAMES[index];
		}

		@Override
		public String toString() {
			return getName();
		}
	}

	private int controller;
	private int relAxis;
	private volatile String name = "";
	private volatile int motorSteps = DP_MOT_STEPS;
	private volatile float gearRatio = 19.203209f;
	private volatile float platRatio = 1;
	private volatile Unit units = Unit.INCH;
	private volatile int backlash = 0;
	private volatile int ms = 16;
	private volatile int maxSpeed = 5000;
	private volatile int currentPos = 0;
	private volatile int endPos = 0;
	private volatile boolean enabled = true;
	private volatile boolean sleep = true;
	private volatile boolean flip = false;
	private volatile boolean limitsSet = false;
	private volatile boolean joystickActive = false;
	private volatile boolean lastDir = true;
	private volatile long backlashEnd = 0;

	/**
	 * Registers the new motor, so it is found at getAbsoluteMotor(controllerId*3 + relAxis), and
	 * adds its key axis at the same index.
	 */
	public MotorModel(int controllerId, int relAxis) {
		this.controller = controllerId;
		this.relAxis = relAxis;
		motors.add(this);
		KeyAxisModel.addAxis();
	}

	private MotorModel() {
	}

	public static MotorModel getAbsoluteMotor(int absAxis) {
		return motors.get(absAxis);
	}

	public static MotorModel getMotor(int controllerId, int relAxis) {
		return getAbsoluteMotor(controllerId * 3 + relAxis);
	}

	public static int getTotalMotorCount() {
		return motors.size();
	}

	public static void clearMotors() {
		motors.clear();
	}

	public static int getMaxAccel() {
		return MAX_ACCEL;
	}

	public static int getDPMotSteps() {
		return DP_MOT_STEPS;
	}

	/**
	 * Builds a motor that is not registered; loadValsFromModelList copies it into the registry.
	 */
	public static MotorModel newIndependentModel(int controller, int motorIndex, int motSteps, float gboxRatio,
			int backlash, int ms, int maxSpeed, int pos, int endPos, String unitName, float platRatio, String name,
			boolean enabled, boolean sleep, boolean flip, boolean limitsSet) {
		MotorModel m = new MotorModel();
		m.controller = controller;
		m.relAxis = motorIndex - controller * 3;
		m.motorSteps = motSteps;
		m.gearRatio = gboxRatio;
		m.backlash = backlash;
		m.ms = ms;
		m.maxSpeed = maxSpeed;
		m.currentPos = pos;
		m.endPos = endPos;
		m.units = unitFromName(unitName);
		m.platRatio = platRatio;
		m.name = name;
		m.enabled = enabled;
		m.sleep = sleep;
		m.flip = flip;
		m.limitsSet = limitsSet;
		return m;
	}

	/**
	 * Copies the values of each listed motor into the registered motor of the same index, so
	 * references other classes hold stay valid.
	 */
	public static void loadValsFromModelList(List<MotorModel> list) {
		for (int i = 0; i < list.size() && i < motors.size(); i++) {
			MotorModel from = list.get(i);
			MotorModel to = motors.get(i);
			to.motorSteps = from.motorSteps;
			to.gearRatio = from.gearRatio;
			to.backlash = from.backlash;
			to.ms = from.ms;
			to.maxSpeed = from.maxSpeed;
			to.currentPos = from.currentPos;
			to.endPos = from.endPos;
			to.units = from.units;
			to.platRatio = from.platRatio;
			to.name = from.name;
			to.enabled = from.enabled;
			to.sleep = from.sleep;
			to.flip = from.flip;
			to.limitsSet = from.limitsSet;
		}
	}

	/**
	 * Reads the motorList of a saved or default program into the registered motors, which
	 * ControllerModel has already created.
	 * @param motorModel - JSONObject with the keys written by getMotorModelJSONObject
	 * @param sendValsToNMX - true to send the loaded settings to the controller
	 */
	public static void loadValsFromJSONObject(JSONObject motorModel, boolean sendValsToNMX) {
		JSONArray motorList = (JSONArray) motorModel.get("motorList");
		for (int i = 0; i < motorList.size() && i < motors.size(); i++) {
			JSONObject o = (JSONObject) motorList.get(i);
			MotorModel m = motors.get(i);
			m.motorSteps = ((Number) o.get("steps")).intValue();
			m.gearRatio = ((Number) o.get("gboxRatio")).floatValue();
			m.backlash = ((Number) o.get("backlash")).intValue();
			m.ms = ((Number) o.get("ms")).intValue();
			m.maxSpeed = ((Number) o.get("maxSpeed")).intValue();
			m.currentPos = ((Number) o.get("currentPos")).intValue();
			m.endPos = ((Number) o.get("endPos")).intValue();
			m.units = unitFromName((String) o.get("unit"));
			m.platRatio = ((Number) o.get("platRatio")).floatValue();
			m.name = (String) o.get("name");
			m.enabled = (Boolean) o.get("enabled");
			m.sleep = (Boolean) o.get("sleep");
			m.flip = (Boolean) o.get("flip");
			m.limitsSet = (Boolean) o.get("limitsSet");
		}
		if (sendValsToNMX) {
			MotorUpdate.motorSettings();
		}
	}

	/**
	 * Builds a JSONObject from the registered motors, with the keys loadValsFromJSONObject reads
	 * @return JSONObject of motor model data for easy conversion to JSON string
	 */
	public static JSONObject getMotorModelJSONObject() {
		JSONArray motorList = new JSONArray();
		for (MotorModel m : motors) {
			JSONObject o = new JSONObject();
			o.put("steps", m.motorSteps);
			o.put("gboxRatio", m.gearRatio);
			o.put("backlash", m.backlash);
			o.put("ms", m.ms);
			o.put("maxSpeed", m.maxSpeed);
			o.put("currentPos", m.currentPos);
			o.put("endPos", m.endPos);
			o.put("unit", m.units.getName());
			o.put("platRatio", m.platRatio);
			o.put("name", m.name);
			o.put("enabled", m.enabled);
			o.put("sleep", m.sleep);
			o.put("flip", m.flip);
			o.put("limitsSet", m.getLimitsSet());
			o.put("speed", 0);
			// as DefaultVals writes it; nothing reads it back
			o.put("stepsPerUnit", m.motorSteps * m.gearRatio * m.platRatio);
			motorList.add(o);
		}
		JSONObject motorModel = new JSONObject();
		motorModel.put("motorList", motorList);
		motorModel.put("motorCount", motors.size());
		return motorModel;
	}

	private static Unit unitFromName(String unitName) {
		for (Unit u : new Unit[] { Unit.INCH, Unit.CENTIMETER, Unit.DEGREE }) {
			if (u.getName().equals(unitName)) {
				return u;
			}
		}
		return Unit.INCH;
	}

	public void printParams() {
		System.out.println("Motor " + name + " (controller " + controller + ", axis " + relAxis + ")");
		System.out.println("Steps: " + motorSteps + " Gear ratio: " + gearRatio + " Platform ratio: " + platRatio
				+ " Units: " + units + " Steps per unit: " + getStepsPerUnit());
		System.out.println("Microsteps: " + ms + " Backlash: " + backlash + " Max speed: " + maxSpeed + " Sleep: "
				+ sleep + " Flip: " + flip);
		System.out.println("Current pos: " + currentPos + " End pos: " + endPos + " Enabled: " + enabled
				+ " Limits set: " + getLimitsSet());
	}

	public int getController() {
		return controller;
	}

	public int getRelAxis() {
		return relAxis;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMotorSteps() {
		return motorSteps;
	}

	public void setMotorSteps(int motorSteps) {
		this.motorSteps = motorSteps;
	}

	public float getGearRatio() {
		return gearRatio;
	}

	public void setGearRatio(float gearRatio) {
		this.gearRatio = gearRatio;
	}

	public float getPlatRatio() {
		return platRatio;
	}

	public void setPlatRatio(float platRatio) {
		this.platRatio = platRatio;
	}

	public Unit getUnits() {
		return units;
	}

	/**
	 * Keeps the constant with the same index; an index outside 0..2 leaves the units unchanged.
	 */
	public void setUnits(Unit unit) {
		switch (unit.getIndex()) {
		case 0:
			units = Unit.INCH;
			break;
		case 1:
			units = Unit.CENTIMETER;
			break;
		case 2:
			units = Unit.DEGREE;
			break;
		}
	}

	/**
	 * Sixteenth steps per unit, the units of the editor grid: steps times gearbox ratio times
	 * platform ratio times 16, per degree for rotary axes (as VirtualLimits computes its output).
	 */
	public float getStepsPerUnit() {
		float perUnit = motorSteps * gearRatio * platRatio * 16;
		return units == Unit.DEGREE ? perUnit / 360 : perUnit;
	}

	public int getMS() {
		return ms;
	}

	public void setMS(int ms) {
		this.ms = ms;
	}

	public int getBacklash() {
		return backlash;
	}

	public void setBacklash(int backlash) {
		this.backlash = backlash;
	}

	public boolean getSleep() {
		return sleep;
	}

	public void setSleep(boolean sleep) {
		this.sleep = sleep;
	}

	public boolean getFlip() {
		return flip;
	}

	public void setFlip(boolean flip) {
		this.flip = flip;
	}

	public int getMaxSpeed() {
		return maxSpeed;
	}

	public int getCurrentPos() {
		return currentPos;
	}

	public void setCurrentPosCalibrated(int pos) {
		currentPos = pos;
	}

	public int getEndPos() {
		return endPos;
	}

	public void setEndPosCalibrated(int pos) {
		endPos = pos;
	}

	/**
	 * @param raw - end position in the controller's microsteps at this motor's ms setting
	 */
	public void setEndPosRaw(int raw) {
		endPos = Math.round(raw * 16f / ms);
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * True once an end position is set, or when a loaded program says so.
	 */
	public boolean getLimitsSet() {
		return limitsSet || endPos != 0;
	}

	public void setJoystickActive(boolean active) {
		joystickActive = active;
	}

	/**
	 * A change of direction starts taking up the backlash, which lasts as long as the motor needs
	 * to run the backlash steps at its max speed.
	 * @param dir - true for the positive direction
	 */
	public void setLastDir(boolean dir) {
		if (dir != lastDir && backlash > 0) {
			backlashEnd = System.currentTimeMillis() + backlash * 1000L / Math.max(1, maxSpeed);
		}
		lastDir = dir;
	}

	public boolean backlashRemaining() {
		return System.currentTimeMillis() < backlashEnd;
	}
}
