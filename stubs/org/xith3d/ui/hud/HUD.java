// Stand-in for the Xith3D class org.xith3d.ui.hud.HUD, written for this project (nothing is drawn).
package org.xith3d.ui.hud;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xith3d.ui.hud.base.Widget;

/**
 * The heads-up display: a list of top-level widgets placed in HUD coordinates.
 * Two sizes are kept: the screen resolution (pixels) and the virtual size of the HUD
 * coordinate space. HUD(resX, resY) uses the resolution as the virtual size (1 HUD unit = 1
 * pixel); HUD(resX, resY, virtualWidth, virtualHeight) sets a separate virtual size.
 * Once attached to the view component, its mouse drags and wheel turns reach the widgets.
 */
public class HUD {
    private final float resX, resY, virtualWidth, virtualHeight;
    private final CopyOnWriteArrayList<Widget> widgets = new CopyOnWriteArrayList<Widget>();
    private final HUDCoordinatesConverter converter = new HUDCoordinatesConverter(this);
    /** The widget a drag began on, and where on it the pointer took hold. */
    private Widget dragged;
    private float grabX, grabY;

    public HUD(float resX, float resY) { this(resX, resY, resX, resY); }

    public HUD(float resX, float resY, float virtualWidth, float virtualHeight) {
        if (resX <= 0 || resY <= 0 || virtualWidth <= 0 || virtualHeight <= 0)
            throw new IllegalArgumentException("HUD sizes must be positive");
        this.resX = resX;
        this.resY = resY;
        this.virtualWidth = virtualWidth;
        this.virtualHeight = virtualHeight;
    }

    public float getResolutionX() { return resX; }
    public float getResolutionY() { return resY; }
    public float getVirtualWidth() { return virtualWidth; }
    public float getVirtualHeight() { return virtualHeight; }

    /** Places the widget at (x, y) in HUD coordinates and adds it (once). */
    public void addWidget(Widget widget, float x, float y) {
        widget.setLocation(x, y);
        addWidget(widget);
    }

    /** Adds the widget at its current location (once). */
    public void addWidget(Widget widget) {
        if (widget == null) throw new NullPointerException("widget");
        widgets.addIfAbsent(widget);
    }

    public void removeWidget(Widget widget) { widgets.remove(widget); }

    /** Read-only view of the top-level widgets, in the order added. */
    public List<Widget> getWidgets() { return Collections.unmodifiableList(widgets); }

    public HUDCoordinatesConverter getCoordinatesConverter() { return converter; }

    /**
     * Takes the view component's mouse input: a drag that begins on a widget moves it
     * (dragTo), a wheel turn over a widget goes to its scroll. The component's pixels are scaled
     * by virtual size / resolution; where widgets overlap, the last added (drawn on top) gets it.
     */
    public void attach(Component view) {
        MouseAdapter input = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                dragged = widgetAt(e);
                if (dragged != null) {
                    grabX = x(e) - dragged.getLeft();
                    grabY = y(e) - dragged.getTop();
                }
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                if (dragged != null) dragged.dragTo(x(e) - grabX, y(e) - grabY);
            }

            @Override
            public void mouseReleased(MouseEvent e) { dragged = null; }

            @Override
            public void mouseWheelMoved(MouseWheelEvent e) {
                Widget w = widgetAt(e);
                if (w != null) w.scroll((float) e.getPreciseWheelRotation());
            }
        };
        view.addMouseListener(input);
        view.addMouseMotionListener(input);
        view.addMouseWheelListener(input);
    }

    private float x(MouseEvent e) { return e.getX() * virtualWidth / resX; }

    private float y(MouseEvent e) { return e.getY() * virtualHeight / resY; }

    /** The last added widget whose place and size hold the pointer, or null. */
    private Widget widgetAt(MouseEvent e) {
        float x = x(e), y = y(e);
        Widget[] all = widgets.toArray(new Widget[0]);
        for (int i = all.length - 1; i >= 0; i--) {
            Widget w = all[i];
            if (x >= w.getLeft() && y >= w.getTop() && x < w.getLeft() + w.getWidth() && y < w.getTop() + w.getHeight())
                return w;
        }
        return null;
    }
}
