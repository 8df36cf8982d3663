/*
 * Computes damping and angularMomentum once, in the constructor, from stepTime and mass; they do
 * not follow later changes to position or velocity, and the getters return the stored vectors
 * themselves rather than copies.
 */
package app.zaldetro;

import app.dialog.MatrixUtil;
import org.openmali.vecmath2.Vector3f;

/*Holds a position, a velocity and the two vectors derived from them

 **/
public final class MotionState
{
    private Vector3f position;
    private Vector3f velocity;
    private Vector3f angularMomentum;
    private Vector3f damping;

    public MotionState(float[] position, float stepTime, float mass, float[] velocity) {
        this.position=new Vector3f(position);
        this.velocity=new Vector3f(velocity);
        damping=new Vector3f(velocity);
        // With velocity (1, 0, 0), stepTime 0.1 and mass 2, damping is (−0.2, 0, 0).
        damping.mul(-stepTime*mass);
        angularMomentum=new Vector3f();
        MatrixUtil.cross(angularMomentum, this.velocity, this.position);
        angularMomentum.mul(stepTime*mass);
    }

    public final Vector3f getDamping() {
        return damping;
    }

    public final Vector3f getAngularMomentum() {
        return angularMomentum;
    }

    public final Vector3f getVelocity() {
        return velocity;
    }

    public final Vector3f getPosition()  {
        return position;

    }
}
