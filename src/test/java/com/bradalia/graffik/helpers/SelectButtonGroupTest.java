package com.bradalia.graffik.helpers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;

class SelectButtonGroupTest {

	@Test
	void selectsByAddOrderWithoutFiringActionListeners() {
		SelectButtonGroup group = new SelectButtonGroup();
		int[] fired = { 0 };
		JRadioButton[] buttons = new JRadioButton[3];
		for (int i = 0; i < 3; i++) {
			buttons[i] = new JRadioButton();
			buttons[i].addActionListener(e -> fired[0]++);
			group.add(buttons[i]);
		}
		assertEquals(-1, group.getSelectedIndex());

		group.setSelectedIndex(2);
		group.setSelectedIndex(1);

		assertEquals(1, group.getSelectedIndex());
		assertTrue(buttons[1].isSelected() && !buttons[2].isSelected());
		assertEquals(0, fired[0]);
	}
}
