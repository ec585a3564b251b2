package com.bradalia.graffik.models;

import com.bradalia.graffik.gui.editor.Editor;
import com.bradalia.graffik.gui.editor.EditorTabs;
import com.bradalia.graffik.gui.editor.composite.CompositeScrubber;
import com.bradalia.graffik.gui.editor.composite.CompositeSpline;
import com.bradalia.graffik.gui.editor.layers.KfPanel;
import com.bradalia.graffik.gui.main.KfEditorPanel;
import com.bradalia.graffik.gui.main.PrimaryPanel;
import com.bradalia.graffik.gui.main.PrimaryWindow;
import com.bradalia.graffik.gui.main.ProgramPanel;
import com.bradalia.graffik.gui.main.dialogs.ConfirmDialog;
import com.bradalia.graffik.helpers.DialogInterface;
import com.bradalia.graffik.helpers.Utils;
import com.bradalia.graffik.nmx.Command;
import com.bradalia.graffik.nmx.GraffikCommand;

import java.util.List;

import javax.swing.JTabbedPane;

/**
 * The GeneralInterface houses functionality for managing the overall project model
 *
 */
public class GeneralInterface {
	
	/**
	 * Manages main program and editor workflow once the rig's overall limits (start and end position)
	 * have been defined.
	 *
	 */
	public static class Limits {
		static boolean limitsSet = false;
		
		public static void clearLimits() { 
			limitsSet = false;
		}
		
		public static void setLimitsSet(boolean set) {
			limitsSet = set;
		}
		
		public static boolean getLimitsSet() {
			return limitsSet;
		}
		
		/**
		 * Creates a warning dialog indicating that the user wants to change the rig's limits. This will clear all keyframes.
		 */
		public static void setLimitsDialog() {
			// Confirming runs setLimits, which clears all keyframes; cancelling only logs.
			class SetLimits implements DialogInterface {
				String message;
				public SetLimits() {
					message = "Warning: Resetting the rig limits will clear all keyframes!";
				}
				@Override
				public String getMessage() {
					return message;
				}
	
				@Override
				public void ok() {
					Limits.setLimits();
					System.out.println("Limits reset confirmed");
				}
	
				@Override
				public void cancel() {
					System.out.println("Limits reset cancelled");
				}
				
			}
			 
			new ConfirmDialog(PrimaryWindow.getInstance().getFrame(),new SetLimits()).setVisible(true);
		}
		
		/**
		 * Tasks for setting the limits are carried out here
		 */
		public static void setLimits() {
			System.out.println("Going to limits setting screen");
			EditorTabs.getInstance().setKFGetterEnabled(false);
			
			ProgramPanel.getInstance().setVisible(false);
			KfEditorPanel.getInstance().setVisible(false);
				
			// Does nothing while a program is running or when no key axes exist.
			KeyFrames.clearKFs();
			
			PrimaryPanel.getInstance().selectCenterDisplay(1);
			
			// Every motor is enabled in the model and its end position zeroed. Each controller is
			// made active in turn, so its enable commands go to its address, and the controller
			// active before is made active again afterwards.
			int active = ControllerModel.getList().indexOf(ControllerModel.getActive());
			for(int i=0;i<ControllerModel.getCount();i++) {
				ControllerModel.setActiveController(i);
				for(int j=0;j<3;j++) {
					MotorModel thisMotor = ControllerModel.getController(i).getMotor(j);
					thisMotor.setEnabled(true);
					Command.execute("m.setEnable",j,true);
					thisMotor.setEndPosCalibrated(0); // clear out old position
				}
			}
			if (active != -1) {
				ControllerModel.setActiveController(active);
			}
				
			// Stays false until switchToEditor finishes.
			setLimitsSet(false);
			
			Editor.resetLimits();
			EditorTabs.clearKFs();
			
		}
		
		/**
		 * Sets all motors to the same starting position
		 */
		public static void setHome() {
			for(int i=0;i<ControllerModel.getCount();i++) {
				// Making controller i active points Command at its address before the home
				// commands are sent.
				ControllerModel.setActiveController(i);
				
				// sets each axis to the home position
				for(int j=0;j<3;j++) {
					Command.execute("m.setHome",j);
					ControllerModel.getController(i).getMotor(j).setCurrentPosCalibrated(0);
					
				}
				
			}
			// Leaves controller 0 active; this throws IndexOutOfBoundsException when no
			// controllers exist.
			ControllerModel.setActiveController(0);
			
		}
		
		/**
		 * Automatically sets the end position based on the settings entered in the main panel
		 * @param endPos - A list of all the end positions for all axes
		 * @param curPos - A list of all the current positions for all axes
		 */
		public static void setVirtualEnd(List<Integer> endPos, List<Integer> curPos) {
			// Both lists are indexed by absolute axis across all controllers. On a size mismatch
			// nothing is sent and the editor is not shown.
			if(endPos.size()==curPos.size()) {
				// set new end pos
				for(int i=0;i<endPos.size();i++) {
					// sets active controller and prepares Command to send to correct controller
					ControllerModel.setActiveControllerAbsAxis(i);
					int controllerID = ControllerModel.getActiveID();
					
					System.out.println("Motor "+i+" end: "+endPos.get(i)+" curPos: "+curPos.get(i));
					
					MotorModel thisMotor = MotorModel.getAbsoluteMotor(i);
					
					// Relative axis on the active controller: axis 4 on controller 1 gives 1. This
					// assumes the controller ID equals its list index.
					int relAxis = i-(controllerID*3);
					
					// sets end and current pos, then queries for updates to verify the movement
					for(int j=0;j<2;j++) {
						int thisEndPos = (int) Utils.convertFrom16ths(i,endPos.get(i));
						Command.execute("m.setEnd",relAxis,thisEndPos); 
						// Runs before the zero test below, which reads the motor model.
						GraffikCommand.Mot.getEnd(relAxis);
						
						boolean motorEnabled = true;
						
						System.out.println("This axis: "+i);
						
						// this axis is disabled
						if(thisMotor.getEndPos()==0) {
							if(j==0) {
								// try again
								continue; 
							}
								
							System.out.println("Disabling motor tab "+i);
							motorEnabled = false;
						}
						
						EditorTabs.getInstance().setTabEnabled(i, motorEnabled);
						thisMotor.setEnabled(motorEnabled);
						
						if(motorEnabled==true) {
							// no problem here!
							break; 
						} else {
							System.out.println("Re-trying setting end for motor "+i);
						}
					}
					
					int thisCurPos = (int) Utils.convertFrom16ths(i,curPos.get(i));
					Command.execute("m.setCurPos",relAxis,thisCurPos);
					GraffikCommand.Mot.getPos(relAxis);
					CompositeScrubber.getInstance().setXPxFromPct(0.5f);
				}
				
				switchToEditor();
			} else {
				System.out.println("endPos and curPos lists must be the same size when setting virtual limits");
			}
		}
		
		/**
		 * Sets the end position based on manual current position from the main panel
		 */
		public static void setPhysicalEnd() {
			// controllers
			for(int i=0;i<ControllerModel.getCount();i++) {
				// select controller
				ControllerModel.setActiveController(i);
				
				// axes
				for(int j=0;j<3;j++) {
					// tries to set 2x and disables the axis if neither are successful
					for(int k=0;k<2;k++) {
						boolean motorEnabled = true;
						int thisAxis = (i*3)+j;
						
						System.out.println("This axis: "+thisAxis);
						MotorModel thisMotor = ControllerModel.getController(i).getMotor(j);
						Command.execute("m.setEndHere",j);
						GraffikCommand.Mot.getEnd(j);
						
						if(thisMotor.getEndPos() == 0) {
							if(k==0) {
								continue;
							}
							System.out.println("Disabling motor tab "+j);
							motorEnabled = false;
						}
						
						EditorTabs.getInstance().setTabEnabled(thisAxis, motorEnabled);
						thisMotor.setEnabled(motorEnabled);
						
						if(motorEnabled==true) break;
						else System.out.println("Re-trying setting end for motor "+j);
						// Only reached when the second attempt also read zero, since success
						// breaks and a first zero continues.
						CompositeScrubber.getInstance().setXPxFromPct(0.5f);
					}
				}
			}
			
			switchToEditor();
		}
		
		/**
		 * Prepares editor components for user interaction 
		 */
		private static void switchToEditor() {
			ControllerModel.setActiveController(0);
			CompositeSpline.getInstance().setVisible(true);
			CompositeScrubber.getInstance().setVisible(true);
			CompositeSpline.getInstance().init();
			EditorTabs.getInstance().setKFGetterEnabled(true);
			
			// select each tab in turn
			JTabbedPane tabs = EditorTabs.getInstance().getTabs();
			for(int i=0;i<tabs.getTabCount();i++) {
				tabs.setSelectedIndex(i);
			}
			
			CompositeScrubber.getInstance().repaint();
			setLimitsSet(true);
			ProgramPanel.getInstance().setVisible(true);
			PrimaryPanel.getInstance().selectCenterDisplay(0);
			// The loop above leaves the last tab selected, so this normally holds whenever there
			// are tabs.
			if(tabs.getSelectedIndex()==tabs.getTabCount()-1) {
				KfEditorPanel.getInstance().setVisible(false);
			}
		}
	}
	
	/**
	 * Keyframe interface to change general Keyframe controls in the editor
	 *
	 */
	public static class KeyFrames {
		public static void clearKFs() {
			if(!ProgramControl.isRunning()) {
				if(KeyAxisModel.getAxisCount()>0) {
					KfPanel.clearKeyPoints();
					CompositeSpline.getInstance().repaint();
					KfEditorPanel.getInstance().clear();
				}
			}
		}
	}
}
