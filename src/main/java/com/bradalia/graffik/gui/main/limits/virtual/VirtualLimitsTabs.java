/*
 * Builds the virtual-limits screen. On the left are three axis toggles, Slide, Pan and Tilt, each
 * with a dot that shows green when the toggle is on and red when it is off. On the right is a
 * tabbed pane with one limits panel per motor. Index i means the same axis in the toggle list, the
 * dot order and the tab order, because all three are built in the same sequence. "Accept All
 * Limits" reads end and current step counts from the tabs of enabled axes and sends both lists to
 * GeneralInterface.Limits.setVirtualEnd.
 */
package com.bradalia.graffik.gui.main.limits.virtual;

import com.bradalia.graffik.gui.Units.UnitsDialog;
import com.bradalia.graffik.models.GeneralInterface;
import com.bradalia.graffik.models.MotorModel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;

import net.miginfocom.swing.MigLayout;

public class VirtualLimitsTabs extends JPanel {
    private JTabbedPane tabbedPane;

    /**
     * Limits panels in the order they are added, so position i holds motor i's panel.
     */
    private List<VirtualLimits> tabList = new ArrayList<VirtualLimits>();

    /**
     * Status dots for Slide, Pan and Tilt in that order; only the matching toggle's listener
     * changes each colour.
     */
    private JLabel led0 = new JLabel("\u2022");
    private JLabel led1 = new JLabel("\u2022");
    private JLabel led2 = new JLabel("\u2022");

    /**
     * Axis toggles in the order Slide, Pan, Tilt. setAllLimits pairs entry i with tab i, so this
     * add order must match the motor loop that builds the tabs.
     */
    private List<JToggleButton> buttonList = new ArrayList<JToggleButton>();

    //
    // singleton pattern
    //
    private static  volatile VirtualLimitsTabs instance = null;

    /**
     * Double-checked locking on a volatile field, so concurrent callers get one shared panel.
     */
    public static VirtualLimitsTabs getInstance() {
        if (instance == null) {
            synchronized (VirtualLimitsTabs.class) {
                if (instance == null) {
                    instance = new VirtualLimitsTabs();
                }
            }
        }
        return instance;
    }

    /**
     * Only drops the static reference; the next getInstance builds a new panel, while code holding
     * the old one keeps using it.
     */
    public static void destroy() {
        instance = null;
    }

    public VirtualLimitsTabs() {
        setBounds(100, 100, 450, 546);
        // Three columns (a fixed 100px axis column, a spacer, and a growing tab area) and two rows
        // (tabs above, the accept button below).
        setLayout(new MigLayout("", "[100px:100:100][][450px,grow]", "[450px,grow][grow]"));

        JPanel panel_1 = new JPanel();
        this.add(panel_1, "cell 0 0,alignx center,growy");
        panel_1.setLayout(new MigLayout("", "[grow][]", "[grow][][][][][20][][grow]"));

        JLabel lblAxisEnabled = new JLabel("Axis Enabled");
        panel_1.add(lblAxisEnabled, "cell 0 1,alignx center");

        final JToggleButton tglbtnSlide = new JToggleButton("Slide");
        buttonList.add(tglbtnSlide);
        tglbtnSlide.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (tglbtnSlide.isSelected()) {
                    led0.setForeground(Color.GREEN);
                } else {
                    led0.setForeground(Color.RED);
                }
            }
        });
        tglbtnSlide.setFocusable(false);
        // setSelected does not fire action listeners, so the dot below is set green by hand to
        // match the initially enabled axis.
        tglbtnSlide.setSelected(true);
        panel_1.add(tglbtnSlide, "cell 0 2,growx");

        led0.setForeground(Color.GREEN);
        panel_1.add(led0, "cell 1 2,alignx center");

        final JToggleButton tglbtnPan = new JToggleButton("Pan");
        buttonList.add(tglbtnPan);
        tglbtnPan.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (tglbtnPan.isSelected()) {
                    led1.setForeground(Color.GREEN);
                } else {
                    led1.setForeground(Color.RED);
                }
            }
        });
        tglbtnPan.setFocusable(false);
        tglbtnPan.setSelected(true);
        panel_1.add(tglbtnPan, "cell 0 3,growx");

        led1.setForeground(Color.GREEN);
        panel_1.add(led1, "cell 1 3,alignx center");

        final JToggleButton tglbtnTilt = new JToggleButton("Tilt");
        buttonList.add(tglbtnTilt);
        tglbtnTilt.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (tglbtnTilt.isSelected()) {
                    led2.setForeground(Color.GREEN);
                } else {
                    led2.setForeground(Color.RED);
                }
            }
        });
        tglbtnTilt.setFocusable(false);
        tglbtnTilt.setSelected(true);
        panel_1.add(tglbtnTilt, "cell 0 4,growx");

        led2.setForeground(Color.GREEN);
        panel_1.add(led2, "cell 1 4,alignx center");

        JButton btnEditUnits = new JButton("Edit Units");
        btnEditUnits.setFocusable(false);
        btnEditUnits.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                UnitsDialog.getInstance().setVisible(true);
            }
        });
        panel_1.add(btnEditUnits, "cell 0 6,growx");

        tabbedPane = new JTabbedPane(JTabbedPane.TOP);
        tabbedPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                // Each time the tabbed pane becomes shown, every tab is stepped through again.
                cycleTabs();
            }
        });
        this.add(tabbedPane, "cell 2 0,grow");

        JPanel panel = new JPanel();
        this.add(panel, "cell 2 1,alignx center,aligny top");

        JButton btnAcceptAllLimits = new JButton("Accept All Limits");
        btnAcceptAllLimits.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setAllLimits();
            }
        });
        panel.add(btnAcceptAllLimits);

        // Motor 0 gets a linear limits panel and motors 1 and 2 get rotary ones, so tab i holds
        // motor i.
        for (int i = 0; i < 3; i++) {
            VirtualLimits thisPanel;

            if (i == 0) {
                thisPanel = new LinearLimitsPanel(MotorModel.getAbsoluteMotor(i));
            } else {
                thisPanel = new RotaryLimitsPanel(MotorModel.getAbsoluteMotor(i));
            }


            tabList.add(thisPanel);
            tabbedPane.addTab(MotorModel.getAbsoluteMotor(i).getName(), null, thisPanel, null);
        }

        // Steps through all tabs once at construction, so each panel has been selected before the
        // user sees the pane.
        cycleTabs();

    }

    /**
     * Selects every tab in turn, then restores the earlier selection. For example, with tab 1
     * selected it selects 0, 1 and 2, then 1 again. If nothing was selected, the saved index is -1
     * and selection is cleared again.
     */
    public void cycleTabs() {
        int currentTab = tabbedPane.getSelectedIndex();
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            tabbedPane.setSelectedIndex(i);
        }

        tabbedPane.setSelectedIndex(currentTab);
    }

    /**
     * Always builds two lists of exactly three entries, so positions line up with motor indices 0
     * to 2 whatever the toggles say.
     */
    private void setAllLimits() {
        List<Integer> endPos = new ArrayList<Integer>();
        List<Integer> curPos = new ArrayList<Integer>();

        for (int i = 0; i < 3; i++) {
            // A disabled axis contributes 0 to both lists instead of being skipped. With Pan off,
            // endPos becomes [slide end, 0, tilt end].
            if (buttonList.get(i).isSelected()) {
                // The cast assumes every tab component is a VirtualLimits, which holds for the
                // tabs added in the constructor.
                VirtualLimits thisPanel = (VirtualLimits) tabbedPane.getComponentAt(i);

                endPos.add(thisPanel.getEndSteps());
                curPos.add(thisPanel.getCurSteps());

            } else {
                endPos.add(0);
                curPos.add(0);
            }
        }

        GeneralInterface.Limits.setVirtualEnd(endPos, curPos);
    }
}
