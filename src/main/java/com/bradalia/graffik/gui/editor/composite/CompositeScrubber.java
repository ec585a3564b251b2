/*
 * Provides a transparent singleton overlay that draws an orange vertical scrubber line across the
 * spline's pixel bounds. It also draws a red, green or blue dot at each enabled motor's current
 * position. The position is held in xPx, where -1 means unset and suppresses drawing. setXPx
 * clamps a pixel x, converts it to a time between the spline's min and max times and pushes that
 * to ScrubberPanel. setPxFromExternalScrubber goes the other way. The static updateMotorIndicator
 * polls device positions into a shared static array and triggers a repaint.
 */
package com.bradalia.graffik.gui.editor.composite;

import com.bradalia.graffik.gui.editor.layers.ScrubberPanel;
import com.bradalia.graffik.gui.main.joystick.JoystickModel;
import com.bradalia.graffik.helpers.Boundary;
import com.bradalia.graffik.helpers.ThreadManagement;
import com.bradalia.graffik.models.ControllerModel;
import com.bradalia.graffik.models.KeyAxisModel;
import com.bradalia.graffik.models.MotorModel;
import com.bradalia.graffik.models.ProgramControl;
import com.bradalia.graffik.nmx.Command;
import com.bradalia.graffik.nmx.GraffikCommand;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class CompositeScrubber extends JPanel {
	Graphics2D g2d;
	BufferedImage canvas;

	CompositeScrubber panel = this;
	
	float xPx;
	
	private ImageIcon[] motorIndicators;
	/**
	 * Static and sized at three per controller, indexed by absolute axis (controller*3 + motor).
	 * Each construction reallocates it.
	 */
	private static int[] motorPositions;
	
	

	private static volatile CompositeScrubber instance = null;
	public static CompositeScrubber getInstance() {
		if (instance == null) {
			synchronized(CompositeScrubber.class) {
				if (instance == null) {
					instance = new CompositeScrubber();
				}
			}
		}
		return instance;
	}
	
	public static void destroy() {
		instance = null;
	}

	private CompositeScrubber() {
		this.panel.setOpaque(false);
		// -1 marks "no position yet"; paintComponent returns before drawing while it holds.
		xPx = -1;
		
		motorPositions = new int[ ControllerModel.getCount() * 3 ];
		for (int i=0, len=motorPositions.length; i < len; i++) {
			motorPositions[i] = 0;
		}
	}
	
	
	/**
	 * Clamps into the spline's pixel bounds, e.g. bounds 50..450 turn 500 into 450. Then it
	 * derives the time and repaints.
	 */
	public void setXPx(float xPx){
		Boundary bounds = CompositeSpline.getInstance().getPxBounds();
		if (xPx < bounds.getXMin()) {
			this.xPx = bounds.getXMin();
		}
		else if (xPx > bounds.getXMax()) {
			this.xPx = bounds.getXMax();
		}
		else {
			this.xPx = xPx;
		}
		
		// Only prints per-axis step positions, and does nothing while a program runs.
		getScrubberLocations();
		CompositeSpline spline = CompositeSpline.getInstance();
		int time = (int) (spline.getMinTime() + (spline.getMaxTime() - spline.getMinTime()) * getPct());
		// For example, a minTime of 0 and maxTime of 10000 at pct 0.25 give 2500.
		ScrubberPanel.setGridX(time, false);
		
		this.repaint();
	}
	
	// Polls the current position of each enabled motor in the monitored range
	public static int[] updateMotorIndicator() {
		int axisCount = ControllerModel.getTotalMotors();
		boolean[] enabledStatus = new boolean[axisCount];
		
		int curAxis = 0;
		JoystickModel jModel = JoystickModel.getInstance();
		int i, j;
		
		for (i=0; i < ControllerModel.getCount(); i++) {
			for (j=0; j < 3; j++) {
				curAxis = j + i*3;
				enabledStatus[curAxis] = ControllerModel.getController(i).getMotor(j).getEnabled();
			}
		}
		
		curAxis = 0;
		int startMot, stopMot;
		
		// While a program runs, every axis is polled. Otherwise the monitored joystick feature
		// picks motors within the current controller: JOYSTICK 1-2, PAN 1, TILT 2, ALL 0-2,
		// anything else 0. These are then offset by controller*3, so controller 1 with TILT polls
		// axis 5.
		if (ProgramControl.isRunning()) {
			startMot = 0;
			stopMot = axisCount-1;
		}
		else {
			JoystickModel.Feature feature = jModel.getMonitoredFeature();
			
			if ( feature == JoystickModel.Feature.JOYSTICK ) {
				startMot = 1;
				stopMot = 2;
			}
			else if ( feature == JoystickModel.Feature.PAN ) {
				startMot = 1;
				stopMot = 1;
			}
			else if ( feature == JoystickModel.Feature.TILT ) {
				startMot = 2;
				stopMot = 2;
			}
			else if ( feature == JoystickModel.Feature.ALL ) {
				startMot = 0;
				stopMot = 2;
			}
			else {
				startMot = 0;
				stopMot = 0;
			}
			
			startMot += (jModel.getCurController() * 3);
			stopMot += (jModel.getCurController() * 3);
		}
		
		for (i=startMot; i <= stopMot; i++) {
			if (enabledStatus[i] == true) {
				MotorModel thisMotor = MotorModel.getAbsoluteMotor(i);
				// Switches the active controller before the query, because getPos takes the
				// motor's axis relative to its controller.
				ControllerModel.setActiveController(thisMotor.getController());
				
				motorPositions[i] = GraffikCommand.Mot.getPos( thisMotor.getRelAxis() );
				
				try {
					// Each polled motor adds a 50 ms pause plus commandWait, so this call blocks
					// its thread for the whole scan.
					Thread.sleep(50);
				} catch (InterruptedException e) {
					ThreadManagement.message("Position monitor wind-down sleep interrupted!");
					e.printStackTrace();
				}
				
				Command.commandWait();
			}
		}
		
		// Returns the shared static array itself, which later polls overwrite.
		getInstance().repaint();
		return motorPositions;
	}
	
	public void setPxFromExternalScrubber() { 
		int millis = ScrubberPanel.getGridX();
		CompositeSpline spline = CompositeSpline.getInstance();
		// E.g. min 1000, max 5000 and grid time 3000 give (3000-1000)/4000 = 0.5.
		int range = spline.getMaxTime() - spline.getMinTime();
		millis -= spline.getMinTime();
		float pct = (float)millis / range;
		
		setXPxFromPct(pct);
	}
	
	public void setXPxFromPct(float pct) {
		// setXPx reassigns xPx with the clamped value.
		xPx = getXPxFromPct(pct);
		setXPx(xPx);
	}
	
	private float getXPxFromPct(float pct) {
		Boundary bounds =CompositeSpline.getInstance().getPxBounds();
		// E.g. fraction 0.5 with xMin 50 and an x range of 400 gives 250.
		return pct*bounds.getXRange() + bounds.getXMin();
	}
	
	public float getXPx() {
		return this.xPx;
	}
	
	public float getPct() {
		return CompositeSpline.getInstance().getXPctFromPx(xPx);
	}
	
	private void getScrubberLocations() {
		if (ProgramControl.isRunning()) {
			return;
		}
		CompositeSpline ref = CompositeSpline.getInstance(); 
		int axisCount = ref.getAxisCount();
		int steps;
		
		for (int i=0; i < axisCount; i++) {
			if( KeyAxisModel.getKFAbsAxis(i).getKFCount() < 2 ) { continue; }
		
			steps = (int) ref.getStepsFromTimePct(i, getPct());
			System.out.println("Motor " + i + " pos: " + steps);
		}
		System.out.println("");
	}
	
	public int getScrubberPosition(int absAxis) {
		// E.g. absolute axis 7 gives axis 1 on controller 2.
		int axis = absAxis % 3;
		int controller = (absAxis - axis) / 3;
		
		return getScrubberPosition(controller, axis);
	}
	
	public int getScrubberPosition(int controller, int axis) {
		CompositeSpline ref = CompositeSpline.getInstance(); 
		// Recombines into the absolute axis index used by KeyAxisModel and the spline.
		axis = (controller * 3) + axis;
		
		// sentinel for axes with fewer than two keyframes
		if( KeyAxisModel.getKFAbsAxis(axis).getKFCount() < 2 ) { return -1000000000; }
	
		// Steps are read off the spline at the scrubber's current time fraction.
		int steps = (int) ref.getStepsFromTimePct(axis, getPct());
		System.out.println("Motor " + axis + " pos: " + steps);
		return steps;
	}


	@Override
    protected void paintComponent(Graphics g) {
		
		// The three icons are loaded on the first paint from the classpath. If a resource is
		// missing, ImageIcon throws NullPointerException on the null URL. The array is then reset
		// so the next paint retries, and nothing is drawn this time.
		if (motorIndicators == null) {
			try {
				motorIndicators = new ImageIcon[3];
				ClassLoader cl = getClass().getClassLoader();
				
				for (int i=0; i<motorIndicators.length; i++) {
					String colorStr = "";
					switch(i) {
					case 0:
						colorStr = "Red";
						break;
					case 1:
						colorStr = "Green";
						break;
					case 2:
						colorStr = "Blue";
						break;
					}
					motorIndicators[i] = new ImageIcon( cl.getResource("images/20px-" + colorStr + "_pog.png") );
					
				}
			} catch (NullPointerException e) {
				motorIndicators = null;
				return;
			}
		}
		
		if (this.xPx == -1) return;
		Boundary bounds = CompositeSpline.getInstance().getPxBounds();
		
		// A new ARGB image is built each paint. It stays transparent where nothing is drawn, so
		// lower layers show through this non-opaque panel.
		canvas = new BufferedImage(getSize().width, getSize().height, BufferedImage.TYPE_INT_ARGB);
		g2d = (Graphics2D) canvas.getGraphics();
    	
    	g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setComposite( AlphaComposite.SrcOver.derive(1.0f) );
        
        // the line marking the scrubber's point
        g2d.setStroke(new BasicStroke(3));
        g2d.setColor(Color.ORANGE);
        g2d.drawLine((int)xPx,(int)bounds.getYMin(),(int)xPx,(int)bounds.getYMax());
        
        // the dots where the scrubber line intersects individual motor traces
        for (int i=0; i < ControllerModel.getCount(); i++) {
        	for (int j=0; j<3; j++) {
        		int absAxis = j + i*3;
        		MotorModel motor = MotorModel.getAbsoluteMotor(absAxis);
        		
        		if (motor.getEnabled()) {
        			// Each dot uses the motor's current position, not the position interpolated at
        			// the scrubber. It is centred on the line, and its colour follows the motor's
        			// index within its controller.
        			float motYPx =  CompositeSpline.getInstance().getYPx(absAxis, motor.getCurrentPos());
        			float xPx = this.getXPx();
        			int w = motorIndicators[j].getIconWidth();
        			int h = motorIndicators[j].getIconHeight();

        			g2d.drawImage(motorIndicators[j].getImage(), (int)(xPx - w/2), (int)(motYPx - h/2), this);
        		}
        	}
        }
        // The finished off-screen image is copied to the real graphics in one draw.
        g.drawImage(canvas, 0, 0, null);
    }
}
