/*
 * Asks the user for a save location, writes the program there through FileIO, and records the file
 * as the working file, whose name becomes the main window title.
 */
package com.bradalia.graffik.gui.io;

import com.bradalia.graffik.gui.Graffik;
import com.bradalia.graffik.gui.main.programmanager.ProgramManagerModel;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SaveDialog extends JFrame {

	private static String filename = "";
	private static String dir = "";
	private static String path = "";

	private static final String extension = "grfk";
	private static final String extension_sep = ("." + extension);
	private static final FileFilter graffikFiles = new FileNameExtensionFilter("Graffik Files", "grfk");

	/**
	 * An empty path changes nothing; otherwise the title shows only the file name, not its folder.
	 */
	public static void saveFile(String path){

		if("".equals(path))
			return;
		
		ProgramManagerModel pmm = ProgramManagerModel.getInstance();
		System.out.println(path);
		pmm.setWorkingFile(new File(path));
		Graffik.getPrimaryWindow().getFrame().setTitle(pmm.getWorkingFile().getName());
		
	}




	/**
	 * Takes no argument, unlike JFrame's setVisible: it opens the save chooser rather than showing
	 * this frame. FileIO's working directory must already be set, since it is read directly.
	 */
	public void setVisible(){

		JFileChooser c = new JFileChooser();
		c.setFileFilter(graffikFiles);

		if(!FileIO.getWorkingDirectory().exists()){
			FileIO.getWorkingDirectory().mkdirs();
		}

		c.setCurrentDirectory(FileIO.getWorkingDirectory());

		int rVal = c.showSaveDialog(SaveDialog.this);
		if (rVal == JFileChooser.APPROVE_OPTION) {

			filename = c.getSelectedFile().getName();

			// Appends .grfk unless the name already ends with it and has something before it:
			// "shot" becomes "shot.grfk", "shot.grfk" stays as it is, and ".grfk" alone becomes
			// ".grfk.grfk".
			if( (filename.length() < extension_sep.length() + 1) || !extension_sep.equals(filename.substring(filename.length()-extension_sep.length(), filename.length()))){ // check if file extension is present
				filename = filename + extension_sep;
			}

			// The folder of the chosen file, which may differ from the shown one.
			dir = c.getSelectedFile().getParent();

			path = dir + "/" + filename;
			
			FileIO.saveProgram(path);
			saveFile(path);
		}
		// Cancel clears the name and folder, while path keeps its previous value.
		if (rVal == JFileChooser.CANCEL_OPTION) {
			filename = "";
			dir = "";
		}
	}
}
