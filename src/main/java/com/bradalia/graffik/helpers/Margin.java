/*
 * Holds four margins fixed at construction, and their per-axis sums: left plus right, top plus
 * bottom.
 */
package com.bradalia.graffik.helpers;

public class Margin {
	private int left, right, top, bottom;

	public Margin(int left, int right, int top, int bottom) {
		this.left = left;
		this.right = right;
		this.top = top;
		this.bottom = bottom;
	}

	public int getLeft() {
		return left;
	}

	public int getRight() {
		return right;
	}

	public int getTop() {
		return top;
	}

	public int getBottom() {
		return bottom;
	}

	/**
	 * For example, left 4 and right 6 give 10.
	 */
	public int getTotalX() {
		return left + right;
	}

	public int getTotalY() {
		return top + bottom;
	}
}
