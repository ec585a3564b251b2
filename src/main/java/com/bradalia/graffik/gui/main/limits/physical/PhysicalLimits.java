/*
 * Shows instructions and two buttons that record the rig's physical travel range through
 * GeneralInterface.Limits. The buttons enforce an order: End stays disabled until Home is pressed,
 * and pressing End disables it again, so each end point must follow a fresh home point. Home stays
 * enabled throughout, so it can be recorded again at any time.
 */
package com.bradalia.graffik.gui.main.limits.physical;

import com.bradalia.graffik.helpers.Consts;
import com.bradalia.graffik.models.GeneralInterface;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import net.miginfocom.swing.MigLayout;

public class PhysicalLimits extends JPanel {
	
	

	private String limitsText = "To enable the composite screen, first set the physical limits of your rig. "
			+ "Use the joystick to move the motors to the home position, then press the \"Home\" button. "
			+ "Next, move your motors to the end position, then press the \"End\" button. You may reconfigure "
			+ "these settings later by selecting \"Set Limits\" in the \"Settings\" dropdown menu.";
	
	private JButton btnHome = new JButton("Home");
	private JButton btnEnd = new JButton("End");
	private final JPanel buttonPanel = new JPanel();
	private final JTextArea txtEnable = new JTextArea();

	
	public PhysicalLimits() {	
		
		setBackground(Consts.Colors.GRAFFIK_GRAY);
		setOpaque(true);	
		setLayout(new MigLayout("", "[1px][grow][400][grow]", "[1px,grow][][45][grow]"));	
		
		// Disabled and non-editable, the text area only shows the wrapped instructions inside the
		// 400-pixel middle column.
		txtEnable.setEnabled(false);
		txtEnable.setWrapStyleWord(true);	
		txtEnable.setLineWrap(true);
		txtEnable.setBackground(Consts.Colors.GRAFFIK_GRAY);
		txtEnable.setEditable(false);
		txtEnable.setText(limitsText);
		add(txtEnable, "cell 2 1,grow");
		
		
		buttonPanel.setBackground(Consts.Colors.GRAFFIK_GRAY);
		add(buttonPanel, "cell 2 2,grow");
		// The growing outer columns center the two 100-pixel buttons, with a 35-pixel gap column
		// between Home in column 1 and End in column 3.
		buttonPanel.setLayout(new MigLayout("", "[grow][100][35][100][grow]", "[grow]"));
		buttonPanel.add(btnHome, "cell 1 0,grow");
		btnHome.setFocusable(false);
		
		buttonPanel.add(btnEnd, "cell 3 0,grow");
		btnEnd.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				System.out.println("********** PysicalLimits - Set End**********");
				setEnd();
			}
		});

		btnEnd.setFocusable(false);
		// End starts disabled so no end point can be recorded before a home point.
		btnEnd.setEnabled(false);
		btnHome.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				System.out.println("********** PhysicalLimits - Set Home **********");
				setHome();
			}
		});
		

	}
	
	
	private void setHome() {
		GeneralInterface.Limits.setHome();
		btnEnd.setEnabled(true);
		
	}

	private void setEnd() {

		GeneralInterface.Limits.setPhysicalEnd();
		// After recording, Home must be pressed again before another end point can be set.
		btnEnd.setEnabled(false);
		
	}

}
