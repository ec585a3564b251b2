/*
 * Stand-in for the knob library's handle icons, written from its caller (StageRKnob) only: plain
 * coloured dots drawn in code.
 */
package jknobfancy;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class JKnobHandleIcons {
	public static ImageIcon medBlueDot() {
		return dot(16, Color.BLUE);
	}

	public static ImageIcon smallGreenDot() {
		return dot(12, Color.GREEN);
	}

	private static ImageIcon dot(int size, Color color) {
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(color);
		g.fillOval(0, 0, size - 1, size - 1);
		g.dispose();
		return new ImageIcon(image);
	}
}
