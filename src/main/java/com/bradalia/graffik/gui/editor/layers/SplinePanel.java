/*
 * Draws the interpolated motion curve of one motor axis over the shared grid, and checks that
 * curve against the motor's position and speed limits. update() copies the axis's key frame times,
 * positions and velocities into parallel arrays. paintComponent, getSplineValue and getViolation
 * then feed those arrays into the panel's one HermiteSpline and sample it. Each panel registers
 * itself in a static list, so updateAll and setVelocityVisible refresh every panel, and the
 * dragging and velocity flags are shared by all panels. init must supply the grid before the first
 * paint that has two or more key frames.
 */
package com.bradalia.graffik.gui.editor.layers;

import com.bradalia.graffik.helpers.Consts;
import com.bradalia.graffik.helpers.HermiteSpline;
import com.bradalia.graffik.models.KeyAxisModel;
import com.bradalia.graffik.models.KeyFrameModel;
import com.bradalia.graffik.models.MotorModel;
import com.bradalia.graffik.models.ProgramModel;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

public class SplinePanel extends JPanel{

	private GridCanvas grid = null;
	private List<KeyFrameModel> keyFrames = null;
	private Graphics2D g2d = null;

	private HermiteSpline hermite = new HermiteSpline();

	/**
	 * Every constructed panel adds itself here, and nothing in this class removes entries.
	 */
	private static ArrayList<SplinePanel> panelList = new ArrayList<SplinePanel>();

	/**
	 * Sample count per curve for a full paint and for the limit checks; while a key frame is being
	 * dragged, paintComponent draws only splinePointsDrag segments instead.
	 */
	private final int splinePoints = 3000;
	private final int splinePointsDrag = 100;
	private static boolean dragging = false;
	/**
	 * Set true only when update() finds two or more key frames; while false, paintComponent paints
	 * an empty transparent image.
	 */
	private boolean okToDraw = false;
	private static boolean showVelocity = false;
	private int controller;
	private int axis;
	private BufferedImage canvas;

	/**
	 * Parallel arrays indexed by key frame (time, position, velocity), refilled by update() and
	 * always passed together to hermite.init.
	 */
	private float[] xn;
	private float[] fn;
	private float[] dn;
	private int frameCount;


	public SplinePanel(int _controller, int _axis){
		panelList.add(this);
		setOpaque(false);
		setLayout(null);
		controller = _controller;
		axis = _axis;
	}

	public static void setDragging(boolean isDragging){
		dragging = isDragging;
	}

	public static ArrayList<SplinePanel> getPanelList(){
		return panelList;
	}


	public void init(GridCanvas _grid, KfPanel _keyPanel){

		grid = _grid;
	}

	public void update() {

		// For axis numbers above 2 nothing is read, so the arrays and okToDraw keep their previous
		// values, which start as null and false.
		if(axis > 2) return;

		keyFrames = KeyAxisModel.getKFAbsAxis(axis).getKeyFrames();

		frameCount = keyFrames.size();
		// The arrays are rebuilt on every call, so their length always matches the current key
		// frame count.
		xn = new float[frameCount];
		fn = new float[frameCount];
		dn = new float[frameCount];


		for(int i=0; i<frameCount; i++){
			KeyFrameModel thisFrame = keyFrames.get(i);
			xn[i] = thisFrame.getTime();
			fn[i] = thisFrame.getPosition();
			dn[i] = thisFrame.getVel();
		}

		// A single key frame leaves no segment to interpolate, so zero or one frame leaves the
		// panel blank.
		if(keyFrames.size() > 1){
			okToDraw = true;
		}
		else{
			okToDraw = false;
		}

		this.repaint();
	}

	public static void updateAll(){

		for (int i = 0; i < panelList.size(); i++) {
			panelList.get(i).update();
		}
	}

	public static void setVelocityVisible(boolean visible){
		showVelocity = visible;
		for (int i = 0; i < panelList.size(); i++) {
			panelList.get(i).update();
		}

	}

	public static boolean isVelocityVisible(){
		return showVelocity;
	}

	public int getController(){
		return controller;
	}

	public int getAxis(){
		return axis;
	}

	public float getSplineValue(float x){
		// Reloads the key frames first, so the value reflects the current model rather than the
		// last paint. The result is cast to int and back, dropping the fraction toward zero: 12.7
		// yields 12.0 and -3.4 yields -3.0.
		update();
		hermite.init(xn, fn, dn);
		hermite.cubicSplineValue(x);
		return (int) hermite.getF();
	}

	public boolean getPositionViolation(){
		return getViolation("pos");
	}

	public boolean getVelocityViolation(){
		return getViolation("vel");
	}

	/**
	 * Samples splinePoints evenly spaced times from 0 to the last key time and returns true at the
	 * first sample whose absolute value exceeds the limit. "vel" checks velocity and any other
	 * string checks position; at least one key frame must exist, since the last key time is read.
	 */
	public boolean getViolation(String type){
		final String VEL = "vel";

		update();
		hermite.init(xn, fn, dn);
		// The step is fractional and the last sample lands on the last key time. For example, a
		// last key time of 29990 gives a step of 10, so samples run from 0 to 29990.
		float increment = xn[frameCount-1] / (splinePoints - 1);

		MotorModel motor = MotorModel.getMotor(controller, axis);

		// The velocity limit is max speed times 16 over MS, so max speed 1000 at MS 4 gives 4000;
		// the position limit allows 200 past the end position.
		float max = type.equals(VEL) ? motor.getMaxSpeed() * 16f / motor.getMS() : motor.getEndPos() + 200;

		float maxVal = 0;
		for(int i=0; i<splinePoints; i++){

			hermite.cubicSplineValue(i * increment);

			float val = type.equals(VEL) ? hermite.getD() : hermite.getF();

			val = Math.abs(val);

			// Scales velocity the same way paintComponent does before plotting it: times 1000,
			// then divided by the interval in seconds outside video mode.
			if(type.equals(VEL)){
				if(!ProgramModel.isVideoMode())
					val = val * 1000 / ProgramModel.getIntervalSec();
				else
					val = val * 1000;
			}
			maxVal = (val > maxVal) ? val : maxVal;

			if(Math.abs(val) > max){

				return true;
			}
		}

		// Reached only when no sample broke the limit, and reports the largest sample found.
		System.out.println("Highest " + type + " value detected: " + maxVal + " Max allowed: " + max);

		return false;
	}

	protected void paintComponent(Graphics g) {

		// A fresh transparent image at the panel's current size is built on each paint and copied
		// onto g at the end, so nothing from an earlier paint remains.
		canvas = new BufferedImage(this.getSize().width, this.getSize().height, BufferedImage.TYPE_INT_ARGB);
		g2d = (Graphics2D) canvas.getGraphics();

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setComposite(AlphaComposite.SrcOver.derive( 1f ) );

		if(okToDraw){
			g2d.setStroke(new BasicStroke(2));
			hermite.init(xn, fn, dn);

			// Drawing stops at whichever comes first, the grid's right edge or the last key time.
			float maxX =  (GridCanvas.getMaxX() > xn[xn.length-1]) ? xn[xn.length-1] : GridCanvas.getMaxX();

			float currentX = 0;
			float nextX = 0;
			float currentPos = 0;
			float nextPos = 0;
			float nextVel = 0;

			Point2D curPosPx = null;
			Point2D nextPosPx = null;
			Point2D curVelPx = null;
			Point2D nextVelPx = null;

			// Vertical centre of the grid in pixels; zero velocity is plotted on this line.
			int midPointY = (int)((grid.getMaxYPx() + grid.getMinYPx()) / 2);


			if(showVelocity){
				g2d.setColor(Consts.Colors.PURPLE);
				g2d.drawLine((int)grid.getMinXPx(), midPointY, (int)grid.getMaxXPx(), midPointY);
			}

			int points = (dragging) ? splinePointsDrag : splinePoints;

			for(int i=0; i<points; i++){

				// The first segment starts at the grid's left edge, and later segments reuse the
				// previous end point, so each sample is evaluated only once.
				if(i == 0){
					currentX = GridCanvas.getMinX();
		 			hermite.cubicSplineValue(currentX);

		 			currentPos = hermite.getF();
		 			curPosPx  = new Point2D.Double(grid.getXPx(currentX), grid.getYPx(currentPos));
		 			curVelPx = new Point2D.Double(grid.getXPx(currentX), midPointY);

				}
				else{
					currentX = nextX;
					curPosPx = nextPosPx;
					curVelPx = nextVelPx;
				}

				// Segment ends are spread evenly from the first key time to maxX. With xn[0] = 0,
				// maxX = 1000 and 100 points, they fall at 10, 20, and so on up to 1000.
				nextX = (float)(i+1) / points * (maxX - xn[0]) + xn[0];
	 			hermite.cubicSplineValue(nextX);
	 			nextPos = hermite.getF();
	 			nextVel = hermite.getD();

	 			if(ProgramModel.isVideoMode())
	 				nextVel = nextVel * 1000;
	 			else
	 				nextVel = nextVel * 1000 / ProgramModel.getIntervalSec();


	 			nextPosPx = new Point2D.Double(grid.getXPx(nextX), grid.getYPx(nextPos));

	 			MotorModel thisMotor = MotorModel.getMotor(controller,axis);
	 			float maxSpeed = thisMotor.getMaxSpeed();
	 			maxSpeed = 16 / thisMotor.getMS() * maxSpeed;
	 			// Velocity is scaled so that the motor's max speed reaches the minimum-Y pixel
	 			// edge. Half the max speed plots halfway between the midline and that edge, and
	 			// negative values fall the same distance on the other side.
	 			nextVelPx = new Point2D.Double(grid.getXPx(nextX), ((nextVel / maxSpeed) * -(midPointY - grid.getMinYPx())) + midPointY);


	 			final int pxBuff = 2;

	 			// The velocity trace skips the first segment, because curVelPx there is on the
	 			// midline rather than at a sampled value.
	 			if(i != 0){

					// Velocity is drawn only while it stays 2 px inside the grid vertically, while
					// the position curve below may run up to 2 px outside it.
					if(showVelocity && (curVelPx.getX() >= grid.getMinXPx() + pxBuff) && (curVelPx.getY() > grid.getMinYPx() + pxBuff) && (curVelPx.getY() < grid.getMaxYPx() - pxBuff)){
						g2d.setColor(Consts.Colors.PURPLE);
						g2d.drawLine((int)curVelPx.getX(), (int)curVelPx.getY(), (int)nextVelPx.getX(), (int)nextVelPx.getY());
					}

	 			}

	 			if((curPosPx.getX() >= grid.getMinXPx() + pxBuff) && (curPosPx.getY() > grid.getMinYPx() - pxBuff) && (curPosPx.getY() < grid.getMaxYPx() + pxBuff)){
		 			// Axes 0, 1 and 2 draw red, green and blue; any other axis keeps the colour
		 			// last set.
		 			switch(axis){
		 			case 0: g2d.setColor(Color.RED); break;
		 			case 1: g2d.setColor(Color.GREEN); break;
		 			case 2: g2d.setColor(Color.BLUE); break;
		 			default: break;
		 			}

		 			g2d.drawLine((int)curPosPx.getX(), (int)curPosPx.getY(), (int)nextPosPx.getX(), (int)nextPosPx.getY());

	 			}
			}


			KeyAxisModel thisAxis = KeyAxisModel.getKFAxis(controller, axis);


			switch(axis){
 			case 0: g2d.setColor(Color.RED); break;
 			case 1: g2d.setColor(Color.GREEN); break;
 			case 2: g2d.setColor(Color.BLUE); break;
 			default: break;
 			}

			// When the first key frame is not at the start, a flat line at its position runs from
			// the grid's left edge to that frame, or to the right edge when the frame is not
			// visible.
			KeyFrameModel thisFrame = thisAxis.getKF(0);

			if(!thisFrame.isAtStart() && (thisFrame.getTime() >= GridCanvas.getMinX())){
				int x1 = (int)grid.getXPx(GridCanvas.getMinX());
				int y1 = (int)grid.getYPx(thisAxis.getKF(0).getPosition());
				int x2 = (thisFrame.isVisible()) ? (int)grid.getXPx(thisAxis.getKF(0).getTime()) : (int)grid.getXPx(GridCanvas.getMaxX());
				int y2 = (int)grid.getYPx(thisAxis.getKF(0).getPosition());

				g2d.drawLine(x1, y1, x2, y2);
			}


			// Likewise, a last key frame not at the stop gets a flat line from the grid's right
			// edge back to it, or to the left edge when it is not visible.
			thisFrame = thisAxis.getKF( thisAxis.getKFCount()-1);

			if(!thisFrame.isAtStop() && (thisFrame.getTime() <= GridCanvas.getMaxX())){
				int x1 = (int)grid.getXPx(GridCanvas.getMaxX());
				int y1 = (int)grid.getYPx(thisFrame.getPosition());
				int x2 = (thisFrame.isVisible()) ? (int)grid.getXPx(thisFrame.getTime()) : (int)grid.getXPx(GridCanvas.getMinX());
				int y2 = (int)grid.getYPx(thisFrame.getPosition());

				g2d.drawLine(x1, y1, x2, y2);
			}




		}


		// g2d belongs to the off-screen image and is released after the copy; the next paint makes
		// a new one.
		g.drawImage( canvas, 0, 0, null );
		g2d.dispose();
	}

}
