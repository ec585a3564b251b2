/*
 * Shows three top tabs, one UnitsPanel per motor index 0 to 2 for this controller, and passes
 * loadVals and saveVals to each panel in order.
 */
package com.bradalia.graffik.gui.Units;

import java.awt.CardLayout;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class UnitsMotTabs extends JPanel {

    JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);

    ArrayList<UnitsPanel> panelList = new ArrayList<>();

    private int controller;

    public UnitsMotTabs(final int _controller) {
        controller = _controller;
        setLayout(new CardLayout(0, 0));

        // The listener only prints a trace line when the user switches tabs.
        tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                System.out.println("********** UnitsMotTab - Tab Switched**********");
            }
        });

        add(tabbedPane, "name_1674380029339040");

        for (int i = 0; i < 3; i++) {

            panelList.add(new UnitsPanel(controller, i));

            UnitsPanel thisPanel = panelList.get(i);

            // Titles count from 1 while the motor index starts at 0, so index 2 is labelled "Motor
            // 3".
            String name = "Motor " + (i + 1);

            tabbedPane.addTab(name, null, thisPanel, null);
        }
    }

    /**
     * panelList is filled only in the constructor, so these loops always cover exactly three
     * panels.
     */
    void loadVals() {
        for (int i = 0; i < panelList.size(); i++) {

            panelList.get(i).loadVals();
        }
    }

    void saveVals() {

        for (int i = 0; i < panelList.size(); i++) {
            panelList.get(i).saveVals();
        }
    }
}
