// Stand-in for the Xith3D class org.xith3d.scenegraph.AmbientLight, written for this project (nothing is drawn).
package org.xith3d.scenegraph;

import org.openmali.vecmath2.Colorf;

/** Light that reaches every surface equally. */
public class AmbientLight extends Light {
    public AmbientLight() {}

    public AmbientLight(Colorf color) { super(color); }
}
