/*
 * Drives the program lifecycle from the manager screen: loading a saved program, starting a fresh
 * one, resuming controller state, and closing. Shared state lives in ProgramManagerModel (the open
 * flag and working file). Progress is shown through ProgramManagerUI's bar and text pane. Loading
 * and new-program setup both end in connectAll, which starts monitoring threads and shows the
 * primary panel. closeProgram undoes this by stopping monitoring and bringing the manager screen
 * back.
 */
package com.bradalia.graffik.gui.main.programmanager;

import com.bradalia.graffik.gui.Graffik;
import com.bradalia.graffik.gui.connection.LoadState;
import com.bradalia.graffik.gui.editor.EditorTabs;
import com.bradalia.graffik.gui.editor.layers.KfPanel;
import com.bradalia.graffik.gui.io.FileIO;
import com.bradalia.graffik.gui.main.PrimaryPanel;
import com.bradalia.graffik.gui.main.PrimaryWindow;
import com.bradalia.graffik.gui.main.ProgramPanel;
import com.bradalia.graffik.gui.main.dialogs.MotSetDialog;
import com.bradalia.graffik.gui.main.joystick.JoystickPanel;
import com.bradalia.graffik.gui.main.joystick.MonitoringThreads;
import com.bradalia.graffik.models.ControllerModel;
import com.bradalia.graffik.models.GeneralInterface;
import com.bradalia.graffik.models.MotorModel;
import com.bradalia.graffik.models.MotorUpdate;
import com.bradalia.graffik.models.ProgramControl;
import com.bradalia.graffik.nmx.Command;
import com.bradalia.graffik.nmx.GraffikCommand;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JProgressBar;
import javax.swing.JTextPane;

public class ProgramManagerController {
    /**
     * Holds the most recent resume thread; each resume call replaces it with a new one.
     */
    private Thread resume = null;

    /**
     * Holds the most recent new-program worker thread.
     */
    private Thread newProgramThread = null;

    //
    // singleton pattern
    //
    private static volatile ProgramManagerController instance = null;

    public static ProgramManagerController getInstance() {
        if (instance == null) {
            synchronized (ProgramManagerController.class) {
                if (instance == null) {
                    instance = new ProgramManagerController();
                }
            }
        }
        return instance;
    }

    public static void destroy() {
        instance = null;
    }

    /**
     * Private so instances come only from getInstance.
     */
    private ProgramManagerController() {
    }

    /**
     * Clears the model first so updateTitle below sees no working file. It then stops monitoring
     * and the program monitor, disables menus, and swaps the primary panel for the manager screen
     * with a fresh port-state check.
     */
    public void closeProgram() {
        ProgramManagerModel pmm = ProgramManagerModel.getInstance();

        pmm.setProgramOpen(false);
        pmm.setWorkingFile(null);

        KfPanel.clearKeyPoints();

        MonitoringThreads.getInstance().stopMonitoringThreads();

        ProgramControl.killProgramMonitoringThread();

        PrimaryWindow.getInstance().setMenuEnableState(false);

        PrimaryWindow.getInstance().updateTitle();

        PrimaryPanel.getInstance().setVisible(false);
        ProgramManagerUI.getInstance().updatePortState();
        ProgramManagerUI.getInstance().setVisible(true);
    }

    /**
     * Runs LoadState on a new thread so the caller's thread returns at once.
     */
    protected void resumeProgram() {
        resume = new Thread(new LoadState());
        resume.start();
    }

    /**
     * The chooser allows both files and directories and opens in the working directory. If
     * FileIO.loadProgram reports failure, the method returns early, and the panels, working file,
     * title and limits flag are left as they were.
     */
    public void loadProgram() {
        PrimaryWindow pw = PrimaryWindow.getInstance();

        JFileChooser c = new JFileChooser();
        c.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

        // Make sure WORKING_DIR exists
        if (!FileIO.getWorkingDirectory().exists()) {
            // mkdirs also creates any missing parent directories, so the chooser has a directory
            // to open in.
            FileIO.getWorkingDirectory().mkdirs();
        }
        // Set default directory to WORKING_DIR
        c.setCurrentDirectory(FileIO.getWorkingDirectory());
        // showOpenDialog is modal and blocks until the user approves or cancels.
        int rVal = c.showOpenDialog(pw.getFrame());
        if (rVal == JFileChooser.APPROVE_OPTION) {
            connectAll();
            String loadFile = c.getSelectedFile().toString();
            System.out.println("Loading file from " + loadFile);
            if (!FileIO.loadProgram(loadFile)) {
                return;
            }
            // need to update the program and motor settings panels
            ProgramPanel.getInstance().update();
            // Panels reload from the newly loaded program values before the working file and title
            // are updated.
            MotSetDialog.getInstance().update();
            ProgramManagerModel.getInstance().setWorkingFile(new File(loadFile));
            pw.updateTitle();
            pw.setMenuEnableState(true);
            GeneralInterface.Limits.setLimitsSet(true);
            ProgramManagerUI.getInstance().setVisible(false);
        }
    }

    /**
     * Inner private that represents a worker thread for resetting program on the Graffik Controller
     */
    private class NewProgram implements Runnable {
        /**
         * Controller whose progress-bar methods and connectAll this worker calls.
         */
        private ProgramManagerController pmc;

        public NewProgram(ProgramManagerController pmc) {
            this.pmc = pmc;
        }

        /**
         * Stops the running program, loads defaults, and refreshes the program panel. It then
         * clears the program on every controller, resets damping and readiness flags, applies
         * limits, and connects. At the end it re-enables the manager buttons and menus that
         * ProgramManagerUI disabled before starting this worker.
         */
        public void run() {
            Graffik.setStartingNewProgram(true);
            Command.execute("g.stop");
            Command.execute("k.stopProgram");
            FileIO.loadDefaultVals();
            ProgramPanel.getInstance().updateModeState(true);
            ProgramPanel.getInstance().update();
            MotorUpdate.motorSettings(pmc);

            // clear current program on all Controllers
            for (int i = 0; i < ControllerModel.getCount(); i++) {
                // Five commands are sent per motor and three motors per controller, so the bar
                // maximum is 15. It is re-initialised for each controller, so the bar restarts
                // from zero each time.
                final int COMMANDS_PER_MOTOR = 5;

                pmc.initProgressBar(COMMANDS_PER_MOTOR * 3, "Clearing existing program...");

                // Selects controller i before the per-motor commands that follow.
                ControllerModel.setActiveController(i);

                // Each pass sends the five counted commands for motor j and increments the bar
                // after each one.
                for (int j = 0; j < 3; j++) {
                    Command.execute("m.setHome", j);
                    pmc.incrementProgressBar();

                    // flag motor sketch to clear any existing program
                    GraffikCommand.Kf.setAxis(j);
                    pmc.incrementProgressBar();
                    // set move count to 0
                    Command.execute("k.setCount", 0);
                    pmc.incrementProgressBar();
                    // end motor sketch to allow resetting program
                    Command.execute("k.endTransmission");
                    pmc.incrementProgressBar();

                    // set acceleration to a conservative value
                    Command.execute("m.setAccel", j, MotorModel.getMaxAccel() * .25f);
                    pmc.incrementProgressBar();
                }
            }// end for { looping over controllers

            JoystickPanel.getInstance().setDampingPercent(.5f);

            // Returns to the first controller once every controller has been cleared.
            ControllerModel.setActiveController(0);

            // Both readiness flags start false for the new, empty program.
            ProgramControl.setMotorsReady(false);
            ProgramControl.setProgramReady(false);


            EditorTabs tabs = EditorTabs.getInstance();
            tabs.selectCompositeTab();
            tabs.setNonCompositeEnabled(false);

            // set limits to default/last-used
            GeneralInterface.Limits.setLimits();

            // now connect up
            pmc.connectAll();

            EditorTabs.getInstance().setBtnEnabledPortToggle(false);  // de-active (de-select) COM port clicker button

            ProgramManagerUI pmui = ProgramManagerUI.getInstance();
            pmui.setVisible(false);
            pmui.setAllButtonEnable(true);
            pmc.clearProgressBar();
            PrimaryWindow.getInstance().setAllMenuEnable(true);
            PrimaryPanel.getInstance().selectCenterDisplay(1);
        }
    }

    /**
     * Runs the setup on its own thread so the button handler returns at once.
     */
    protected void newProgram() {
        newProgramThread = new Thread(new NewProgram(this));
        newProgramThread.start();
    }

    /**
     * Marks a program as open and shows the primary panel on its first centre display, after
     * starting the monitoring threads.
     */
    public void connectAll() {
        Graffik.setStartingNewProgram(false);
        MonitoringThreads.getInstance().startMonitoringThreads();

        Graffik.setFileOpen(true);
        PrimaryWindow.getInstance().setMenuEnableState(true);
        PrimaryPanel.getInstance().selectCenterDisplay(0);
        Graffik.getPrimaryWindow().getPrimaryPanel().setVisible(true);
        ProgramManagerModel.getInstance().setProgramOpen(true);
    }

    /**
     * Sets the bar's maximum to count and its value to 0, and shows message in the text pane.
     */
    public void initProgressBar(int count, String message) {
        ProgramManagerUI pmui = ProgramManagerUI.getInstance();
        JProgressBar pb = pmui.getProgressBar();
        JTextPane ta = pmui.getTextPane();

        pb.setMaximum(count);
        pb.setValue(0);

        ta.setText(message);
    }

    public void incrementProgressBar() {
        incrementProgressBar(1);
    }

    /**
     * Adds howMany to the current value; JProgressBar's model clamps the result at the maximum.
     */
    public void incrementProgressBar(int howMany) {
        ProgramManagerUI pmui = ProgramManagerUI.getInstance();
        JProgressBar pb = pmui.getProgressBar();
        pb.setValue(pb.getValue() + howMany);
    }

    /**
     * Resets the bar to 0 and empties the status text.
     */
    public void clearProgressBar() {
        ProgramManagerUI pmui = ProgramManagerUI.getInstance();
        pmui.getProgressBar().setValue(0);
        pmui.getTextPane().setText("");
    }
}
