package com.bradalia.graffik.helpers;

import com.bradalia.graffik.models.KeyAxisModel;
import com.bradalia.graffik.models.KeyFrameModel;

import java.util.List;

/*
 * SplineChecker is used to check that the trajectory of the slope between two keyframes doesn't head backwards, this is really for trying to eliminate camera "whip". 
 * 
 * TODO: Clean up these for loops.
 * 
 */
public class SplineChecker {
	
	HermiteSpline hermite = null;
	
	private List<KeyFrameModel> keyFrames = null;
	private float xn[], fn[], dn[];
	
	/**
	 * Rebuilds the spline from the axis's current keyframes on every call, so model edits are
	 * picked up.
	 */
	private void initSpline(int axis)
	{
		keyFrames = KeyAxisModel.getKFAbsAxis(axis).getKeyFrames();
		int pointCount = keyFrames.size();
		xn = new float[pointCount];
		fn = new float[pointCount];
		dn = new float[pointCount];	

		for (int i = 0; i < pointCount; i++)
		{
			KeyFrameModel thisFrame = keyFrames.get(i);
			xn[i] = thisFrame.getTime();
			fn[i] = thisFrame.getPosition();		
			dn[i] = thisFrame.getVel();
		}
	
		hermite = new HermiteSpline();
		hermite.init(xn,fn,dn);
	}
	
	/*
	 * Essentially brute forces through the curve segment looking for the derivative to flip signs
	 * @param axis - axis
	 * @param point0 - KF index 0
	 * @param point1 - KF index 1
	 * @return true/false, true if reversal exists, false otherwise
	 */
	public boolean reverses(int axis, int point0, int point1)
	{
		this.initSpline(axis);
		int kfCount = KeyAxisModel.getKFAbsAxis(axis).getKFCount();
		
		// An index below zero or at or above the keyframe count reports no reversal.
		if (point0 < 0 || point1 >= kfCount)
			return false;
		
		List<KeyFrameModel> keyFrames = KeyAxisModel.getKFAbsAxis(axis).getKeyFrames(); 		
		int SAMPLES = 100;
	
		float startX = keyFrames.get(point0).getTime();
		float stopX = keyFrames.get(point1).getTime();
	
		float startY = keyFrames.get(point0).getPosition();
		float stopY = keyFrames.get(point1).getPosition();
		// Equal positions count as positive, so any negative velocity across a flat segment is a
		// reversal.
		boolean positiveDir = (stopY - startY) >= 0; // positive slope?
		
		// Samples run from startX up to but not including stopX, in steps of one hundredth of the
		// span.
		float increment = (stopX-startX)/SAMPLES;
		
		for (int i = 0; i < SAMPLES; i++)
		{
			hermite.cubicSplineValue(startX + i*increment);
			float vel = hermite.getD();
			// A velocity of exactly zero never counts as a reversal.
			if (positiveDir && vel < 0)
				return true;
			else if (!positiveDir && vel > 0)
				return true;			
		}
		
		return false;
	}
	
}
