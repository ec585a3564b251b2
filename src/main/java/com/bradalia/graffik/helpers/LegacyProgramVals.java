/*
 * Computes a trapezoidal move: ramp up, constant speed, then ramp down, with lead-in and lead-out
 * time excluded. It returns the peak speed and the positions at each phase boundary.
 */
package com.bradalia.graffik.helpers;

/*
 * Determines the calculated legacy values and locations for continuous trapezoidal path 
 */
public class LegacyProgramVals {
	private float maxVel, locations[];
	LegacyProgramVals(float velocity, float[] locations)
	{
		this.locations = locations;
		maxVel = velocity;
	}
	float getMaxVel()
	{
		return maxVel;
	}
	float getLocation(int which)
	{
		return locations[which];
	}
	static LegacyProgramVals getLegacyVals(float startPos, float stopPos, float totalTime, float leadInTime, float accelStop, float decelStart, float leadOutTime)
	{
		float deltaT1 = accelStop - leadInTime;
		float deltaT2 = decelStart - accelStop;
		float deltaT3 =  totalTime - leadOutTime - decelStart;
		float vMax,L0,L1,L2,L3;
		// Example: moving 0 to 100 with ramps of 2 and a cruise of 4 gives 100/(0.5*(2+2)+4),
		// about 16.67, so L1 is about 16.67 and L2 about 83.33.
		vMax = (stopPos - startPos) / (0.5f*(deltaT1 + deltaT3) + deltaT2);	
		
		L0 = startPos;
		L1 = 0.5f*(deltaT1)*vMax + L0;
		L2 = L1 + (deltaT2)*vMax;
		L3 = stopPos;
		
		float[] locations = {L0, L1, L2, L3};
		return new LegacyProgramVals(vMax, locations);
	}
}
