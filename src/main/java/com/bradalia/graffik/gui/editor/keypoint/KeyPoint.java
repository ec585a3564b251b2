package com.bradalia.graffik.gui.editor.keypoint;

import com.bradalia.graffik.gui.editor.layers.GridCanvas;
import com.bradalia.graffik.gui.editor.layers.KfPanel;
import com.bradalia.graffik.gui.editor.layers.SplinePanel;
import com.bradalia.graffik.gui.main.KfEditorPanel;
import com.bradalia.graffik.gui.main.PrimaryPanel;
import com.bradalia.graffik.helpers.SplineChecker;
import com.bradalia.graffik.models.KeyAxisModel;
import com.bradalia.graffik.models.KeyFrameModel;
import com.bradalia.graffik.models.MotorModel;
import com.bradalia.graffik.models.ProgramControl;
import com.bradalia.graffik.models.ProgramModel;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;

/**
 * A 75x75 component centered on one key frame of one axis. Its id must equal its index in both the
 * axis model and the panel's key point list.
 */
public class KeyPoint extends JComponent implements Comparable<KeyPoint> {

	// init
	private GridCanvas grid;
	private KfPanel keyPanel;
	/**
	 * Lets the anonymous listeners reach the enclosing point.
	 */
	private KeyPoint thisPoint = this;
	private SplinePanel splinePanel;
	private ClassLoader cl = this.getClass().getClassLoader();
	
	// dot image
	private final String iconFileName = "key_point_dot.png";
	private final ImageIcon centerIcon = new ImageIcon(cl.getResource("images/"+iconFileName));
	private BufferedImage canvas;
	
	// key point dimensions
	private int height, width;
	
	// center dot settings
	private float xCenter, yCenter;
	private boolean centerSelected = false;
	private int handleSelected = -1;
	
	// handle vars
	private float gridSlope;
	private int axisAbsolute;
	
	private boolean optimizeEnabled;
	
	/**
	 * Shared by every key point. While it is true, every point skips painting and handle updates.
	 */
	private static boolean optimizing;

	// ID; match up to spline array
	private int id;

	Graphics2D g2d;
	
	private final int handleCount = 2;
	
	private Handle handle = new Handle();
	private Handle.HandleDot[] dots = handle.getDots();
	
	public KeyPoint(int _xPx, int _yPx, GridCanvas _grid, SplinePanel _splinePanel, KfPanel _keyPanel, int _axis)
	{
		axisAbsolute = _axis;
		grid = _grid;
		splinePanel = _splinePanel;
		keyPanel = _keyPanel;
	
		// an x of -1 places the point at the start, -2 at the end of the program
		float xPx = _xPx;
		float yPx = _yPx;

		if (xPx == -1)
			xPx = grid.getXPx(0);
		else if (xPx == -2)
		{
			//must handle vids...
			if (ProgramModel.isVideoMode())
			{
				// In video mode the end is the video's total length. Otherwise it is the frame
				// count times 1000.
				xPx = grid.getXPx(ProgramModel.getContVidDuration().getTotalMillis());
			}
			else
				xPx = grid.getXPx(ProgramModel.getFrames() * 1000);
		}
		
		// Constructing a key point always adds a key frame to the axis model.
		KeyAxisModel.getKFAbsAxis(axisAbsolute).addKF(Math.round(grid.getX(xPx)), grid.getY(yPx));
		 
		width = 75;
		height = 75;
		
		// center X,Y
		xCenter = width / 2;
		// Integer division: 75 / 2 gives a center of (37, 37).
		yCenter = height / 2;
		
		setSize(width, height);
		// Places the component so that its center lies on (xPx, yPx). For example, xPx 200 gives a
		// left edge of 163.
		setBounds((int) xPx - getWidth() / 2, (int) yPx - getHeight() / 2, getWidth(), getHeight());
		
		// handles
		for (int i = 0; i < handleCount; i++)
		{
			// inset radius of handle X
			int iconWidth = dots[i].getIcon().getIconWidth();
			if(i == 0){
				dots[i].setXPx(iconWidth);
			}else{
				dots[i].setXPx(width - iconWidth); 
			}
			
			dots[i].setYPx(height / 2);
			// The handle length is the distance from the center to a dot. With a 10 px icon, the
			// offset is 27 and the dots sit at x 10 and 65.
			handle.setOffset(width / 2 - iconWidth);
		}
		
		gridSlope = 0.0f;
		
		optimizeEnabled = true;
		
		// mouse listener
		addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent e)
			{
				if (ProgramControl.isRunning())
					return;
				
				// These calls set centerSelected and handleSelected, which mouseDragged reads.
				// They must run on every press, including presses that don't match a branch below.
				isOverCenter(e);
				isOverHandle(e);
				// Right-click on the center opens the menu and right-click on a handle levels it.
				// Any other press re-optimizes the axis and reloads the editor fields.
				if (isOverCenter(e) && e.getButton() == MouseEvent.BUTTON3)
				{
					openPopup(e);
				}else if(isOverHandle(e) > -1 && e.getButton() == MouseEvent.BUTTON3){
					resetHandle();
				}else{
					KfPanel.getPanels().get(thisPoint.axisAbsolute).optimizePoints();
					PrimaryPanel.getKeyPointPanel().loadValsFromModel(thisPoint.axisAbsolute, thisPoint.id);					
				}
			}
			
			private void openPopup(MouseEvent e)
			{
				KeyPointPopup menu = new KeyPointPopup();
				// Zero Velocity is offered only while velocity is manual.
				menu.resetVel.setVisible(!thisPoint.optimizeEnabled);
				menu.show(e.getComponent(), e.getX(), e.getY());
			}
			
			public void mouseClicked(MouseEvent e){
				// A double-click switches between optimized and manual velocity.
				if(e.getClickCount() == 2){
					if (ProgramControl.isRunning())
						return; 
										
					toggleOptimize();
				}
					
			}
			
			public void mouseReleased(MouseEvent e)
			{
				if (ProgramControl.isRunning())
					return;
				
				// Clearing the selection means a later drag moves nothing until a new press
				// selects something.
				centerSelected = false;
				handleSelected = -1;
				SplinePanel.setDragging(false);
				SplinePanel.updateAll();
				KfPanel.getPanels().get(thisPoint.axisAbsolute).optimizePoints();
				KfPanel.staticNudgeAllPoints();
				
				KfEditorPanel.getInstance().loadValsFromModel(thisPoint.axisAbsolute, thisPoint.id);
			}
		});

		// mouse motion listener
		addMouseMotionListener(new MouseMotionAdapter()
		{
			public void mouseDragged(MouseEvent e)
			{
				if (ProgramControl.isRunning())
					return;
				
				// Any drag marks the program as not ready.
				ProgramControl.setProgramReady(false);
				SplinePanel.setDragging(true);
				
				if (centerSelected){

					// The point moves itself, so its own coordinates shift under the mouse.
					// Working in grid coordinates avoids this.
					e = SwingUtilities.convertMouseEvent(thisPoint,  e, grid);			
					int newX = thisPoint.getX();
					int newY = thisPoint.getY();

					ArrayList<KeyPoint> keyPoints = keyPanel.getKPList();
					
					// X is clamped to the grid, then refused if it would pass a neighbour's
					// center. This keeps points in x order so that ids keep matching list indexes.
					// A refused x leaves the point where it was.
					if (!KfPanel.getLockX())
					{
						int mouseX = e.getX();
						
						GridCanvas panel = GridCanvas.getPanels().get(axisAbsolute);
						
						if (mouseX < panel.getMinXPx())
							mouseX = (int)panel.getMinXPx();
						else if (mouseX > panel.getMaxXPx())
							mouseX = (int)panel.getMaxXPx();
						
						boolean xOK = true;
						// A lone point has no neighbours to check against.
						if (keyPoints.size() > 1)
						{
							if (id == 0 && mouseX > keyPoints.get(id+1).getXCenter())
							{
								System.out.println("1st key point limited by next higher");
								xOK = false;	
							}
							else if (id == keyPoints.size()-1 && mouseX < keyPoints.get(id-1).getXCenter())
							{
								System.out.println("Last key point limited by next lower");
								xOK = false;
							}
							else if (id > 0 && id < keyPoints.size()-1)
							{
								if (mouseX < keyPoints.get(id-1).getXCenter() || mouseX > keyPoints.get(id+1).getXCenter())
								{
									System.out.println("Key point limited by lower/high point");
									 xOK = false;								
								}
							}
						}
							
						if (xOK)
							newX = mouseX - thisPoint.getWidth() / 2;
					}
					
					if (!KfPanel.getLockY())
					{
						int mouseY = e.getY();
						
						GridCanvas panel = GridCanvas.getPanels().get(axisAbsolute);
						if (mouseY > panel.getMaxYPx())
							mouseY = (int)panel.getMaxYPx();
						else if (mouseY < panel.getMinYPx())
							mouseY = (int)panel.getMinYPx();						
						
						newY = mouseY - thisPoint.getHeight() / 2;
					}
					
					// The component moves, then the model is written from its new center.
					updateLocation(newX, newY);
					splinePanel.update();
				}
				else if(handleSelected > -1){
					moveHandle(e);
					splinePanel.update();
				}
				
				// This runs on every drag, even when nothing is selected.
				KfPanel.getPanels().get(thisPoint.axisAbsolute).optimizePoints();
				PrimaryPanel.getKeyPointPanel().loadValsFromModel(thisPoint.axisAbsolute, thisPoint.id);
			}
			
	
		});
	}
	
	
	/**
	 * Turning optimization on re-optimizes all points. Turning it off levels this handle.
	 */
	private void toggleOptimize()
	{
		optimizeEnabled = !optimizeEnabled;
		
		if (thisPoint.optimizeEnabled)
			KfPanel.staticOptimizeAllPoints();
		else if (!thisPoint.optimizeEnabled)
			thisPoint.resetHandle();
		
		KfEditorPanel.getInstance().loadValsFromModel(thisPoint.axisAbsolute, thisPoint.id);
	}
	
	private void deletePoint()
	{		
		KfPanel.staticRemoveKeyPoint(thisPoint.axisAbsolute, thisPoint.id);
		PrimaryPanel.getKeyPointPanel().clear();
	}
	
	private void resetHandle()
	{
		setHandleAngle(0, true);
		splinePanel.update();				
		PrimaryPanel.getKeyPointPanel().loadValsFromModel(thisPoint.axisAbsolute, thisPoint.id);
	}
	
	/**
	 * Only interior points of an axis with at least three key frames are optimized. Level points,
	 * peaks and valleys get a level handle instead.
	 */
	public void optimizePointVel()
	{
		if (!optimizeEnabled)
			return;
		
		KeyAxisModel axisModel = KeyAxisModel.getKFAbsAxis(thisPoint.axisAbsolute);			
		int kfCount = axisModel.getKFCount();
		List<KeyFrameModel> frames = axisModel.getKeyFrames();
		
		// make sure it isn't the starting or ending point and that there are at least 3 points
		if (thisPoint.getID() == 0 || (kfCount <= 2 || thisPoint.getID() >= kfCount - 1))
			return;
		
		int id = thisPoint.getID();
		
		KeyFrameModel thisFrame = axisModel.getKF(id);

		float thisTime = thisFrame.getTime();

		float beforePos = frames.get(id-1).getPosition();
		float pos = frames.get(id).getPosition();
		float afterPos = frames.get(id+1).getPosition();
			
		// don't optimize if either side is level or the point is a local peak or valley
		if (beforePos == pos || afterPos == pos || (beforePos > pos && afterPos > pos) || (beforePos < pos && afterPos < pos))
		{	
			resetHandle();
			return;
		}
		else
			optimizePointVel(thisTime, beforePos, pos, afterPos);
	}
	
	/**
	 * Steps velocity up from 0 in the direction from the previous position toward the next one,
	 * writing each try into the model. Stops at the first value where SplineChecker reports a
	 * reversal, then keeps the value one step back. The loop ends only when reverses returns true.
	 */
	private void optimizePointVel(float time, float beforePos, float pos, float afterPos)
	{		
		SplineChecker check = new SplineChecker();
		
		// Step size: in stills mode, a reversal first seen at 0.37 keeps 0.36.
		float velIncrement = (ProgramModel.isVideoMode()) ? .1f : .01f;
		
		//adjust in the desired direction
		velIncrement = ((afterPos - beforePos) >= 0) ? velIncrement : -velIncrement;
		
		optimizing = true;
		KeyAxisModel thisAxis = KeyAxisModel.getKFAbsAxis(thisPoint.axisAbsolute);
		
		float thisVel = 0;
		while (optimizing)
		{
			thisVel += velIncrement;
			
			// id here is the field, not a local.
			thisAxis.editKF(id, time, pos, thisVel);
			if (check.reverses(thisPoint.axisAbsolute, id -1, id + 1))
			{
				float finalVel = thisVel - velIncrement;
				thisAxis.editKF(id, time, pos, finalVel);
				optimizing = false;
			}
		}
		
		// optimizing is false again here, so updateHandles does not return early.
		updateHandles();
	}
	
	
	public boolean isOptimizeEnabled()
	{
		return optimizeEnabled;
	}
	
	/**
	 * paintComponent - draw the key point
	 */
	@Override
	protected void paintComponent(Graphics g)
	{
		if (optimizing)
			return;
		
		// Painting goes to a fresh ARGB image, which is then copied to the screen.
		canvas = new BufferedImage(getSize().width, getSize().height, BufferedImage.TYPE_INT_ARGB);
		g2d = (Graphics2D) canvas.getGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setComposite(AlphaComposite.SrcOver.derive(1f));
		
		// line
		if (!optimizeEnabled){
			g2d.setColor(new Color(0.5f, 0.5f, 0.5f));
			g2d.setStroke(new BasicStroke(2.0f));
			g2d.draw(new Line2D.Float(dots[0].getXPx(), dots[0].getYPx(), dots[1].getXPx(), dots[1].getYPx()));
		}
		
		// draw center icon
		float x = (this.getWidth() - centerIcon.getIconWidth()) / 2;
		float y = (this.getHeight() - centerIcon.getIconHeight()) / 2;
		AffineTransform t = new AffineTransform();
		t.translate(x, y);
		g2d.drawImage(centerIcon.getImage(), t, null);			
	
		
		if(!optimizeEnabled){
			// draw handle icons
			for(int i = 0; i < handleCount; i++){
				ImageIcon thisDot = dots[i].getIcon();
				// adjust X and Y to center icon on actual dot's XY
				x = (int)dots[i].getXPx() - (thisDot.getIconWidth() / 2);
				y = (int)dots[i].getYPx() - (thisDot.getIconHeight() / 2);

				// Apply affine transforms to image
				t = new AffineTransform();
				t.translate(x, y);
				
				// draw this handle
				g2d.drawImage(thisDot.getImage(), t, null);
			}
		}
			
		g.drawImage(canvas, 0, 0, null);
	}
	
	
	public void updateModel(){
		// Converts the component's center to grid units. X is rounded and y truncated, and the
		// slope is stored as the key frame velocity.
		KeyAxisModel.getKFAbsAxis(axisAbsolute).editKF(id, Math.round(grid.getX(thisPoint.getXCenter())), (int)grid.getY(thisPoint.getYCenter()), gridSlope);
	}
	
	public void setID(int _id)
	{
		id = _id;
	}
	
	public int getID()
	{
		return id;
	}
	
	/**
	 * compareTo - compare two key points by their x position
	 * @param compareKP - other key point to compare to
	 * @return - integer relative difference between the points, positive when this key point lies to the right of the incoming one
	 */
	@Override
	public int compareTo(KeyPoint compareKP){
		// Orders points by their left edge. All points share one width, so this matches ordering
		// by center.
		return getX() - compareKP.getX();
	}
	
	/**
	 * If the absolute position exceeds the absolute motor end position, the position is set to the
	 * motor end position. The axis is then re-optimized, reloaded and saved.
	 */
	public void nudge()
	{
		KeyFrameModel thisFrame =  KeyAxisModel.getKFAbsAxis(axisAbsolute).getKF(id);
						
		MotorModel motor = MotorModel.getAbsoluteMotor(axisAbsolute);
		
		// confine points to possible values
		int endPosAbs = Math.abs(motor.getEndPos());
		float framePosAbs = Math.abs(thisFrame.getPosition());
					
		if (framePosAbs > endPosAbs)
			thisFrame.setPosition(motor.getEndPos());
		else if (framePosAbs < 0)
			thisFrame.setPosition(0);
		
		// next, handle possible issues with points being too close to each-other
		KfPanel.getPanels().get(thisPoint.axisAbsolute).optimizePoints();
		PrimaryPanel.getKeyPointPanel().loadValsFromModel(thisPoint.axisAbsolute, thisPoint.id);

		PrimaryPanel.getKeyPointPanel().saveSettings();
	}
	
	/**
	 * updateLocation - update x/y position based on grid location
	 */
	public void updateLocation()
	{
		// Moves the component from the model, the reverse of updateModel.
		KeyFrameModel kf = KeyAxisModel.getKFAbsAxis(axisAbsolute).getKF(id);
		
		int x = (int) grid.getXPx(kf.getTime()) - getWidth() / 2;
		int y = (int) grid.getYPx(kf.getPosition()) - getHeight() / 2;

		Point location = new Point(x, y);
		
		updateLocation(location);
	}
	
	/**
	 * Takes the top-left pixel, not the center.
	 */
	public void updateLocation(int xPx, int yPx)
	{
		Point location = new Point(xPx, yPx);
			
		// calculate the handle to point towards current slope
		setHandleAngle(grid.getSlopeRadians(gridSlope), false);
		
		updateLocation(location);
		
		updateModel();
	}
	
	/**
	 * Writes the model first, then repositions the component from it.
	 */
	public void setGridX(int _gridX)
	{
		KeyAxisModel.getKFAbsAxis(axisAbsolute).getKF(id).setTime(_gridX);
		updateLocation();
	}
	public void setGridY(int _gridY)
	{
		KeyAxisModel.getKFAbsAxis(axisAbsolute).getKF(id).setPosition(_gridY);
		updateLocation();
	}
	
	public float getGridX()
	{
		return KeyAxisModel.getKFAbsAxis(axisAbsolute).getKF(id).getTime();
	}
	
	public float getGridY()
	{
		return KeyAxisModel.getKFAbsAxis(axisAbsolute).getKF(id).getPosition();
	}
	
	/**
	 * Reads the model velocity, not the local gridSlope field.
	 */
	public float getGridSlope()
	{
		return KeyAxisModel.getKFAbsAxis(axisAbsolute).getKF(id).getVel();
	}
	
	public int getXCenter()
	{
		return (thisPoint.getX() + thisPoint.getWidth() / 2);
	}
	
	public int getYCenter()
	{
		return (thisPoint.getY() + thisPoint.getHeight() / 2);
	}
	
	/**
	 * updateLocation - subcall to update location and update values
	 * @param location - point value of the new sublocation for this key point on the canvas
	 */
	private void updateLocation(Point location)
	{
		setHandleAngle(grid.getSlopeRadians(gridSlope), false);
		setLocation(location);
	}
	
	/**
	 * isOverCenter - is the mouse over the center dot
	 * @param e - mouse event
	 * @return - true/false based on whether or not mouse is over center
	 */
	private boolean isOverCenter(MouseEvent e)
	{
		// Hit test against a circle of half the icon width around the component center.
		float mouseX = e.getX() - width / 2;
		float mouseY = e.getY() - height / 2;
		double radius = Math.sqrt(Math.pow(mouseX, 2) + Math.pow(mouseY, 2));

		if (radius < centerIcon.getIconWidth() / 2)
			centerSelected = true;
		else
			centerSelected = false;

		return centerSelected;
	}
	
	/**
	 * isOverHandle - is the mouse over a handle dot
	 * @param e - mouse event
	 * @return - index of the handle dot under the mouse, or -1 if none
	 */
	private int isOverHandle(MouseEvent e)
	{
		// The first dot hit wins. Returns -1 when no dot is hit.
		handleSelected = -1;
		for(int i = 0; i < handleCount; i++){
			float mouseX = e.getX() - dots[i].getXPx();
			float mouseY = e.getY() - dots[i].getYPx();
			double radius = Math.sqrt(Math.pow(mouseX, 2) + Math.pow(mouseY, 2));
			
			if (radius < dots[i].getIcon().getIconWidth() / 2){
				handleSelected = i;
				break;
			}
		}
		return handleSelected;
	}
	
	/**
	 * moveHandle - as the handle is dragged, move the handle based on the mouse position
	 * @param e - mouse event
	 */
	private void moveHandle(MouseEvent e)
	{
		float mouseX = e.getX() - width / 2;
		float mouseY = e.getY() - height / 2;
		// atan of y/x stays within (-pi/2, pi/2), so a drag on either side of the center gives the
		// same direction. When mouseX is 0, y/0 is infinite and atan gives +/-pi/2.
		float radians = (float) Math.atan(mouseY/mouseX);
		
		handle.setRadians(radians);

		setHandleAngle(radians, true);
	}
	
	
	/**
	 * setHandleAngle - set the location of the handle points, as well as the angle of the handle
	 * @param radians - handle angle in radians
	 * @param setSlope - true/false, if set true, modifies the local gridSlope to the new slope of the handle
	 */
	private void setHandleAngle(float radians, boolean setSlope){
		// Offsets are truncated to whole pixels and mirrored about the center. With offset 27 and
		// angle 0, the dots land at x 10 and 64. The x offset is at least 1, so a handle dragged
		// straight up or down still gives the dots different x and a finite slope below.
		int xOffset = Math.max(1, (int)(handle.getOffset() * Math.cos(radians)));
		int yOffset = (int)(handle.getOffset() * Math.sin(radians));
		dots[0].setXPx(xCenter - xOffset);
		dots[0].setYPx(yCenter - yOffset);
		dots[1].setXPx(xCenter + xOffset);
		dots[1].setYPx(yCenter + yOffset);
		
		// The slope is taken left to right in grid units, so it does not depend on which dot is on
		// the left.
		if(setSlope){
			float x0 = thisPoint.getX() + dots[0].getXPx();
			float y0 = thisPoint.getY() + dots[0].getYPx();
			float x1 = thisPoint.getX() + dots[1].getXPx();
			float y1 = thisPoint.getY() + dots[1].getYPx();

			if(dots[1].getXPx() > dots[0].getXPx())
				gridSlope = (grid.getY(y1) - grid.getY(y0)) / (grid.getX(x1) - grid.getX(x0));
			else
				gridSlope = (grid.getY(y0) - grid.getY(y1)) / (grid.getX(x0) - grid.getX(x1));
		}
		
		// gridSlope is written to the model even when setSlope is false, so passing false pushes
		// the current slope.
		KeyAxisModel.getKFAbsAxis(axisAbsolute).getKF(id).setVel(gridSlope);
	
		repaint();
	}
	
	/**
	 * updateHandles - update the handles to point in the desired direction
	 */
	public void updateHandles()
	{
		if (optimizing)
			return;
		// set handle slope to current grid slope
		float vel = KeyAxisModel.getKFAbsAxis(axisAbsolute).getKF(id).getVel();
		
		// for calculating the angle of the handle, multiply by aspect ratio
		float rise = GridCanvas.getXInc() * vel * grid.getAspectRatio();
		
		float run = grid.getYInc();
		
		// Negated because Swing pixel y grows downward.
		float radians = (float) -Math.atan(rise / run);
	
		gridSlope = vel;
	
		handle.setRadians(radians);
		setHandleAngle(radians, false);
		
		// repaint spline
		splinePanel.update();
	}
	
	public class KeyPointPopup extends JPopupMenu
	{
		JMenuItem delete;
		JSeparator separator = new JSeparator();
		JMenuItem toggleVel;
		/**
		 * Left package-visible so that openPopup can hide this item.
		 */
		JMenuItem resetVel;
		
		public KeyPointPopup()
		{
			delete = new JMenuItem("Delete point");
			toggleVel = new JMenuItem("Toggle Manual Velocity");
			resetVel = new JMenuItem("Zero Velocity");
			
			add(delete);
			add(separator);
			add(toggleVel);
			add(resetVel);
			
			delete.addActionListener(new ActionListener(){

				public void actionPerformed(ActionEvent e) {
					deletePoint();
				}
				
			});
			
			toggleVel.addActionListener(new ActionListener(){

				public void actionPerformed(ActionEvent e) {
					toggleOptimize();
				}
				
			});
			
			resetVel.addActionListener(new ActionListener(){

				public void actionPerformed(ActionEvent e) {
					resetHandle();
				}
				
			});
		}
	}
}// end key point class
