package com.bradalia.graffik.models;

import com.bradalia.graffik.gui.editor.layers.KfPanel;
import com.bradalia.graffik.gui.main.KfEditorPanel;
import com.bradalia.graffik.nmx.Command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Keyframes of one absolute axis, plus a static registry of all axes indexed by absolute axis
 * number.
 */
public class KeyAxisModel {

	private ArrayList<KeyFrameModel> keyFrames;
	private static ArrayList<KeyAxisModel> axisList = new ArrayList<KeyAxisModel>();
	private int axis; // global, absolute axis
	private static int axisGen = 0; // generates absolute axis numbers as they're created
	private static int selectedAxis = 0;
	
	/**
	 * Does not register in axisList or advance axisGen; only addAxis does.
	 */
	public KeyAxisModel(int axis) {
		keyFrames = new ArrayList<KeyFrameModel>();
		this.axis = axis;
	}
	
	private KeyAxisModel() {
		keyFrames = new ArrayList<KeyFrameModel>();
		// axisGen and axisList are reset together in clearAxes, so an axis number matches its
		// index in axisList.
		axis = axisGen;
		axisGen++;
		System.out.println("Adding key axis model "+axis);
		axisList.add(this);
	}
	
	public static void printAllKFInfo(){
		System.out.println("Axis\t\tFrame\t\tTime\t\tPos\t\tVel");
		for(int i=0;i<getAxisCount();i++) {
			List<KeyFrameModel> thisList = getKFAbsAxis(i).getKeyFrames();
			for(int j=0;j<thisList.size();j++) {
				KeyFrameModel thisFrame = thisList.get(j);
				System.out.println(thisFrame.getAxis()+"\t\t"+thisFrame.getFrame()+"\t\t"+thisFrame.getTime()+"\t\t"+thisFrame.getPosition()+"\t\t"+thisFrame.getVel());
			}
			System.out.println("");
		}
		Command.execute("k.printInfo");
	}
	
	public static KeyAxisModel getKFAbsAxis(int absAxis) {
		return axisList.get(absAxis);
	}
	
	public static KeyAxisModel getKFAxis(int controller, int axis) {
		// Three axes per controller: controller 1, axis 2 gives absolute axis 5.
		return axisList.get(controller*3 + axis);
	}
	
	public static KeyAxisModel addAxis() {
		return new KeyAxisModel();
	}
	
	public static int getAxisCount() {
		return axisList.size();
	}
	
	public static void clearAxes() {
		axisList.clear();
		axisGen = 0;
		System.out.println("Axes cleared");
	}
	
	public static void setSelectedAxis(int axis) {
		selectedAxis = axis;
	}
	
	public static int getSelectedAxis() {
		return selectedAxis;
	}
	
	/**
	 * Parses key axes/points from a saved Graffik file
	 * @param model - JSONObject containing keyframe info
	 */
	public static void loadValsFromJSONObject(JSONObject model) {
		int keyAxisCount = ((Number)model.get("keyAxisCount")).intValue(); // # of axes to go through
		JSONArray keyAxisList = (JSONArray)model.get("keyAxisList"); // JSONObjects of KeyAxis info
		
		for(int i=0;i<keyAxisCount;i++) { // for each axis
			JSONObject thisKeyAxisModel = (JSONObject) keyAxisList.get(i); // contains keyframes of the current axis
			int keyFrameCount = ((Number)thisKeyAxisModel.get("keyFrameCount")).intValue(); // # of keyframes to go through
			JSONArray keyFrameList = (JSONArray)thisKeyAxisModel.get("keyFrameList"); // list of keyframes
			
			// Axes must already exist; fewer axes than keyAxisCount throws
			// IndexOutOfBoundsException.
			KeyAxisModel kfAxis = getKFAbsAxis(i); // current key axis model (no need to add!)
			
			// The first pass adds placeholder points 1000 apart so that editKF below finds an
			// entry at each index. Their real time, position and velocity are written in the
			// second pass.
			for(int j=0;j<keyFrameCount;j++) {
				// add a new key point
				final int FRAME_WIDTH = 1000;
				
				KfPanel thisPanel = KfPanel.getPanels().get(i);
				thisPanel.addKeyPoint((j*FRAME_WIDTH), (j*FRAME_WIDTH), i, false);
			}
			
			for(int j=0;j<keyFrameCount;j++) {				
				JSONObject loadKf = (JSONObject) keyFrameList.get(j);
				float loadPos = ((Number)loadKf.get("pos")).floatValue();
				float loadTime = ((Number)loadKf.get("time")).floatValue();
				float loadVel = ((Number)loadKf.get("vel")).floatValue();
				
				kfAxis.editKF(j,loadTime,loadPos,loadVel);
			}
			
			// editKF does not reorder, so the model and then the panel are sorted once the loaded
			// values are in.
			kfAxis.sortKFs();
			KfPanel.staticSortKeyPoints(i);
			KfPanel.staticUpdateHandles(i);

			KfPanel.staticNudgeAllPoints(); // reposition all points vertically
			
			KfEditorPanel.getInstance().clear(); // sets/clears point frame editing display
		}
	}
	
	/**
	 * Retrieves the entire keyframe model as a JSONObject
	 * @return JSONObject of data to be saved into a Graffik file
	 */
	public static JSONObject getKeyAxisJSONObject() {
		JSONArray keyAxisList = new JSONArray();
		for(int i=0;i<getAxisCount();i++) {
			keyAxisList.add(getKFAbsAxis(i).getAxisFramesJSONObject());
		}
		
		JSONObject keyAxisModel = new JSONObject();
		keyAxisModel.put("keyAxisCount", new Integer(getAxisCount()));
		keyAxisModel.put("keyAxisList",keyAxisList);
		
		return keyAxisModel;
	}
	
	/**
	 * Returns a JSONObject of the args axis.
	 * @param keyAxes List of KeyAxisModels to return as JSONObjects
	 * @return JSONObject of data to be saved
	 */
	public static JSONObject getKeyAxisJSONObject(List<KeyAxisModel> keyAxes) {
		JSONArray keyAxisList = new JSONArray();
		for(KeyAxisModel keyAxis : keyAxes) {
			keyAxisList.add(keyAxis.getAxisFramesJSONObject());
		}
		
		JSONObject keyAxisModel = new JSONObject();
		keyAxisModel.put("keyAxisCount", new Integer(keyAxes.size()));
		keyAxisModel.put("keyAxisList",keyAxisList);
		
		return keyAxisModel;
	}
	
	public List<KeyFrameModel> getKeyFrames() {
		return keyFrames;
	}
	
	public int getAxis() {
		return axis;
	}
	
	/**
	 * Adds a keyframe at the requested time and position. The keyframe will have its velocity set to zero.
	 * @param _time Time to add keyframe at in milliseconds
	 * @param _position Position to add keyframe at in steps
	 */
	public void addKF(float _time, float _position) {
		addKF(_time,_position,0);
	}
	
	/**
	 * Adds a keyframe at the requested time and position with a specified velocity.
	 * @param _time Time to add keyframe at in milliseconds
	 * @param _position Position to add keyframe at in steps
	 * @param _vel Velocity of this keyframe
	 */
	public void addKF(float _time, float _position, float _vel) {
		keyFrames.add(new KeyFrameModel(axis,_time,_position,_vel));
		// The list is kept in time order after each add.
		Collections.sort(keyFrames);
	}
	
	public void editKF(int which, float _time, float _position, float _vel) {
		// Does not resort; call sortKFs after changing a time.
		keyFrames.get(which).setParams(_time,_position,_vel);
	}
	
	public KeyFrameModel getKF(int which) {
		return keyFrames.get(which);
	}
	
	public void removeKF(int which) {
		keyFrames.remove(which);
		Collections.sort(keyFrames);
	}
	
	// sorts keyframes by time
	public void sortKFs() {
		Collections.sort(keyFrames);
	}
	
	public void clearKFs() {
		keyFrames.clear();
	}
	
	public int getKFCount() {
		return keyFrames.size();
	}
	
	/**
	 * Returns all axis keyframes as a JSONObject to be saved in a Graffik file
	 * @return JSONObject with axis keyframe information
	 */
	private JSONObject getAxisFramesJSONObject() {
		JSONArray axisFramesList = new JSONArray();
		for(int i=0;i<getKFCount();i++) {
			axisFramesList.add(getKF(i).getJSONObject());
		}
		
		JSONObject axisFramesModel = new JSONObject();
		axisFramesModel.put("keyFrameList", axisFramesList);
		
		// Keys must match those read by loadValsFromJSONObject.
		axisFramesModel.put("keyFrameCount", getKFCount());
		
		return axisFramesModel;
	}
}
