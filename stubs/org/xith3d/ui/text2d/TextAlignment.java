// Stand-in for the Xith3D enum org.xith3d.ui.text2d.TextAlignment, written for this project (nothing is drawn).
package org.xith3d.ui.text2d;

/** Placement of text inside its area: vertical position, then horizontal. */
public enum TextAlignment {
    TOP_LEFT, TOP_CENTER, TOP_RIGHT,
    CENTER_LEFT, CENTER_CENTER, CENTER_RIGHT,
    BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT
}
