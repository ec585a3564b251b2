package com.bradalia.graffik.helpers;

import javax.swing.JFormattedTextField;

/**
 * DPFormattedNumberField is an extension of the JFormattedTextField with custom formatting options
 * Decimal Places 
 * 
 *
 */
public class DPFormattedNumberField extends JFormattedTextField{	

	/**
	 *  Specifies the type of data allowed in the field
	 * @param INTEGER - integers only
	 * @param LONG - Long data type, integers only
	 * @param FLOAT - single precision floating point
	 * @param DOUBLE - double precision floating point
	 * @param NONE - no protection
	 */
	public static enum Type {
		INTEGER, LONG, FLOAT, DOUBLE, NONE
	}
	
	/**
	 * Bounds default to the full range of the chosen type. DOUBLE and NONE both get the double
	 * range.
	 */
	public DPFormattedNumberField(DPFormattedNumberField.Type formatType)
	{
		super();
		this.formatType = formatType;
		if (formatType == DPFormattedNumberField.Type.FLOAT)
		{
			maxVal = Float.MAX_VALUE;
			minVal = -Float.MAX_VALUE;
		}
		else if (formatType == DPFormattedNumberField.Type.INTEGER)
		{
			maxVal = Integer.MAX_VALUE;
			minVal = Integer.MIN_VALUE;
		} 
		else if (formatType == DPFormattedNumberField.Type.LONG)
		{
			maxVal = Long.MAX_VALUE;
			minVal = Long.MIN_VALUE;
		}
		else
		{
			maxVal = Double.MAX_VALUE;
			minVal = -Double.MAX_VALUE;
		}
	
	}
	/**
	 * Bounds are stored as given and later clamp parsed values in checkFloat and checkInteger.
	 */
	public DPFormattedNumberField(DPFormattedNumberField.Type formatType, float minVal, float maxVal)
	{
		super();
		this.maxVal = maxVal;
		this.minVal = minVal;
		this.formatType = formatType;

	}
	
	
	public void setFormatType(DPFormattedNumberField.Type type)
	{
		formatType = type;
	}
	
	public DPFormattedNumberField.Type getFormatType()
	{
		return formatType;
	}
	
	public void checkFormat()
	{
		checkFormat(0);
	}
	
	/**
	 * Only FLOAT keeps decimals; every other type, LONG and DOUBLE included, goes through
	 * checkInteger. A places value of 0 selects the one-place default.
	 */
	public void checkFormat(int places)
	{
		if (formatType == DPFormattedNumberField.Type.FLOAT)
		{
			if (places == 0)
			{
				checkFloat();
			}
			else
			{
				checkFloat(places);
			}
		}
		else {
			checkInteger();
		}
	}
	
	/*
	 * Default places to show on floating point is 1
	 */
	public void checkFloat()
	{
		checkFloat(1);
	}
	/**
	 * Rewrites the field to a fixed number of decimals, clamped to the bounds. Text that fails to
	 * parse is replaced by the last accepted text, which starts out empty.
	 */
	public void checkFloat(int places)
	{
		String text = field.getText();
		boolean success = false;
		try {
			// example input: 3.456  (places = 2)
			text = setPlaces(text, places);  // => 3.45
			float value = Float.parseFloat(text);	
			if (value > maxVal)
				value  = (float) maxVal;
			else if (value < minVal)
				value = (float)minVal;
			// Clamping can change the value, so the text is rebuilt from the float and trimmed
			// again.
			text = Float.toString(value);
			text = setPlaces(text, places);  // => 3.45
			int decimalIndex = text.indexOf(Character.valueOf('.').toString());
			
			if (decimalIndex == -1)
				text = text + ".0";
			else // truncate anyway in case of something that decays to .0 value
				text = text.substring(0, decimalIndex+1+places);
			success = true;	
		}
		 catch(NumberFormatException exception) {
			   success = false; // it'll get caught below      
		 }
		if (success)
		{
			lastText = text;
			field.setText(text);
		}
		else
		{
			field.setText(lastText);
		}
	
	}
	
	
	/**
	 * Truncates to places decimals, never rounding, then pads with zeros. For example, "3.456"
	 * with 2 places gives "3.45", "7" gives "7.00" and ".5" gives "0.50". A float's exponent form
	 * is written out first, so "1.0E7" gives "10000000.00".
	 */
	private String setPlaces(String floatStr, int places)
	{		
		if (floatStr.matches("[-+]?[0-9.]+[eE][-+]?[0-9]+"))
		{
			java.math.BigDecimal plain = new java.math.BigDecimal(floatStr);
			floatStr = plain.setScale(Math.max(plain.scale(), 1)).toPlainString();
		}
		int decimalIndex = floatStr.indexOf(Character.valueOf('.').toString());
		int textPlaces = floatStr.length()-floatStr.indexOf(Character.valueOf('.').toString())-1;
		if (decimalIndex == -1) // add an initial .
		{
			floatStr = floatStr + ".";
		}
		
		if (decimalIndex!=-1 && floatStr.length() > decimalIndex+1+places)
		{
			// we only want places to the right of the decimal point
			floatStr = floatStr.substring(0,decimalIndex+1+places);
		}
		
		if (decimalIndex == 0)  // add a leading zero .123, some views may like to see 0.123
		{
			floatStr = "0" + floatStr;
		}
		
				// now need to make sure we have places digits after the decimal
		while (textPlaces < places)
		{		
			floatStr = floatStr+"0";
			textPlaces = floatStr.length()-floatStr.indexOf(Character.valueOf('.').toString())-1;
		}
		
		return floatStr;
	}
	
	/**
	 * Clamps to the bounds and writes back the plain integer. Text that fails to parse is replaced
	 * by the last accepted text.
	 */
	public void checkInteger()
	{
		String text = field.getText();
		boolean success = false;
		try {		
			// The decimals are dropped, so "3.7" becomes 3.
			int decimalIndex = text.indexOf(Character.valueOf('.').toString());
			if (decimalIndex != -1)
			{
				text = text.substring(0, decimalIndex);
			}
			long value = Long.parseLong(text);
			
			if (value > maxVal)
				value  =  (long) maxVal;
			else if (value < minVal)
				value =  (long)minVal;
			text = Long.toString(value);
			
			success = true;
		}
		 catch(NumberFormatException exception) {
			   success = false; // it'll get caught below      
		 }
		if (success)
		{
			lastText = text;
			field.setText(text);
		}
		else
		{
			field.setText(lastText);
		}
		
	}
	
	/**
	 * Alias for this, so the check methods read and write this same field.
	 */
	DPFormattedNumberField field = this;
	/**
	 * Last text that passed a check, restored when new input does not parse.
	 */
	private String lastText = "";
	private double maxVal,minVal;
	DPFormattedNumberField.Type formatType;
	

	
}
