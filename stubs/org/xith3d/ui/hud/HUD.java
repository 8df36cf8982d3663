// Stand-in for the Xith3D class org.xith3d.ui.hud.HUD, written for this project (nothing is drawn).
package org.xith3d.ui.hud;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xith3d.ui.hud.base.Widget;

/**
 * The heads-up display: a list of top-level widgets placed in HUD coordinates.
 * Two sizes are kept: the screen resolution (pixels) and the virtual size of the HUD
 * coordinate space. HUD(resX, resY) uses the resolution as the virtual size (1 HUD unit = 1
 * pixel); HUD(resX, resY, virtualWidth, virtualHeight) sets a separate virtual size.
 */
public class HUD {
    private final float resX, resY, virtualWidth, virtualHeight;
    private final List<Widget> widgets = new CopyOnWriteArrayList<Widget>();
    private final HUDCoordinatesConverter converter = new HUDCoordinatesConverter(this);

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
        ((CopyOnWriteArrayList<Widget>) widgets).addIfAbsent(widget);
    }

    public void removeWidget(Widget widget) { widgets.remove(widget); }

    /** Read-only view of the top-level widgets, in the order added. */
    public List<Widget> getWidgets() { return Collections.unmodifiableList(widgets); }

    public HUDCoordinatesConverter getCoordinatesConverter() { return converter; }
}
