package com.bradalia.graffik.gui.main.joystick;

import com.bradalia.graffik.helpers.Boundary;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

@SuppressWarnings("serial")
public class Joystick2D extends JComponent {

    //value range parameters
    private int minX, maxX, valX, minY, maxY, valY;

    private float xRangePct, yRangePct;
    private boolean widthPrecedence;

    private ImageIcon backgroundIcon;
    private JoystickHandle handle;

    /**
     * Ratio of drawn size to the background's natural size. It is 0 until the first paint computes
     * it.
     */
    private float scale;

    /**
     * Drawn background bounds, recomputed on every paint.
     */
    int wBkgnd, hBkgnd, xBkgnd, yBkgnd;

    public ClassLoader cl = this.getClass().getClassLoader();

    /**
     * @brief   This class handles drawing the "handle" or "knob" of the joystick.  This object
     *          holds its own image and performs its own math to determine where to draw itself and where
     *          its movement bounds are.
     */
    public class JoystickHandle
    {
        ImageIcon icon;
        Joystick2D joystick;

        private Point center;
        private boolean pressed;

        private int w, h, x, y;

        private Boundary movementArea;

        /**
         * joystick must be assigned before resetHandle, which reads its size. w and h are still 0
         * here, so the draw offsets are only right after updateDrawParams has run.
         */
        private void init(int x, int y, ImageIcon icon, Joystick2D joystick)
        {
            movementArea = new Boundary();

            center = new Point(x,y);

            this.icon = icon;

            this.pressed = false;
            this.joystick = joystick;

            this.resetHandle();

        }

        /**
         * @brief constructor for the Joystick Handle
         * @param x the initial x-location
         * @param y the initial y-location
         * @param icon  the icon to use for the joystick handle
         */
        private JoystickHandle(int x, int y, ImageIcon icon, Joystick2D joystick)
        {
            this.init(x, y, icon, joystick);
        }

        /**
         * @return  the image icon for the joystick handle
         */
        public ImageIcon getIcon() {
            return icon;
        }

        /**
         * @return  the drawn width of the joystick handle
         */
        public int getWidth(){
            return w;
        }

        /**
         * @return  the drawn height of the joystick handle
         */
        public int getHeight(){
            return h;
        }

        /**
         * @param   newIcon  the icon to replace the handle
         */
        public void setIcon(ImageIcon newIcon){
            this.icon = newIcon;
        }

        /**
         * @return  true if pressed, false otherwise
         */
        public boolean isPressed(){
            return pressed;
        }

        /**
         * @param pressed
         */
        private void setPressed(boolean pressed){
            this.pressed = pressed;
        }

        /**
         * @param e     the mouse event from which to derive new coordinates
         */
        public void setCenter(MouseEvent e)
        {
            setCenter(e.getX(), e.getY());
        }

        /**
         * @param x
         * @param y
         */
        public void setCenter(int x, int y)
        {
            setCenter(new Point(x,y));
        }

        /**
         * @param   newLocation     the new point location for the center of the joystick handle.
         */
        public void setCenter(Point newLocation)
        {
            // Clamping happens only once the movement area spans more than 1 pixel on both axes;
            // otherwise the point is kept as given.
            int x = newLocation.x;
            int y = newLocation.y;

            //keep coordinate in the right range
            if(this.movementArea.getXRange() > 1 && this.movementArea.getYRange() > 1)
            {
                if (x < movementArea.getXMin()) {
                    x = (int) movementArea.getXMin();
                }
                else if (x > movementArea.getXMax()){
                    x = (int) movementArea.getXMax();
                }

                if (y < movementArea.getYMin()){
                    y = (int) movementArea.getYMin();
                }
                else if (y > movementArea.getYMax()){
                    y = (int) movementArea.getYMax();
                }
            }
            // The caller's Point is overwritten with the clamped values and kept as the center
            // itself, so later changes to that object move the handle.
            newLocation.setLocation(x,y);
            this.center = newLocation;

            //update value
            if(this.movementArea.getXRange() > 1 && this.movementArea.getYRange() > 1)
            {
                Boundary.Pct2D p2d = this.movementArea.getPctLocation(this.center);
                // With the default -100..100 range, a fraction of 0.75 gives round(0.75 * 200) -
                // 100 = 50. Y uses 1 minus its fraction, so a Y fraction of 0.25 also gives 50.
                joystick.valX = Math.round(p2d.getX() * (joystick.maxX - joystick.minX)) + joystick.minX;
                joystick.valY = Math.round((1 - p2d.getY()) * (joystick.maxY - joystick.minY)) + joystick.minY;
            }
            else
            {
                // Without a usable movement area the output reads 0,0, which is the middle only
                // when the range is symmetric around zero.
                joystick.valX = 0;
                joystick.valY = 0;
            }

            // Draw offsets are refreshed in paint through updateDrawParams, not here.
            Joystick2D.this.repaint();
        }

        /**
         * @return  the center point
         */
        public Point getCenter(){
            return center;
        }

        /**
         * @return  top-left x used for drawing
         */
        public int getDrawX(){
            return x;
        }

        /**
         * @return  top-left y used for drawing
         */
        public int getDrawY(){
            return y;
        }

        /**
         * @param   pt  the (x,y) point to check
         * @return  true if on this joystick handle, false otherwise
         */
        public boolean isOnHandle(Point pt)
        {
            // Strict comparison against half the drawn size, using integer division, so a handle
            // that is still 0x0 before the first paint is never hit.
            boolean xOK = Math.abs(pt.x - center.x) < this.getWidth() / 2;
            boolean yOK = Math.abs(pt.y - center.y) < this.getHeight() / 2;
            if(xOK && yOK)
                return true;
            else
                return false;
        }

        /**
         * @param   e   the MouseEvent
         * @return  true if on this joystick handle, false otherwise
         */
        public boolean isOnHandle(MouseEvent e)
        {
            return isOnHandle(new Point(e.getX(), e.getY()));
        }

        /**
         * @brief   Called from parent.  Updates movement range of handle
         */
        private void updateDrawParams()
        {
            //movement range
            int rangeX = (int)(wBkgnd * xRangePct);
            int rangeY = (int)(hBkgnd * yRangePct);
            // The movement box is centered on the whole component, not on xBkgnd/yBkgnd. For
            // example, width 300 with wBkgnd 300 and xRangePct 0.5 gives rangeX 150 and x from 75
            // to 225.
            int minX = (joystick.getWidth() - rangeX) / 2; //centered
            int minY = (joystick.getHeight() - rangeY) / 2;
            int maxX = minX + rangeX;
            int maxY = minY + rangeY;

            movementArea.setBounds(minX, maxX, minY, maxY);

            //handle graphics
            w = Math.round(Joystick2D.this.handle.getIcon().getIconWidth() * joystick.scale);
            h = Math.round(Joystick2D.this.handle.getIcon().getIconHeight() * joystick.scale);

            // Draw offsets follow the current center, so this must run after any center change and
            // before drawing.
            Point pt = this.getCenter();

            //shift adjust so that x,y are top-left bounds of the image
            x = (int)pt.getX() - w/2;
            y = (int)pt.getY() - h/2;

        }

        /**
         * @brief   Sets the joystick handle in the center
         */
        private void resetHandle()
        {
            // Uses w and h from the last updateDrawParams; both are 0 before the first paint.
            this.x = (joystick.getWidth() - this.w) / 2;
            this.y = (joystick.getHeight() - this.h) / 2;
            // Recentering also recomputes valX/valY from the middle point; with the default range
            // this gives round(0.5 * 200) - 100 = 0.
            this.setCenter(joystick.getWidth() / 2, joystick.getHeight() / 2);
        }



    }


    //=======================================================
    // Event handling
    //=======================================================
    private void setupMouseListeners()
    {
        this.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e)
            {
                // Resizing snaps the handle back to the middle and discards any drag in progress.
                handle.resetHandle();
            }
        });

        this.addMouseMotionListener(new MouseMotionAdapter() {

            @Override
            public void mouseDragged(MouseEvent e) {
                dragged(e);
            }
        });

        this.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent e) {
                pressed(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                released(e);
            }


        });
    }

    public void dragged(MouseEvent e)
    {
        // Only a handle grabbed by the press follows the pointer.
        if (handle.isPressed())
        {
            handle.setCenter(e);
        }
    }

    public void pressed(MouseEvent e)
    {
        if (this.handle.isOnHandle(e))
        {
            this.handle.setPressed(true);
        }
    }

    public void released(MouseEvent e)
    {
        // Releasing anywhere springs the handle back to center, even when the press missed it.
        this.handle.setPressed(false);
        this.handle.resetHandle();
        this.repaint();
    }

    /**
     * Leaves handle and backgroundIcon null; init must be called before use.
     */
    public Joystick2D()
    {
        this.setupMouseListeners();
    }

    /**
     * @brief   Creates a new joystick
     * @param bkgndIcon         the icon to use for joystick background
     * @param hndlIcon          the icon to use for the joystick handle
     * @param xRangePct         the percentage of the background that the handle can move in x
     * @param yRangePct         the percentage of the background that the handle can move in y
     * @param widthPrecedence   joystick stays same as its background. True means that the background's width goes to
     *                          the full width of the joystick. if false its height goes to the full height of the joystick
     */
    public Joystick2D(ImageIcon bkgndIcon, ImageIcon hndlIcon, float xRangePct, float yRangePct, boolean widthPrecedence)
    {
        this.setupMouseListeners();
        this.init(bkgndIcon, hndlIcon, xRangePct, yRangePct, widthPrecedence);
    }

    /**
     * @param bkgndIcon         the icon to use for joystick background
     * @param hndlIcon          the icon to use for the joystick handle
     * @param xRangePct         the percentage of the background that the handle can move in x
     * @param yRangePct         the percentage of the background that the handle can move in y
     * @param widthPrecedence   joystick stays same as its background. True means that the background's width goes to
     */
    public void init(ImageIcon bkgndIcon, ImageIcon hndlIcon, float xRangePct, float yRangePct, boolean widthPrecedence)
    {
        // The real scale comes from the first paint.
        this.scale = 0.0f;
        this.widthPrecedence = widthPrecedence;
        this.xRangePct = xRangePct;
        this.yRangePct = yRangePct;

        // The output range is reset to -100..100 on every init, overwriting earlier
        // setMinX/setMaxX calls.
        minX = -100;
        maxX = 100;
        minY = -100;
        maxY = 100;

        //background
        this.backgroundIcon = bkgndIcon;

        //handle
        this.handle = new JoystickHandle(this.getWidth() / 2, this.getHeight() / 2, hndlIcon, this);
    }

    private void updateDrawParams()
    {
        // Before layout the width is 0. Returning here leaves the scale and the handle's movement
        // area and size as they were.
        if (this.getWidth() == 0) return;

        //image shift
        //the handle starts at 0,0
        //we need to scale so it fits either the width or the height
        //and then in update handle, we position it based on our current center
        if(widthPrecedence)
            scale = (float)this.getWidth() / backgroundIcon.getIconWidth();
        else
            scale = (float)this.getHeight() / backgroundIcon.getIconHeight();

        // For example, a component 300 wide and an icon 150 wide with width precedence give scale
        // 2.0 and wBkgnd 300. The other axis is centered by the offset below.
        wBkgnd = Math.round(backgroundIcon.getIconWidth() * scale);
        hBkgnd = Math.round(backgroundIcon.getIconHeight() * scale);
        xBkgnd = 0;
        yBkgnd = 0;

        //center image horizontally and vertically
        if (widthPrecedence)
            yBkgnd = (this.getHeight() - hBkgnd) / 2;
        else
            xBkgnd = (this.getWidth() - wBkgnd) / 2;

        this.handle.updateDrawParams();

    }

    @Override
    public void paint(Graphics g)
    {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Layout is recomputed on every paint, so no size needs caching between frames.
        this.updateDrawParams();

        // Checked again because updateDrawParams returned early without setting any sizes.
        if (this.getWidth() == 0) return;

        g.drawImage(this.backgroundIcon.getImage(), xBkgnd, yBkgnd, wBkgnd, hBkgnd, this);

        g.drawImage(this.getHandle().getIcon().getImage(), this.handle.getDrawX(), this.handle.getDrawY(), this.handle.getWidth(), this.handle.getHeight(), this);

    }

    public JoystickHandle getHandle() {
        return handle;
    }

    public int getMinX() {
        return minX;
    }

    public void setMinX(int minX) {
        this.minX = minX;
    }

    public int getMaxX() {
        return maxX;
    }

    public void setMaxX(int maxX) {
        this.maxX = maxX;
    }

    public int getMinY() {
        return minY;
    }

    public void setMinY(int minY) {
        this.minY = minY;
    }

    public int getMaxY() {
        return maxY;
    }

    public void setMaxY(int maxY) {
        this.maxY = maxY;
    }

    public int getValX() {
        return valX;
    }

    public int getValY() {
        return valY;
    }
}
