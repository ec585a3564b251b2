/*
 * Draws an image as a component the user can drag around inside its parent. Each drag position is
 * converted into the parent's coordinates, and the parent is then repainted. Each instance takes
 * the next number from a shared counter as its id.
 */
package com.bradalia.graffik.helpers;

import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class DraggableIcon extends JComponent {
	
	public DraggableIcon(int x, int y, int width, int height, ImageIcon icon)
	{
		super();
		setLocation(x - (width/2), y - (height/2));
		this.icon = icon;
		setSize(width, height);
		addMouseMotionListener(new MouseMotionAdapter() {
			// on any drag, just remap location to the parent coordinates
			public void mouseDragged(MouseEvent e)
			{
				MouseEvent ee = SwingUtilities.convertMouseEvent(thisIcon, e, thisIcon.getParent());
				int newX = ee.getX();
				int newY = ee.getY();
				
				// The cursor point becomes the top-left corner rather than the centre, so the
				// image shifts on the first drag.
				thisIcon.setLocation(newX, newY);
				thisIcon.getParent().repaint();
			}
		});
	}
	

	
	@Override
	protected void paintComponent(Graphics g) {
	    g.drawImage(icon.getImage(), 0, 0,  Math.round(icon.getIconWidth()),  Math.round(icon.getIconHeight()), this);
	}
	
	public int getID()
	{
		return id;
	}
	public ImageIcon getIcon()
	{
		return icon;
	}
	
	private DraggableIcon thisIcon = this;
	private final ImageIcon icon;
	private static int idGen = 0;
	private int id = idGen++;
	
}
