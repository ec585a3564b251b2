/*
 * Saves the whole program state as one JSON object with program, controller, motor and key axis
 * sections, and loads it back. A file load parses the file and hands the four sections to the
 * section loader. That loader clears all old state, loads each model in a fixed order, then
 * refreshes the editor panels. Built-in defaults load through a shorter path that also sets the
 * default working folder. The folder and names live in static fields shared by all callers.
 */
package com.bradalia.graffik.gui.io;

import com.bradalia.graffik.gui.editor.Editor;
import com.bradalia.graffik.gui.editor.EditorTabs;
import com.bradalia.graffik.gui.editor.composite.CompositeScrubber;
import com.bradalia.graffik.gui.editor.composite.CompositeSpline;
import com.bradalia.graffik.gui.main.KfEditorPanel;
import com.bradalia.graffik.gui.main.ProgramPanel;
import com.bradalia.graffik.models.ControllerModel;
import com.bradalia.graffik.models.DefaultVals;
import com.bradalia.graffik.models.GeneralInterface;
import com.bradalia.graffik.models.KeyAxisModel;
import com.bradalia.graffik.models.MotorModel;
import com.bradalia.graffik.models.ProgramModel;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class FileIO { 
	/**
	 * Null until setWorkingDirectory is called; loadDefaultVals sets it, and SaveDialog reads it.
	 */
	private static File workingDir = null;
	private static String graffikDir = "/Dynamic Perception/Graffik 2/";
	private static String defaultValsName = "default.grfk";
	/**
	 * Starts with a slash because it is appended straight to a folder path that has no trailing
	 * separator.
	 */
	private static final String AUTOSAVE_STR = "/auto_save.grfk";
	private static String defaultPath;


	public static void setDefaultValsName(String name){
		defaultValsName = name;
	}
	
	public static String getDefaultValsName(){
		return defaultValsName;
	}
	
	public static void setDefaultPath(String path){
		defaultPath = path;
	}
	
	public static String getDefaultPath(){
		return defaultPath;
	}
	
	
	public static File getWorkingDirectory() {
		return workingDir;
	}

	public static String getGraffikDirectory() {
		return graffikDir;
	}
	
	public static void setWorkingDirectory(String workingDirectory) {
		workingDir = new File(workingDirectory);
	}

	/**
	 * Always uses the default folder, not the user's working directory, so each auto save replaces
	 * the last one.
	 */
	public static void autoSaveProgram(){
		String path = getDefaultWorkingDirectory() + AUTOSAVE_STR;
		saveProgram(path);
	}
	
	/**
	 * Writes the same top-level keys that loadProgram(path) reads. A write failure is only printed.
	 */
	public static void saveProgram(String path){
		JSONObject program = new JSONObject();
		program.put("programModel", ProgramModel.getJSONObject());
		program.put("controllerModel", ControllerModel.getControllerModelJSONObject());
		program.put("motorModel", MotorModel.getMotorModelJSONObject());
		program.put("keyAxisModel", KeyAxisModel.getKeyAxisJSONObject());
		// FileWriter replaces any existing file, and try-with-resources closes it even when the
		// write throws.
		try (FileWriter writer = new FileWriter(path)) {
			writer.write(program.toJSONString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @return false, with nothing loaded, when the file cannot be read or parsed
	 */
	public static boolean loadProgram(String path){
		JSONParser parser = new JSONParser();
		
		JSONObject program = null;
		
		// A read or parse failure is printed, and the program in use stays as it was.
		try (FileReader reader = new FileReader(path)) {
			program = (JSONObject) parser.parse(reader);
			System.out.println("Successfully parsed program object");
			
		} catch (IOException | ParseException e) {
			e.printStackTrace();
			return false;
		}
		
		
		
		// A missing section yields null, which is passed on as is.
		JSONObject programModel = (JSONObject) program.get("programModel");
		JSONObject controllerModel = (JSONObject) program.get("controllerModel");
		JSONObject motorModel = (JSONObject) program.get("motorModel");
		JSONObject keyAxisModel = (JSONObject) program.get("keyAxisModel");
		
		// Programs read from a file pass false for sendValsToNMX.
		loadProgram(programModel, controllerModel, motorModel, keyAxisModel, false);
		return true;
	}
	
	
	public static void loadProgram(JSONObject programModel, JSONObject controllerModel, JSONObject motorModel, JSONObject keyAxisModel, boolean sendValsToNMX){

		
		// Clearing everything first keeps the previous program's limits, key frames, controllers,
		// motors and axes from mixing with the new ones.
		GeneralInterface.Limits.clearLimits();
		EditorTabs.clearKFs();
		ControllerModel.clearControllers();
		MotorModel.clearMotors();
		KeyAxisModel.clearAxes();

		
		System.out.println("Loading program model");
		ProgramModel.loadValsFromJSONObject(programModel);
		System.out.println("Axis count: " + KeyAxisModel.getAxisCount());
		System.out.println("Loading controller model");
		ControllerModel.loadValsFromJSONObject(controllerModel);
		System.out.println("Axis count: " + KeyAxisModel.getAxisCount());
		System.out.println("Loading motor model");
		// Grid values are refreshed after the motors load and before the key axes load; new steps
		// must keep that order.
		MotorModel.loadValsFromJSONObject(motorModel, sendValsToNMX);
		Editor.updateAllGridVals();
		System.out.println("Axis count: " + KeyAxisModel.getAxisCount());
		System.out.println("Loading key axis model");
		KeyAxisModel.loadValsFromJSONObject(keyAxisModel);
		// Panels are refreshed and shown only after all four models have loaded.
		ProgramPanel.getInstance().updateModeState(true);
		System.out.println("Axis count: " + KeyAxisModel.getAxisCount());
		System.out.println("Updating program panel");
		ProgramPanel.getInstance().update();
		CompositeSpline.getInstance().init();
		CompositeSpline.getInstance().setVisible(true);
		CompositeScrubber.getInstance().setVisible(true);
		ProgramPanel.getInstance().setVisible(true);
		KfEditorPanel.getInstance().updateVisibility();
		EditorTabs.getInstance().setKFGetterEnabled(true);
		
		
	}
	
	/**
	 * Unlike a file load, this clears nothing and loads no key axis section, and it points the
	 * working directory at the default folder before motors load.
	 */
	public static void loadDefaultVals() {
		
		JSONObject program = null;
		
		program = DefaultVals.getDefaultProgram();
			
		JSONObject programModel = (JSONObject) program.get("programModel");
		JSONObject controllerModel = (JSONObject) program.get("controllerModel");
		JSONObject motorModel = (JSONObject) program.get("motorModel");
		
		
		System.out.println("Loading program model");
		ProgramModel.loadValsFromJSONObject(programModel);
		System.out.println("Axis count: " + KeyAxisModel.getAxisCount());
		System.out.println("Loading controller model");
		ControllerModel.loadValsFromJSONObject(controllerModel);
		System.out.println("Axis count: " + KeyAxisModel.getAxisCount());
		setWorkingDirectory(getDefaultWorkingDirectory());
		System.out.println(getWorkingDirectory());
		System.out.println("Loading motor model");
		MotorModel.loadValsFromJSONObject(motorModel, false);
	}
	
	/**
	 * The graffikDir folder under the same base folder Graffik uses for its data folder, created
	 * if missing.
	 */
	private static String getDefaultWorkingDirectory() {
		String base = System.getProperty("os.name").toLowerCase().contains("windows")
				? System.getProperty("user.home") + "/Documents"
				: System.getenv().getOrDefault("APPDATA", System.getProperty("user.home"));
		File dir = new File(base + graffikDir);
		// The result of mkdirs is not checked, so the path is returned whether or not the folder
		// exists.
		dir.mkdirs();
		return dir.getPath();
	}
	
}
