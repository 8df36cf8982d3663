/*
 * Produces a restoring force along a fixed unit axis, and the moment it makes about a mount
 * position, from a body's motion relative to a given world point. computeMoment moves that point
 * into the body frame and combines it with the body's linear and angular velocity. It then picks
 * one of two force laws from the angle that this relative vector makes with the up direction. The
 * scratch vectors are fields, so calls on one instance must not overlap.
 */
package app.zaldetro;

import app.dialog.MatrixUtil;
import app.physics.RigidBody;

import org.openmali.FastMath;
import org.openmali.vecmath2.Vector3f;

public final class AligningMoment {

   private RigidBody body;

   private Vector3f position;
   private Vector3f axis;
   private Vector3f up;

   private float coefficient;
   
   private float lowerLimit;
   private float upperLimit;

   private Vector3f tmpForce  = new Vector3f();
   private Vector3f tmpPoint  = new Vector3f();
   private Vector3f tmpDelta  = new Vector3f();
   private Vector3f tmpResult = new Vector3f();

   public AligningMoment(final Vector3f position, final Vector3f axis, final float coefficient, final RigidBody body, final float lowerLimit, final float upperLimit) {
      this.axis = new Vector3f(axis);
      this.axis.normalize();
      this.coefficient = coefficient;
      this.position = new Vector3f(position);
      this.up = new Vector3f(0.0f, 1.0f, 0.0f);
      this.body = body;
      this.lowerLimit = lowerLimit;
      this.upperLimit = upperLimit;
   }

   public final void computeMoment(final Vector3f outForce, final Vector3f outMoment, final Vector3f globalPoint) {
      outForce.setZero();
      outMoment.setZero();
      
      body.inverseRotateVector(tmpPoint, globalPoint);

      body.copyLocalVelocity(tmpDelta);
      tmpForce.sub(tmpDelta, tmpPoint);
      body.copyAngularVelocity(tmpDelta);
      MatrixUtil.multiply(tmpResult, tmpDelta, this.position);
      tmpForce.add(tmpResult);


      float length;
      float cos, angle = 0.0f;
      float factor;
      float magnitude;
      
      cos = up.dot(tmpForce);
      // With a zero-length vector the angle stays 0, so the first branch runs and the squared
      // length makes the magnitude 0.
      if ((length = tmpForce.length()) > 0.0f) {
         angle = FastMath.acos(cos / length);
      }
      
      // within 30 degrees (pi / 6) of the up direction
      if (Math.abs(angle) < 0.5235988f) {
         factor = 0.5f * lowerLimit * upperLimit * length * length * angle * coefficient;
         magnitude = factor * Math.signum(tmpForce.dot(axis));
      }
      else {
         // Outside the cone the force grows with the square of the projection on the axis and
         // pushes against its sign. For example, a projection of 0.5 and a length of 2 give
         // 0.5·upperLimit·0.25·coefficient·4.
         cos = axis.dot(tmpForce);
         factor = 0.5f * upperLimit * cos * cos * coefficient * length * length;
         magnitude = -factor * Math.signum(cos);
      }
      
      outForce.addX(magnitude * axis.getX());
      outForce.addY(magnitude * axis.getY());
      outForce.addZ(magnitude * axis.getZ());
      
      MatrixUtil.multiply(tmpDelta, this.position, outForce);
      outMoment.add(tmpDelta);
   }

}
