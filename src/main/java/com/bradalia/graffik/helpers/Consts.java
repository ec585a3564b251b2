/*
 * Holds shared colours, each built from red, green and blue values in the range 0..255.
 */
package com.bradalia.graffik.helpers;

import java.awt.Color;

public class Consts {
	public static class Colors {
		public static final Color GRAFFIK_GRAY = new Color(45, 45, 45);
		public static final Color PURPLE = new Color(160, 32, 240);
		public static final Color OPEN_PORT = new Color(120, 200, 120);
		public static final Color CLOSED_PORT = new Color(220, 110, 110);
	}
}
