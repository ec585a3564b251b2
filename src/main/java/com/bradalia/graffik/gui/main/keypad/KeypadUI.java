/*
 * Numeric keypad dialog, shared as one lazily created instance, that fills a text field from
 * on-screen buttons. The digit, Del, decimal and Neg buttons change the text held in KeypadModel
 * and then copy it into the read-only display, which getText reads back. openDialog records the
 * target field and an optional callback, clears the text and shows the dialog. Enter writes the
 * text into that field, runs the callback, clears the text and hides the dialog, while losing
 * focus just hides it.
 */
package com.bradalia.graffik.gui.main.keypad;

import com.bradalia.graffik.gui.main.PrimaryWindow;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class KeypadUI extends JDialog {

    JTextField output = new JTextField();
    /**
     * Target of the next accept; set by openDialog and required to be non-null by acceptVal.
     */
    JFormattedTextField currentField;
    KeypadUI thisDialog = this;
    JButton bDot = new JButton(".");
    KeypadInterface thisInterface;
    /**
     * One-shot flag: when set, the next openDialog clears it and returns without showing the
     * dialog.
     */
    boolean tabSwitchSuppress = false;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built dialog.
     */
    private volatile static KeypadUI instance;

    public static KeypadUI getInstance() {
        if (instance == null) {
            synchronized (KeypadUI.class) {
                if (instance == null) {
                    instance = new KeypadUI();
                }
            }
        }
        return instance;
    }

    /**
     * Only drops the reference; the next getInstance builds a new dialog.
     */
    public static void destroy() {
        instance = null;
    }

    private KeypadUI() {
        // The Motor Settings and Units dialogs are application-modal; the keypad must still work.
        setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
        addComponentListener(new ComponentAdapter() {

            @Override
            public void componentHidden(ComponentEvent event) {
                System.out.println("********** Keypad - Dialog Closed **********");
            }
        });

        addFocusListener(new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent event) {
                thisDialog.setVisible(false);
            }
        });

        // The primary window must exist before the first getInstance, because placement is taken
        // from its frame.
        JFrame posRef = PrimaryWindow.getInstance().getFrame();
        setLocationRelativeTo(posRef);
        setSize(275, 325);
        // Replaces the relative placement using only the frame's size: an 800 by 600 frame gives x
        // = 400 + 137 = 537 and y = 300.
        setLocation(posRef.getWidth() / 2 + getWidth() / 2, posRef.getHeight() / 2);
        // Four 50-pixel key columns, with a display row above four key rows, padded by growing
        // outer rows and columns; Enter spans the bottom two rows and 0 the first two columns.
        getContentPane().setLayout(new MigLayout("", "[grow][50px][50px][50px][50px][grow]",
                "[grow][50px][50px][50px][50px][50px][grow]"));

        output.setHorizontalAlignment(SwingConstants.RIGHT);

        JButton b0 = new JButton("0");
        b0.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent event) {
                addText("0");
            }
        });

        JButton bDel = new JButton("Del");
        bDel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                delChar();
            }
        });
        getContentPane().add(bDel, "cell 4 3,grow");
        getContentPane().add(b0, "cell 1 5 2 1,grow");

        bDot.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // One decimal point at most, with a 0 before it when it comes first.
                if (!getText().contains(".")) {
                    // Examples: empty text gives 0., 3 gives 3., and 3.1 is left unchanged.
                    addText(getText().isEmpty() ? "0." : ".");
                }
            }
        });
        getContentPane().add(bDot, "cell 3 5,grow");

        JButton b2 = new JButton("2");
        b2.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                addText("2");
            }
        });
        getContentPane().add(b2, "cell 2 4,grow");

        JButton b4 = new JButton("4");
        b4.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                addText("4");
            }
        });
        getContentPane().add(b4, "cell 1 3,grow");

        JButton b5 = new JButton("5");
        b5.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                addText("5");
            }
        });
        getContentPane().add(b5, "cell 2 3,grow");

        JButton b6 = new JButton("6");
        b6.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                addText("6");
            }
        });
        getContentPane().add(b6, "cell 3 3,grow");

        JButton b1 = new JButton("1");
        b1.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                addText("1");
            }
        });
        getContentPane().add(b1, "cell 1 4,grow");

        JButton b3 = new JButton("3");
        b3.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                addText("3");
            }
        });
        getContentPane().add(b3, "cell 3 4,grow");

        JButton b7 = new JButton("7");
        b7.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                addText("7");
            }
        });
        getContentPane().add(b7, "cell 1 2,grow");

        JButton b8 = new JButton("8");
        b8.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                addText("8");
            }
        });
        getContentPane().add(b8, "cell 2 2,grow");

        JButton b9 = new JButton("9");
        b9.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                addText("9");
            }
        });
        getContentPane().add(b9, "cell 3 2,grow");

        JButton bEnter = new JButton("Enter");
        bEnter.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                System.out.println("********** Keypad - Accept Value **********");
                thisDialog.acceptVal();
                thisDialog.setVisible(false);
            }
        });
        getContentPane().add(bEnter, "cell 4 4 1 2,grow");
        // Read-only, so the text changes only through the buttons and stays equal to the model.
        output.setEditable(false);
        getContentPane().add(output, "flowx,cell 1 1 4 1,grow");

        JButton bNeg = new JButton("Neg");
        bNeg.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                negative();
            }
        });
        getContentPane().add(bNeg, "cell 4 2,grow");
    }

    private void addText(String thisChar) {
        KeypadModel.getInstance().addText(thisChar);
        updateOutput();
    }

    private void delChar() {
        KeypadModel.getInstance().del();
        updateOutput();
    }

    /**
     * Every model change is followed by this copy, because getText reads the display rather than
     * the model.
     */
    private void updateOutput() {
        output.setText(KeypadModel.getInstance().getText());
    }

    /**
     * Empty input is accepted as 0; the callback runs after the field holds the new text, and the
     * buffer is cleared so the next opening starts empty.
     */
    private void acceptVal() {
        String text = getText();

        if (text.equals("")) {
            text = "0";
        }

        currentField.setText(text);

        //Perform suplemental post-accept operations
        if (thisInterface != null) {
            thisInterface.acceptAction();
        }

        clearText();
        setVisible(false);
    }

    private void clearText() {
        setText("");
    }

    private void negative() {
        // Toggles a leading minus by replacing the whole text: 12 becomes -12 and -12 becomes 12.
        String currentText = getText();

        //Nothing to negate when the field is blank or holds only a sign
        if (currentText.equals("-") || currentText.equals("")) {

        }
        //Remove negative sign
        else if (currentText.substring(0, 1).equals("-")) {
            setText(currentText.substring(1, currentText.length()));
        }
        //Add negative sign
        else {
            setText("-" + currentText);
        }
    }

    public void setTabSwitchSuppressed(boolean suppress) {
        tabSwitchSuppress = suppress;
    }

    /**
     * A suppressed call only moves focus to the field's parent and resets the flag, so exactly one
     * opening is skipped; otherwise the decimal key is enabled only when allowDecimal is true.
     */
    public void openDialog(KeypadInterface thisInterface, JFormattedTextField field, boolean allowDecimal) {
        if (tabSwitchSuppress) {
            tabSwitchSuppress = false;
            field.getParent().requestFocus();
            return;
        }

        System.out.println("Opening keypad");
        clearText();
        this.thisInterface = thisInterface;
        currentField = field;
        currentField.getParent().requestFocus();

        if (allowDecimal) {
            bDot.setEnabled(true);
        } else {
            bDot.setEnabled(false);
        }
        setVisible(true);
    }

    public void setText(String text) {
        KeypadModel.getInstance().setText(text);
        updateOutput();
    }

    public String getText() {
        return output.getText();
    }

    /**
     * An empty text or a lone minus sign makes Float.parseFloat throw NumberFormatException.
     */
    public float getVal() {
        return Float.parseFloat(getText());
    }
}
