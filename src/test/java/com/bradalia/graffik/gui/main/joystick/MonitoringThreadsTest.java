/*
 * Runs the joystick monitoring threads with Command's debug echo sent to a captured System.out.
 * What the threads send is read as "Command: ..." lines instead of traffic on a port. hold sets
 * the motor percentages and the clicked, speed-lock and last-update flags the way the joystick UI
 * does on press and release. The tests check that speeds are scaled by the speed setting and
 * followed by a final zero, and that only changed values are sent. They also check that no command
 * appears once stopMonitoringThreads has returned.
 */
package com.bradalia.graffik.gui.main.joystick;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bradalia.graffik.gui.editor.composite.CompositeScrubber;
import com.bradalia.graffik.models.ControllerModel;
import com.bradalia.graffik.models.DefaultVals;
import com.bradalia.graffik.nmx.Command;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.json.simple.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Reads what is sent from the lines Command echoes in debug mode; no port is open. */
class MonitoringThreadsTest {
    /**
     * Written by the monitoring threads and read with toString() while they run; the auto-flushing
     * PrintStream set in setUp feeds it.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final MonitoringThreads threads = MonitoringThreads.getInstance();
    private final JoystickModel model = JoystickModel.getInstance();
    private PrintStream console;

    @BeforeEach
    void setUp() {
        // The controller settings come from the default program's "controllerModel" entry, before
        // controller 0 is made active.
        ControllerModel.loadValsFromJSONObject((JSONObject) DefaultVals.getDefaultProgram().get("controllerModel"));
        ControllerModel.setActiveController(0);
        // The program builds the scrubber with the editor; the position thread reports to it.
        CompositeScrubber.getInstance();
        // The real console is kept so tearDown can restore it.
        console = System.out;
        System.setOut(new PrintStream(out, true));
        // Debug mode makes Command print each command to the captured stream.
        Command.setDebug(true);
        threads.startMonitoringThreads();
    }

    @AfterEach
    void tearDown() {
        // Threads are stopped before the release and the reset to FAST, so no speeds from the
        // reset reach the next test's output.
        threads.stopMonitoringThreads();
        hold(false, new float[3]);
        // The model is a shared instance, and the first test switches it to MED.
        model.setSpeedSetting(JoystickModel.Speed.FAST);
        Command.setDebug(false);
        System.setOut(console);
    }

    /** As JoystickUI.startMonitoring / stopMonitoring do, after updateModel. */
    private void hold(boolean held, float[] pct) {
        // One percentage per motor index, from −1 to 1 in these tests.
        model.setMotorPct(pct);
        threads.setJoystickClicked(held);
        if (held) {
            // A press clears the speed lock; a release sets the last-update flag instead, after
            // which the first test expects zero speeds and isSpeedLock() true.
            threads.setSpeedLock(false);
        } else {
            threads.setLastUpdate(true);
        }
    }

    private void await(String line) throws InterruptedException {
        // Polls for up to 500 × 10 ms, about 5 s, before the assertion reports the missing line
        // together with the whole output.
        for (int i = 0; i < 500 && !out.toString().contains(line); i++) {
            Thread.sleep(10);
        }
        assertTrue(out.toString().contains(line), line + " missing from:\n" + out);
    }

    private long count(String prefix) {
        // Counts output lines that start with the prefix.
        return out.toString().lines().filter(l -> l.startsWith(prefix)).count();
    }

    @Test
    void heldControlSendsScaledSpeedsThenOneFinalZero() throws InterruptedException {
        model.setSpeedSetting(JoystickModel.Speed.MED);
        // 0.5 x 1/3 x the default max speed 5000, and the full reverse speed for tilt.
        hold(true, new float[] { 0.5f, 0, -1f });
        // 0.5 × 5000 / 3 = 833.3, rounding to 833; tilt at −1 gives −1666.7, rounding to −1667.
        await("Command: m.setSpeed 0 833 ");
        await("Command: m.setSpeed 2 -1667 ");
        // Held unchanged for 200 ms, during which no repeat of the same speeds may be sent.
        Thread.sleep(200);
        hold(false, new float[3]);
        await("Command: m.setSpeed 2 0 ");
        await("Command: m.setSpeed 0 0 ");
        Thread.sleep(200);

        assertTrue(threads.isSpeedLock());
        // Two non-zero speeds and two zeros; motor 1 stays at 0 throughout and is never sent.
        assertEquals(4, count("Command: m.setSpeed"), "only changed values are sent:\n" + out);
        assertFalse(out.toString().contains("m.setSpeed 1 "));
    }

    @Test
    void stopLeavesNoMonitoringCommandAfterItReturns() throws InterruptedException {
        // A poll of all three motors is in flight right after a new read of motor 0.
        model.setMonitoredFeature(JoystickModel.Feature.ALL);
        hold(true, new float[] { 1f, 0, 0 });
        await("Command: m.setSpeed 0 5000 ");
        // Waits for a fresh getPos 0, so the stop below lands while a poll of all three motors is
        // underway.
        long polls = count("Command: m.getPos 0");
        for (int i = 0; i < 500 && count("Command: m.getPos 0") == polls; i++) {
            Thread.sleep(10);
        }

        threads.stopMonitoringThreads();
        // Taken after stopMonitoringThreads returns; 500 ms later the count must be unchanged.
        long sent = count("Command:");
        Thread.sleep(500);

        assertFalse(threads.areThreadsInitialized());
        assertEquals(sent, count("Command:"));
    }
}
