package com.bradalia.graffik.gui.main.joystick;

import com.bradalia.graffik.gui.customui.GraffikSliderUI;
import com.bradalia.graffik.models.MotorModel;
import com.bradalia.graffik.models.ProgramControl;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JSlider;

import net.miginfocom.swing.MigLayout;

/**
 * A slider drives the slide axis and a 2-D stick drives pan (x) and tilt (y). A centred control
 * means zero speed, as in ThreeSliderJoystickUI.
 */
@SuppressWarnings("serial")
public class OneSliderJoystickUI extends JoystickUI {

    private final JSlider slide = new JSlider();
    private final Joystick2D stick;

    /**
     * Set only when a press hits the stick's handle; a drag that missed it does not move motors.
     */
    private boolean stickHeld = false;

    public OneSliderJoystickUI(final JoystickModel model, MonitoringThreads threads) {
        super(model, threads);

        setLayout(new MigLayout("ins 0", "[grow][250:n][grow]", "[grow][][35:35][10:10px:10px][][200!][grow]"));

        slide.setFocusable(false);
        // Set before the listeners below, so they run after the slider UI has moved the thumb.
        slide.setUI(new GraffikSliderUI(slide));
        slide.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                updateModel();
            }
        });
        slide.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                controlPressed(JoystickModel.Feature.SLIDE, 0);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                System.out.println("Slide released");
                slide.setValue(getSliderMidpoint());
                controlReleased(0);
            }

        });
        add(new JLabel("Slide"), "cell 1 1,alignx center");
        add(slide, "cell 1 2,grow");

        ClassLoader cl = getClass().getClassLoader();
        // A fixed 200 px square with an even movement range puts the released handle exactly on 0.
        stick = new Joystick2D(new ImageIcon(cl.getResource("images/joystickBackground.png")),
                new ImageIcon(cl.getResource("images/joystickHandler_small.png")), 0.8f, 0.8f, true);
        // Joystick2D's own listeners run first, so the handle's pressed state and values are current.
        stick.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                if (stickHeld) {
                    updateModel();
                }
            }
        });
        stick.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                if (stick.getHandle().isPressed()) {
                    stickHeld = true;
                    controlPressed(JoystickModel.Feature.JOYSTICK, 1, 2);
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (stickHeld) {
                    System.out.println("Joystick released");
                    stickHeld = false;
                    controlReleased(1, 2);
                }
            }

        });
        add(new JLabel("Pan / Tilt"), "cell 1 4,alignx center");
        add(stick, "cell 1 5,alignx center,w 200!,h 200!");
    }

    /**
     * Same order as ThreeSliderJoystickUI: push the values, select the monitored feature, mark the
     * motors joystick-active, start monitoring, then clear the motors-ready flag.
     */
    private void controlPressed(JoystickModel.Feature monitored, int... axes) {
        updateModel();
        model.setMonitoredFeature(monitored);
        for (int axis : axes) {
            model.getNMX().getMotor(axis).setJoystickActive(true);
        }
        startMonitoring();

        ProgramControl.setMotorsReady(false);
    }

    /**
     * The control is already centred; waits out the backlash, then sends the zero and stops.
     */
    private void controlReleased(int... axes) {
        for (int axis : axes) {
            while (MotorModel.getAbsoluteMotor(axis).backlashRemaining()) {
                Thread.onSpinWait();
            }
        }
        updateModel();
        for (int axis : axes) {
            model.getNMX().getMotor(axis).setJoystickActive(false);
        }
        stopMonitoring();
    }

    private int getSliderMidpoint() {
        return ((slide.getMaximum() - slide.getMinimum()) / 2) + slide.getMinimum();
    }

    /**
     * Axis 0 is the slider, 1 the stick's x and 2 its y (up is positive), each -1..1.
     */
    @Override
    protected float getAxisPct(int which) {
        switch (which) {
            case 0:
                float midpoint = getSliderMidpoint();
                return (slide.getValue() - midpoint) / midpoint;
            case 1:
                return (float) stick.getValX() / stick.getMaxX();
            default:
                return (float) stick.getValY() / stick.getMaxY();
        }
    }

    @Override
    protected void updateModel() {
        float[] motorPct = new float[3];
        for (int i = 0; i < motorPct.length; i++) {
            motorPct[i] = getAxisPct(i);
            if (motorPct[i] != 0) {
                MotorModel.getAbsoluteMotor(i).setLastDir(motorPct[i] > 0);
            }
        }
        model.setMotorPct(motorPct);
    }
}
