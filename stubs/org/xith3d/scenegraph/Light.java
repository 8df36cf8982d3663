// Stand-in for the Xith3D class org.xith3d.scenegraph.Light, written for this project (nothing is drawn).
package org.xith3d.scenegraph;

import org.openmali.vecmath2.Colorf;

/** A light node with a colour (white by default). */
public abstract class Light extends Node {
    private final Colorf color = new Colorf(1f, 1f, 1f);

    protected Light() {}

    /** Copies c (null leaves the colour unchanged). */
    protected Light(Colorf c) { if (c != null) setColor(c.getRed(), c.getGreen(), c.getBlue()); }

    public void setColor(float r, float g, float b) { color.set(r, g, b); }

    public void setColor(Colorf c) { setColor(c.getRed(), c.getGreen(), c.getBlue()); }

    /** The light's own colour object. */
    public Colorf getColor() { return color; }
}
