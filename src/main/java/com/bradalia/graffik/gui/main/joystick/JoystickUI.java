/*
 * Base for the joystick views: subclasses supply how the model is updated and how an axis
 * percentage is read, while start and stop set the shared monitoring flags.
 */
package com.bradalia.graffik.gui.main.joystick;

import javax.swing.JPanel;

abstract public class JoystickUI extends JPanel
{
    JoystickModel model;
    MonitoringThreads threads;

    public JoystickUI(JoystickModel model, MonitoringThreads threads)
    {
        this.model = model;
        this.threads = threads;
    }

    abstract protected void updateModel();

    abstract protected float getAxisPct(int driveAxis);

    public void startMonitoring()
    {
        threads.setJoystickClicked(true);
        threads.setSpeedLock(false);
    }

    public void stopMonitoring()
    {
        threads.setJoystickClicked(false);
        // Stopping clears the click flag and requests one final update.
        threads.setLastUpdate(true);
    }

}
