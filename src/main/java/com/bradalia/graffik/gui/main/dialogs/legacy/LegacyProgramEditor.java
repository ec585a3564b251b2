/*
 * Groups one axis's editing area: a name label, a graph editor with draggable dots, and a row of
 * four read-only fields that the graph fills. The fields hold lead in, accel, decel and lead out.
 * The constructor only builds widgets; init must be called once the panel is laid out, to hand the
 * fields to the graph and place its dots.
 */
package com.bradalia.graffik.gui.main.dialogs.legacy;

import com.bradalia.graffik.models.ProgramModel;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

public class LegacyProgramEditor extends JPanel
{
	private JLabel lblAxisName;
	private LegacyProgramGraphEditor graph;

	private JTextField leadoutField;
	private JTextField decelField;
	private JTextField accelField;
	private JTextField leadinField;

	/**
	 * Order matters here: the graph writes dot i into field i, so the fields are added left to
	 * right.
	 */
	private List<JTextComponent> fields = new ArrayList<>();

	public LegacyProgramEditor(ProgramModel model)
	{
		setLayout(new MigLayout("", "[grow]", "[][grow][]"));

		lblAxisName = new JLabel("Axis Name");
		add(lblAxisName, "cell 0 0,alignx center");

		graph = new LegacyProgramGraphEditor(model);
		add(graph, "cell 0 1,grow");

		JPanel panel = new JPanel();
		add(panel, "cell 0 2,grow");
		panel.setLayout(new MigLayout("", "[grow][grow][grow][grow]", "[][]"));

		JLabel lblLeadIn = new JLabel("Lead In");
		panel.add(lblLeadIn, "cell 0 0,alignx center");

		JLabel lblAccel = new JLabel("Accel");
		panel.add(lblAccel, "cell 1 0,alignx center");

		JLabel lblDecel = new JLabel("Decel");
		panel.add(lblDecel, "cell 2 0,alignx center");

		JLabel lblLeadOut = new JLabel("Lead Out");
		panel.add(lblLeadOut, "cell 3 0,alignx center");

		// The fields are output only; their text comes from the graph's dot positions.
		leadinField = new JTextField();
		leadinField.setEditable(false);
		fields.add(leadinField);
		panel.add(leadinField, "cell 0 1,growx");
		leadinField.setColumns(10);

		accelField = new JTextField();
		accelField.setEditable(false);
		fields.add(accelField);
		panel.add(accelField, "cell 1 1,growx");
		accelField.setColumns(10);

		decelField = new JTextField();
		decelField.setEditable(false);
		fields.add(decelField);
		panel.add(decelField, "cell 2 1,growx");
		decelField.setColumns(10);

		leadoutField = new JTextField();
		leadoutField.setEditable(false);
		fields.add(leadoutField);
		panel.add(leadoutField, "cell 3 1,growx");
		leadoutField.setColumns(10);

	}

	/**
	 * Sets the visible axis label rather than the component name; super is not called, so getName
	 * is unaffected.
	 */
	@Override
	public void setName(String name)
	{
		lblAxisName.setText(name);
	}

	public void init()
	{
		// The fields must be set first, because initDots ends with updateFields, which writes to
		// them.
		graph.setOutputFields(fields);
		graph.initDots();
	}

	public void setConnectorColor(Color color)
	{
		graph.setConnectorColor(color);
	}

}
