/*
 * Callback the keypad dialog runs after writing an accepted value into its field.
 */
package com.bradalia.graffik.gui.main.keypad;

public interface KeypadInterface {
    public void acceptAction();
}
