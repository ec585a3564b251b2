package com.bradalia.graffik.gui.main.joystick;

import com.bradalia.graffik.gui.editor.composite.CompositeScrubber;
import com.bradalia.graffik.helpers.ThreadManagement;
import com.bradalia.graffik.nmx.Command;

import java.util.Arrays;

/**
 * Two background threads. The speed thread sends the joystick speeds to the motors while a control
 * is held, then the final zero on release. The position thread polls the motor positions for the
 * composite scrubber while a control is held and during a wind-down after release or decelUpdate.
 * The flags are written on the event thread and read by the workers.
 */
public class MonitoringThreads {
    private static final int SPEED_PERIOD_MS = 50;
    private static final int POSITION_PERIOD_MS = 100;
    private static final int WIND_DOWN_MIN_MS = 500;
    private static final int WIND_DOWN_MAX_MS = 30000;
    private static final int JOIN_MS = 2000;

    private volatile boolean joystickClicked = false;
    private volatile boolean lastUpdate = false;
    private volatile boolean speedLock = true;
    private volatile boolean positionLock = false;
    private volatile long windDownStart = 0, windDownEnd = 0;

    /**
     * Raised by every start and stop; a thread keeps running only while it holds the current value.
     */
    private volatile int generation = 0;
    private Thread speedThread, positionThread;

    /**
     * Held around each burst of commands, so stopMonitoringThreads can wait for the one in flight.
     */
    private final Object serial = new Object();
    private final Object flags = new Object();
    private final int[] sentSpeed = new int[3];

    private static volatile MonitoringThreads instance;

    public static MonitoringThreads getInstance() {
        if (instance == null) {
            synchronized (MonitoringThreads.class) {
                if (instance == null) {
                    instance = new MonitoringThreads();
                }
            }
        }
        return instance;
    }

    private MonitoringThreads() {
    }

    public synchronized void startMonitoringThreads() {
        if (speedThread != null) {
            return;
        }
        final int gen = ++generation;
        Arrays.fill(sentSpeed, 0);
        speedThread = new Thread(() -> speedLoop(gen), "Joystick speed monitor");
        positionThread = new Thread(() -> positionLoop(gen), "Position monitor");
        speedThread.setDaemon(true);
        positionThread.setDaemon(true);
        speedThread.start();
        positionThread.start();
    }

    /**
     * Returns once no monitoring command is in flight; none is sent after it.
     */
    public synchronized void stopMonitoringThreads() {
        if (speedThread == null) {
            return;
        }
        synchronized (serial) {
            generation++;
        }
        try {
            speedThread.join(JOIN_MS);
            positionThread.join(JOIN_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        speedThread = null;
        positionThread = null;
        positionLock = false;
    }

    public synchronized boolean areThreadsInitialized() {
        return speedThread != null;
    }

    public boolean isPositionLock() {
        return positionLock;
    }

    public boolean isSpeedLock() {
        return speedLock;
    }

    /**
     * Starts a position wind-down: polling goes on until the positions stop changing.
     */
    public void decelUpdate() {
        windDownStart = System.currentTimeMillis();
        windDownEnd = windDownStart + WIND_DOWN_MAX_MS;
    }

    public void setJoystickClicked(boolean clicked) {
        synchronized (flags) {
            joystickClicked = clicked;
        }
    }

    public void setSpeedLock(boolean lock) {
        speedLock = lock;
    }

    public void setLastUpdate(boolean last) {
        lastUpdate = last;
    }

    private void speedLoop(int gen) {
        while (gen == generation) {
            // The flags are read before the percentages, which a release sets to zero first.
            boolean last = lastUpdate && !joystickClicked;
            if (!speedLock && (joystickClicked || last)) {
                JoystickModel model = JoystickModel.getInstance();
                float[] pct = model.getMotorPct();
                float sensitivity = model.getJoystickSensitivity();
                synchronized (serial) {
                    if (gen != generation) {
                        return;
                    }
                    for (int i = 0; i < sentSpeed.length; i++) {
                        int speed = Math.round(pct[i] * sensitivity * model.getNMX().getMotor(i).getMaxSpeed());
                        if (speed != sentSpeed[i]) {
                            Command.execute("m.setSpeed", i, speed);
                            sentSpeed[i] = speed;
                        }
                    }
                }
                // A press that came in meanwhile keeps the lock open.
                synchronized (flags) {
                    if (last && !joystickClicked) {
                        lastUpdate = false;
                        speedLock = true;
                        decelUpdate();
                    }
                }
            }
            if (!ThreadManagement.sleep(SPEED_PERIOD_MS)) {
                return;
            }
        }
    }

    private void positionLoop(int gen) {
        int[] previous = null;
        while (gen == generation) {
            long now = System.currentTimeMillis();
            if (joystickClicked || now < windDownEnd) {
                positionLock = true;
                int[] positions;
                synchronized (serial) {
                    if (gen != generation) {
                        return;
                    }
                    // The scrubber hands back the same array on every call.
                    positions = CompositeScrubber.updateMotorIndicator().clone();
                }
                if (!joystickClicked && now - windDownStart > WIND_DOWN_MIN_MS && Arrays.equals(positions, previous)) {
                    windDownEnd = 0;
                }
                previous = positions;
            } else {
                positionLock = false;
                previous = null;
            }
            if (!ThreadManagement.sleep(POSITION_PERIOD_MS)) {
                return;
            }
        }
    }
}
