/*
 * Manager screen shown when no program is open. It displays serial port state and offers COM
 * Manager, New Program and Resume buttons, plus a progress bar and text pane that the controller
 * drives through the protected getters. New Program needs two presses: the first arms it by
 * turning the button red and showing a warning, and the second disarms it, locks the menus and
 * buttons, and starts the controller's new-program worker. Port state is refreshed whenever the
 * panel is shown, and the program buttons are enabled only while the port is open.
 */
package com.bradalia.graffik.gui.main.programmanager;

import com.bradalia.graffik.gui.connection.ComUI;
import com.bradalia.graffik.gui.main.PrimaryWindow;
import com.bradalia.graffik.gui.main.joystick.JoystickPanel;
import com.bradalia.graffik.helpers.Consts;
import com.bradalia.graffik.nmx.Serial;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Program Manager UI is the "default" view that the user interacts with when
 * the program isn't running.
 */
public class ProgramManagerUI extends JPanel {
    /**
     * Read-only field that shows OPEN or CLOSED with a matching background colour.
     */
    private JTextField txtPortState;

    // Buttons
    private JButton btnComManager = new JButton("COM Manager");
    private JButton btnNew = new JButton("New Program");
    private JButton btnResume = new JButton("Resume NMX State");

    // Args
    private boolean newProgramArmed = false;

    // Controller
    ProgramManagerController c;

    /**
     * Updated by ProgramManagerController during new-program setup.
     */
    private final JProgressBar progressBar = new JProgressBar();
    /**
     * Shows the controller's status messages and the New Program confirmation prompt.
     */
    private final JTextPane textPane = new JTextPane();

    //
    // singleton pattern
    //
    private static volatile ProgramManagerUI instance = null;

    /**
     * Double-checked locking on a volatile field, so concurrent callers get one shared panel.
     */
    public static ProgramManagerUI getInstance() {
        if (instance == null) {
            synchronized (ProgramManagerUI.class) {
                if (instance == null) {
                    instance = new ProgramManagerUI();
                }
            }
        }
        return instance;
    }

    public static void destroy() {
        instance = null;
    }

    private ProgramManagerUI() {
        // Re-checks the port each time the panel becomes shown, since the port may have changed
        // while it was hidden.
        this.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent arg0) {
                updatePortState();
            }
        });

        // Every button and indicator sits in column 3, with the growing first and last rows and
        // columns keeping them centred.
        this.setLayout(new MigLayout("", "[grow][][][250][][][grow]",
                "[grow][35][75][50][75][75][30][][40][grow]"));

        JPanel panel = new JPanel();
        panel.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null,
                null));
        this.add(panel, "cell 3 1,grow");
        panel.setLayout(new MigLayout("", "[grow][][100px][grow]",
                "[14px,grow]"));

        JLabel lblPortState = new JLabel("Port State:");
        panel.add(lblPortState, "cell 1 0,alignx center,aligny center");

        txtPortState = new JTextField();
        txtPortState.setEditable(false);
        txtPortState.setBackground(Consts.Colors.CLOSED_PORT);
        txtPortState.setHorizontalAlignment(SwingConstants.CENTER);
        txtPortState.setText("CLOSED");
        panel.add(txtPortState, "cell 2 0,grow");
        txtPortState.setColumns(10);
        btnComManager.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent arg0) {
                System.out.println("********** ProgManUI - Open COM Manager **********");
                ComUI.getInstance().showDialog();
            }
        });
        btnComManager.setFocusable(false);
        btnNew.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                System.out.println("********** ProgManUI - New Program **********");
                newProgram();
            }
        });
        btnNew.setFocusable(false);
        this.add(btnComManager, "cell 3 2,grow");
        this.add(btnNew, "cell 3 4,grow");
        btnResume.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                System.out.println("********** ProgManUI - Resume Program **********");
                resumeProgram();
            }
        });
        btnResume.setFocusable(false);
        this.add(btnResume, "cell 3 5,grow");

        progressBar.setForeground(Color.BLUE);
        this.add(progressBar, "flowy,cell 3 7,grow");
        this.add(textPane, "cell 3 8,grow");
        // Fetched last; ProgramManagerController's private constructor does nothing, so getting it
        // here creates no dependency back on this panel.
        c = ProgramManagerController.getInstance();
    }

    /**
     * Sets the text and colour and enables or disables New Program and Resume; COM Manager is left
     * alone.
     */
    public void updatePortState() {
        if (Serial.isPortOpen()) {
            txtPortState.setText("OPEN");
            txtPortState.setBackground(Consts.Colors.OPEN_PORT);
            setProgramButtonEnable(true);
        } else {
            txtPortState.setText("CLOSED");
            txtPortState.setBackground(Consts.Colors.CLOSED_PORT);
            setProgramButtonEnable(false);
        }
    }

    private void setProgramButtonEnable(boolean enable) {
        btnNew.setEnabled(enable);
        btnResume.setEnabled(enable);
    }

    /**
     * Armed shows red; disarming restores the look-and-feel default button colour.
     */
    private void setNewProgramArmed(boolean armed) {
        newProgramArmed = armed;

        if (armed) {
            btnNew.setBackground(Color.RED);
        } else {
            btnNew.setBackground(UIManager.getColor("Button.background"));
        }
    }

    /**
     * The first press only arms and sets the prompt. The second press, while armed, disarms and
     * hands off to the controller's worker thread, which re-enables the buttons and menus when it
     * finishes.
     */
    private void newProgram() {
        if (newProgramArmed) {
            setNewProgramArmed(false);
            PrimaryWindow.getInstance().setAllMenuEnable(false);
            setAllButtonEnable(false);
            JoystickPanel.getInstance().setVisible(true);
            c.newProgram();

        } else {
            setNewProgramArmed(true);
            textPane
                    .setText("Press again to confirm. This will stop and clear any existing program.");
        }
    }

    private void resumeProgram() {
        // Disarms first so an armed New Program does not stay armed after a resume.
        setNewProgramArmed(false);
        PrimaryWindow.getInstance().setAllMenuEnable(false);
        setAllButtonEnable(false);
        c.resumeProgram();
    }

    /**
     * Passing true enables New Program and Resume even when the port is closed, until
     * updatePortState runs again.
     */
    public void setAllButtonEnable(boolean enable) {
        btnComManager.setEnabled(enable);
        setProgramButtonEnable(enable);
    }

    protected JProgressBar getProgressBar() {
        return progressBar;
    }

    protected JTextPane getTextPane() {
        return textPane;
    }


}
