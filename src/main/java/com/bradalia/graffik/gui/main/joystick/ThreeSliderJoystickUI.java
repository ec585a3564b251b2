/*
 * Turns three sliders into a joystick for the slide, pan and tilt motors. Each slider's list
 * position is also its axis, motor and feature index: 0 is slide, 1 is pan and 2 is tilt. Pressing
 * a slider selects that axis for monitoring, marks its motor joystick-active and starts
 * monitoring, and each press or drag pushes every slider's offset from centre into the joystick
 * model. Releasing recentres the slider, waits for that motor's backlash to clear, sends the
 * centred values, then deactivates the motor and stops monitoring.
 */
package com.bradalia.graffik.gui.main.joystick;

import com.bradalia.graffik.gui.customui.GraffikSliderUI;
import com.bradalia.graffik.models.MotorModel;
import com.bradalia.graffik.models.ProgramControl;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JSlider;

import net.miginfocom.swing.MigLayout;

public class ThreeSliderJoystickUI extends JoystickUI {

    /**
     * Sliders in axis order; getAxisPct and updateModel index this list by axis, so the order they
     * are added must match the axis numbers the listeners pass.
     */
    List<JSlider> sliders = new ArrayList<JSlider>();

    public ThreeSliderJoystickUI(final JoystickModel model, MonitoringThreads threads) {
        super(model, threads);

        // One centred column at least 250 pixels wide; each axis takes a label row, a 35-pixel
        // slider row and a 10-pixel gap, between two growing rows that keep the group centred.
        setLayout(new MigLayout("ins 0", "[grow][250:n][grow]", "[grow][][35:35][10:10px:10px][][35:35][10px:10px:10px][][35:35][grow]"));

        final JSlider slide = new JSlider();
        slide.setFocusable(false);
        slide.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                sliderDragged(slide);
            }
        });
        slide.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                sliderPressed(slide, 0);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                System.out.println("Slide released");
                sliderReleased(slide, 0);
                model.setMonitoredFeature(JoystickModel.Feature.ALL);
            }

        });
        JLabel lblSlide = new JLabel("Slide");
        add(lblSlide, "cell 1 1,alignx center");
        sliders.add(slide);
        slide.setUI(new GraffikSliderUI(slide));
        add(slide, "cell 1 2,grow");

        final JSlider pan = new JSlider();
        pan.setFocusable(false);
        pan.addMouseMotionListener(new MouseMotionAdapter() {

            @Override
            public void mouseDragged(MouseEvent e) {
                sliderDragged(pan);
            }

        });
        pan.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                sliderPressed(pan, 1);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                System.out.println("Pan released");
                sliderReleased(pan, 1);
                model.setMonitoredFeature(JoystickModel.Feature.ALL);
            }

        });
        JLabel lblPan = new JLabel("Pan");
        add(lblPan, "cell 1 4,alignx center");
        sliders.add(pan);
        pan.setUI(new GraffikSliderUI(pan));
        add(pan, "cell 1 5,grow");

        final JSlider tilt = new JSlider();
        tilt.setFocusable(false);
        tilt.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                sliderDragged(tilt);
            }
        });

        tilt.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                sliderPressed(tilt, 2);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                System.out.println("Tilt released");
                sliderReleased(tilt, 2);
            }

        });
        JLabel lblTilt = new JLabel("Tilt");
        add(lblTilt, "cell 1 7,alignx center");
        sliders.add(tilt);
        tilt.setUI(new GraffikSliderUI(tilt));
        add(tilt, "cell 1 8,grow");
    }

    /**
     * Samples all sliders before monitoring starts, so the model already holds the current
     * positions; an axis outside 0 to 2 is monitored as SLIDE but still addresses motor number
     * axis.
     */
    private void sliderPressed(JSlider slider, int axis) {
        updateModel();
        JoystickModel.Feature monitored;
        switch (axis) {
            case 0:
                monitored = JoystickModel.Feature.SLIDE;
                break;
            case 1:
                monitored = JoystickModel.Feature.PAN;
                break;
            case 2:
                monitored = JoystickModel.Feature.TILT;
                break;
            default:
                monitored = JoystickModel.Feature.SLIDE;
                break;
        }
        model.setMonitoredFeature(monitored);
        model.getNMX().getMotor(axis).setJoystickActive(true);
        startMonitoring();

        ProgramControl.setMotorsReady(false);
    }

    private void sliderDragged(JSlider slider) {
        updateModel();
    }

    private void sliderReleased(JSlider slider, int axis) {
        System.out.println("Executing release method");

        int midval = getSliderMidpoint(slider);

        System.out.println("Setting slider midVal: " + midval);

        // Snapping to the midpoint makes this axis read exactly 0 in the next updateModel.
        slider.setValue(midval);

        // Spins on the calling thread, the Swing event thread when reached from mouseReleased,
        // until this axis's absolute motor reports no backlash left; the centred value is sent
        // only afterwards.
        while (MotorModel.getAbsoluteMotor(axis).backlashRemaining()) {
            System.out.println("Backlash remaining");
        }

        System.out.println("Updating model");
        updateModel();

        System.out.println("Deactivating joystick");
        model.getNMX().getMotor(axis).setJoystickActive(false);

        System.out.println("Stopping joystick monitoring");
        stopMonitoring();
    }

    /**
     * Integer midpoint of the range: the default 0 to 100 gives (100 - 0) / 2 + 0 = 50, and a span
     * of 0 to 99 rounds down to 49.
     */
    private int getSliderMidpoint(JSlider slider) {
        return ((slider.getMaximum() - slider.getMinimum()) / 2) + slider.getMinimum();
    }

    /**
     * Signed offset from centre divided by the midpoint: with the default range a value of 75
     * gives (75 - 50) / 50 = 0.5, 0 gives -1 and 100 gives 1.
     */
    @Override
    protected float getAxisPct(int which) {
        JSlider thisSlider = sliders.get(which);
        float midpoint = getSliderMidpoint(thisSlider);
        return (thisSlider.getValue() - midpoint) / midpoint;
    }

    /**
     * Resends every axis in one array, even when only one slider moved.
     */
    @Override
    protected void updateModel() {
        float[] motorPct = new float[sliders.size()];
        for (int i = 0; i < sliders.size(); i++) {
            MotorModel thisMotor = MotorModel.getAbsoluteMotor(i);
            motorPct[i] = getAxisPct(i);
            // A centred axis keeps the motor's last direction; otherwise a positive value such as
            // 0.5 sets it true and a negative one false.
            if (motorPct[i] != 0) {
                thisMotor.setLastDir(motorPct[i] > 0);
            }
        }
        model.setMotorPct(motorPct);
    }
}
