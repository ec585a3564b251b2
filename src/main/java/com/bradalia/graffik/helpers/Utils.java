package com.bradalia.graffik.helpers;

import com.bradalia.graffik.models.MotorModel;

/*
 * Utils is a toolbox for doing useful calculations
 * 
 * TODO: Move values into a config file or single variable block in ControllerModel
 */

public class Utils {
	/**
	 * convert 16th microsteppings to the local motor driver settings for the address in question. 
	 * @param absMotor absolute address on DPIOR backplane
	 * @param graffikSteps microstep units (in 16ths)
	 * @return original position in local microstepping setting
	 */
	public static float convertFrom16ths(int absMotor, float graffikSteps) {		
		// Motors are grouped three per controller, so absolute motor 7 is controller 2, relative
		// motor 1.
		int controller = getCtrlNumFromAbsMotor(absMotor);
		int relMotor = absMotor - controller*3;
		return convertFrom16ths(relMotor, controller, graffikSteps);
	}


	public static float convertFrom16ths(int relMotor, int controller, float graffikSteps) {		
		// Scales 16th-step units to the motor's own microstep setting. For example, 160 sixteenths
		// at 4 microsteps gives 40.
		float thisMicrosteps = MotorModel.getMotor(controller, relMotor).getMS();
		float multiplier = thisMicrosteps/16.0f;
		return graffikSteps*multiplier;		
	}

	public static int convertTo16ths(int relMotor, int controller, float rawSteps) {
		float thisMicrosteps = MotorModel.getMotor(controller, relMotor).getMS();	
		float multiplier =16.0f/thisMicrosteps;	
		// Rounded to the nearest whole 16th. For example, 10 raw steps at 8 microsteps gives 20.
		return Math.round(rawSteps*multiplier);	
	}


	public static int convertTo16ths(MotorModel motor, float rawSteps)
	{  	
		float multiplier = 16.0f/motor.getMS();  
		return Math.round(rawSteps*multiplier);
	}
	public static int convertTo16ths(int absMotor, float rawSteps) {	
		int controller = getCtrlNumFromAbsMotor(absMotor);	
		int relMotor = absMotor - controller*3;
		return convertTo16ths(relMotor, controller, rawSteps);		
	}
	/**
	 * Device values carry two implied decimals, so 1234 becomes 12.34.
	 */
	public static float NMXFloat(int nmxLongFloat) {
		return ((float)nmxLongFloat)/100.0f;
	}
	public static int getCtrlNumFromAbsMotor(int absMotor) {
		return (absMotor - (absMotor%3))/3;  
	}
}
