package com.bradalia.graffik.helpers;

public class ThreadManagement {
	public static void message(String text) {
		System.out.println(Thread.currentThread().getName() + ": " + text);
	}
}
