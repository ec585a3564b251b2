package com.bradalia.graffik.gui.editor.layers;

import com.bradalia.graffik.gui.editor.composite.CompositeScrubber;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * Transparent layer drawing the playhead of one axis. All axes share one playhead time, in grid X
 * units. It takes no mouse input: GridCanvas moves it.
 */
@SuppressWarnings("serial")
public class ScrubberPanel extends JPanel {

	private static ArrayList<ScrubberPanel> panelList = new ArrayList<ScrubberPanel>();
	private static int gridX = 0;

	private GridCanvas grid;

	public ScrubberPanel(int controller, int axis) {
		panelList.add(this);
		setOpaque(false);
	}

	public void init(GridCanvas _grid) {
		grid = _grid;
	}

	public void setXPx(int xPx) {
		setGridX(Math.round(grid.getX(xPx)), true);
	}

	/**
	 * Sets the shared playhead time and repaints every axis. With updateComposite the composite
	 * playhead follows; it calls back here with false, which stops the chain.
	 */
	public static void setGridX(int time, boolean updateComposite) {
		gridX = time;
		if (updateComposite) {
			CompositeScrubber.getInstance().setPxFromExternalScrubber();
			// The composite rounds the time to its own pixels; the axes keep the exact one.
			gridX = time;
		}
		for (ScrubberPanel p : panelList) {
			p.repaint();
		}
	}

	public static int getGridX() {
		return gridX;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		float xPx = grid.getXPx(gridX);
		if (xPx < grid.getMinXPx() || xPx > grid.getMaxXPx()) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g;
		g2d.setStroke(new BasicStroke(3));
		g2d.setColor(Color.ORANGE);
		g2d.drawLine((int) xPx, (int) grid.getMinYPx(), (int) xPx, (int) grid.getMaxYPx());
	}
}
