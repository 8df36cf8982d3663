// Stand-in for the Xith3D class org.xith3d.scenegraph.View, written for this project (nothing is drawn).
package org.xith3d.scenegraph;

import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Tuple3f;

/**
 * The view the world would be drawn through: it keeps the eye, the point looked at and the field
 * of view (radians). The up vector would only turn the drawn picture, so it is not kept.
 */
public class View {
    private final Point3f position = new Point3f();
    private final Point3f focus = new Point3f();
    private volatile float fieldOfView;

    public void lookAt(Tuple3f eyePosition, Tuple3f viewFocus, Tuple3f vecUp) {
        position.set(eyePosition);
        focus.set(viewFocus);
    }

    public Point3f getPosition() { return new Point3f(position); }

    public Point3f getFocus() { return new Point3f(focus); }

    public void setFieldOfView(float fieldOfView) { this.fieldOfView = fieldOfView; }

    public float getFieldOfView() { return fieldOfView; }
}
