package app.physics.collision;

import org.openmali.vecmath2.Point3f;

/**
 * A body with anchor points for ropes, in body coordinates.
 */
public interface PhysicsConnector {

    /** The anchor point with the given index, in body coordinates. */
    Point3f getAnchor(int index);

    /** The surface point nearest to the given world point, in body coordinates. */
    Point3f toLocalAnchor(Point3f worldPoint);
}
