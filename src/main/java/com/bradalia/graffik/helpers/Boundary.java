/*
 * Stores a rectangle as float bounds and converts a point into fractions of its width and height.
 */
package com.bradalia.graffik.helpers;

import java.awt.Point;

public class Boundary {
	private float xMin, xMax, yMin, yMax;

	public static class Pct2D {
		private float x, y;

		public Pct2D(float x, float y) {
			this.x = x;
			this.y = y;
		}

		public float getX() {
			return x;
		}

		public float getY() {
			return y;
		}
	}

	public void setBounds(float xMin, float xMax, float yMin, float yMax) {
		this.xMin = xMin;
		this.xMax = xMax;
		this.yMin = yMin;
		this.yMax = yMax;
	}

	public float getXMin() {
		return xMin;
	}

	public float getXMax() {
		return xMax;
	}

	public float getYMin() {
		return yMin;
	}

	public float getYMax() {
		return yMax;
	}

	public float getXRange() {
		return xMax - xMin;
	}

	public float getYRange() {
		return yMax - yMin;
	}

	/**
	 * For example, with x bounds 10..110, x = 60 gives (60 - 10) / 100 = 0.5. A point outside the
	 * bounds gives a value below 0 or above 1.
	 */
	public Pct2D getPctLocation(Point p) {
		return new Pct2D((p.x - xMin) / getXRange(), (p.y - yMin) / getYRange());
	}
}
