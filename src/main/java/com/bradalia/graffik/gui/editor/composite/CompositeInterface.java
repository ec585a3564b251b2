/*
 * Builds a single layered pane that stacks the grid at the bottom, the spline in the middle and
 * the scrubber on top, each covering the whole pane. The spline and scrubber come from their own
 * singletons, and the grid is built around that same spline. Because the layout is null, the
 * children only get a size through the resize listener. destroy drops the reference, so the next
 * getInstance call builds a fresh pane.
 */
package com.bradalia.graffik.gui.editor.composite;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JLayeredPane;

public class CompositeInterface extends JLayeredPane {
	
	CompositeInterface thisPanel;
	
	CompositeGrid grid;
	CompositeSpline spline;
	CompositeScrubber scrubber;

	private static volatile CompositeInterface instance = null;
	/**
	 * Double-checked locking on a volatile field, so concurrent first calls create only one
	 * instance.
	 */
	public static CompositeInterface getInstance() {
		if (instance == null) {
			synchronized(CompositeInterface.class) {
				if (instance == null) {
					instance = new CompositeInterface();
				}
			}
		}
		return instance;
	}
	
	public static void destroy() {
		instance = null;
	}

	private CompositeInterface() {
		// The listener reads the fields only when a resize event arrives, by which time the
		// constructor has assigned them.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				grid.setBounds(0,0,thisPanel.getWidth(), thisPanel.getHeight());
				spline.setBounds(0,0,thisPanel.getWidth(), thisPanel.getHeight());
				scrubber.setBounds(0,0,thisPanel.getWidth(), thisPanel.getHeight());
			}
		});
		
		thisPanel = this;
		spline = CompositeSpline.getInstance();
		scrubber = CompositeScrubber.getInstance();
		grid = new CompositeGrid(spline);
		
		
		add(grid, JLayeredPane.DEFAULT_LAYER);
		add(spline, JLayeredPane.PALETTE_LAYER);
		add(scrubber, JLayeredPane.MODAL_LAYER);

		
		// With no layout manager, the children keep zero bounds until the first resize sets them
		// to the pane's full size.
		this.setLayout(null);
	}
}
