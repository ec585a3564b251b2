/*
 * Reads a saved program back from a connected NMX controller and rebuilds the editor's models and
 * panels from it, run as a background task whose run method clears the progress bar when loading
 * ends. loadFromNMX sets the order: camera values first, then per-axis motor values, key frames,
 * motor parameters, the UI refresh and finally the run state. Most single queries go through small
 * retry helpers that try a command a few times while it returns Command.FAILED and advance the
 * shared progress bar once per query. Before most queries, Avoid.check may hold the thread until
 * the controller's run clock is clear of the window right after each interval's avoid offset.
 */
package com.bradalia.graffik.gui.connection;

import com.bradalia.graffik.gui.editor.Editor;
import com.bradalia.graffik.gui.editor.EditorTabs;
import com.bradalia.graffik.gui.editor.composite.CompositeScrubber;
import com.bradalia.graffik.gui.editor.composite.CompositeSpline;
import com.bradalia.graffik.gui.editor.layers.KfPanel;
import com.bradalia.graffik.gui.main.KfEditorPanel;
import com.bradalia.graffik.gui.main.PrimaryWindow;
import com.bradalia.graffik.gui.main.ProgramPanel;
import com.bradalia.graffik.gui.main.dialogs.MotSetDialog;
import com.bradalia.graffik.gui.main.joystick.MonitoringThreads;
import com.bradalia.graffik.gui.main.programmanager.ProgramManagerController;
import com.bradalia.graffik.gui.main.programmanager.ProgramManagerModel;
import com.bradalia.graffik.gui.main.programmanager.ProgramManagerUI;
import com.bradalia.graffik.helpers.HMS;
import com.bradalia.graffik.helpers.Utils;
import com.bradalia.graffik.models.GeneralInterface;
import com.bradalia.graffik.models.KeyAxisModel;
import com.bradalia.graffik.models.MotorModel;
import com.bradalia.graffik.models.ProgramControl;
import com.bradalia.graffik.models.ProgramModel;
import com.bradalia.graffik.nmx.Command;
import com.bradalia.graffik.nmx.GraffikCommand;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LoadState implements Runnable {

    @Override
    public void run() {
        loadFromNMX();
        ProgramManagerController.getInstance().clearProgressBar();
    }
    /**
     * Shared progress controller; each load stage calls initProgressBar with the number of
     * increments its queries will make.
     */
    private static ProgramManagerController pmc = ProgramManagerController.getInstance();
    /**
     * Float results are scaled by this and rounded so getVal can return them as int, e.g. 1.5f
     * becomes 15000.
     */
    private static final float FLOAT_CONVERT = 10000f;

    private static int getVal(String commandName, int iteration) {
        return getVal(commandName, iteration, true);
    }

    /**
     * Makes at most three attempts, for iterations 0 to 2, and returns Command.FAILED once
     * iteration passes 2. Boolean results map to 1 or 0; performCheck is false only inside
     * Avoid.init, where the timing that Avoid.check uses is still being set up.
     */
    private static int getVal(String commandName, int iteration, boolean performCheck) {
        if (iteration > 2) {
            return Command.FAILED;
        }
        if (performCheck) {
            Avoid.check();
        }

        int ret = Command.FAILED;
        if (Command.get(commandName).getReturnType() == Boolean.class) {
            boolean tempRet = (Boolean) Command.execute(commandName);
            if (tempRet) {
                ret = 1;
            } else if (!tempRet) {
                ret = 0;
            }
        } else if (Command.get(commandName).getReturnType() == Float.class) {
            float tempRet = ((Number) Command.execute(commandName)).floatValue();
            ret = Math.round(tempRet * FLOAT_CONVERT);
        } else {
            ret = (Integer) Command.execute(commandName);
        }

        if (ret == Command.FAILED) {
            // Only the first attempt advances the progress bar, so each query counts once however
            // many retries follow.
            if (iteration == 0) {
                pmc.incrementProgressBar();
            }

            return getVal(commandName, iteration + 1, performCheck);
        } else {
            if (iteration == 0) {
                pmc.incrementProgressBar();
            }

            return ret;
        }
    }

    /**
     * Unlike the three-argument getVal, this one executes before the iteration test, so up to four
     * executions happen and the last result is returned even if it failed. An m.getEnd result of 0
     * is also retried.
     */
    private static int getVal(String commandName, int motor, int iteration) {
        System.out.println("Getting value for command " + commandName + ", motor " + motor + ", iteration " + iteration);
        Avoid.check();
        int ret = (Integer) Command.execute(commandName, motor);
        if (iteration > 2) {
            return ret;
        }
        if (ret == Command.FAILED || commandName.equals("m.getEnd") && ret == 0) {
            System.out.println("Trying again!");
            if (iteration == 0) {
                pmc.incrementProgressBar();
            }

            return getVal(commandName, motor, iteration + 1);
        } else {
            if (iteration == 0) {
                pmc.incrementProgressBar();
            }
            return ret;
        }
    }

    /**
     * Holds the run timing read from the controller and blocks queries until at least
     * DELAY_THRESHOLD ms have passed since the last interval boundary shifted by avoidOffset.
     */
    private static class Avoid {

        static int avoidOffset = 0;
        static long startTime;
        static long curRunTime;
        static int interval = 1;
        final static int DELAY_THRESHOLD = 1000;
        final static int OPERATION_COUNT = 3;

        /**
         * Sets a three-step progress bar: with an offset of 0 only one query runs, so the bar is
         * advanced by 2 to fill it; otherwise the run time and interval queries make the other two
         * steps. startTime is set back by the reported run time so updateRunTime tracks the
         * controller's clock locally.
         */
        static void init() {
            pmc.initProgressBar(OPERATION_COUNT, "Initializing NMX loading...");
            avoidOffset = getVal("c.getAvoidOffset", 0, false);
            // A failed offset query is treated as 0, which turns the wait off.
            avoidOffset = avoidOffset == Command.FAILED ? 0 : avoidOffset;
            if (avoidOffset == 0) {
                pmc.incrementProgressBar(2);
            } else {
                curRunTime = getVal("k.getRunTime", 0, false);
                startTime = System.currentTimeMillis() - curRunTime;
                interval = getVal("c.getInterval", 0, false);
            }
            System.out.println("New avoid offset: " + avoidOffset + " Cur. run time: " + curRunTime + " Start time: " + startTime + " interval: " + interval);

        }

        static void check() {
            if (avoidOffset == 0) {
                return; // If avoidOffset == 0, anti-collision is disabled
            }
            // Spins without sleeping. Example: interval 5000 and offset 200; at run time 5500,
            // (5500-200)%5000 is 300, so it waits; at 6300 it is 1100 and returns.
            while (getTimeSinceLastMove() < DELAY_THRESHOLD) {
                System.out.println("Waiting for anti-collision");
            }
        }

        static long getTimeSinceLastMove() {
            updateRunTime();
            return (curRunTime - avoidOffset) % interval;
        }

        static void updateRunTime() {
            curRunTime = System.currentTimeMillis() - startTime;
        }
    }

    /**
     * Pairs the program mode with the interval read in getCameraVals so getKFVals can convert key
     * frame times.
     */
    private static class ModeInterval {

        int mode;
        int interval;

        public ModeInterval(int mode, int interval) {
            this.mode = mode;
            this.interval = interval;
        }
        
        public int getInterval() {
            return interval;
        }
        
        public int getMode() {
            return mode;
        }
    }

    /**
     * Each step relies on the one before: getCameraVals starts Avoid, getKFVals needs the motor
     * list for microstep scaling, and getMotorParams reads motors that getMotorVals registered.
     */
    private static void loadFromNMX() {
        MonitoringThreads.getInstance().stopMonitoringThreads();
        ModeInterval camVals = getCameraVals();
        List<MotorModel> motors = getMotorVals();
        getKFVals(motors, camVals);
        getMotorParams();
        updateUI();
        checkRunState();

        pmc.connectAll();
        ProgramManagerUI.getInstance().setAllButtonEnable(true);
        PrimaryWindow.getInstance().setAllMenuEnable(true);

        // The program panel is hidden while a resumed program is running, and the upper editor
        // panel shows the remaining time instead.
        ProgramPanel.getInstance().setVisible(!ProgramControl.isRunning());
        if (ProgramControl.isRunning()) {
            EditorTabs.getInstance().setUpperPanel("Time Remaining");
        }
        EditorTabs.getInstance().selectCompositeTab();
    }
    
    private static ModeInterval getCameraVals() {
        // Avoid.init must run before any checked query so check uses the controller's offset and
        // interval.
        Avoid.init();
        // Eight getVal calls follow, each adding one step.
        pmc.initProgressBar(8, "Loading camera values...");
        int progMode = getVal("g.getProgramMode", 0);
        int frames = getVal("c.getMaxShots", 0);
        int interval = getVal("c.getInterval", 0);
        int focus = getVal("c.getFocus", 0);
        int trigger = getVal("c.getTrigger", 0);
        int delay = getVal("c.getDelay", 0);
        int fps_flag = getVal("g.getFPS", 0);
        // An FPS flag of 0 maps to 30, 1 to 24, and any other value to 25.
        int fps = fps_flag == 0 ? 30 : fps_flag == 1 ? 24 : 25;
        int contVidDur = getVal("k.getContVidTime", 0);

        ProgramModel.setProgramMode(progMode);
        ProgramModel.setAdvancedSettings(false);
        ProgramModel.setFocusMillis(focus);
        ProgramModel.setTriggerMillis(trigger);
        ProgramModel.setDelayMillis(delay);
        // After the exposure parts, so the interval is clamped against this program's exposure.
        ProgramModel.setIntervalMillis(interval);
        ProgramModel.setFrames(frames);
        ProgramModel.setFPS(fps);
        ProgramModel.setContVidDuration(new HMS(contVidDur));

        return new ModeInterval(progMode, interval);
    }
    
    /**
     * Builds one model per axis 0 to 2: axis 0 is Slide in inches and the others are Pan and Tilt
     * in degrees. Gear and platform ratios here are fixed starting values that getMotorParams
     * later replaces with values read from the controller.
     */
    private static List<MotorModel> getMotorVals() {
        List<MotorModel> motors = new ArrayList<MotorModel>();
        for (int i = 0; i < 3; i++) {
            String name = "";
            float gboxRatio = 19.203209f;
            String unit = "";
            float platRatio;
            
            if (i == 0) {
                unit = MotorModel.Unit.INCH.getName();
                platRatio = 0.29882354f;
            } else {
                unit = MotorModel.Unit.DEGREE.getName();
                platRatio = 3.3465f;
            }
            
            switch (i) {
                case 0:
                    name = "Slide";
                    break;
                case 1:
                    name = "Pan";
                    break;
                case 2:
                    name = "Tilt";
                    break;
            }
            
            int motSteps = 200;
            
            // Six steps: the two direct queries below increment by hand and the four motor getVal
            // calls once each.
            pmc.initProgressBar(6, "Loading motor " + (i + 1) + " values...");
            Avoid.check();
            // The max step rate comes back as a Number and is cut to an int.
            int maxSpeed = (int) ((Number) Command.execute("m.getMaxStepRate", i)).floatValue();
            pmc.incrementProgressBar();
            Avoid.check();
            boolean sleep = (Boolean) Command.execute("m.getSleep", i);
            pmc.incrementProgressBar();
            int backlash = getVal("m.getBacklash", i, 0);
            int ms = getVal("m.getMS", i, 0);
            int endPos = Utils.convertTo16ths(i, getVal("m.getEnd", i, 0));
            int pos = Utils.convertTo16ths(i, getVal("m.getPos", i, 0));
            
            MotorModel motor = MotorModel.newIndependentModel(
                    Utils.getCtrlNumFromAbsMotor(i),
                    i, motSteps, gboxRatio, backlash, ms, maxSpeed,
                    pos, endPos, unit, platRatio, name, true, sleep, false, true);
            // An end position of 0, even after m.getEnd's retries, leaves the axis disabled.
            if (motor.getEndPos() == 0) {
                motor.setEnabled(false);
            }
            motors.add(motor);
        }

        // The list is handed to MotorModel before the tabs cycle and grid values update, so both
        // see the new motors.
        MotorModel.loadValsFromModelList(motors);
        EditorTabs.getInstance().cycleTabs();

        Editor.updateAllGridVals();
        return motors;
    }
    
    /**
     * Placeholder key points are added at j*1000 so each panel has the right count, then every key
     * frame's real time, position and velocity are written over them by index.
     */
    private static void getKFVals(List<MotorModel> motors, ModeInterval camVals) {
        KfPanel.clearKeyPoints();
        
        // Ensures three axes exist before getKFAbsAxis and getPanels are indexed by axis.
        while (KeyAxisModel.getAxisCount() < 3) {
            KeyAxisModel.addAxis();
        }
        
        for (int i = 0; i < 3; i++) {
            pmc.initProgressBar(2, "Loading axis " + (i + 1) + " key frame info...");
            Avoid.check();
            // The k.getKf* queries below pass only the frame number, so this axis selection
            // decides which axis they read.
            GraffikCommand.Kf.setAxis(i);
            Avoid.check();
            int thisCount = GraffikCommand.Kf.getKfCount();
            KfPanel thisPanel = KfPanel.getPanels().get(i);
            for (int j = 0; j < thisCount; j++) {
                thisPanel.addKeyPoint(j * 1000, j * 1000, i, false);
            }
            
            KeyAxisModel kfAxis = KeyAxisModel.getKFAbsAxis(i);
            // Three steps per key frame: abscissa, position and velocity each count once.
            pmc.initProgressBar(3 * thisCount, "Loading axis " + (i + 1) + " key frames...");
            for (int j = 0; j < thisCount; j++) {
                Avoid.check();
                float time = getKfAbscissa(motors.get(i), j, 0);
                System.out.println("Raw abscissa: " + time);
                // SMS times are scaled by 1000, e.g. 3 becomes 3000; continuous time-lapse times
                // are divided by the interval then scaled, e.g. 10000 with interval 2000 becomes
                // 5000. Other modes keep the raw value.
                if (camVals.getMode() == ProgramModel.Mode.SMS) {
                    time = time * 1000f;
                } else if (camVals.getMode() == ProgramModel.Mode.CONT_TL) {
                    time = (time / (float)camVals.getInterval()) * 1000;
                }
                Avoid.check();
                float pos = getKfPos(motors.get(i), j, 0);
                Avoid.check();
                float vel = getKfVel(motors.get(i), j, 0);
                
                kfAxis.editKF(j, time, pos, vel);
            }
            // Sorting follows all edits so the model and panel agree on order before handles are
            // updated.
            kfAxis.sortKFs();
            KfPanel.staticSortKeyPoints(i);
            KfPanel.staticUpdateHandles(i);
            KfPanel.staticNudgeAllPoints();
            KfEditorPanel.getInstance().clear();
        }
    }
    
    /**
     * Replaces the fixed units and ratios set in getMotorVals with the controller's own values for
     * each absolute motor.
     */
    private static void getMotorParams() {
        for (int i = 0; i < 3; i++) {
            pmc.initProgressBar(2, "Loading axis " + (i + 1) + " motor parameters...");
            int unitCode = validatedIntQuery("m.getUnits", i, 0);
            float gboxRatio = validatedFloatQuery("m.getGboxRatio", i, 0);
            float platRatio = validatedFloatQuery("m.getPlatRatio", i, 0);
            MotorModel thisMotor = MotorModel.getAbsoluteMotor(i);
            thisMotor.setUnits(new MotorModel.Unit(unitCode));
            thisMotor.setGearRatio(gboxRatio);
            thisMotor.setPlatRatio(platRatio);
        }
    }

    private static void updateUI() {
        ProgramPanel.getInstance().updateModeState(true);
        ProgramPanel.getInstance().update();

        CompositeSpline.getInstance().init();
        CompositeSpline.getInstance().setVisible(true);
        CompositeScrubber.getInstance().setVisible(true);

        ProgramPanel.getInstance().setVisible(true);

        KfEditorPanel.getInstance().updateVisibility();
        EditorTabs.getInstance().setKFGetterEnabled(true);

        ProgramPanel.getInstance().update();
        MotSetDialog.getInstance().update();

        // The title comes from the working file, so this name shows the window holds a program
        // read from the controller.
        ProgramManagerModel.getInstance().setWorkingFile(new File("Resumed program"));
        PrimaryWindow pw = PrimaryWindow.getInstance();
        pw.updateTitle();
        pw.setMenuEnableState(true);

        // Marks limits as already set, since end positions were read from the controller.
        GeneralInterface.Limits.setLimitsSet(true);

        ProgramManagerUI.getInstance().setVisible(false);
    }

    /**
     * Up to three executions; a value still failed after them is returned as is.
     */
    private static int validatedIntQuery(String commandStr, int axis, int iteration) {
        int value = ((Integer) Command.execute(commandStr, axis)).intValue();
        if (value == Command.FAILED) {
            if (iteration < 2) {
                System.out.println("Executing " + commandStr + " again -- iteration " + (iteration + 1));
                return validatedIntQuery(commandStr, axis, iteration + 1);
            } else {
                if (iteration == 0) {
                    pmc.incrementProgressBar();
                }
                return value;
            }
        } else {
            if (iteration == 0) {
                pmc.incrementProgressBar();
            }
            return value;
        }
    }

    /**
     * The float result is compared with the int Command.FAILED after widening.
     */
    private static float validatedFloatQuery(String commandStr, int axis, int iteration) {
        float value = ((Float) Command.execute(commandStr, axis)).floatValue();
        if (value == Command.FAILED) {
            if (iteration < 2) {
                System.out.println("Executing " + commandStr + " again -- iteration " + (iteration + 1));
                return validatedFloatQuery(commandStr, axis, iteration + 1);
            } else {
                if (iteration == 0) {
                    pmc.incrementProgressBar();
                }
                return value;
            }
        } else {
            if (iteration == 0) {
                pmc.incrementProgressBar();
            }
            return value;
        }
    }

    /**
     * Per the printed messages, run state 1 resumes as running and 2 as paused; other states leave
     * the program stopped. The controller's run time tells ProgramControl where to resume.
     */
    private static void checkRunState() {
        int runState = GraffikCommand.Kf.getKfRunState();
        System.out.println("Run state: " + runState);
        if (runState == 1 || runState == 2) {
            System.out.println("Program in progress detected");
            pmc.initProgressBar(1, "Loading program status...");
            int runTime = ((Number) Command.execute("k.getRunTime")).intValue();
            if (runState == 1) {
                System.out.println("RUNNING");
                ProgramControl.resumeProgram(runTime, false);
            } else {
                System.out.println("PAUSED");
                ProgramControl.resumeProgram(runTime, true);
            }
        }
    }

    /**
     * axisMotor is not used here; the axis comes from the earlier Kf.setAxis call.
     */
    private static int getKfAbscissa(MotorModel axisMotor, int frameNumber, int iteration) {
        int abscissa = ((Integer) Command.execute("k.getKfTime", frameNumber)).intValue();
        if (abscissa == Command.FAILED) {
            if (iteration < 2) {
                System.out.println("Getting kf abscissa again -- iteration " + (iteration + 1));
                return getKfAbscissa(axisMotor, frameNumber, iteration + 1);
            } else {
                if (iteration == 0) {
                    pmc.incrementProgressBar();
                }
                return abscissa;
            }
        } else {
            if (iteration == 0) {
                pmc.incrementProgressBar();
            }
            return abscissa;
        }
    }

    private static int getKfPos(MotorModel axisMotor, int frameNumber, int iteration) {
        int pos = ((Integer) Command.execute("k.getKfPos", frameNumber)).intValue();
        if (pos == Command.FAILED) {
            if (iteration < 2) {
                System.out.println("Getting kf pos again -- iteration " + (iteration + 1));
                return getKfPos(axisMotor, frameNumber, iteration + 1);
            } else {
                if (iteration == 0) {
                    pmc.incrementProgressBar();
                }
                return pos;
            }
        } else {
            if (iteration == 0) {
                pmc.incrementProgressBar();
            }
            // Only a successful position is converted to sixteenth steps and rounded; a failed one
            // is returned unscaled.
            return Math.round(rawStepsTo16ths(axisMotor, pos));
        }
    }

    private static float getKfVel(MotorModel axisMotor, int frameNumber, int iteration) {
        float vel = ((Number) Command.execute("k.getKfVel", frameNumber)).floatValue();
        if (vel == Command.FAILED) {
            if (iteration < 2) {
                System.out.println("Getting kf vel again -- iteration " + (iteration + 1));
                return getKfVel(axisMotor, frameNumber, iteration + 1);
            } else {
                if (iteration == 0) {
                    pmc.incrementProgressBar();
                }
                return vel;
            }
        } else {
            if (iteration == 0) {
                pmc.incrementProgressBar();
            }
            return rawStepsTo16ths(axisMotor, vel);
        }
    }

    /**
     * Scales by 16 over the axis microstep setting, e.g. 100 raw steps at 4 microsteps become 400.
     */
    private static float rawStepsTo16ths(MotorModel motor, float rawSteps) {
        int ms = motor.getMS();
        float multiplier = 16.0f / (float) ms;
        return rawSteps * multiplier;
    }
}
