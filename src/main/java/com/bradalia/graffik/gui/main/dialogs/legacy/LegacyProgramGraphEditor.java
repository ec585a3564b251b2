/*
 * Provides the graph area for one axis: a layered pane with a full-size line layer underneath and
 * four draggable dots above it. initDots places the dots at fixed fractions of the current size
 * and links them into a chain. Each drag calls updateFields, which converts every dot's horizontal
 * fraction into a time or frame count and writes it into the matching output field. The line layer
 * redraws a polyline through the dots from the left edge to the right edge.
 */
package com.bradalia.graffik.gui.main.dialogs.legacy;

import com.bradalia.graffik.models.ProgramModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

public class LegacyProgramGraphEditor extends JLayeredPane
{
	private LegacyProgramGraphEditor thisPanel = this;
	private List<LegacyGraphDot> dots = new ArrayList<>();
	private List<JTextComponent> outputFields = new ArrayList<>();
	private ConnectorLines connectors;

	private final int DOT_COUNT = 4;

	private ProgramModel pm;
	
	class ConnectorLines extends JPanel
	{

		public void paint(Graphics g)
		{
			// Clears the panel to its background first, so the previous line leaves no trail.
			super.paint(g);

			Graphics2D g2d = (Graphics2D) g;
			g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			Stroke stroke = new BasicStroke(3f);
			g2d.setStroke(stroke);

			// Adds two extra points for the left and right edges. For example, with dots centred
			// at (80,75), (160,25), (240,25) and (320,75) on a 400-wide panel, the line runs from
			// (0,75) through them to (400,75).
			int nPoints = DOT_COUNT + 2;

			int[] xPoints = new int[nPoints];
			int[] yPoints = new int[nPoints];
			
			xPoints[0] = 0;
			yPoints[0] = (dots.size() > 0) ? dots.get(0).getY() + (dots.get(0).getHeight() / 2) : 0;

			xPoints[nPoints - 1] = this.getWidth();
			// The right end reuses the left end's height.
			yPoints[nPoints - 1] = yPoints[0];

			// Before initDots there are no dots, so points 1 to 4 stay at (0,0).
			for (int i = 0; i < dots.size(); i++)
			{
				LegacyGraphDot thisDot = dots.get(i);
				xPoints[i + 1] = thisDot.getX() + (thisDot.getWidth() / 2);
				yPoints[i + 1] = thisDot.getY() + (thisDot.getHeight() / 2);
			}
			if(connectorColor != null)
			{
				g2d.setColor(thisPanel.connectorColor);
			}

			g2d.drawPolyline(xPoints, yPoints, nPoints);
		}
	};
	private Color connectorColor = null;

	public LegacyProgramGraphEditor(ProgramModel model)
	{
		pm = model;
		
		connectors = new ConnectorLines();

		connectors.setLocation(0, 0);

		add(connectors, JLayeredPane.DEFAULT_LAYER);

		this.addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent arg0)
			{
				// Keeps the line layer the same size as the pane, since the pane's default null
				// layout does not size it.
				connectors.setSize(thisPanel.getSize());
			}
		});
	}

	public void initDots()
	{
		// Loads the icon from the class path; its width serves as the dot size.
		ImageIcon dotIcon = new ImageIcon(this.getClass().getClassLoader().getResource("images/key_point_dot.png"));

		int w = this.getWidth();
		int h = this.getHeight();

		int iD = dotIcon.getIconWidth();
		int iR = iD / 2;

		// Dots start at 20, 40, 60 and 80 percent of the width, the outer two at three quarters of
		// the height and the inner two at one quarter. Each dot is passed the previous one, so the
		// chain is linked as the dots are made.
		dots.add(new LegacyGraphDot(Math.round(w * 0.2f - iR), Math.round(h * 0.75f) - iR, iD, iD, dotIcon, null, this));
		dots.add(new LegacyGraphDot(Math.round(w * 0.4f - iR), Math.round(h * 0.25f) - iR, iD, iD, dotIcon, dots.get(dots.size()-1), this));
		dots.add(new LegacyGraphDot(Math.round(w * 0.6f - iR), Math.round(h * 0.25f) - iR, iD, iD, dotIcon, dots.get(dots.size()-1), this));
		dots.add(new LegacyGraphDot(Math.round(w * 0.8f - iR), Math.round(h * 0.75f) - iR, iD, iD, dotIcon, dots.get(dots.size()-1), this));
		
		for (LegacyGraphDot thisDot : dots)
		{
			// Locking y means dragging only moves dots horizontally; MODAL_LAYER keeps them above
			// the line layer.
			thisDot.setLockY(true);
			add(thisDot, JLayeredPane.MODAL_LAYER);
		}
		
		repaint();
		updateFields();
	}

	public boolean setOutputFields(List<JTextComponent> fields)
	{
		// Fields are accepted only when there is exactly one per dot; otherwise the previous list
		// is kept and false is returned.
		if (fields.size() == DOT_COUNT)
		{
			outputFields = fields;
			return true;
		}
		else
			return false;
	}

	public void updateFields()
	{
		if(outputFields == null) return;
		
		for (int i = 0; i < DOT_COUNT; i++)
		{
			JTextComponent thisField = outputFields.get(i);
			LegacyGraphDot thisDot = dots.get(i);

			// In video mode the scale is the total seconds of the video duration, otherwise the
			// frame count. For example, a relative x of 0.25 with 120 frames writes 30.
			float maxTime = (ProgramModel.isVideoMode() == true) ? ProgramModel.getContVidDuration().getTotalSec() : ProgramModel.getFrames();
			int outputVal = Math.round(thisDot.getRelativeX() * maxTime);

			thisField.setText(Integer.toString(outputVal));
		}
	}
	
	public void setConnectorColor(Color color)
	{
		this.connectorColor = color;
	}
}
