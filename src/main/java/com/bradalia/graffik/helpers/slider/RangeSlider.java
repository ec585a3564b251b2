package com.bradalia.graffik.helpers.slider;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * Slider with two thumbs. getValue is the lower thumb and getUpperValue the upper one, kept in the
 * model as value and value + extent. Setting one thumb past the other pushes the other along, so
 * setting both in either order gives the requested pair.
 */
@SuppressWarnings("serial")
public class RangeSlider extends JSlider {

	/**
	 * Square thumbs, so the same radius holds in both orientations.
	 */
	private static final int THUMB_SIZE = 12;

	public RangeSlider() {
		super(0, 100);
	}

	@Override
	public void updateUI() {
		setUI(new RangeSliderUI(this));
		updateLabelUIs();
	}

	/**
	 * Sets the lower thumb, moving the upper one up to it if needed.
	 */
	@Override
	public void setValue(int value) {
		value = Math.max(getMinimum(), Math.min(value, getMaximum()));
		int upper = Math.max(value, getUpperValue());
		getModel().setRangeProperties(value, upper - value, getMinimum(), getMaximum(), getValueIsAdjusting());
	}

	public int getUpperValue() {
		return getValue() + getExtent();
	}

	/**
	 * Sets the upper thumb, moving the lower one down to it if needed.
	 */
	public void setUpperValue(int value) {
		value = Math.max(getMinimum(), Math.min(value, getMaximum()));
		int lower = Math.min(value, getValue());
		getModel().setRangeProperties(lower, value - lower, getMinimum(), getMaximum(), getValueIsAdjusting());
	}

	public Dimension getThumbSize() {
		return new Dimension(THUMB_SIZE, THUMB_SIZE);
	}

	/**
	 * Paints and drags both thumbs. A press away from the thumbs moves neither, since the editor
	 * drags the whole range itself.
	 */
	private static class RangeSliderUI extends BasicSliderUI {
		private final Rectangle upperThumbRect = new Rectangle();
		private RangeSlider range;
		private boolean lowerDragging, upperDragging;
		private int dragOffset;

		RangeSliderUI(RangeSlider slider) {
			super(slider);
			range = slider;
		}

		@Override
		protected void installDefaults(JSlider slider) {
			super.installDefaults(slider);
			// The track then runs one thumb radius in from each end, as the editor assumes.
			focusInsets = new Insets(0, 0, 0, 0);
		}

		@Override
		protected Dimension getThumbSize() {
			return range.getThumbSize();
		}

		@Override
		protected void calculateThumbSize() {
			super.calculateThumbSize();
			upperThumbRect.setSize(thumbRect.width, thumbRect.height);
		}

		@Override
		protected void calculateThumbLocation() {
			super.calculateThumbLocation();
			if (slider.getOrientation() == JSlider.HORIZONTAL) {
				upperThumbRect.x = xPositionForValue(range.getUpperValue()) - upperThumbRect.width / 2;
				upperThumbRect.y = trackRect.y;
			} else {
				upperThumbRect.x = trackRect.x;
				upperThumbRect.y = yPositionForValue(range.getUpperValue()) - upperThumbRect.height / 2;
			}
		}

		@Override
		public void paint(Graphics g, JComponent c) {
			super.paint(g, c);
			paintThumb(g, upperThumbRect);
		}

		@Override
		public void paintTrack(Graphics g) {
			boolean horiz = slider.getOrientation() == JSlider.HORIZONTAL;
			int cx = trackRect.x + trackRect.width / 2;
			int cy = trackRect.y + trackRect.height / 2;
			g.setColor(Color.GRAY);
			if (horiz) {
				g.fillRect(trackRect.x, cy - 2, trackRect.width, 4);
			} else {
				g.fillRect(cx - 2, trackRect.y, 4, trackRect.height);
			}
			// the selected range, between the two thumb centres
			g.setColor(Color.ORANGE);
			if (horiz) {
				int lo = thumbRect.x + thumbRect.width / 2;
				g.fillRect(lo, cy - 2, upperThumbRect.x + upperThumbRect.width / 2 - lo, 4);
			} else {
				int hi = upperThumbRect.y + upperThumbRect.height / 2;
				g.fillRect(cx - 2, hi, 4, thumbRect.y + thumbRect.height / 2 - hi);
			}
		}

		@Override
		public void paintThumb(Graphics g) {
			paintThumb(g, thumbRect);
		}

		private void paintThumb(Graphics g, Rectangle r) {
			g.setColor(slider.isEnabled() ? Color.LIGHT_GRAY : Color.GRAY);
			g.fillRoundRect(r.x, r.y, r.width - 1, r.height - 1, 4, 4);
			g.setColor(Color.DARK_GRAY);
			g.drawRoundRect(r.x, r.y, r.width - 1, r.height - 1, 4, 4);
		}

		@Override
		public void paintFocus(Graphics g) {
		}

		@Override
		protected TrackListener createTrackListener(JSlider slider) {
			return new RangeTrackListener();
		}

		private class RangeTrackListener extends TrackListener {
			@Override
			public void mousePressed(MouseEvent e) {
				if (!slider.isEnabled()) {
					return;
				}
				boolean horiz = slider.getOrientation() == JSlider.HORIZONTAL;
				boolean onLower = thumbRect.contains(e.getX(), e.getY());
				boolean onUpper = upperThumbRect.contains(e.getX(), e.getY());
				// Where the thumbs overlap, the upper one is taken unless it is already at the
				// maximum, so the pair can always be pulled apart.
				upperDragging = onUpper && (!onLower || range.getUpperValue() < slider.getMaximum());
				lowerDragging = onLower && !upperDragging;
				if (upperDragging || lowerDragging) {
					Rectangle r = upperDragging ? upperThumbRect : thumbRect;
					dragOffset = horiz ? e.getX() - (r.x + r.width / 2) : e.getY() - (r.y + r.height / 2);
					slider.setValueIsAdjusting(true);
				}
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				if (!lowerDragging && !upperDragging) {
					return;
				}
				int value = slider.getOrientation() == JSlider.HORIZONTAL
						? valueForXPosition(e.getX() - dragOffset)
						: valueForYPosition(e.getY() - dragOffset);
				// A dragged thumb stops at the other one.
				if (lowerDragging) {
					range.setValue(Math.min(value, range.getUpperValue()));
				} else {
					range.setUpperValue(Math.max(value, range.getValue()));
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				lowerDragging = false;
				upperDragging = false;
				slider.setValueIsAdjusting(false);
				slider.repaint();
			}
		}
	}
}
