/*
 * Lets a rope use a helicopter's rigid body as its holder. Anchors are computed in that body's
 * coordinates, and attach and detach calls are accepted without any effect.
 */
package app.physics.collision;

import app.physics.RigidBody;

import org.openmali.vecmath2.Point3f;

/**
 * A helicopter as the holder of a rope it caught (see Body.touch): the rope's end is held at a
 * point of the helicopter's body. The flight model takes no pull from ropes, so attaching and
 * detaching a rope change nothing here.
 */
final class Grip implements Collidable2, PhysicsConnector {

    final RigidBody body;

    Grip(RigidBody body) {
        this.body = body;
    }

    public void attachBody(Body rope, boolean flip) {
    }

    public void detachBody(Body rope) {
    }

    /** The body's origin, for any index. */
    public Point3f getAnchor(int index) {
        // A new point is returned on each call, so the caller may change it freely.
        return new Point3f();
    }

    /** The world point in body coordinates, brought in onto the body's radius if it lies farther. */
    public Point3f toLocalAnchor(Point3f worldPoint) {
        Point3f local = new Point3f();
        body.toLocalPoint(local, worldPoint);
        float length = (float) Math.sqrt(local.getX() * local.getX() + local.getY() * local.getY() + local.getZ() * local.getZ());
        // Clamps the anchor to the body's radius: a point 4 units out on a body of radius 2 is
        // scaled by 0.5 onto the sphere.
        if (length > body.getRadius()) {
            local.mul(body.getRadius() / length);
        }
        return local;
    }
}
