package com.bradalia.graffik.helpers;

import java.text.NumberFormat;

import javax.swing.text.NumberFormatter;

public class Format {
	/**
	 * Grouping is off, so 1000 shows as 1000. Values outside min..max are rejected, and each value
	 * is an Integer.
	 */
	public static NumberFormatter integerFormat(int min, int max) {
		NumberFormat format = NumberFormat.getIntegerInstance();
		format.setGroupingUsed(false);
		NumberFormatter formatter = new NumberFormatter(format);
		formatter.setValueClass(Integer.class);
		formatter.setMinimum(min);
		formatter.setMaximum(max);
		return formatter;
	}
}
