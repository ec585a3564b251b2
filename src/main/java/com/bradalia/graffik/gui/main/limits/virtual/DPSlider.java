/*
 * Draws a rail from three scaled images with a cart on top, and lets the user click or drag to set
 * the cart position as a fraction from 0 to 1. setRailLength sizes the images to fit maxWidth,
 * then update() centers the component in its parent and derives the cart's pixel travel range.
 * paint and the mouse handler share minPos, maxPos and cartPct. update() must run again once the
 * slider has a parent, or after the parent resizes, for bounds and range to be right.
 */
package com.bradalia.graffik.gui.main.limits.virtual;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class DPSlider extends JComponent {
	float railLength;
	ClassLoader cl;
	ImageIcon left;
	ImageIcon rail;
	ImageIcon right;
	ImageIcon cart;
	
	int xOffset;
	int yOffset;
	

	int totalHeight;
	int stageHeight;
	int cartHeight;
	int cartWidth;
	
	int widthLeft;
	int widthRail;
	int widthRight;
	int totalWidth;
	int maxWidth;
	
	
	float scale;
	float cartPct;
	int cartPos;
	
	int minPos;
	int maxPos;	

	public DPSlider(float railLength, int maxWidth) {
		this.maxWidth = maxWidth;
		this.railLength = railLength;		
		
		// A span of 1 keeps updateCartPct from dividing by zero before update() sets the real
		// range.
		minPos = 1;
		maxPos = 2;		
		
		cl = this.getClass().getClassLoader();
		left = new ImageIcon(cl.getResource("images/stg1-left.png"));		
		rail = new ImageIcon(cl.getResource("images/rail-1inch.png"));		
		right = new ImageIcon(cl.getResource("images/stg1-right.png"));
		cart = new ImageIcon(cl.getResource("images/cart-scaled.png"));

		setRailLength(railLength);
		
		cartPct = 0.5f;
		
		this.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				updateCartPct(e);
			}				
		});		
		
		this.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				updateCartPct(e);
			}				
		});		
		
	}


	@Override
	public void paint(Graphics g) {
		
		// Rail images sit 76% of the stage height down while the cart is drawn at y 0, so the cart
		// overlaps the rail's top.
		int offset = (int) (stageHeight * 0.76);

		
		g.drawImage(left.getImage(), 0, offset, widthLeft, cartHeight, this);
		g.drawImage(rail.getImage(), widthLeft, offset,  widthRail, cartHeight, this);
		g.drawImage(right.getImage(), widthLeft + widthRail, offset, widthRight, cartHeight, this);
		g.drawImage(cart.getImage(), getCartPos(), 0, cartWidth, cartHeight, this);

		g.setColor(Color.BLACK);
	}

	// Gets the cart position in pixels
	 private int getCartPos() {		
		 // Gives the cart's left edge; e.g. minPos 30, maxPos 230 and cartPct 0.5 give 100 +
		 // widthLeft.
		 return (int)((maxPos - minPos) * cartPct) + widthLeft;		  
	}
	 
	 // Updates the cart percentage when the mouse is clicked or dragged
	private void updateCartPct(MouseEvent e) {
		
		int x = e.getX();
				
		// Clamping keeps cartPct within 0 to 1; e.g. with minPos 30 and maxPos 230, x 130 gives
		// 0.5.
		if (x < minPos) {
			x = minPos;
		} else if (x > maxPos) {
			x = maxPos;
		}
		
		cartPct = (float)(x - minPos) / (maxPos - minPos);
		
		this.repaint();
	}
	
	public void setCartPct(float pct) {
		
		// Unlike mouse input, this value is not clamped.
		cartPct = pct;		
		this.repaint();		
	}


	public float getValue() {
		return cartPct;
	}


	
	public void update() {

		int xOffset;
		int yOffset;

		try {
			// getParent() is null before the slider is added, and update() then returns with
			// bounds and travel range unchanged.
			xOffset = (getParent().getWidth() - totalWidth) / 2;
			yOffset = (getParent().getHeight() - totalHeight) / 2;
		} catch (NullPointerException e) {
			return;
		}
		
		
		this.setBounds(xOffset, yOffset, totalWidth, totalHeight);
		
		// The cart travels from half a cart width past the left end, over the rail width less one
		// cart width.
		minPos = widthLeft + cartWidth / 2;
		maxPos = minPos + widthRail - cartWidth;
		
		this.repaint();

	}

	public void setRailLength(float railLength) {
		this.railLength = railLength;
		
		widthRail = (int) (rail.getIconWidth() * railLength);
		totalWidth = left.getIconWidth() + widthRail + right.getIconWidth();
				
		// Scales all parts uniformly when the unscaled width exceeds maxWidth; e.g. 800 with
		// maxWidth 400 gives 0.5.
		if (totalWidth > maxWidth) {
			scale = (float)maxWidth / totalWidth;
		} else {
			scale = 1.0f;
		}
		
		widthLeft = (int)(left.getIconWidth() * scale);
		widthRail = (int)(widthRail * scale);
		widthRight = (int)(right.getIconWidth() * scale);
		
		totalWidth = widthLeft + widthRail + widthRight;
		stageHeight = (int) (right.getIconHeight() *  scale);
		cartHeight = (int) (cart.getIconHeight() *  scale);
		cartWidth = (int) (cart.getIconWidth() *  scale);
		totalHeight = (int) ((stageHeight + cartHeight) * 0.89);
				
		update();
		
	}
}
