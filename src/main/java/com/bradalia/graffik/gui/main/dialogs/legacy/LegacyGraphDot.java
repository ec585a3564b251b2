/*
 * Provides a draggable dot for the legacy program graph that is chained to its neighbours. While
 * it is dragged, it is clamped between the previous and next dot horizontally and kept inside the
 * parent vertically. Constructing dots in order, each with the previous dot as argument, builds a
 * doubly linked chain. After each drag step the owning graph editor refreshes its output fields,
 * which read the dot's position as a fraction of the parent size through getRelativeX and
 * getRelativeY.
 */
package com.bradalia.graffik.gui.main.dialogs.legacy;

import com.bradalia.graffik.helpers.DraggableIcon;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class LegacyGraphDot extends DraggableIcon
{
	private LegacyProgramGraphEditor graph;
	/**
	 * Holds this so the anonymous drag listener can reach the dot, since inside the listener this
	 * means the adapter.
	 */
	private LegacyGraphDot thisDot = this;
	private LegacyGraphDot nextDot;
	private LegacyGraphDot prevDot;
	
	private boolean lockX;
	private boolean lockY;

	private int lastX;
	private int lastY;
	private int wRad;
	private int hRad;

	private RelativeLocation relLocation;

	/**
	 * Measures a child's position as a fraction of its parent's size less a margin on both sides.
	 * For example, a parent 416 wide with xMargin 8 gives a denominator of 400, so a child at x
	 * 100 yields 0.25. A zero denominator gives an infinite or NaN float rather than an exception.
	 */
	class RelativeLocation
	{
		float x;
		float y;

		Container parent;
		JComponent child;

		int xMargin;
		int yMargin;

		public RelativeLocation(Container parent, JComponent child)
		{
			init(parent, child, 0, 0);
		}
		
		public RelativeLocation(Container parent, JComponent child, int xMargin, int yMargin)
		{
			init(parent, child, xMargin, yMargin);
		}

		private void init(Container parent, JComponent child, int xMargin, int yMargin)
		{
			this.parent = parent;
			this.child = child;
			this.xMargin = xMargin;
			this.yMargin = yMargin;
		}

		public float getRelX()
		{
			return ((float) child.getX() / (parent.getWidth() - (xMargin * 2)));
		}

		public float getRelY()
		{
			return (float) child.getY() / (parent.getHeight() - (yMargin * 2));
		}
	}

	public LegacyGraphDot(int x, int y, int width, int height, ImageIcon icon, LegacyGraphDot prevDot, LegacyProgramGraphEditor graph)
	{
		super(x, y, width, height, icon);
		this.graph = graph;
		nextDot = null;
		
		// Also registers this dot as the next dot of prevDot, which completes the two-way link.
		setPrevDot(prevDot);

		lastX = x - (width / 2);
		lastY = y - (height / 2);
		setLocation(lastX, lastY);
		
		lockX = false;
		lockY = false;

		wRad = width / 2;
		hRad = height / 2;

		addMouseMotionListener(new MouseMotionAdapter()
		{
			public void mouseDragged(MouseEvent e)
			{
				// A locked axis keeps the last accepted coordinate instead of following the drag.
				int newX = (lockX == true) ? lastX : thisDot.getX() - thisDot.wRad;
				int newY = (lockY == true) ? lastY : thisDot.getY() - thisDot.hRad;

				int pw = thisDot.getParent().getWidth();
				int ph = thisDot.getParent().getHeight();

				int iw = thisDot.getWidth();
				int ih = thisDot.getHeight();

				// Neighbour x positions bound the move, so dots can never pass each other; the
				// ends of the chain are bounded by the parent's edges instead.
				int maxX = (nextDot == null) ? pw - iw : thisDot.nextDot.getX();
				int minX = (prevDot == null) ? 0 : thisDot.prevDot.getX();
				int maxY = ph - ih;

				if (newX > maxX)
				{
					newX = maxX;
				}

				else if (newX < minX)
				{
					newX = minX;
				}

				if (newY > maxY)
				{
					newY = maxY;
				}

				else if (newY < 0)
				{
					newY = 0;
				}
				
				// Saved so that a locked axis can reuse it on the next drag event.
				lastX = newX;
				lastY = newY;

				thisDot.setLocation(newX, newY);
				thisDot.graph.updateFields();
			}
		});
	}
	
	private void setNextDot(LegacyGraphDot next)
	{
		this.nextDot = next;
	}
	
	private void setPrevDot(LegacyGraphDot prev)
	{
		this.prevDot = prev;
		if (prev != null)
		{
			prev.setNextDot(this);
		}
	}

	/**
	 * Builds a fresh RelativeLocation on each call so the result reflects the current parent size,
	 * using half the dot's size as the margin.
	 */
	public float getRelativeX()
	{
		relLocation = new RelativeLocation(this.getParent(), this, this.wRad, this.hRad);
		return relLocation.getRelX();
	}

	public float getRelativeY()
	{
		relLocation = new RelativeLocation(this.getParent(), this, this.wRad, this.hRad);
		return relLocation.getRelY();
	}

	public boolean getLockX()
	{
		return this.lockX;
	}
	
	public void setLockX(boolean lockX)
	{
		this.lockX = lockX;
	}
	
	public boolean getLockY()
	{
		return this.lockY;
	}
	
	public void setLockY(boolean lockY)
	{
		this.lockY = lockY;
	}
}
