/*
 * Prints lines prefixed by the current thread's name and sleeps without throwing.
 */
package com.bradalia.graffik.helpers;

public class ThreadManagement {
	public static void message(String text) {
		System.out.println(Thread.currentThread().getName() + ": " + text);
	}

	/**
	 * @return false if the sleep was interrupted
	 */
	public static boolean sleep(int ms) {
		try {
			Thread.sleep(ms);
			return true;
		} catch (InterruptedException e) {
			// Thread.sleep has already cleared the interrupt flag here.
			return false;
		}
	}
}
