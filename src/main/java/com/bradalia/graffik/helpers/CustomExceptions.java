/*
 * Nests a checked exception type that carries only a message string.
 */
package com.bradalia.graffik.helpers;

public class CustomExceptions {
	static public class GraffikException extends Exception
	{
		private static final long serialVersionUID = 7582357975810064117L;
		public GraffikException(String message)
		{
			super(message);
		}
	}
}
