/*
 * Holds the joystick settings shared by the panel and its joystick views as one lazily created
 * instance: motor speed and percent arrays for three motors, the speed setting, the damping value
 * and the monitored feature.
 */
package com.bradalia.graffik.gui.main.joystick;

import com.bradalia.graffik.models.ControllerModel;

public class JoystickModel
{

    public enum Feature {
        SLIDE,
        TILT,
        PAN,
        JOYSTICK,
        ALL
    }

    public class Speed
    {
        /**
         * Divisors for the sensitivity: getJoystickSensitivity returns 1 / setting, so FAST gives
         * 1.0, MED about 0.333 and SLOW 0.1.
         */
        public static final int FAST = 1, MED = 3, SLOW = 10;
    }

    // motor controls
    private float[] motorSpeed = new float[3];
    /**
     * Both motor arrays have three slots, one per motor; the setters store the caller's array
     * reference in place of these.
     */
    private float[] motorPct = new float[3];

    /**
     * Starts at FAST, matching the panel button's initial "High Speed" label.
     */
    private int speedSetting = Speed.FAST;

    // damping
    // held so the damping slider can be restored when the port is closed
    private int lastDampVal = 50;

    // selected controller
    private int curController = 0;

    private Feature monitored;

    //-------------------------------------------------------------------------
    //  Singleton
    //-------------------------------------------------------------------------
    private static volatile JoystickModel instance = null;

    /**
     * Double-checked locking: the volatile field plus the second null check inside the lock ensure
     * only one instance is built when threads race here.
     */
    public static JoystickModel getInstance()
    {
        if (instance == null)
        {
            synchronized (JoystickModel.class)
            {
                if (instance == null)
                {
                    instance = new JoystickModel();
                }
            }
        }
        return instance;
    }

    public static void destroy()
    {
        // The next getInstance call builds a fresh model with the default values.
        instance = null;
    }

    private JoystickModel()
    {
    }

    //-------------------------------------------------------------------------
    // Getters & Setters
    //-------------------------------------------------------------------------
    public int getCurController()
    {
        return curController;
    }

    public void setCurController(int curController)
    {
        this.curController = curController;
    }

    public float[] getMotorSpeed()
    {
        return motorSpeed;
    }

    public void setMotorSpeed(float[] motorSpeed)
    {
        this.motorSpeed = motorSpeed;
    }

    public float[] getMotorPct()
    {
        return motorPct;
    }

    public void setMotorPct(float[] motorPct)
    {
        this.motorPct = motorPct;
    }

    public int getSpeedSetting()
    {
        return speedSetting;
    }

    public void setSpeedSetting(int speedSetting)
    {
        this.speedSetting = speedSetting;
    }

    public int getLastDampVal() {
        return lastDampVal;
    }

    public void setLastDampVal(int lastDampVal) {
        this.lastDampVal = lastDampVal;
    }

    public ControllerModel getNMX()
    {
        // Delegates to the active ControllerModel rather than storing one here.
        return ControllerModel.getActive();
    }

    /**
     * The joystick sensitivity, the inverse of the speed setting
     */
    public float getJoystickSensitivity()
    {
        return 1f / this.getSpeedSetting();
    }

    public void setMonitoredFeature(Feature which)
    {
        monitored = which;
    }

    public Feature getMonitoredFeature()
    {
        return monitored;
    }
}
