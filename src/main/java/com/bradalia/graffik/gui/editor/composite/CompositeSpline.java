package com.bradalia.graffik.gui.editor.composite;

import com.bradalia.graffik.gui.editor.layers.GridCanvas;
import com.bradalia.graffik.helpers.Boundary;
import com.bradalia.graffik.helpers.HermiteSpline;
import com.bradalia.graffik.helpers.Margin;
import com.bradalia.graffik.models.KeyAxisModel;
import com.bradalia.graffik.models.KeyFrameModel;
import com.bradalia.graffik.models.MotorModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.swing.JPanel;

/**
 * Transparent middle layer of the composite tab. It draws every enabled axis's spline over the
 * whole program on one plot: time runs from 0 to the program length, and each axis's position is
 * scaled to its own motor range, 0 at the bottom and the end position at the top.
 */
@SuppressWarnings("serial")
public class CompositeSpline extends JPanel {

	private final Margin margin = new Margin(40, 20, 20, 30);
	private final Boundary pxBounds = new Boundary();
	private final HermiteSpline hermite = new HermiteSpline();
	private final int splinePoints = 1000;

	private static volatile CompositeSpline instance = null;
	public static CompositeSpline getInstance() {
		if (instance == null) {
			synchronized(CompositeSpline.class) {
				if (instance == null) {
					instance = new CompositeSpline();
				}
			}
		}
		return instance;
	}

	private CompositeSpline() {
		setOpaque(false);
		setLayout(null);
		// Shown by the loaders once limits are set or a program is loaded.
		setVisible(false);
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				// the playhead keeps its time on the new plot width
				CompositeScrubber.getInstance().setPxFromExternalScrubber();
			}
		});
	}

	/**
	 * The same object for the panel's lifetime; CompositeGrid keeps it.
	 */
	public Margin getMargin() {
		return margin;
	}

	/**
	 * Plot area in pixels, from the current size.
	 */
	public Boundary getPxBounds() {
		pxBounds.setBounds(margin.getLeft(), getWidth() - margin.getRight(), margin.getTop(), getHeight() - margin.getBottom());
		return pxBounds;
	}

	public float getXPctFromPx(float xPx) {
		Boundary b = getPxBounds();
		return b.getXRange() > 0 ? (xPx - b.getXMin()) / b.getXRange() : 0;
	}

	public int getMinTime() {
		return 0;
	}

	/**
	 * Program length in grid units: ms in video mode, frames * 1000 otherwise.
	 */
	public int getMaxTime() {
		return (int) GridCanvas.getBoundX();
	}

	public int getAxisCount() {
		return Math.min(KeyAxisModel.getAxisCount(), MotorModel.getTotalMotorCount());
	}

	/**
	 * Spline position in steps at the given fraction of the program. The axis needs at least two
	 * key frames.
	 */
	public float getStepsFromTimePct(int absAxis, float pct) {
		initSpline(absAxis);
		hermite.cubicSplineValue(getMinTime() + pct * (getMaxTime() - getMinTime()));
		return hermite.getF();
	}

	/**
	 * Y pixel of a position on the axis's trace. A motor without travel sits at the bottom.
	 */
	public float getYPx(int absAxis, float pos) {
		Boundary b = getPxBounds();
		float endPos = MotorModel.getAbsoluteMotor(absAxis).getEndPos();
		float pct = endPos == 0 ? 0 : pos / endPos;
		return b.getYMax() - pct * b.getYRange();
	}

	private float getXPx(float time) {
		Boundary b = getPxBounds();
		return b.getXMin() + (time - getMinTime()) / (getMaxTime() - getMinTime()) * b.getXRange();
	}

	/**
	 * Loads the axis's key frames into the spline and returns them.
	 */
	private List<KeyFrameModel> initSpline(int absAxis) {
		List<KeyFrameModel> frames = KeyAxisModel.getKFAbsAxis(absAxis).getKeyFrames();
		int n = frames.size();
		float[] xn = new float[n], fn = new float[n], dn = new float[n];
		for (int i = 0; i < n; i++) {
			xn[i] = frames.get(i).getTime();
			fn[i] = frames.get(i).getPosition();
			dn[i] = frames.get(i).getVel();
		}
		hermite.init(xn, fn, dn);
		return frames;
	}

	/**
	 * Nothing is cached: every paint reads the current key frames and motors.
	 */
	public void init() {
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (getMaxTime() <= getMinTime()) {
			return;
		}
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setStroke(new BasicStroke(2));
		Boundary b = getPxBounds();
		g2d.clip(new Rectangle2D.Float(b.getXMin() - 1, b.getYMin() - 1, b.getXRange() + 2, b.getYRange() + 2));

		for (int i = 0; i < getAxisCount(); i++) {
			MotorModel motor = MotorModel.getAbsoluteMotor(i);
			// A curve needs at least two key frames.
			if (!motor.getEnabled() || motor.getEndPos() == 0 || KeyAxisModel.getKFAbsAxis(i).getKFCount() < 2) {
				continue;
			}
			List<KeyFrameModel> frames = initSpline(i);
			float first = frames.get(0).getTime();
			float last = frames.get(frames.size() - 1).getTime();

			// Flat before the first key frame and after the last one, as on the axis tabs.
			Path2D.Float path = new Path2D.Float();
			path.moveTo(b.getXMin(), getYPx(i, frames.get(0).getPosition()));
			for (int j = 0; j <= splinePoints; j++) {
				float t = first + (last - first) * j / splinePoints;
				hermite.cubicSplineValue(t);
				path.lineTo(getXPx(t), getYPx(i, hermite.getF()));
			}
			path.lineTo(b.getXMax(), getYPx(i, frames.get(frames.size() - 1).getPosition()));

			switch (i % 3) {
			case 0: g2d.setColor(Color.RED); break;
			case 1: g2d.setColor(Color.GREEN); break;
			default: g2d.setColor(Color.BLUE); break;
			}
			g2d.draw(path);
		}
	}
}
