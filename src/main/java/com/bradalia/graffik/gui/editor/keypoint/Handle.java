/*
 * Holds a two-dot handle: a pair of HandleDot positions, a scalar offset, and one angle kept in
 * both radians and degrees. Each angle setter recomputes the other form, so the two stay in step.
 */
package com.bradalia.graffik.gui.editor.keypoint;

import javax.swing.ImageIcon;

public class Handle {

	private HandleDot[] dots;
	/**
	 * Not set in the constructor, so it stays 0 until setOffset is called.
	 */
	private float offset;
	private float radians;
	private float angle;
	
	public Handle()
	{
		dots = new HandleDot[2];
		radians = 0.0f;
		angle = 0.0f;
		for(int i = 0; i < 2; i++)
			dots[i] = new HandleDot();
	}
	
	/**
	 * getDots - get an array of one handle's elements
	 */
	public HandleDot[] getDots(){
		return dots;
	}
	
	/**
	 * Clamps the index to 0..1, so -3 returns the first dot and 5 returns the second instead of
	 * throwing.
	 */
	public HandleDot getDot(int which)
	{
		if(which < 0){
			which = 0;
		}else if(which > 1){
			which = 1;
		}
		return dots[which];
	}
	
	public void setRadians(float _radians)
	{
		radians = _radians;
		angle = (float) Math.toDegrees(radians);
	}
	
	public float getRadians(){
		return radians;
	}
	
	public void setAngle(float _angle){
		angle = _angle;
		radians = (float) Math.toRadians(angle);
	}
	
	public float getAngle(){
		return angle;
	}
	
	public void setOffset(float px){
		offset = px;
	}
	
	public float getOffset(){
		return offset;
	}
	
	public class HandleDot{
		
		private ClassLoader cl = this.getClass().getClassLoader();
		
		private final String imgName = "key_point_handle.png";
		
		/**
		 * Each dot loads its own icon from images/ through the class loader when it is created.
		 */
		private final ImageIcon icon = new ImageIcon(cl.getResource("images/"+imgName));
		
		private float xPx;
		private float yPx;
		
		public float getXPx(){return xPx;}
		public float getYPx(){return yPx;}

		public void setXPx(float x){xPx = x;}
		public void setYPx(float y){yPx = y;}
		
		public ImageIcon getIcon(){return icon;}
	}
}
