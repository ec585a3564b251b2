/*
 * Builds a panel of debugging controls, each wired to a static call in the NMX layer. Two toggles
 * switch detail flags in NMXComs and Command. One button sends "g.stop". Five checkboxes each send
 * "g.setDebug" with their own fixed integer argument. A last button opens the motor settings
 * dialog over the primary window. No state is kept in the panel itself; every action goes straight
 * to those static entry points.
 */
package com.bradalia.graffik.gui.debug;

import com.bradalia.graffik.gui.Graffik;
import com.bradalia.graffik.gui.main.dialogs.MotSetDialog;
import com.bradalia.graffik.nmx.Command;
import com.bradalia.graffik.nmx.NMXComs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import net.miginfocom.swing.MigLayout;

public class DebugPanel extends JPanel {
	/**
	 * Panel for testing and debugging
	 */
	public DebugPanel() {
		// The middle column is fixed at 158px between two growing columns, which centres the
		// controls. Each control sits in its own row of that column, rows 0 through 8.
		setLayout(new MigLayout("", "[grow][158px][grow]",
				"[23px][][23px][23px][][][23px][23px][23px]"));
		
		JToggleButton tglbtnNmxComsDetail = new JToggleButton(
				"NMX Coms Detail");
		tglbtnNmxComsDetail.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				// JToggleButton flips its selected state before firing the action, so isSelected()
				// here is the new state the user just chose.
				NMXComs.setSerialDetail(tglbtnNmxComsDetail.isSelected());
			}
		});
		add(tglbtnNmxComsDetail, "cell 1 0,grow");

		JToggleButton tglbtnNmxSerialDebug = new JToggleButton(
				"NMX Serial Debug");
		tglbtnNmxSerialDebug.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Same pattern as above, but the flag set here is Command's own debug switch
				// rather than the NMXComs one.
				Command.setDebug(tglbtnNmxSerialDebug.isSelected());
			}
		});
		add(tglbtnNmxSerialDebug, "cell 1 1,grow");

		JButton btnStopMotors = new JButton("Stop Motors");
		btnStopMotors.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Sent immediately with no confirmation, so a click stops the motors at once.
				Command.execute("g.stop");
			}
		});
		add(btnStopMotors, "cell 1 2,grow");
		
		JButton btnOpenMotSet = new JButton("Edit Motor Settings");
		add(btnOpenMotSet, "cell 1 3,grow");
		// Not focusable, so clicking it does not pull keyboard focus away from other components.
		btnOpenMotSet.setFocusable(false);
		
		JCheckBox chckbxSerialStreamDebugging = new JCheckBox("Serial Stream Debugging");
		chckbxSerialStreamDebugging.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The handler sends this fixed value on every click and does not read the
				// checkbox's selected state; the same holds for the four checkboxes below, each
				// with its own constant.
				Command.execute("g.setDebug", 1);
			}
		});
		add(chckbxSerialStreamDebugging, "cell 1 4");
		
		JCheckBox chckbxFunctionDebugging = new JCheckBox("Function Debugging");
		chckbxFunctionDebugging.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Command.execute("g.setDebug", 16);
			}
		});
		add(chckbxFunctionDebugging, "cell 1 5");
		
		JCheckBox chckbxMotorDebugging = new JCheckBox("Motor Debugging");
		chckbxMotorDebugging.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Command.execute("g.setDebug", 4);
			}
		});
		add(chckbxMotorDebugging, "cell 1 6");
		
		JCheckBox chckbxGeneralSerialDebugging = new JCheckBox("General Serial Debugging");
		chckbxGeneralSerialDebugging.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Command.execute("g.setDebug", 8);
			}
		});
		add(chckbxGeneralSerialDebugging, "cell 1 7");
		
		JCheckBox chckbxStepsDebugging = new JCheckBox("Steps Debugging");
		chckbxStepsDebugging.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Command.execute("g.setDebug", 2);
			}
		});
		add(chckbxStepsDebugging, "cell 1 8");
		
		
		// Its listener is attached after all the other controls are built, but it still fires on
		// click like the rest.
		btnOpenMotSet.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				MotSetDialog dialog = MotSetDialog.getInstance();
				dialog.setLocationRelativeTo(Graffik.getPrimaryWindow().getFrame());
				// The dialog is refreshed before being shown so it displays current values. It is
				// positioned relative to the main application frame.
				dialog.update();
				dialog.setVisible(true);
			}
		});

	}

}
