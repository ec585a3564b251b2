/*
 * Entry point and holder of program-wide static state. main installs the Noire look and feel, then
 * on the Swing event thread picks a data folder for the operating system and creates it if needed.
 * It then starts the log file manager thread, loads defaults, selects controller 0, checks serial
 * ports, shows the main window with menus disabled and initializes commands. The other static
 * methods read or set that shared state. setUIEnabled locks or unlocks the editor tabs and side
 * panels, remembering which panels were visible so that unlocking restores the same layout.
 */
package com.bradalia.graffik.gui;

import com.bradalia.graffik.gui.editor.EditorTabs;
import com.bradalia.graffik.gui.io.FileIO;
import com.bradalia.graffik.gui.main.KfEditorPanel;
import com.bradalia.graffik.gui.main.PrimaryWindow;
import com.bradalia.graffik.gui.main.ProgramPanel;
import com.bradalia.graffik.gui.main.joystick.JoystickPanel;
import com.bradalia.graffik.mail.LogFileManager;
import com.bradalia.graffik.models.ControllerModel;
import com.bradalia.graffik.nmx.GraffikCommand;
import com.bradalia.graffik.nmx.Serial;
import com.jtattoo.plaf.noire.NoireLookAndFeel;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import javax.swing.UIManager;

public class Graffik {

    private static String osName;
    private static String dataPath;
    private static String logFileLocation;
    /**
     * Obtained when the class loads, before main runs.
     */
    private static Serial serial = Serial.getInstance();
    private static String version = "2.1.0";
    private static String releaseDate = "July 5, 2016";

    /**
     * Default names for the three motor axes; public and not final, so other code can change them.
     */
    public static String mot0 = "Slide";
    public static String mot1 = "Pan";
    public static String mot2 = "Tilt";

    private static int controllerCount;

    private static boolean fileOpen = false;
    private static boolean tablet = false;
    private static boolean startingNewProgram = true;
    private static boolean developer = false;

    private static PrimaryWindow window;

    public static String settingsApp = "application";
    public static String settingsController = "controllers";
    public static String settingsMotor = "motors";
    public static String settingsUnits = "units";
    public static String settingsProgram = "program";

    private static boolean uiEnabled = true;
    /**
     * Captured when the UI is disabled and read back when it is enabled again.
     */
    private static boolean programPanelVis;
    private static boolean joystickPanelVis;

    public static void main(String[] args) {
        // Theme properties must be set before the look and feel is installed; any failure is only
        // printed, and startup goes on.
        try {
            Properties props = new Properties();
            props.put("logoString", "");
            NoireLookAndFeel.setCurrentTheme(props);
            UIManager.setLookAndFeel("com.jtattoo.plaf.noire.NoireLookAndFeel");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The rest of startup runs on the event dispatch thread because it builds Swing
        // components; an exception at any step is printed and every later step is skipped.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                try {
                    osName = System.getProperty("os.name").toLowerCase();

                    // For example, on a non-Windows system with home /home/u and no APPDATA,
                    // dataPath ends up as /home/u/Dynamic Perception/Graffik 2/data.
                    if (osName.contains("windows")) {
                        dataPath = System.getProperty("user.home") + "/Documents";
                    } else {
                        // Without APPDATA the home folder is the base.
                        dataPath = System.getenv().getOrDefault("APPDATA", System.getProperty("user.home"));
                    }
                    dataPath += "/Dynamic Perception/Graffik 2/data";

                    final Path path = Paths.get(dataPath);

                    // mkdirs also creates every missing parent folder along the path.
                    if (Files.notExists(path)) {
                        File logFileDir = new File(dataPath);
                        logFileDir.mkdirs();
                    }

                    // Runs on its own thread, alongside the rest of startup.
                    Thread logManager = new Thread(new LogFileManager());
                    logManager.start();

                    System.out.println("Starting Graffik version " + getVersion());
                    System.out.println("Operating system: " + osName);
                    System.out.println("Tablet: " + tablet);
                    // Defaults, the active controller and the serial port check are all set up
                    // before the window is created.
                    FileIO.loadDefaultVals();

                    ControllerModel.setActiveController(0);
                    Serial.checkPorts();

                    window = PrimaryWindow.getInstance();

                    window.frame.setVisible(true);

                    // Menus start disabled even though the window is already showing.
                    window.setMenuEnableState(false);

                    GraffikCommand.initialize();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static int getControllerCount() {
        return controllerCount;
    }

    public static String getVersion() {
        return version;
    }

    public static String getReleaseDate() {
        return releaseDate;
    }

    public static PrimaryWindow getPrimaryWindow() {
        return window;
    }

    public static void setFileOpen(boolean open) {
        fileOpen = open;
    }

    public static boolean isFileOpen() {
        return fileOpen;
    }

    public static void setTablet(boolean enabled) {
        tablet = enabled;
    }

    public static boolean isTablet() {
        return tablet;
    }

    public static Serial getSerialObject() {
        return serial;
    }

    public static boolean isStartingNewProgram() {
        return startingNewProgram;
    }

    public static void setStartingNewProgram(boolean startingNewProgram) {
        Graffik.startingNewProgram = startingNewProgram;
    }

    public static String getDataPath() {
        return dataPath;
    }

    public static String getLogFileLocation() {
        return logFileLocation;
    }

    public static boolean isUIEnabled() {
        return uiEnabled;
    }

    /**
     * Besides storing the flag, shows or hides the primary window's tools to match.
     */
    public static void setDeveloper(boolean enabled) {
        developer = enabled;
        PrimaryWindow.getInstance().setToolsVisible(developer);
    }

    public static boolean isDeveloper() {
        return developer;
    }

    /**
     * Treats the change as having no progress bar, so the editor's upper panel is swapped.
     */
    public static void setUIEnabled(boolean enabled) {
        setUIEnabled(enabled, false);
    }

    public static void setUIEnabled(boolean enabled, boolean progressBar) {
        uiEnabled = enabled;
        EditorTabs et = EditorTabs.getInstance();
        et.setBtnsEnabled(enabled);
        et.setCheckBoxesEnabled(enabled);
        et.getTabs().setEnabled(enabled);
        // When no progress bar is shown, the upper panel is swapped for "Null Panel" on disabling
        // and put back on enabling.
        if (!enabled) {
            if (!progressBar)
                et.setUpperPanel("Null Panel");
            // Two disables in a row overwrite the saved states with false, so the next enable
            // leaves both panels hidden.
            programPanelVis = ProgramPanel.getInstance().isVisible();
            joystickPanelVis = JoystickPanel.getInstance().isVisible();
            ProgramPanel.getInstance().setVisible(false);
            JoystickPanel.getInstance().setVisible(false);
            KfEditorPanel.getInstance().setVisible(false);
        } else {
            if (!progressBar)
                et.setPreviousUpperPanel();
            ProgramPanel.getInstance().setVisible(programPanelVis);
            JoystickPanel.getInstance().setVisible(joystickPanelVis);
            // KfEditorPanel works out its own visibility instead of using a saved value.
            KfEditorPanel.getInstance().updateVisibility();
        }
    }

}
