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
		float multiplier = (float)thisMicrosteps/16.0f;
		float pos = (float)graffikSteps*multiplier;	
		return pos;		
	}

	public static int convertTo16ths(int relMotor, int controller, float rawSteps) {
		float thisMicrosteps = MotorModel.getMotor(controller, relMotor).getMS();	
		float multiplier =(float)16.0f/(float)thisMicrosteps;	
		// Rounded to the nearest whole 16th. For example, 10 raw steps at 8 microsteps gives 20.
		int pos = (int)Math.round((float)rawSteps*(float)multiplier);	
		return (int)pos;
	}


	public static int convertTo16ths(MotorModel motor, float rawSteps)
	{  	
		float multiplier = 16.0f/motor.getMS();  
		return (int)Math.round((float)rawSteps*(float)multiplier);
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
		return (int)((absMotor - (absMotor%3))/3);  
	}
}
