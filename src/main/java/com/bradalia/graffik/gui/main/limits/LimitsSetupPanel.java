/*
 * Builds a tabbed panel holding three setup views in a fixed order: the EZ Start panel, the
 * physical limits panel and the virtual limits tabs.
 */
package com.bradalia.graffik.gui.main.limits;

import com.bradalia.graffik.gui.main.limits.physical.EZStart;
import com.bradalia.graffik.gui.main.limits.physical.PhysicalLimits;
import com.bradalia.graffik.gui.main.limits.virtual.VirtualLimitsTabs;

import javax.swing.JTabbedPane;

public class LimitsSetupPanel extends JTabbedPane {

	
	/**
	 * Create the panel.
	 */
	public LimitsSetupPanel() {

		EZStart ez = new EZStart();
		// Tabs appear in the order of these addTab calls, with no icon or tooltip.
		addTab("EZ Start", null, ez, null);
		
		PhysicalLimits physical = new PhysicalLimits();		
		addTab("Physical Limits", null, physical, null);
		
		VirtualLimitsTabs virtual = new VirtualLimitsTabs();
		addTab("Virtual Limits", null, virtual, null);
		
	}

}
