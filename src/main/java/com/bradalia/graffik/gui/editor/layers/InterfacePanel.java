/*
 * Stacks the four layers of one controller axis editor in a layered pane: the grid at the bottom,
 * the spline above it, and the key points and scrubber on top. The constructor creates the layers
 * and links them through their init methods before adding them, and each panel registers itself in
 * a static list. updateSize stretches every layer to the pane's size and refreshes the key points
 * and spline for the new pixel scale.
 */
package com.bradalia.graffik.gui.editor.layers;

import com.bradalia.graffik.gui.Graffik;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JLayeredPane;
import javax.swing.border.BevelBorder;

@SuppressWarnings("serial")
public class InterfacePanel extends JLayeredPane {

    private int             controller;
    private int             axis;
    
    private GridCanvas      grid;
    private KfPanel         keyPanel;
    private SplinePanel     splinePanel;
    private ScrubberPanel   scrubberPanel;
    
    /**
     * Each constructed panel adds itself here, and getPanels returns this list itself.
     */
    private static List<InterfacePanel> panelList = new ArrayList<InterfacePanel>();
    
    public InterfacePanel(int _controller, int _axis) {
        setLayout(null);
        
        controller = _controller;
        axis = _axis;

        grid = new GridCanvas(controller, axis);
        keyPanel = new KfPanel(controller, axis);
        splinePanel = new SplinePanel(controller, axis);
        scrubberPanel = new ScrubberPanel(controller, axis);
        
        // The links are made before any layer is added, so the grid's mouse handlers always have
        // key and scrubber layers to call.
        grid.init(keyPanel, splinePanel, scrubberPanel);
        keyPanel.init(grid, splinePanel);
        splinePanel.init(grid, keyPanel);
        scrubberPanel.init(grid);
        
        grid.setBorder(new BevelBorder(BevelBorder.LOWERED, null, null, null, null));
        
        // Higher layers draw over lower ones, so the key points and scrubber appear above the
        // spline, which appears above the grid.
        add(grid, JLayeredPane.DEFAULT_LAYER);
        add(splinePanel, JLayeredPane.PALETTE_LAYER);
        add(keyPanel, JLayeredPane.MODAL_LAYER);
        add(scrubberPanel, JLayeredPane.MODAL_LAYER);
        
        panelList.add(this);
    }
    
    public int getController() {
        return controller;
    }
    
    public int getAxis() {
        return axis;
    }
    
    public GridCanvas getGrid() {
        return grid;
    }
    
    public KfPanel getKeyPanel() {
        return keyPanel;
    }
    
    public SplinePanel getSplinePanel() {
        return splinePanel;
    }
    
    public ScrubberPanel getScrubberPanel() {
        return scrubberPanel;
    }
    
    public static List<InterfacePanel> getPanels() {
        return panelList;
    }
    
    public void updateSize() {
        // stretch every layer over the whole pane
        
        grid.setBounds(0, 0, getWidth(), getHeight());
        // The grid is resized first, so its setBounds override has already refreshed the pixel
        // mapping when the key points are updated.
        keyPanel.setBounds(0, 0, getWidth(), getHeight());
        keyPanel.updateKeyPoints();
        splinePanel.setBounds(0, 0, getWidth(), getHeight());
        // The spline is rebuilt only while a file is open.
        if (Graffik.isFileOpen()) {
            splinePanel.update();
        }
        scrubberPanel.setBounds(0, 0, getWidth(), getHeight());
        repaint();
    }
    
    public void setRangeY(int range) {
        grid.setRangeY(range);
    }
    
    public void updateKeyPoints() {
        keyPanel.updateKeyPoints();
    }

    public void updateSpline() {
        splinePanel.update();
    }
    
    public void repaintLayers() {
        grid.repaint();
        keyPanel.repaint();
        splinePanel.repaint();
        scrubberPanel.repaint();
    }
}
