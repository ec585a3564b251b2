/*
 * Holds the keypad's text buffer as one lazily created instance; destroy drops it so the next
 * getInstance starts empty. The keypad dialog appends to it, removes its last character or
 * overwrites it whole, then reads it back for display.
 */
package com.bradalia.graffik.gui.main.keypad;

public class KeypadModel {
    String output = "";

    private volatile static KeypadModel instance;

    public static KeypadModel getInstance() {
        if (instance == null) {
            synchronized (KeypadModel.class) {
                if (instance == null) {
                    instance = new KeypadModel();
                }
            }
        }
        return instance;
    }

    public static void destroy() {
        instance = null;
    }

    private KeypadModel() {}

    public void setText(String text) {
        output = text;
    }

    public void addText(String thisString) {
        output += thisString;
    }

    /**
     * Examples: 123 becomes 12, both 5 and -5 become empty, and empty text stays empty because
     * neither branch matches.
     */
    public void del() {
        //Clear everything when only one character, or a "-" sign plus one character, is left
        if (output.length() == 1 || output.length() == 2 && output.substring(0, 1).equals("-")) {
            output = "";
        } else if (output.length() > 1) {
            output = output.substring(0, output.length() - 1);
        }
    }

    public String getText() {
        return output;
    }
}
