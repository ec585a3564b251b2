/*
 * Stand-in for the knob library's ArcKnob, written from its callers (StageRKnob,
 * RotaryLimitsPanel) only: a Swing component drawing a background image with three handles that
 * the user drags along a circle. Angles are in degrees, 0 pointing right and growing clockwise on
 * screen.
 */
package jknobfancy;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

@SuppressWarnings("serial")
public class ArcKnob extends JComponent {
	/**
	 * One draggable handle. Its value maps the arc that starts at the min position (degrees) and
	 * runs clockwise to the max position (the full circle when they are equal) onto min val to
	 * max val.
	 */
	public class Handle {
		private double angleDeg;
		private final ImageIcon icon;

		Handle(double angleDeg, ImageIcon icon) {
			this.angleDeg = wrap(angleDeg);
			this.icon = icon;
		}

		public double getAngleDeg() {
			return angleDeg;
		}

		public float getVal() {
			double span = wrap(maxPos - minPos);
			span = (span == 0) ? 360 : span;
			return (float) (minVal + (maxVal - minVal) * wrap(angleDeg - minPos) / span);
		}
	}

	private Handle[] handles;
	private Point2D center;
	private float radius;
	private ImageIcon background;
	private int width;
	private int height;
	private int minPos, maxPos, minVal, maxVal;
	private Handle dragged;

	/**
	 * @param center the knob centre as a fraction of the image width and height
	 * @param radius the circle radius as a fraction of the image width
	 * @param width the component width in pixels; the image is scaled to it
	 */
	protected void init(double deg0, ImageIcon icon0, double deg1, ImageIcon icon1, double deg2, ImageIcon icon2,
			Point2D center, float radius, ImageIcon background, int width) {
		handles = new Handle[] { new Handle(deg0, icon0), new Handle(deg1, icon1), new Handle(deg2, icon2) };
		this.center = center;
		this.radius = radius;
		this.background = background;
		this.width = width;
		this.height = width * background.getIconHeight() / background.getIconWidth();
		// A fixed size: the image is not scaled by the layout.
		setPreferredSize(new Dimension(this.width, height));
		setMinimumSize(getPreferredSize());

		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// Takes the handle nearest to the press, if the press is on its icon.
				dragged = null;
				double best = Double.MAX_VALUE;
				for (Handle h : handles) {
					Point2D p = handlePoint(h);
					double d = p.distance(e.getPoint());
					if (d <= Math.max(h.icon.getIconWidth(), h.icon.getIconHeight()) && d < best) {
						best = d;
						dragged = h;
					}
				}
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				if (dragged != null) {
					dragged.angleDeg = wrap(Math.toDegrees(
							Math.atan2(e.getY() - center.getY() * height, e.getX() - center.getX() * width)));
					repaint();
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				dragged = null;
			}
		};
		// Registered here, before any listener a caller adds, so callers see the new angles.
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
	}

	public void setMaxPos(int pos) {
		maxPos = pos;
	}

	public void setMinPos(int pos) {
		minPos = pos;
	}

	public void setMinVal(int val) {
		minVal = val;
	}

	public void setMaxVal(int val) {
		maxVal = val;
	}

	public Handle getHandle(int i) {
		return handles[i];
	}

	private Point2D handlePoint(Handle h) {
		double r = radius * width;
		double a = Math.toRadians(h.angleDeg);
		return new Point2D.Double(center.getX() * width + r * Math.cos(a), center.getY() * height + r * Math.sin(a));
	}

	private static double wrap(double deg) {
		return ((deg % 360) + 360) % 360;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.drawImage(background.getImage(), 0, 0, width, height, this);
		for (Handle h : handles) {
			Point2D p = handlePoint(h);
			h.icon.paintIcon(this, g, (int) Math.round(p.getX()) - h.icon.getIconWidth() / 2,
					(int) Math.round(p.getY()) - h.icon.getIconHeight() / 2);
		}
	}
}
