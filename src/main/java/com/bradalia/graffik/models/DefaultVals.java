/*
 * Builds the default project as a JSONObject with four sections (programModel, controllerModel,
 * applicationModel and motorModel), each filled with fixed starting values. The controller section
 * holds one controller at address 3 with joystick mode on and no limits set, and its keys are the
 * ones ControllerModel.loadValsFromJSONObject reads. The motor section holds three motors named
 * Slide, Pan and Tilt. The whole object is printed to standard output as a JSON string before it
 * is returned.
 */
package com.bradalia.graffik.models;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Generates a default program
 */
public class DefaultVals {
	public static JSONObject getDefaultProgram() {
		
		JSONObject defaultObject = new JSONObject();
		JSONObject programModel = new JSONObject();
		JSONObject controllerModel = new JSONObject();
		JSONObject applicationModel = new JSONObject();
		JSONObject motorModel = new JSONObject();
		
		JSONArray controllerList = new JSONArray();
		JSONArray motorList = new JSONArray();
		JSONObject controllerObject = new JSONObject();
	
		programModel.put("delay",new Integer(800));
		programModel.put("frames", new Integer(150));
		programModel.put("advancedSettings", new Boolean(false));
		programModel.put("fps", new Integer(24));
		programModel.put("focus", new Integer(600));
		programModel.put("interval", new Integer(3000));
		programModel.put("trigger", new Integer(100));
		programModel.put("contVidDuration", new Integer(300000));
		programModel.put("programMode", new Integer(ProgramModel.Mode.SMS));
	  	
		controllerObject.put("address", new Integer(3));
		controllerObject.put("joystickMode", new Boolean(true));
		controllerObject.put("limitsSet", new Boolean(false));
		
		controllerList.add(controllerObject);
		
		controllerModel.put("controllerList", controllerList);
		// controllerCount must match the list size, because the loader walks controllerList by
		// this count and fetches each entry by index.
		controllerModel.put("controllerCount", new Integer(1));
		
		applicationModel.put("version", new String("2.0.0"));
		applicationModel.put("workingDir", new String(""));
		
		for(int i=0;i<3;i++) {
			JSONObject motorObject = new JSONObject();
			
			motorObject.put("steps", new Integer(200));
			motorObject.put("gboxRatio", new Float(19.203209f));
			motorObject.put("backlash",new Integer(0));
			motorObject.put("maxSpeed",new Integer(5000));
			motorObject.put("currentPos",new Integer(0));
			motorObject.put("limitsSet",new Boolean(false));
			motorObject.put("enabled",new Boolean(true));
			motorObject.put("speed",new Integer(0));
			motorObject.put("endPos",new Integer(0));
			motorObject.put("sleep",new Boolean(true));
			
			// Steps per unit is motor steps times gearbox ratio times platform ratio. For the
			// Slide, 200 × 19.203209 × 0.29882354 gives about 1147.7 steps per inch; for Pan and
			// Tilt, 200 × 19.203209 × 3.3465 gives about 12852.7 steps per degree.
			float stepsPerUnit = 200*19.203209f;
			if(i==0) {
				stepsPerUnit *= 0.29882354f;
				motorObject.put("platRatio",new Float(0.29882354f));
				motorObject.put("unit",new String("inch"));
			} else {
				stepsPerUnit *= 3.3465f;
				motorObject.put("platRatio",new Float(3.3465f));
				motorObject.put("unit",new String("degree"));
			}
			
			motorObject.put("stepsPerUnit",new Float(stepsPerUnit));
			motorObject.put("flip",new Boolean(false));
			
			String name = "";
			// Pan and Tilt keep the default of 8 microsteps, and only the Slide drops to 4.
			int microsteps = 8;
			switch(i) {
			case 0:
				name = "Slide";
				microsteps = 4;
				break;
			case 1:
				name = "Pan";
				break;
			case 2:
				name = "Tilt";
				break;
			}
			
			motorObject.put("ms", new Integer(microsteps));
			
			motorObject.put("name",new String(name));
			
			motorList.add(motorObject);
			
		}
		
		motorModel.put("motorList", motorList);
		// The count of 3 matches the three motor objects added by the loop.
		motorModel.put("motorCount", new Integer(3));
		
		defaultObject.put("programModel", programModel);
		defaultObject.put("controllerModel", controllerModel);
		defaultObject.put("applicationModel", applicationModel);
		defaultObject.put("motorModel", motorModel);
		
		System.out.println(JSONObject.toJSONString(defaultObject));
		return defaultObject;
	}
}
