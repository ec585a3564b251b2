package com.bradalia.graffik.helpers;

import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

/**
 * A ButtonGroup that selects and reports buttons by the order they were added in.
 */
public class SelectButtonGroup extends ButtonGroup {

	/**
	 * Selects the button without firing its listeners. An index outside the group clears the
	 * selection.
	 */
	public void setSelectedIndex(int index) {
		if (index >= 0 && index < buttons.size()) {
			buttons.get(index).setSelected(true);
		} else {
			clearSelection();
		}
	}

	/**
	 * @return the position of the selected button, or -1 when none is selected
	 */
	public int getSelectedIndex() {
		for (int i = 0; i < buttons.size(); i++) {
			if (buttons.get(i).isSelected()) {
				return i;
			}
		}
		return -1;
	}
}
