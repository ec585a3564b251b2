/*
 * Shows a fixed-size dialog stacking three legacy program editors, one per motor axis, each
 * labelled with the motor's name and drawn in its own line colour. Callers build the dialog and
 * then call showDialog. That method makes the dialog visible and only then initialises each
 * editor, placing its dots and filling its read-only fields.
 */
package com.bradalia.graffik.gui.main.dialogs.legacy;

import com.bradalia.graffik.gui.io.FileIO;
import com.bradalia.graffik.models.MotorModel;
import com.bradalia.graffik.models.ProgramModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class LegacyProgramDialog extends JDialog
{

	private final JPanel contentPanel = new JPanel();
	private final LegacyProgramEditor[] legacyEditor;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args)
	{
		// Loads default values before the model is used, then opens the dialog on the shared
		// ProgramModel instance; any exception is only printed.
		try
		{
			FileIO.loadDefaultVals();
			LegacyProgramDialog dialog = new LegacyProgramDialog(ProgramModel.getInstance());
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.showDialog();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public LegacyProgramDialog(ProgramModel model)
	{
		setResizable(false);
		setBounds(100, 100, 450, 800);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new MigLayout("", "[424px,grow]", "[grow][grow][grow]"));
		
		legacyEditor = new LegacyProgramEditor[3];
		
		for(int i = 0; i < 3; i++)
		{
			legacyEditor[i] = new LegacyProgramEditor(model);
			legacyEditor[i].setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
			
			try{
				// If motor i has not been created yet, getAbsoluteMotor throws, the label keeps
				// its default text, and a message goes to standard error.
				legacyEditor[i].setName(MotorModel.getAbsoluteMotor(i).getName());
			}
			catch(IndexOutOfBoundsException e)
			{
				System.err.println("Requested MotorModel axis has not been instantiated");
			}
			
			// Puts editor i in row i of the single column; for example, the second axis gets "cell
			// 0 1, grow".
			String migLocation = "cell 0 " + Integer.toString(i) + ", grow";
			contentPanel.add(legacyEditor[i], migLocation);

			Color connectorColor = null;
			
			// Axes 0, 1 and 2 draw red, green and blue lines; a null colour would leave the
			// graphics' current colour in use.
			switch(i)
			{
				case 0:
					connectorColor = Color.RED;
					break;
				case 1:
					connectorColor = Color.GREEN;
					break;
				case 2:
					connectorColor = Color.BLUE;
					break;
			}
			
			legacyEditor[i].setConnectorColor(connectorColor);
		}
		
		{
			// Both buttons close the dialog; the dots' values are not stored anywhere.
			ActionListener close = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			};
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("OK");
				okButton.setActionCommand("OK");
				okButton.addActionListener(close);
				buttonPane.add(okButton);
				// Makes the Enter key trigger OK.
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton("Cancel");
				cancelButton.setActionCommand("Cancel");
				cancelButton.addActionListener(close);
				buttonPane.add(cancelButton);
			}
		}

	}
	
	public void showDialog()
	{
		this.setVisible(true);
		
		// Runs after setVisible so the graphs have been laid out, because initDots reads each
		// graph's width and height to place the dots.
		for(int i=0; i< legacyEditor.length; i++)
		{
			legacyEditor[i].init();
		}
		
	}
}
