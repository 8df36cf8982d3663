// Stand-in for the Xith3D class org.xith3d.ui.hud.base.WidgetContainer, written for this project (nothing is drawn).
package org.xith3d.ui.hud.base;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A widget holding child widgets located relative to its top-left corner. */
public abstract class WidgetContainer extends Widget {
    private final List<Widget> widgets = new CopyOnWriteArrayList<Widget>();

    protected WidgetContainer(boolean heavyWeight, float width, float height) {
        super(heavyWeight, width, height);
    }

    protected WidgetContainer(float width, float height) { this(false, width, height); }

    /**
     * Adds a child at its current location. A widget can be in one container only
     * (IllegalStateException otherwise; adding it to the same container again does nothing).
     */
    public void addWidget(Widget w) {
        if (w == null) throw new NullPointerException("widget");
        if (w == this) throw new IllegalArgumentException("a container cannot contain itself");
        if (w.getContainer() == this) return;
        if (w.getContainer() != null) throw new IllegalStateException("widget already has a container");
        widgets.add(w);
        w.setContainerInternal(this);
    }

    /** Sets the child's location (x, y) and adds it. */
    public void addWidget(Widget w, float x, float y) {
        w.setLocation(x, y);
        addWidget(w);
    }

    public void removeWidget(Widget w) {
        if (w != null && w.getContainer() == this && widgets.remove(w)) w.setContainerInternal(null);
    }

    /** Read-only view of the children, in the order added. */
    public List<Widget> getWidgets() { return Collections.unmodifiableList(widgets); }

    /** Redraws this container (see Widget.update) and then each child. */
    @Override
    public void update() {
        super.update();
        for (Widget w : widgets) w.update();
    }
}
