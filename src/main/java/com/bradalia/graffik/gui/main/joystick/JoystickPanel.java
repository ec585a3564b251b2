/*
 * Side panel holding a damping slider, a sensitivity button and a joystick-type button above a
 * card area that shows either the three-slider view or the slider-plus-joystick view. Damping is
 * sent to the three motors when the slider is released, and only while the serial port is open.
 * Sensitivity cycles through the model's speed settings. The type choice is read from the saved
 * settings on construction, and each change is written back through ConfigManager.
 */
package com.bradalia.graffik.gui.main.joystick;

import com.bradalia.graffik.config.ConfigManager;
import com.bradalia.graffik.gui.customui.GraffikSliderUI;
import com.bradalia.graffik.models.MotorModel;
import com.bradalia.graffik.nmx.Command;
import com.bradalia.graffik.nmx.Serial;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

import net.miginfocom.swing.MigLayout;

import org.json.simple.JSONObject;

@SuppressWarnings("serial")
public class JoystickPanel extends JPanel
{
    private final JButton sensitivity = new JButton("High Speed");
    private final JSlider damping = new JSlider();

    private boolean jsSliders = false;
    private final String SLIDERS = "sliders", JOYSTICK = "joystick";
    private final JPanel settingsPanel = new JPanel();
    private final JLabel lblJoystickSensitivity = new JLabel("Joystick Sensitivity");
    private final JPanel jsPanel = new JPanel();
    private final JLabel lblJoystickType = new JLabel("Joystick Type");
    private final JButton btnJSType = new JButton("Slider + Joystick");

    private final String JS_SLIDER_KEY = "jsSliders";

    // models and things
    JoystickModel model;
    MonitoringThreads threads;

    //-------------------------------------------------------------------------
    // Singleton
    //-------------------------------------------------------------------------
    private static volatile JoystickPanel instance = null;

    public static JoystickPanel getInstance()
    {
        if (instance == null)
        {
            synchronized (JoystickPanel.class)
            {
                if (instance == null)
                {
                    instance = new JoystickPanel();
                }
            }
        }
        return instance;
    }

    public static void destroy()
    {
        instance = null;
    }

    // CTOR
    private JoystickPanel()
    {
        // init models and things
        model = JoystickModel.getInstance();
        threads = MonitoringThreads.getInstance();

        setSize(275, 770);
        // Rows are settings, a growing gap, a fixed 300-pixel row for the joystick cards and a
        // 100-pixel row.
        setLayout(new MigLayout("", "[grow]", "[][grow][300][100]"));
        add(settingsPanel, "cell 0 0,grow");
        settingsPanel.setLayout(new MigLayout("ins 0", "[grow][grow]", "[][][10][][][10][][][grow][grow]"));

        JLabel lblAccel = new JLabel("Damping");
        settingsPanel.add(lblAccel, "cell 0 0 2 1,alignx center,aligny center");
        settingsPanel.add(damping, "cell 0 1 2 1,grow");
        damping.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseReleased(MouseEvent e)
            {
                // The slider keeps its default range of 0 to 100, so a higher value means more
                // damping; the squared result below scales the motor's maximum acceleration, e.g.
                // value 50 gives 0.5, then 0.25 times the maximum.
                float dampPct = 1f - (damping.getValue() / 100f); // 100 should = 0
                if (Serial.isPortOpen())
                {
                    for (int i = 0; i < 3; i++)
                    {
                        float minAccel = 300f;
                        float accel = (float) Math.pow(dampPct, 2) * MotorModel.getMaxAccel();
                        // Floors the acceleration at 300, so full damping (value 100, giving 0)
                        // still sends 300 rather than zero.
                        accel = (accel < minAccel) ? minAccel : accel;
                        // Sends one command per motor index 0, 1 and 2.
                        Command.execute("m.setAccel", i, accel);
                    }
                }
                else // set to last val
                {
                    // With no open port, the slider snaps back to the value saved when it was
                    // pressed, so the display never shows a damping the motors did not receive.
                    damping.setValue(model.getLastDampVal());
                    return;
                }
            }

            @Override
            public void mousePressed(MouseEvent e)
            {
                // Saves the pre-drag value so it can be restored if the release finds the port
                // closed.
                model.setLastDampVal(damping.getValue());
            }
        });
        damping.setUI(new GraffikSliderUI(damping));
        damping.setFocusable(false);

        settingsPanel.add(lblJoystickSensitivity, "cell 0 3 2 1,alignx center");
        sensitivity.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                String fast = "High Speed";
                String med = "Medium Speed";
                String slow = "Low Speed";
                // Cycles FAST to MED to SLOW and back to FAST, setting the label to the speed just
                // chosen; any other stored value leaves both unchanged.
                switch (model.getSpeedSetting())
                {
                    case JoystickModel.Speed.SLOW:
                        sensitivity.setText(fast);
                        model.setSpeedSetting(JoystickModel.Speed.FAST);
                        break;
                    case JoystickModel.Speed.FAST:
                        sensitivity.setText(med);
                        model.setSpeedSetting(JoystickModel.Speed.MED);
                        break;
                    case JoystickModel.Speed.MED:
                        sensitivity.setText(slow);
                        model.setSpeedSetting(JoystickModel.Speed.SLOW);
                        break;
                }
                System.out.println("********** Joystick Panel - Sensitivity: " + model.getSpeedSetting() + " **********");
            }
        });
        settingsPanel.add(sensitivity, "cell 0 4 2 1,alignx center");
        sensitivity.setFocusable(false);


        settingsPanel.add(lblJoystickType, "cell 0 6 2 1,alignx center");
        btnJSType.setFocusable(false);
        btnJSType.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                toggleJoystickType();
                System.out.println("********** Joystick Panel - Type Toggled **********");
            }
        });
        settingsPanel.add(btnJSType, "cell 0 7 2 1,alignx center");


        add(jsPanel, "cell 0 2,grow");
        jsPanel.setLayout(new CardLayout(0, 0));

        // Card names SLIDERS and JOYSTICK are the keys selectCard uses to switch views.
        jsPanel.add(SLIDERS, new ThreeSliderJoystickUI(model, threads));
        jsPanel.add(JOYSTICK, new OneSliderJoystickUI(model, threads));

        ///////////////
        // settings
        ///////////////
        JSONObject settings = ConfigManager.getInstance().getSettings();
        try
        {
            // A missing key makes get return null, so toString throws; the catch turns that into
            // the default single-slider view.
            jsSliders = Boolean.parseBoolean(settings.get(JS_SLIDER_KEY).toString());
        } catch (NullPointerException e)
        {
            jsSliders = false;
        }
        // Called here so the button label and visible card match the loaded setting, which is also
        // saved back immediately.
        setSlidersEnabled(jsSliders);
    }

    // //////////////////////////////////////////////////////////////////
    // private methods
    // ///////////////////////////////////////////////////////////////////
    private void selectCard(String cardName)
    {
        CardLayout cardLayout = (CardLayout) jsPanel.getLayout();
        cardLayout.show(jsPanel, cardName);
    }

    private void toggleJoystickType()
    {
        //
        // toggle the joystick type
        //
        jsSliders = !jsSliders;

        // setSlidersEnabled also persists the new value, so each toggle is saved right away.
        setSlidersEnabled(jsSliders);
    }

    private void setSlidersEnabled(boolean enabled)
    {
        if (enabled)
        {
            btnJSType.setText("3 Sliders");
            selectCard(SLIDERS);
        } else
        {
            btnJSType.setText("Slider + Joystick");
            selectCard(JOYSTICK);
        }

        // save
        ConfigManager.getInstance().saveSetting(JS_SLIDER_KEY, jsSliders);
    }

    // //////////////////////////////////////////////////////////////////
    // public methods
    // ///////////////////////////////////////////////////////////////////
    public void setDampingPercent(float dampPct) {
        // Maps a 0 to 1 fraction onto the slider's range, e.g. 0.25 on 0 to 100 gives 25. This
        // sets the value without a mouse release, so no acceleration command is sent.
        int range = damping.getMaximum() - damping.getMinimum();
        damping.setValue(damping.getMinimum() + Math.round(dampPct * range));
    }
}
