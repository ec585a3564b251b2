/*
 * Draws one motor axis's position-over-time graph, converts between pixel positions and graph
 * values, and turns mouse presses into new key points or scrubber moves. The time (X) range, its
 * grid step and the list of canvases are static, so every canvas shares one time scale and the
 * static setters redraw them all through repaintAll; the Y range belongs to each canvas. Pixel
 * bounds come from updatePxVals, which runs on setBounds, on each paint, and on demand in
 * getXPx/getYPx. init must link the key, spline and scrubber layers before any mouse event
 * arrives, because both mouse handlers call them.
 */
package com.bradalia.graffik.gui.editor.layers;

import com.bradalia.graffik.gui.editor.EditorTabs;
import com.bradalia.graffik.helpers.Consts;
import com.bradalia.graffik.models.ControllerModel;
import com.bradalia.graffik.models.MotorModel;
import com.bradalia.graffik.models.ProgramControl;
import com.bradalia.graffik.models.ProgramModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public class GridCanvas extends JPanel {
    
    /**
     * Each constructed canvas adds itself here, and repaintAll walks this list to redraw every
     * one.
     */
    private static ArrayList<GridCanvas>   gridList      = new ArrayList<GridCanvas>();
    /**
     * Changed through setScaledToRig, which also repaints every canvas.
     */
    private static boolean                  scaleToRig  = false;
    
    public static int getHorizLineCount() {
        return horizLineCount;
    }
    
    public static int getVertLineCount() {
        return vertLineCount;
    }
    
    public static void setScaledToRig(boolean enabled) {
        scaleToRig = enabled;
        repaintAll();
    }
    
    public static boolean getScaledToRig() {
        return scaleToRig;
    }
    
	/**
	 * Self-reference that lets the anonymous mouse handlers and paintComponent reach this canvas.
	 */
	GridCanvas     grid             = this;
	/**
	 * Selects this canvas's motor: the ControllerModel lookup for the Y bound, and absolute motor
	 * index controller * 3 + axis for the labels.
	 */
	int                     controller;
	int                     axis;
	
	KfPanel                 keyPanel;
    SplinePanel             splinePanel;
    ScrubberPanel           scrubberPanel;
    
    /**
     * Set by a left-button press inside the graph and cleared on release; mouseDragged moves the
     * scrubber only while it is set.
     */
    boolean                 scrubberDrag = false;
    
	/**
	 * Pixel bounds of the plotting area inside the margins, recomputed from the panel size by
	 * updatePxVals.
	 */
	private float            minXPx;
	private float            maxXPx;
	private float            rangeXPx;
	private float            minYPx;
	private float            maxYPx;
	private float            rangeYPx;
	/**
	 * Pixel column where X = 0 lies, which is panelMargin + axisMarginVert (75 with the current
	 * margins), the same as minXPx.
	 */
	private float            zeroXPx;
	
	private static final int DEFAULT_RANGE = 100000;
	
	/**
	 * Shared time window minX..maxX of width rangeX; the default 100000 covers 100 frames at 1000
	 * units per frame outside video mode.
	 */
	private static float     minX = 0;
	private static float     rangeX = DEFAULT_RANGE;
	private static float     maxX = minX + rangeX;
	private static float     boundX = 0;
	
	private float            minY;
	private float            maxY;
	private float            rangeY;
	private float            boundY;
	
	/**
	 * Value spacing between grid lines, rangeX / vertLineCount and rangeY / horizLineCount,
	 * refreshed on every paint; xInc is also refreshed by setRangeX.
	 */
	private static float     xInc;
	private float            yInc;
	
	private static int       horizLineCount = 10;
	private static int       vertLineCount = 10;
	
	/**
	 * Pixel margins: panelMargin around the border, axisMarginVert left of the Y axis for value
	 * labels, axisMarginHoriz below the X axis for time labels.
	 */
	private static int       panelMargin     = 15;
	
	private static int       axisMarginHoriz = 40;
	private static int       axisMarginVert  = 60;
	
	private static int       textOffset = 5;
	
	/**
	 * X of the last press, kept so that mouseDragged acts only on drags that began right of the Y
	 * axis.
	 */
	private float            mousePressX;
	
	private JTextField       xPxField;
	private JTextField       xField;
	
	/**
	 * note: xPx refers to the pixel position along the panel, with zeroXPx being x = 0
	 */
	
	public void init(KfPanel _keyPanel, SplinePanel _splinePanel, ScrubberPanel _scrubberPanel) {
	    // Must run before any mouse event, since the press and drag handlers call keyPanel and
	    // scrubberPanel.
	    keyPanel = _keyPanel;
	    splinePanel = _splinePanel;
	    scrubberPanel = _scrubberPanel;
	}
	
	public static ArrayList<GridCanvas> getPanels() {
	    return gridList;
	}
	
	/**
	 * Because setMinX and setRangeX are static, building any canvas resets the shared time range
	 * for every canvas.
	 */
	public GridCanvas(int _controller, int _axis) {
	    
	    controller = _controller;
	    axis = _axis;
	    
	    gridList.add(this);
	    
	    grid.setOpaque(true);
	    
	    //drags the scrubber
	    
	    addMouseMotionListener(new MouseMotionAdapter() {
	       public void mouseDragged(MouseEvent e) {
	            // Clamps the drag to [zeroXPx, maxXPx] and rounds down, so with maxXPx at 1075.0 a
	            // drag to 1200 places the scrubber at 1075.
	            if (mousePressX > zeroXPx && scrubberDrag == true) {
	                
	                int x = e.getX();
	                if (x > grid.getMaxXPx()) {
	                    x = (int) Math.floor(grid.getMaxXPx());
	                } else if (x < GridCanvas.getZeroXPx()) {
	                    x = (int) Math.floor(GridCanvas.getZeroXPx());
	                }
	                
	                scrubberPanel.setXPx(x);
	            }
	       }
	    });
	    
	    addMouseListener(new MouseAdapter() {
	       public void mousePressed(MouseEvent e) {
	           
	           // return if program running
	           
	           if (ProgramControl.isRunning()) {
	               return;
	           }
	           
	           // Stored before the button checks so that later drags can test where the press
	           // began.
	           mousePressX = e.getX();
	           
	           //add a keypoint if it's a legal point and correct button
	           
	           if (mousePressX > zeroXPx && mousePressX < grid.getMaxXPx() && e.getButton() == MouseEvent.BUTTON3) {
	               // Right clicks strictly between the Y axis and the right edge add a key point;
	               // the axis comes from the editor tabs, not from this canvas's axis field.
	               keyPanel.addKeyPoint(e.getX(), e.getY(), EditorTabs.getInstance().whichAxis());
	           }
	           
	           //move the scrubber if it's a legal point and correct button
	           
	           else if (mousePressX > zeroXPx && mousePressX < grid.getMaxXPx() && e.getButton() == MouseEvent.BUTTON1) {
	               // Jumps the scrubber to the click and sets scrubberDrag so that drags follow
	               // the pointer.
	               scrubberPanel.setXPx(e.getX());
	               scrubberDrag = true;
	           }
	       }
	       
	       public void mouseReleased(MouseEvent e) {
	           // Releasing any button ends a scrubber drag.
	           scrubberDrag = false;
	       }
	    });
		setBackground(Consts.Colors.GRAFFIK_GRAY);
		// Null layout, so the fields and the labels built in paintComponent stay at the pixel
		// positions given to them.
		setLayout(null);
		
		xPxField = new JTextField();
		xPxField.setBounds(160, 123, 86, 20);
		add(xPxField);
		xPxField.setColumns(10);
		
		JLabel lblXpx = new JLabel("xPx");
		lblXpx.setForeground(Color.WHITE);
		lblXpx.setBounds(121, 126, 30, 14);
		add(lblXpx);
		
		JLabel label = new JLabel("x val");
		label.setForeground(Color.WHITE);
		label.setBounds(121, 160, 30, 14);
		add(label);
		
		xField = new JTextField();
		xField.setColumns(10);
		xField.setBounds(160, 157, 86, 20);
		add(xField);
		
		// The X reset calls repaintAll, so every existing canvas redraws with the default time
		// range.
		resetGridXScale();
		resetGridYScale();
		
		// Set here so that getX works before the first setBounds or paint calls updatePxVals.
		zeroXPx = panelMargin + axisMarginVert;
	}
	
	public void resetGridXScale() {
	    
		//set axis range values to default
	    
	    setMinX(0);
	    setRangeX(DEFAULT_RANGE);
	}
	
	public void resetGridYScale() {
	    
		//set axis range values to default
		
	    setMinY(0);
	    setRangeY(DEFAULT_RANGE);
	}
	
	public float getSlopeDegrees(float slope) {
		return (float) Math.toDegrees(getSlopeRadians(slope));
	}
	
	/**
	 * Scales the slope by the X and Y grid steps and the pixel aspect ratio, then negates the
	 * arctangent because screen Y grows downward; xInc and yInc are only current after a paint or
	 * setRangeX.
	 */
	public float getSlopeRadians(float slope) {
		return (float) (-Math.atan(slope * xInc / (yInc / getAspectRatio())));
	}
	
	/**
	 * Height over width of the plotting area, in pixels.
	 */
	public float getAspectRatio() {
		return getRangeYPX() / getRangeXPX();
	}
	
	public float getX(float xPx) {
		//returns an x value based on a pixel position
	    
        float pct = (xPx - zeroXPx) / rangeXPx;
        // Linear map: with a 1000 px plot starting at 75 and the default range 0..100000, xPx 575
        // gives pct 0.5 and returns 50000.
        return pct * rangeX + minX;
	}
	
	public float getY(float yPx) {
		//returns a y value based on a pixel position
	    
	    float pct = 1 - (yPx - panelMargin) / rangeYPx;
	    // Inverted because pixel Y grows downward, so yPx at panelMargin returns maxY and yPx at
	    // maxYPx returns minY.
	    return pct * rangeY + minY;
	}
	
	public float getXPx(float x) {
	    //returns an xPx coordinate based on an x value
	    
	    if (rangeXPx == 0) {
	        // Until the first setBounds or paint, rangeXPx is 0 and every value would map onto
	        // minXPx, so the bounds are computed now.
	        updatePxVals();
	    }
	    
	    float pct = (x - minX) / rangeX;
	    return pct * rangeXPx + minXPx;
	}
	
	public float getYPx(float y) {
	    //returns a yPx coordinate based on a y value
	    
	    if (rangeYPx == 0) {
	        updatePxVals();
	    }
	    
	    // Reverse of getY, so y = maxY maps to minYPx at the top.
	    float pct = 1 - (y - minY) / rangeY;
	    return pct * rangeYPx + minYPx;
	}
	
	public static float getXInc() {
	    return xInc;
	}
	
	public float getYInc() {
	    return yInc;
	}
	
	/**
	 * Includes both edges, whereas mousePressed uses an exclusive range.
	 */
	public boolean isMouseXLegal(MouseEvent e) {
	    if (e.getX() >= minXPx && e.getX() <= maxXPx) {
	        return true;
	    }
	    
	    return false;
	}
	
	public boolean isMouseYLegal(MouseEvent e) {
	    if (e.getY() >= minYPx && e.getY() <= maxYPx) {
	        return true;
	    }
	    
	    return false;
	}
	
	/**
	 * Static, so the new range applies to every canvas and all of them repaint.
	 */
	public static void setRangeX(int range) {
		rangeX = range;
		// Float division keeps fractions, for example 100000 / 10 = 10000; computing it here keeps
		// getXInc current before the next paint.
		xInc = rangeX / vertLineCount;
		maxX = minX + rangeX;
		repaintAll();
	}
	
	public static float getRangeX() {
		return rangeX;
	}
	
	/**
	 * Per canvas, so only this canvas repaints.
	 */
	public void setRangeY(int range) {
	    rangeY = range;
	    maxY = minY + rangeY;
		repaint();
	}
	
	public float getRangeY() {
	    return rangeY;
	}
	
	/**
	 * Moves the window and keeps its width, so maxX shifts along with minX.
	 */
	public static void setMinX(int min) {
		minX = min;
		maxX = minX + rangeX;
		repaintAll();
	}
	
	public void setMinY(int min) {
	    minY = min;
	    maxY = minY + rangeY;
	    repaint();
	}
	
	public static float getMinX() {
		return minX;
	}
	
	public float getMinY() {
	    return minY;
	}
	
	public float getMinXPx() {
	    return minXPx;
	}
	
	public float getMaxXPx() {
	    return maxXPx;
	}
	
	public float getRangeXPX() {
		return maxXPx - minXPx;
	}
	
	public float getMinYPx() {
	    return minYPx;
	}
	
	public float getMaxYPx() {
	    return maxYPx;
	}
	
	public float getRangeYPX() {
	    return maxYPx - minYPx;
	}
	
	public static float getMaxX() {
		return maxX;
	}
	
	public float getMaxY() {
	    return maxY;
	}
	
	public static float getZeroXPx() {
	    //returns xPx coordinate X = 0
		return (panelMargin + axisMarginVert);
	}
	
	/**
	 * Recomputed from the program model on each call, so a change of mode or frame count takes
	 * effect at once.
	 */
	public static float getBoundX() { 
	    //returns the "end" of the grid (total milliseconds in video mode, frames * 1000 otherwise)
	    
	    updateBoundX();
	    return boundX;
	}
	
	private static void updateBoundX() {
	    
	    if (ProgramModel.isVideoMode() == false) {
	        // Each frame spans 1000 units, which matches the val / 1000 frame labels in
	        // paintComponent.
	        boundX = (float) ProgramModel.getFrames() * 1000;
	    } else {
	        boundX = (float) ProgramModel.getContVidDuration().getTotalMillis();
	    }
	}
	
	public float getBoundY() {
		// returns the "end" of the grid
		updateBoundY();
		return boundY;
	}

	private void updateBoundY() {
		// Read again on each call from this canvas's motor end position.
		boundY = ControllerModel.getController(controller).getMotor(axis).getEndPos();
	}

	/**
	 * The pixel bounds follow a new size at once, so key points placed before the next paint use
	 * them.
	 */
	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		updatePxVals();
	}

	private void updatePxVals() {

	    // A 1090 by 600 panel gives X pixels 75..1075 (range 1000) and Y pixels 15..545 (range
	    // 530), which leaves room for labels left of and below the axes.
	    zeroXPx = panelMargin + axisMarginVert;
	    
	    minXPx = panelMargin + axisMarginVert;
	    maxXPx = getWidth() - panelMargin;
	    rangeXPx = Math.abs(maxXPx - minXPx);
	    
	    minYPx = panelMargin;
	    maxYPx = getHeight() - panelMargin - axisMarginHoriz;
	    rangeYPx = Math.abs(maxYPx - minYPx);
	}
    
    public static void repaintAll() {
        for (GridCanvas thisCanvas : gridList) {
            thisCanvas.repaint();
        }
    }
	
	public void paintComponent(Graphics g) {
		
		super.paintComponent(g);
		
		Graphics2D g2 = (Graphics2D) g;
		
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		
		// Removes all child components, including the previous paint's labels, so the axis labels
		// below are rebuilt on each paint instead of piling up.
		grid.removeAll();
		
		//set pen options
		
		g2.setColor(Color.BLACK);
		g2.setStroke(new BasicStroke(2));
		
		//find dimensional values
		
		updatePxVals();
		
		// With the default ranges, each grid step is 10000.
		xInc = rangeX / vertLineCount;
		yInc = rangeY / horizLineCount;
		
		// Pixel spacing between grid lines: a 1000 px plot with 10 lines gives 100 px per column.
		float horizLinePx = (rangeYPx) / (horizLineCount);
		float vertLinePx = (rangeXPx) / (vertLineCount);
		
        g2.draw( new Rectangle2D.Float( panelMargin, 
                                        panelMargin, 
                                        this.getWidth() - panelMargin * 2, 
                                        this.getHeight() - panelMargin * 2 ) ); // outer border
        
        // axes
        
        g2.drawLine( panelMargin + axisMarginVert, panelMargin, panelMargin + axisMarginVert, this.getHeight() - panelMargin );
        g2.drawLine( panelMargin, this.getHeight() - panelMargin - axisMarginHoriz, this.getWidth() - panelMargin, this.getHeight() - panelMargin - axisMarginHoriz );
        
        //create the axis value labels
        
        Dimension labelSize = new Dimension(100, 30);
		
		//set smaller stroke for point lines
		
		g2.setStroke(new BasicStroke(1));
		
		//inner vertical lines loop
		
		for (int i = 1; i <= vertLineCount; i++) {
		    // Line i marks value i*xInc + minX; the first line is one step right of the Y axis and
		    // the last lies on maxXPx.
		    g2.draw(new Line2D.Float(i*vertLinePx + minXPx, panelMargin, i*vertLinePx + minXPx, getHeight() - panelMargin));
		            
		    int val = (int) (i*xInc + (minX));
		    String text;
		    
			if (ProgramModel.isVideoMode()) { 
			    
				// Video values are in milliseconds, so 75500 gives sec 15, min 1, millis 500 and
				// the text 1'15.5".
				int sec = (val/1000) % 60;
				int min = ((val/1000) - sec)/60;
				float millis = val - (min*60000) - (sec*1000);				
				float finalSec = (float) sec + (millis/1000);
	
			    text = Integer.toString(min) + "'" + String.format("%.1f", finalSec) + "\"";
				
			} else {
				
			    // Outside video mode one frame is 1000 units, so integer division gives the frame
			    // number.
			    text = Integer.toString(val/ 1000);
			}
			
            JLabel label = new JLabel(text);
            label.setHorizontalAlignment(SwingConstants.RIGHT);
            label.setSize(labelSize);
            
            Point location = new Point();
            // The right-aligned label ends textOffset pixels left of its grid line, with its top
            // on the X axis.
            location.setLocation(i * vertLinePx + minXPx - label.getWidth() - textOffset, maxYPx);
            
            label.setLocation(location);
            
            grid.add(label);
	    }
		
		//inner horizontal lines loop
		
		if (MotorModel.getTotalMotorCount() > 0) {
		    // Three axes per controller, so controller 1, axis 2 reads absolute motor 5.
		    MotorModel mot = MotorModel.getAbsoluteMotor( ( controller * 3 ) + axis );
		
    		boolean centimeters = ( mot.getUnits().getName().equals(MotorModel.Unit.CENTIMETER.getName()) );
    		
    		for (int i = 1; i <= horizLineCount; i++){
    		    
    			// Lines run top down from minYPx + horizLinePx, while labels count up from the X
    			// axis, so label i lands on line horizLineCount - i and the top border gets the
    			// largest value.
    			g2.draw( new Line2D.Float(panelMargin, i*horizLinePx + minYPx, maxXPx, i*horizLinePx + minYPx) );
    			
    			// Truncated to a whole number, then divided by stepsPerUnit to show motor units.
    			float val = (float) ( (int) (i*yInc + minY) );  // value at this grid line
    			
    			float stepsPerUnit = mot.getStepsPerUnit();
    			val = val / stepsPerUnit;
    			
    			if (centimeters) {
    			    // For centimeter motors, the per-unit value is multiplied by 2.54 before
    			    // display.
    			    val *= 2.54F;
    			}
    			
    			String posText = String.format("%.1f", val);
                JLabel position = new JLabel( posText );
                position.setHorizontalAlignment(SwingConstants.CENTER);
                position.setSize(labelSize);
                
                Point location = new Point();
                // Centered in the margin left of the Y axis, level with the value it names.
                location.setLocation(minXPx - (position.getWidth()/2) - (axisMarginVert / 2), maxYPx - i*horizLinePx);
                
                position.setLocation(location);
                
                grid.add(position);
    		}
		
            // Capitalizes the first letter of the unit name, except centimeters, which become
            // "cm"; the label sits near the origin.
            String unitName = mot.getUnits().getName();
    		if (!unitName.equals(MotorModel.Unit.CENTIMETER.getName())) {
    		    unitName = unitName.substring(0,1).toUpperCase() + unitName.substring(1);
    		} else {
    		    unitName = "cm";
    		}
    		
            JLabel yUnits = new JLabel( unitName );
            yUnits.setHorizontalAlignment(SwingConstants.CENTER);
            yUnits.setSize(labelSize);
            
            Point yUnitLoc = new Point();
            yUnitLoc.setLocation(minXPx - (yUnits.getWidth()/2) - (axisMarginVert / 2) - 5, maxYPx - 5);
            
            yUnits.setLocation(yUnitLoc);
            
            grid.add(yUnits);
            
            // Time unit under the origin, "Sec" in video mode and "Frames" otherwise; like the Y
            // labels, it appears only when at least one motor exists.
            JLabel xUnits = new JLabel( "" );
            if (ProgramModel.isVideoMode()) {
                xUnits.setText("Sec");
            } else {
                xUnits.setText("Frames");
            }
            xUnits.setHorizontalAlignment(SwingConstants.CENTER);
            xUnits.setSize(labelSize);
            
            Point xUnitLoc = new Point();
            xUnitLoc.setLocation(minXPx - (xUnits.getWidth()/2) - (axisMarginVert / 2) + 5, maxYPx + 15);
            
            xUnits.setLocation(xUnitLoc);
            
            grid.add(xUnits);
		}
	}
}
