/*
 * Holds one keyframe: its absolute axis, time in milliseconds, frame number, position and
 * velocity, plus an id taken from a static counter that increases with each instance. Time and
 * frame are kept together at 1000 ms per frame, so setting either one recomputes the other.
 * Instances order by time, which lets the keyframe lists be sorted with Collections.sort.
 */
package com.bradalia.graffik.models;

import com.bradalia.graffik.gui.editor.layers.GridCanvas;

import org.json.simple.JSONObject;

public class KeyFrameModel implements Comparable<KeyFrameModel> {
	
	private int axis;
	private float time;
	private float frame;
	private float position;
	private float vel;
	private int id;
	private static int idGen = 0;
	
	public KeyFrameModel(int axis, float time, float position, float vel) {
		this.axis = axis;
		this.setParams(time, position, vel);
		this.id = idGen;
		idGen++;
	}
	
	public int getAxis() {
		return axis;
	}
	
	public int getID() {
		return id;
	}
	
	public void setTime(float time) {
		// Time is rounded to a tenth of a millisecond, and frame is derived from the argument. For
		// example, 1234.56 gives a time of 1234.6 and a frame of round(1.23456) = 1.
		this.time = Math.round(time*10)/10.0f;
		
		this.frame = Math.round(time/1000.0f);
	}
	
	public void setFrame(float frame) {
		this.frame = Math.round(frame);
		
		this.time = frame*1000.0f;
	}
	
	public void setPosition(float position) {
		this.position = Math.round(position);
	}
	
	public void setVel(float vel) {
		this.vel = vel;
	}
	
	public void setParams(float time, float position, float vel) {
		this.setTime(time);
		this.setPosition(position);
		this.setVel(vel);
	}
	
	public float getTime() {
		return this.time;
	}
	
	public float getFrame() {
		return this.frame;
	}
	
	public float getPosition() {
		return this.position;
	}
	
	public float getVel() {
		return this.vel;
	}
	
	public boolean isAtStart() {
		if(frame==0) return true;
		return false;
	}
	
	/**
	 * Returns true if this keypoint is at the STOP or END position
	 */
	public boolean isAtStop() {
		// In video mode the stop is matched within 10 ms of the continuous video duration; in
		// other modes the frame must equal the program's frame count.
		if(ProgramModel.isVideoMode() && Math.abs(time-ProgramModel.getContVidDuration().getTotalMillis())<10) {
			return true;
		}
		
		if(!ProgramModel.isVideoMode() && (frame==ProgramModel.getFrames())) {
			return true;
		}
			
		return false;
	}
	
	public boolean isVisible() {
		// Visible means the time falls within the grid canvas range, with both ends included.
		if(time < GridCanvas.getMinX()) return false;
		else if(time > GridCanvas.getMaxX()) return false;
		return true;
	}
	
	@Override
	public int compareTo(KeyFrameModel compareKF) {
		// Both times are cut to whole milliseconds before subtracting, so keyframes less than 1 ms
		// apart can compare as equal.
		return (int)getTime() - (int)compareKF.getTime();
	}
	
	/**
	 * Returns this KeyframeModel's data as a JSONObject
	 * @return A JSONObject with the following parameters: axis,frame,time,pos,vel
	 */
	protected JSONObject getJSONObject() {		
		JSONObject jsonKF = new JSONObject();
		jsonKF.put("axis", new Integer(getAxis()));
		jsonKF.put("frame", new Float(getFrame()));
		jsonKF.put("time", new Float(getTime()));
		jsonKF.put("pos", new Float(getPosition()));
		jsonKF.put("vel", new Float(getVel()));

		return jsonKF;
	}
}
