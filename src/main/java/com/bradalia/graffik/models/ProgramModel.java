package com.bradalia.graffik.models;

import com.bradalia.graffik.gui.main.ProgramPanel;
import com.bradalia.graffik.helpers.HMS;

import java.util.ArrayList;

import org.json.simple.JSONObject;

/**
 * Collects info about the current program the camera is running
 */
public class ProgramModel {

    // Mode indicators
    public class Mode {
        /**
         * These values are what getJSONObject writes and loadValsFromJSONObject reads under
         * "programMode", so renumbering them changes the meaning of saved programs.
         */
        public static final int SMS = 0, CONT_TL = 1, CONT_VID = 2;
    }

    /**
     * Must be assigned through setProgramPanel before updateProgramPanel is called, or that call
     * throws NullPointerException.
     */
    private static ProgramPanel programPanel;

    /*****	Internal Vars	*****/
    static int programMode;		// Current working mode, under key control. Pulled from Mode class above

    /**
     * After any exposure, interval, focus, trigger or delay setter returns, buffer equals interval
     * minus exposure, buffer is at least minBuffer, exposure is at least minExposure (focus +
     * trigger) and delay equals exposure minus focus minus trigger.
     */
    private static int exposure, minExposure,		// (ms)
                       buffer, minBuffer,			// (ms)
                       interval;					// (ms)

    /**
     * Stored and saved only; nothing else in this class reads it.
     */
    private static boolean advancedSettings;			// enable advanced settings

    private static int focus,					// Pre-trigger wait (ms)
                       trigger, 					// Trigger length (ms)
                       delay;						// Post-trigger wait (ms)


    /**
     * Linked by shootingDuration = frames * interval and compiledDuration = frames / fps seconds,
     * e.g. 720 frames at 24 fps is 30000 ms of video.
     */
    private static int frames,					// Total amount of frames to shoot
                       fps;					// Frames per second/sec

    private static final int FPS24 = 24;
    private static final int FPS25 = 25;
    private static final int FPS30 = 30;

    /**
     * Choices offered for fps; setFPS accepts any int without checking this list.
     */
    public static ArrayList<Integer> FPS = new ArrayList<Integer>() {{
        add(FPS24); add(FPS25); add(FPS30);
    }};

    /**
     * contVidDuration is independent of frames and interval; only setContVidDuration changes it.
     */
    private static int shootingDuration,		// Natural hour length (ms)
                       compiledDuration,		// Video hour length (ms)
                       contVidDuration;				// Continuous Video mode duration (ms)

    /*****	Singleton pattern		*****/
    private static volatile ProgramModel instance;

    /**
     * Double-checked locking; the volatile field makes the second null check see a fully built
     * instance. All state is static, so this call matters mainly because the constructor sets
     * minBuffer.
     */
    public static ProgramModel getInstance()
    {
        if (instance == null)
        {
            synchronized (ProgramModel.class)
            {
                if (instance == null)
                {
                    instance = new ProgramModel();
                }
            }
        }

        return instance;
    }

    /**
     * Private constructor for Singleton
     */
    private ProgramModel() {
        // minBuffer is static and stays 0 until the first getInstance call, so clamps run before
        // that let exposure fill the whole interval.
        minBuffer = 100;
    }

    public static void destroy()
    {
        // Only drops the instance; the static settings keep their values, and the next getInstance
        // runs the constructor again.
        instance = null;
    }

    public static void setProgramPanel(ProgramPanel _programPanel) {
        programPanel = _programPanel;
    }

    public static void updateProgramPanel() {
        programPanel.update();
    }

    // CONTINUOUS VIDEO MODE
    public static boolean isVideoMode() {
        if (programMode == Mode.CONT_VID) {
            return true;
        }
        return false;
    }

    // CONTINUOUS TIMELAPSE MODE
    public static boolean isContTLMode() {
        if (programMode == Mode.CONT_TL) {
            return true;
        }
        return false;
    }

    // SINGLE FRAME MODE
    public static boolean isSMSMode() {
        if (programMode == Mode.SMS) {
            return true;
        }
        return false;
    }

    /**
     * Every key must be present: a missing key gives null and the intValue or booleanValue call
     * throws NullPointerException. Number is used because parsed JSON integers may arrive as Long.
     * Exposure is not stored; the delay, focus and trigger setters rebuild it as focus + trigger +
     * delay.
     */
    public static void loadValsFromJSONObject(JSONObject model) {
        // Set program mode
        int loadProgramMode = ((Number) model.get("programMode")).intValue();
        setProgramMode(loadProgramMode);

        // Set the delay
        int loadDelay = ((Number) model.get("delay")).intValue();
        setDelayMillis(loadDelay);

        // Set frames
        int loadFrames = ((Number) model.get("frames")).intValue();
        // Frames is loaded before fps, so compiledDuration is first computed with the previous fps
        // and then recomputed by setFPS on the next step.
        setFrames(loadFrames);

        // Set FPS
        int loadFPS = ((Number) model.get("fps")).intValue();
        setFPS(loadFPS);

        // Set continuous video duration
        int loadContVidDuration = ((Number) model.get("contVidDuration")).intValue();
        setContVidDuration(new HMS(loadContVidDuration));

        // Set the focus
        int loadFocus = ((Number) model.get("focus")).intValue();
        setFocusMillis(loadFocus);

        // Set the trigger
        int loadTrigger = ((Number) model.get("trigger")).intValue();
        setTriggerMillis(loadTrigger);

        // Set the interval
        int loadInterval = ((Number) model.get("interval")).intValue();
        // The interval comes after focus, trigger and delay, so its clamp uses the loaded
        // exposure. Loaded values pass through the same clamps as user edits, so the restored
        // interval and delay can differ from the saved ones when the interval leaves less than
        // minBuffer after focus + trigger + delay.
        setIntervalMillis(loadInterval);

        // Set the advanced settings enable value
        boolean loadAdvancedSettings = ((Boolean) model.get("advancedSettings")).booleanValue();
        setAdvancedSettings(loadAdvancedSettings);
    }

    /**
     * Set the current program mode, local only
     * @param mode	int corresponding to a Mode value
     */
    public static void setProgramMode(int mode) {
        System.out.println("Setting program mode: " + mode);
        // Any int is accepted; only the three Mode values are recognised by the is...Mode checks.
        programMode = mode;
    }

    /**
     * Returns the current program mode of Graffik
     */
    public static int getProgramMode() {
        return programMode;
    }

    /**
     * Set the exposure length, local only.
     * Dictates how long the shutter remains open
     * on each frame
     * @param exposureMs	Exposure length in milliseconds
     */
    public static void setExposureMillis(int exposureMs) {
        exposure = exposureMs;

        // If attempted exposure length is lower than minimum, set the exposure to
        // the minimum allowed length
        if (exposure < minExposure) {
            exposure = minExposure;
        }

        // Automatically recalculate buffer and delay times
        delay = exposure - focus - trigger;
        buffer = interval - exposure;


        // If the buffer time is lower than min allowed:
        //		-1. Set buffer time to min allowed
        //		-2. Change the interval accordingly
        // This is because long exposures require the interval
        // to increase as well, because of the extra buffer time needed
        if (buffer < minBuffer) {
            buffer = minBuffer;
            // setIntervalMillis then recomputes buffer as exactly minBuffer, and exposure already
            // meets minExposure, so it does not call back here. Example: interval 1000 and
            // exposure 950 give buffer 50, so the interval becomes 1050.
            setIntervalMillis(exposure + buffer);
        }
    }

    /**
     * Set the exposure length, local only.
     * Dictates how long the shutter remains open
     * on each frame
     * @param exposureSec	Exposure length in seconds
     */
    public static void setExposureSec(float exposureSec) {
        // The cast truncates toward zero: 0.0019 s becomes 1 ms.
        int exposureMillis = (int) (exposureSec * 1000.0f);
        setExposureMillis(exposureMillis);
    }

    /**
     * Returns the camera's exposure length
     * @return Exposure in milliseconds
     */
    public static int getExposureMillis() {
        return exposure;
    }
    /**
     * Returns the camera's exposure length
     * @return Exposure in seconds
     */
    public static float getExposureSec() {
        return exposure / 1000.0f;
    }

    /**
     * Returns the camera's empty buffer time
     * @return Buffer time in milliseconds
     */
    public static int getBufferMillis() {
        return buffer;
    }

    /**
     * Returns the camera's empty buffer time
     * @return Buffer time in seconds
     */
    public static float getBufferSec() {
        return buffer / 1000.0f;
    }

    /**
     * Sets the interval, local only. Interval determines
     * how long the camera will wait to start exposure for
     * the next frame
     * @param intervalMs		Interval time in milliseconds
     */
    public static void setIntervalMillis(int intervalMs) {
        interval = intervalMs;

        // Recalculate the buffer time
        buffer = interval - exposure;

        // If the buffer time is lower than min allowed:
        //		1. Set buffer time to min allowed
        //		2. Recalculate exposure with min buffer and new interval
        if (buffer < minBuffer) {
            // Example: exposure 900 and a new interval of 800 give buffer -100, so exposure drops
            // to 700 and delay shrinks by 200.
            buffer = minBuffer;
            exposure = interval - buffer;

            // Automatically recalculate buffer and delay times
            delay = exposure - focus - trigger;
        }

        // If the new exposure is less than min exposure time allowed:
        //		1. Set exposure to min allowed
        //		2. Recalculate buffer with min exposure and new interval
        // This allows the interval to be shorter than the current exposure time
        if (exposure < minExposure) {
            // setExposureMillis then raises the interval back to minExposure + minBuffer. Example:
            // focus + trigger of 500 and a requested interval of 400 end at exposure 500 and
            // interval 600; shootingDuration below uses that final interval.
            setExposureMillis(minExposure);
        }

        // Recalculate shooting duration based on new interval,
        // keeping frames as a constant factor
        shootingDuration = interval * frames;
    }

    /**
     * Set the interval length, local only.
     * Interval determines how long camera waits
     * in between exposures
     * @param intervalSec	Interval time in seconds
     */
    public static void setIntervalSec(float intervalSec) {
        setIntervalMillis( (int) (intervalSec * 1000.0f) );
    }

    /**
     * Get the interval time
     * @return interval	Interval length in milliseconds
     */
    public static int getIntervalMillis() {
        return interval;
    }

    /**
     * Get the interval time
     * @return interval	Interval length in seconds
     */
    public static float getIntervalSec() {
        return interval / 1000.0f;
    }

    /**
     * Collapses focus, trigger, and delay into exposure time
     * into the main gui
     */
    public static void setAdvancedSettings(boolean enabled) {
        advancedSettings = enabled;
    }

    /**
     * Returns whether focus, trigger, and delay are
     * moved into exposure time on the main program gui
     */
    public static boolean getAdvancedSettings() {
        return advancedSettings;
    }

    /**
     * Set the program's focus length, local only.
     * Determines how long the camera waits to set focus and release
     * the shutter
     * @param focusMs		Focus length in milliseconds
     */
    public static void setFocusMillis(int focusMs) {
        // minExposure is updated first so the clamp uses the new focus. Exposure becomes focus +
        // trigger + delay with delay kept, e.g. focus 200, trigger 100 and delay 300 give 600.
        focus = focusMs;
        setMinExposure();
        setExposureMillis(focus + trigger + delay);

    }

    /**
     * Set the program's focus length, local only
     * @param focusSec	Focus length in seconds
     */
    public static void setFocusSec(float focusSec) {
        setFocusMillis( (int) (focusSec * 1000.0f) );
    }

    /**
     * Gets the program's focus length in milliseconds
     * @return focus	Focus length in expressed milliseconds
     */
    public static int getFocusMillis() {
        return focus;
    }

    /**
     * Gets the program's focus length in seconds
     * @return focus	Focus length in expressed seconds
     */
    public static float getFocusSec() {
        return focus / 1000.0f;
    }

    /**
     * Set the program's trigger length, local only.
     * Determines how long the shutter will remain closed in between frame exposures
     * May be optional for some cameras
     * @param triggerMs		Trigger length in milliseconds
     */
    public static void setTriggerMillis(int triggerMs) {
        // Same order as setFocusMillis: minExposure first, then exposure rebuilt with the current
        // delay.
        trigger = triggerMs;
        setMinExposure();
        setExposureMillis(focus + trigger + delay);
    }

    /**
     * Set the program's trigger length, local only
     * @param triggerSec	Trigger length in seconds
     */
    public static void setTriggerSec(float triggerSec) {
        setTriggerMillis( (int) (triggerSec * 1000.0f) );
    }

    /**
     * Gets the program's trigger length in milliseconds
     * @return trigger	Trigger length in expressed milliseconds
     */
    public static int getTriggerMillis() {
        return trigger;
    }

    /**
     * Gets the program's trigger length in seconds
     * @return trigger	Trigger length in expressed seconds
     */
    public static float getTriggerSec() {
        return trigger / 1000.0f;
    }

    /**
     * Set the program's delay length, local only.
     * If it exists, it determines the delay between pressing
     * the two buttons together on focus/trigger presses
     * @param delayMs		Delay length in milliseconds
     */
    public static void setDelayMillis(int delayMs) {
        // A negative delay cannot survive: exposure is clamped to focus + trigger and delay is
        // recomputed as 0.
        delay = delayMs;
        setMinExposure();
        setExposureMillis(focus + trigger + delay);
    }

    /**
     * Set the program's delay length, local only
     * @param delaySec		Delay length in seconds
     */
    public static void setDelaySec(float delaySec) {
        setDelayMillis( (int) (delaySec * 1000.0f) );
    }

    /**
     * Gets the program's delay length in milliseconds
     * @return delay	Delay length in expressed milliseconds
     */
    public static int getDelayMillis() {
        return delay;
    }

    /**
     * Gets the program's delay length in seconds
     * @return delay	Delay length in expressed seconds
     */
    public static float getDelaySec() {
        return delay / 1000.0f;
    }

    /**
     * Sets the minimum exposure, given the focus and trigger lengths, local only
     * Used to determine if shutter opens;
     * if exposure is not above this threshold the camera's shutter will always be closed
     * and no photographs will be taken
     */
    private static void setMinExposure() {
        // Set minExposure (ms)
        minExposure = focus + trigger;
    }

    /**
     * Set the program's total time hours, local only.
     * Total time hours refers to the total amount of
     * time shown outside of the camera
     * @param duration	Hour object containing duration
     */
    public static void setShootingDuration(HMS duration) {
        shootingDuration = duration.getTotalMillis();

        // Integer division drops the remainder, e.g. 3,600,000 ms at a 5000 ms interval gives 720
        // frames. An interval of 0 throws ArithmeticException. shootingDuration keeps the entered
        // value and compiledDuration follows the frames, as in setFrames.
        frames = shootingDuration / interval;
        compiledDuration = (int) (frames / (float) fps * 1000.0f);
        System.out.println("Setting shooting duration: " + shootingDuration + " Frame count: " + frames);
    }

    /**
     * Get the program's total duration in HMS format
     * @return Hour object with duration
     */
    public static HMS getShootingDuration() {
        return new HMS(shootingDuration);
    }

    /**
     * Set the mode duration for Continuous Video mode
     * @param duration			HMS object containing contVid duration
     */
    public static void setContVidDuration(HMS duration) {
        contVidDuration = duration.getTotalMillis();
    }

    /**
     * Get the mode duration for Continuous Video mode
     * @return Duration of ContVid mode in HMS format
     */
    public static HMS getContVidDuration() {
        return new HMS(contVidDuration);
    }

        /**
         * Set frames, local only
         * @param frameCount	Number of frames to shoot
         */
    public static void setFrames(int frameCount) {
        // With fps 0 the float division gives Infinity, which the int cast turns into
        // Integer.MAX_VALUE, or NaN and so 0 when frames is also 0.
        frames = frameCount;

        // Set the compiled duration
        compiledDuration = (int) (frames / (float) fps * 1000.0f);

        // Set the shooting duration considering frames & interval
        shootingDuration = frames * interval;

        System.out.println("Setting frame count: " + frames + " Compiled duration: " + compiledDuration + " Shooting duration: " + shootingDuration);
    }

    /**
     * Get the number of frames in the program
     * @return Number of frames to shoot in the program
     */
    public static int getFrames() {
        return frames;
    }

    /**
     * Set the frames per second for the program
     * @param fpsCount	Number of frames per second to shoot
     */
    public static void setFPS(int fpsCount) {
        // The fps value is not checked; 0 leads to the same Infinity or NaN cast as in setFrames.
        fps = fpsCount;

        // Set the compiled duration
        compiledDuration = (int) (frames / (float) fps * 1000.0f);
    }

    /**
     * Get the frames per second for the program
     * @return	Number of frames per second to shoot
     */
    public static int getFPS() {
        return fps;
    }

    /**
     * Sets the total program time in HMS format
     */
    public static void setCompiledDuration(HMS duration) {
        // Set the compiled duration
        compiledDuration = duration.getTotalMillis();

        // Set frames
        frames = (int) ((float) compiledDuration * fps / 1000.0f);

        // Set natural duration based on frames and interval
        shootingDuration = frames * interval;

        // Frames above is truncated: 30000 ms at 30 fps gives 900 frames, while 10 ms at 24 fps
        // gives 0.
        System.out.println("Setting compiled duration: " + compiledDuration + " Frame count: " + frames + " Shooting duration: " + shootingDuration);
    }

    /**
     * Returns the total program duration
     * @return	HMS object with total hours on it
     */
    public static HMS getCompiledDuration() {
        return new HMS(compiledDuration);
    }

    /**
     * Return a JSONObject with all the values in ProgramModel
     * on it. Only values that are saved in .glf should be put
     * in here
     */
    public static JSONObject getJSONObject() {
        // Key names must match loadValsFromJSONObject. Exposure, buffer, shootingDuration and
        // compiledDuration are left out because loading rebuilds them from these values.
        JSONObject model = new JSONObject();
        model.put("advancedSettings", new Boolean(advancedSettings));
        model.put("programMode", new Integer(programMode));
        model.put("frames", new Integer(frames));
        model.put("interval", new Integer(interval));
        model.put("focus", new Integer(focus));
        model.put("trigger", new Integer(trigger));
        model.put("delay", new Integer(delay));
        model.put("fps", new Integer(fps));
        model.put("contVidDuration", new Integer(contVidDuration));
        return model;
    }

    /**
     * Return a JSONObject with all the given values
     * @param advSettings
     * @param progMode
     * @param frames
     * @param interval
     * @param focus
     * @param trigger
     * @param delay
     * @param fps
     * @param contVidDur
     * @return JSONObject holding the given values
     */
    public static JSONObject getJSONObject(boolean advSettings, int progMode, int frames, int interval, int focus, int trigger, int delay, int fps, int contVidDur) {
        // Same keys as the no-argument version, filled from the arguments instead of the current
        // state; nothing is clamped here.
        JSONObject model = new JSONObject();
        model.put("advancedSettings", new Boolean(advSettings));
        model.put("programMode", new Integer(progMode));
        model.put("frames", new Integer(frames));
        model.put("interval", new Integer(interval));
        model.put("focus", new Integer(focus));
        model.put("trigger", new Integer(trigger));
        model.put("delay", new Integer(delay));
        model.put("fps", new Integer(fps));
        model.put("contVidDuration", new Integer(contVidDur));
        return model;
    }
}
