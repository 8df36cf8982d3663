// Stand-in for the Xith3D class org.xith3d.scenegraph.TransparencyAttributes, written for this project (nothing is drawn).
package org.xith3d.scenegraph;

/** Transparency of a surface: 0 = opaque, 1 = fully transparent. */
public class TransparencyAttributes {
    private float transparency;

    public TransparencyAttributes() {}

    public TransparencyAttributes(float transparency) { this.transparency = transparency; }

    public float getTransparency() { return transparency; }

    public void setTransparency(float transparency) { this.transparency = transparency; }
}
