/*
 * Shows one left-side tab per controller, each holding a UnitsMotTabs, and passes loadVals and
 * saveVals down to every one of them; after saving it has EditorTabs refresh its tab titles.
 */
package com.bradalia.graffik.gui.Units;

import com.bradalia.graffik.gui.editor.EditorTabs;
import com.bradalia.graffik.models.ControllerModel;

import java.awt.CardLayout;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class UnitsCtrlTabs extends JPanel {

    ArrayList<UnitsMotTabs> tabList = new ArrayList<>();

    JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.LEFT);

    public UnitsCtrlTabs() {
        setLayout(new CardLayout(0, 0));
        add(tabbedPane, "name_86498406955343");
        update();
    }

    /**
     * Rebuilds from scratch, keeping tabList indexes equal to tab indexes; for example, two
     * controllers give tabs "Controller 1" and "Controller 2".
     */
    public void update() {

        if (tabbedPane.getTabCount() > 0) {

            tabbedPane.removeAll();

        }
        tabList.clear();

        for (int i = 0; i < ControllerModel.getCount(); i++) {

            tabList.add(new UnitsMotTabs(i));
            tabbedPane.add(tabList.get(i));

            String title = "Controller " + (i + 1);
            tabbedPane.setTitleAt(i, title);
        }
    }

    /**
     * Loops up to the current controller count, so update must have run since that count last
     * changed, or tabList is too short.
     */
    void loadVals() {
        for (int i = 0; i < ControllerModel.getCount(); i++) {
            tabList.get(i).loadVals();
        }
    }

    void saveVals() {
        for (int i = 0; i < ControllerModel.getCount(); i++) {
            tabList.get(i).saveVals();
        }

        EditorTabs.getInstance().setTabTitles();
    }

}
