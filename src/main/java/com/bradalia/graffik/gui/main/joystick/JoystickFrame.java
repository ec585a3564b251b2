/*
 * Internal window that can be closed and minimized, placed at 100,100 with a 450 by 300 size; when
 * minimized, its desktop icon is widened to 200 pixels and moved to the desktop's top-left corner.
 */
package com.bradalia.graffik.gui.main.joystick;

import java.awt.Dimension;

import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Joystick window frame.
 */
@SuppressWarnings("serial")
public class JoystickFrame extends JInternalFrame
{

    /**
     * Holds this frame so the anonymous listener below can reach it.
     */
    JoystickFrame frame = this;

    public JoystickFrame()
    {
        super();

        closable = true;
        iconable = true;
        setBounds(100, 100, 450, 300);

        addInternalFrameListener(new InternalFrameAdapter()
        {
            @Override
            public void internalFrameIconified(InternalFrameEvent e)
            {
                JDesktopIcon icon = frame.getDesktopIcon();
                // Only the width changes; the icon keeps its current height.
                icon.setSize(new Dimension(200, icon.getSize().height));
                icon.setLocation(0, 0);
            }
        });
    }

    public void internalFrameIconified(InternalFrameEvent evt)
    {
    }
}
