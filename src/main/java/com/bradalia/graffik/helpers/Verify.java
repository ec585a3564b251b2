/*
 * Checks that text is an unsigned decimal with at most one digit after the point.
 */
package com.bradalia.graffik.helpers;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Verify {
	/*
	 * floatFormat checks if text is a valid float 
	 */
	public static boolean floatFormat(String text) {	
		// Minus signs and exponents fail here; several dots pass this check but then fail in
		// BigDecimal. Example: 2.5 passes and 2.55 fails.
		Pattern checkRegex = Pattern.compile("^([.]|[0-9])+$");	
		Matcher regexMatcher = checkRegex.matcher(text);		
		if (regexMatcher.find()) {		
			try {
				BigDecimal p = new BigDecimal(text);
				if (p.scale() <= Math.abs(1))
					return true;
				else
					return false;
			} catch (NumberFormatException ex) {
				return false;
			}
		}
		else {
			System.out.println("Contains bad chars");
			return false;
		}
	}	
}
