/*
 * Lays out a standalone legacy program form with a graph editor across the middle four columns.
 * Below it sit labels and text fields for lead-in, accel, decel and lead-out times, and beneath
 * those, fields for start and stop positions. The constructor builds the widgets and keeps them as
 * members; the class exposes no other methods.
 */
package com.bradalia.graffik.gui.main.dialogs.legacy;

import com.bradalia.graffik.models.ProgramModel;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class LegacyProgramPanel extends JPanel
{
	private JTextField leadOutField;
	private JTextField leadInField;
	private JTextField accelField;
	private JTextField decelField;
	private JTextField startField;
	private JTextField stopField;
	private JLabel lblStartPosition;
	private JLabel lblStopPosition;
	private JLabel lblLeadinTime;
	private JLabel lblAccelTime;
	private JLabel lblDecelTime;
	private JLabel lblLeadoutTime;
	private LegacyProgramGraphEditor panel;

	public LegacyProgramPanel(ProgramModel model)
	{
		setBounds(100, 100, 450, 333);
		setBorder(new EmptyBorder(5, 5, 5, 5));
		// Uses six columns, where the outer two grow to centre the content; row 1 holds the graph
		// with a preferred height of 95 and may grow.
		setLayout(new MigLayout("", "[grow][grow][][][][grow]", "[][95.00,grow][][][][][][]"));
		
		panel = new LegacyProgramGraphEditor(model);
		// Spans columns 1 to 4 of row 1, so the graph sits directly over the four time fields.
		add(panel, "cell 1 1 4 1,grow");
		
		lblLeadinTime = new JLabel("Lead-In Time");
		add(lblLeadinTime, "cell 1 2,alignx center");
		
		lblAccelTime = new JLabel("Accel Time");
		add(lblAccelTime, "cell 2 2,alignx center");
		
		lblDecelTime = new JLabel("Decel Time");
		add(lblDecelTime, "cell 3 2,alignx center");
		
		lblLeadoutTime = new JLabel("Lead-Out Time");
		add(lblLeadoutTime, "cell 4 2,alignx center");
		
		// Unlike the editor's fields, these stay editable.
		leadInField = new JTextField();
		add(leadInField, "cell 1 3,growx");
		leadInField.setColumns(10);
		
		accelField = new JTextField();
		add(accelField, "cell 2 3,growx");
		accelField.setColumns(10);
		
		decelField = new JTextField();
		add(decelField, "cell 3 3,growx");
		decelField.setColumns(10);
		
		leadOutField = new JTextField();
		add(leadOutField, "cell 4 3,growx");
		leadOutField.setColumns(10);
		
		// Start and stop sit in the middle two columns, under accel and decel.
		lblStartPosition = new JLabel("Start Position");
		add(lblStartPosition, "cell 2 5,alignx center");
		
		lblStopPosition = new JLabel("Stop Position");
		add(lblStopPosition, "cell 3 5,alignx center");
		
		startField = new JTextField();
		add(startField, "cell 2 6,growx");
		startField.setColumns(10);
		
		stopField = new JTextField();
		add(stopField, "cell 3 6,growx");
		stopField.setColumns(10);
		
	}

}
