// Stand-in for the Xith3D class org.xith3d.scenegraph.DirectionalLight, written for this project (nothing is drawn).
package org.xith3d.scenegraph;

import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.Vector3f;

/** Light from one direction (default (0,0,-1)). The direction is stored as a copy. */
public class DirectionalLight extends Light {
    private final Vector3f direction = new Vector3f(0f, 0f, -1f);

    public DirectionalLight(Colorf color, Vector3f direction) {
        super(color);
        if (direction != null) setDirection(direction);
    }

    /** The light's own direction object. */
    public Vector3f getDirection() { return direction; }

    public void setDirection(Vector3f d) { direction.set(d.getX(), d.getY(), d.getZ()); }
}
