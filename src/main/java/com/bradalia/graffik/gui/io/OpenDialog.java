/*
 * Shows an open dialog filtered to .grfk files and keeps the chosen file's name, folder and joined
 * path in static fields, so any caller can read the last choice through the static getters.
 */
package com.bradalia.graffik.gui.io;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public class OpenDialog extends JFrame {

	private static String filename = "";
	private static String dir = "";
	private static String path = "";




	/**
	 * Files-only mode means the chosen item is a program file. The path joins the chooser's
	 * current directory with its name.
	 */
	public boolean showChooser(){
		FileFilter graffikFiles = new FileNameExtensionFilter("Graffik Files", "grfk");

		JFileChooser c = new JFileChooser();
		c.setFileFilter(graffikFiles);
		c.setFileSelectionMode(JFileChooser.FILES_ONLY);

		int rVal = c.showOpenDialog(OpenDialog.this);
		if (rVal == JFileChooser.APPROVE_OPTION) {

			filename = c.getSelectedFile().getName();
			dir = c.getCurrentDirectory().toString();
			path = dir + "/" + filename;
			return true;
		}
		else{
			// Any result other than approve, including cancel, clears all three, so getPath then
			// returns an empty string.
			filename = "";
			dir = "";
			path = "";
			return false;
		}
	}


	public static String getFilename(){
		return filename;
	}

	public static String getDir(){
		return dir;
	}

	public static String getPath(){
		return path;
	}
}
