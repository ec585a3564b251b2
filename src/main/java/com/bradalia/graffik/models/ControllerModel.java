package com.bradalia.graffik.models;

import com.bradalia.graffik.nmx.Command;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The ControllerModel is used to store pertinent info about the connected controllers.
 */
public class ControllerModel {
	private static ArrayList<ControllerModel> controllers = new ArrayList<ControllerModel>();
	private int address;
	private boolean joystickMode;
	/**
	 * The initializer runs before the constructor body, so id takes idGen before the increment
	 * there: the first controller after clearControllers gets 0, the next 1.
	 */
	private int id = idGen;
	private static int idGen = 0;
	private static ControllerModel activeController;
	
	public ControllerModel(int address) {
		idGen++;
		
		this.address = address;
		
		// add motors based on default count of 3
		for(int i=0;i<3;i++) {
			new MotorModel(id,i);
		}
	}
	
	public static ArrayList<ControllerModel> getList() {
		return controllers;
	}
	
	public static ControllerModel getController(int which) {
		return controllers.get(which);
	}
	
	public static void addController(int address) {
		controllers.add(new ControllerModel(address));
	}
	
	public static void clearControllers() {
		controllers.clear();
		idGen = 0;
	}
	
	public static void setActiveController(int which) {
		activeController = getController(which);
		// Later Command calls go to this controller's address.
		Command.setAddr(activeController.getAddress());
	}
	
	public static void setActiveControllerAbsAxis(int axis) {
		// Three axes per controller: absolute axis 7 gives (7-1)/3 = controller 2.
		activeController = getController((axis-(axis%3))/3);
		Command.setAddr(activeController.getAddress());
	}
	
	public static ControllerModel getActive()  {
		return activeController;
	}
	
	public static int getActiveID() {
		// Throws NullPointerException until a controller has been made active.
		return getActive().getID();
	}
	
	/**
	 * Parses relevant data from a saved Graffik file
	 * @param model - JSONObject of controller and motor info parsed from a saved Graffik file
	 */
	public static void loadValsFromJSONObject(JSONObject model) {
		int controllerCount = ((Number)model.get("controllerCount")).intValue();
		JSONArray controllerList = (JSONArray)model.get("controllerList");
		
		// All three lists are cleared before any controller is added, since each new controller
		// constructs its three motors.
		clearControllers();
		KeyAxisModel.clearAxes();
		MotorModel.clearMotors();
		
		// controllerCount comes from the file, and a list shorter than it throws
		// IndexOutOfBoundsException. Only the address is read back, not joystickMode or limitsSet.
		for(int i=0;i<controllerCount;i++) {
			JSONObject thisC = (JSONObject) controllerList.get(i);
			int newAddress = ((Number)thisC.get("address")).intValue();
			
			addController(newAddress);
		}
	}
	
	public static int getTotalMotors() {
		return MotorModel.getTotalMotorCount();
	}
	
	public static int getCount() {
		return controllers.size();
	}
	
	/**
	 * Checks to see if any controllers had their limits set.
	 * @return true if at least one controller has its limits set.
	 */
	public static boolean getAllLimitsSet() {
		for(int i=0;i<getCount();i++)
			if(controllers.get(i).getLimitsSet())
				return true;
		return false;
	}
	
	/**
	 * Builds a JSONObject from available model data
	 * @return JSONObject of controller model data for easy conversion to JSON string
	 */
	public static JSONObject getControllerModelJSONObject() {

		JSONArray jsonControllers = new JSONArray();
		
		for(int i=0;i<controllers.size();i++) {
			jsonControllers.add(controllers.get(i).getControllerJSONObject());
		}
		
		JSONObject jsonControllerModel = new JSONObject();
		jsonControllerModel.put("controllerCount", new Integer(getCount()));
		jsonControllerModel.put("controllerList", jsonControllers);
		
		return jsonControllerModel;
	}
	
	/**
	 * Returns default controller info
	 * @param count - controller count for which data is returned
	 * @return JSONObject of controller model data
	 */
	public static JSONObject getControllerModelJSONObject(int count) {

		JSONArray jsonControllers = new JSONArray();
		
		for(int i=0;i<count;i++) {
			// Default addresses start at 3 and count up: count 2 gives addresses 3 and 4, each
			// with joystickMode off and limitsSet on.
			final int DEFAULT = 3;
			jsonControllers.add(getControllerJSONObject(DEFAULT + i, false, true));
		}
		
		JSONObject jsonControllerModel = new JSONObject();
		jsonControllerModel.put("controllerCount", new Integer(count));
		jsonControllerModel.put("controllerList", jsonControllers);
		
		return jsonControllerModel;
	}
	
	public MotorModel getMotor(int relAxis) {
		// Motors are numbered three per controller: id 1 with relAxis 2 gives absolute motor 5.
		int absAxis = (getID()*3)+relAxis;
		return MotorModel.getAbsoluteMotor(absAxis);
	}
	
	public int getID() {
		return id;
	}

	public void setAddress(int adr) {
		address = adr;
	}
	
	public int getAddress() {
		return address;
	}
	
	public void setJoystickMode(boolean enabled) {
		joystickMode = enabled;
	}
	
	public boolean getJoystickMode() {
		return joystickMode;
	}
	
	public boolean getLimitsSet() {
		// True as soon as any one of the three motors has limits set.
		for(int i=0;i<3;i++) {
			MotorModel thisMotor = getMotor(i);
			if(thisMotor.getLimitsSet()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Gets a JSONObject for this controller
	 * @return JSONObject cointaining this ControllerModel's parameters
	 */
	private JSONObject getControllerJSONObject() {
		// Keys must match those read by loadValsFromJSONObject and written by DefaultVals.
		JSONObject jsonController = new JSONObject();
		jsonController.put("address", new Integer(getAddress()));
		jsonController.put("joystickMode", new Boolean(getJoystickMode()));
		jsonController.put("limitsSet", new Boolean(getLimitsSet()));
		return jsonController;
	}
	
	/**
	 * Unpacks values from args into a usable JSONObject
	 * @param address - This controller's address
	 * @param joystickMode - True for joystick mode
	 * @param limitsSet - True for limits set
	 * @return JSONObject cointaining this ControllerModel's parameters
	 */
	private static JSONObject getControllerJSONObject(int address, boolean joystickMode, boolean limitsSet) {
		JSONObject jsonController = new JSONObject();
		jsonController.put("address", new Integer(address));
		jsonController.put("joystickMode", new Boolean(joystickMode));
		jsonController.put("limitsSet", new Boolean(limitsSet));
		return jsonController;
	}
}
