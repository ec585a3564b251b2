/*
 * Builds an ArcKnob with a medium blue handle at initDeg0 and two small green handles at initDeg1
 * and initDeg2, drawn over the classpath image stage-r.png at the given width.
 */
package com.bradalia.graffik.gui.main.limits.virtual;

import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

import jknobfancy.ArcKnob;
import jknobfancy.JKnobHandleIcons;

@SuppressWarnings("serial")
public class StageRKnob extends ArcKnob
{
	public StageRKnob(double initDeg0, double initDeg1, double initDeg2, int knobWidth)
	{
		super.init(
			initDeg0, JKnobHandleIcons.medBlueDot(), 
			initDeg1, JKnobHandleIcons.smallGreenDot(), 
			initDeg2, JKnobHandleIcons.smallGreenDot(), 
			new Point2D.Double(0.5,0.296), 0.364f, 
			new ImageIcon(getClass().getClassLoader().getResource("images/stage-r.png")),
			knobWidth);
	}
}
