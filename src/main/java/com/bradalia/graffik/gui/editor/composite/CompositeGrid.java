/*
 * Paints a ten-by-ten black grid inside the spline's margin and places a right-aligned time label
 * under each vertical line except the leftmost. Each repaint removes the previous labels and adds
 * new ones. A line's pixel x is turned into a fraction through the shared spline, then scaled
 * either by the video duration (shown as minutes and seconds) or by the frame count. The margin
 * object is taken from the spline at construction.
 */
package com.bradalia.graffik.gui.editor.composite;

import com.bradalia.graffik.helpers.Consts;
import com.bradalia.graffik.helpers.HMS;
import com.bradalia.graffik.helpers.Margin;
import com.bradalia.graffik.models.ProgramModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class CompositeGrid extends JPanel {

	Margin margin;
	CompositeSpline spline;

	public CompositeGrid(CompositeSpline spline){
		this.setOpaque(true);
		this.setBackground(Consts.Colors.GRAFFIK_GRAY);
		this.spline = spline;
		this.margin = spline.getMargin();
	}

	@Override
	public void paintComponent(Graphics g){
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// Clears the labels added by the previous paint so they do not pile up; drawGrid then adds
		// a fresh set.
		this.removeAll();
		drawGrid(g2d);
	}

	private void drawGrid(Graphics2D g2d) {

		// DRAW HORIZONTAL LINES
		float horizLinePct = 0.1f;
		// 1/0.1f rounds to 10, and the loop runs i from 0 to 10 inclusive, so 11 lines are drawn,
		// including both the top and bottom edges.
		int horizLineCount = Math.round(1/horizLinePct);
		// Spacing divides only the height inside the margins, e.g. height 400 with a total
		// vertical margin of 100 gives 30 px between lines.
		float horizLinePx = (float)(getHeight() - margin.getTotalY() )/ horizLineCount;
		for (int i=0; i <= horizLineCount; i++) {
			g2d.setColor(Color.BLACK);
			g2d.draw(new Line2D.Float((float)margin.getLeft(), i*horizLinePx + margin.getTop(),(float)(getWidth() - margin.getRight()),i*horizLinePx + margin.getTop()));
		}

		// DRAW VERTICAL LINES
		float vertLinePct = 0.10f;
		int vertLineCount = Math.round(1/vertLinePct);
		float vertLinePx = (float)(getWidth() - margin.getTotalX())/ vertLineCount;
		int textOffset = 5;
		Dimension labelSize = new Dimension(100, 30);
		for (int i = 0; i <= vertLineCount; i++) {
			g2d.setColor(Color.BLACK);
			// Truncated to int so the line and its label share the same x.
			int xPx = (int) (i * vertLinePx + margin.getLeft());
			g2d.draw(new Line2D.Float(xPx, margin.getTop(), xPx, (float)(getHeight() - margin.getBottom()) ));

			// DRAW TIMESTAMPS UNDER VERT LINES
			if (i != 0) {
				String text;
				
				if (ProgramModel.isVideoMode()) {
					// E.g. a duration of 60000 ms at fraction 0.5 gives 30000 ms, formatted as
					// minutes, an apostrophe, then seconds to one decimal and a double quote.
					int thisMillis = (int)(ProgramModel.getContVidDuration().getTotalMillis() * spline.getXPctFromPx(xPx));
					HMS thisTime = new HMS(thisMillis);
					text = Integer.toString( thisTime.getMin() ) + "'" + String.format("%.1f", thisTime.getSec()) + "\"";
				}
				else {
					// E.g. 300 frames at fraction 0.2 rounds to 60.
					text = Integer.toString( Math.round(ProgramModel.getFrames() * spline.getXPctFromPx(xPx)));
				}
				JLabel label = new JLabel(text);
				label.setHorizontalAlignment(SwingConstants.RIGHT);
				label.setSize(labelSize);
				Point location = new Point();
				// With the label width of 100 and an offset of 5, the label's right edge ends 5 px
				// left of the line, e.g. a line at x 305 puts the label at x 200, with its top on
				// the bottom margin edge.
				location.setLocation((xPx - label.getWidth() - textOffset), (getHeight() - margin.getBottom()));
				label.setLocation(location);
				add(label);
			}
		}
	}
}
