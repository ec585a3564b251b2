/*
 * Gives a slider a custom look built from images loaded through the class loader in the
 * constructor. The track is three images (left cap, stretched middle, right cap) scaled to 66% of
 * the slider's height, and the thumb image is drawn as a square matching the slider's height.
 * paint turns on quality rendering and antialiasing, then hands off to BasicSliderUI, which calls
 * paintTrack and paintThumb with those hints in effect. paintTrack recomputes the offset and
 * end-cap fields on every paint.
 */
package com.bradalia.graffik.gui.customui;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

public class GraffikSliderUI extends BasicSliderUI {
	private JSlider slider;
	private ClassLoader cl;
	private ImageIcon left;
	private ImageIcon right;
	private ImageIcon mid;
	private ImageIcon thumb;
	int endWidth;
	int endHeight;
	int thumbWidth;
	int xOffset;
	int yOffset;

	public GraffikSliderUI(JSlider jSlider) {
		super(jSlider);
		slider = jSlider;
		// Made non-opaque so the area around the track and thumb images is not filled with a
		// background.
		slider.setOpaque(false);
		cl = getClass().getClassLoader();

		left = new ImageIcon(cl.getResource("images/slideLeft.png"));
		mid = new ImageIcon(cl.getResource("images/slideMid.png"));
		right = new ImageIcon(cl.getResource("images/slideRight.png"));
		thumb = new ImageIcon(cl.getResource("images/joystickHandler_small.png"));
	}
	
	
	@Override
	public void paint(Graphics g, JComponent c) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	 
		super.paint(g, c);
	}

	@Override
	protected Dimension getThumbSize() {
		// Before layout the slider has zero height, so a 20x20 thumb is returned instead of a
		// zero-sized one.
		if (slider.getHeight() == 0)
			return new Dimension(20, 20);
		return new Dimension(slider.getHeight(), slider.getHeight());
	}
	
	@Override
	public void paintTrack(Graphics g) {
		float trackPct = 0.66f;
		
		// The track is inset by a quarter of the thumb width on each side. For example, a
		// 30px-high slider gives a 30px thumb and 30/4 = 7px of inset, using integer division
		// before Math.round.
		xOffset = Math.round(getThumbSize().width/4);
		// The remaining 34% of the height is split above and below the track: a 30px slider gives
		// round(0.17 * 30) = 5px.
		yOffset = Math.round(((1-trackPct)/2)*slider.getHeight());
		
		// A single scale taken from the left image is used for both end caps, so the left and
		// right images are assumed to share dimensions.
		float scale = (slider.getHeight() * trackPct) / left.getIconHeight();
		endWidth = Math.round(left.getIconWidth() * scale);
		endHeight = Math.round(left.getIconHeight() * scale);
		
		
		
		g.drawImage(left.getImage(), xOffset, yOffset, endWidth, endHeight, slider);

		g.drawImage(right.getImage(), slider.getWidth() - endWidth - xOffset, yOffset, endWidth, endHeight, slider);

		// The middle piece fills whatever lies between the two caps and the two insets, stretched
		// horizontally to the full track length.
		g.drawImage(mid.getImage(), endWidth + xOffset, yOffset, slider.getWidth() - endWidth*2 - xOffset*2,
				endHeight, slider);
		
	}
	
	@Override
	public void paintThumb(Graphics g) {
		thumbWidth = Math.round(thumb.getIconWidth() * (float) slider.getHeight() / (float)thumb.getIconHeight());
		// The thumb is drawn at the x position BasicSliderUI computed in thumbRect and centred
		// vertically on the slider.
		g.drawImage(thumb.getImage(), thumbRect.x, slider.getHeight()/2 - getThumbSize().height/2, getThumbSize().width, getThumbSize().height, slider);	
	}
}
