/*
 * Contract for dialogs: confirm, dismiss, and supply the message text.
 */
package com.bradalia.graffik.helpers;

public interface DialogInterface {
	void ok();
	void cancel();
	String getMessage();
}
