/*
 * Tracks a unit direction that leans away from the body's Y axis, with its X and Z components
 * pulled toward commanded values on each step. Between calls the direction is kept in world axes
 * in axis. update brings it into body axes in angularVelocity, moves the X and Z components toward
 * the commands at a rate set by bendingStiffness and the response rate, clamps them to the limit
 * pairs, rebuilds Y and stores the result back in axis. The getters read the body-axis components
 * left by the last update or reset.
 */
package app.zaldetro;

import app.dialog.MatrixUtil;
import app.physics.RigidBody;
import org.openmali.FastMath;
import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.Vector3f;

public final class ConstrainedRotation
{
    private float angularVelocityInDeltaTime;
    private RigidBody body;
    private float momentOfInertia;
    private float bendingStiffness;
    private float[] maxLimitsX;
    private float[] maxLimitsZ;
    private Matrix3f rotation;
    private Matrix3f rotationTemp;
    private Vector3f axis;
    private Vector3f angularVelocity;
    private static float baseCos = FastMath.cos(0.0f);
    private static float baseSin = FastMath.sin(0.0f);

    public ConstrainedRotation(float responseRate, float stiffnessFactor, float sectionArea, float length,
                               float paddleMass, float barMass, float elasticModulus, float[] limitsX,
                               float[] limitsZ, RigidBody body)
    {
        angularVelocityInDeltaTime = responseRate;
        maxLimitsX = limitsX;
        maxLimitsZ = limitsZ;
        this.body = body;
        // With paddleMass 2, barMass 12 and length 1 this is (1 + 1)·1 = 2. Must be nonzero, since
        // bendingStiffness divides by it.
        momentOfInertia = (0.5f*paddleMass + barMass/12.0f)*length*length;
        // With length 1, elasticModulus 16, stiffnessFactor and sectionArea 1 and momentOfInertia
        // 2, this is 1/16·16·1·1/2 = 0.5.
        bendingStiffness =  length*length*length/16.0f * elasticModulus*stiffnessFactor*sectionArea/momentOfInertia;

        axis =new Vector3f();
        angularVelocity=new Vector3f();
        rotation = new Matrix3f();
        rotationTemp = new Matrix3f();
        // reset writes into axis and angularVelocity, so it must run after they are allocated
        // above.
        reset();
    }

    /*
    * resets both vectors to the unit y axis
    */
    public final void reset() {
        axis.setZero();
        angularVelocity.setZero();
        axis.setY(1.0f);
        angularVelocity.setY(1.0f);
    }

    /*
    advances the orientation by one time step
     */
    public final void update(float commandX, float commandZ, float dt) {
        // Brings the stored world-axis direction into body axes, so the components below are
        // measured against the body's own Y axis.
        body.inverseRotateVector(angularVelocity, axis);
        angularVelocity.normalize();
        // newOmegaZ holds the X component and newOmegaX the Z component; the X limits below clamp
        // the X component through newOmegaZ.
        float newOmegaZ = angularVelocity.getX();
        float newOmegaX = angularVelocity.getZ();
        rotationTemp.set(0,0,1.0f);
        rotationTemp.set(0,1,newOmegaZ);
        rotationTemp.set(0,2,0.0f);
        rotationTemp.set(1,0,-newOmegaZ);
        rotationTemp.set(1,1,1.0f);
        rotationTemp.set(1,2,-newOmegaX);
        rotationTemp.set(2,0,0.0f);
        rotationTemp.set(2,1,newOmegaX);
        rotationTemp.set(2,2,1.0f);

        MatrixUtil.orthonormalize(rotationTemp);
        body.multiplyByOrientation(rotation, rotationTemp);

        // Each change is stiffness·dt·(command − current); with stiffness 0.5, dt 0.1, commandZ
        // 0.2 and newOmegaX 0 it is 0.01.
        float deltaOmegaX = bendingStiffness*dt*commandZ-bendingStiffness*dt*newOmegaX;
        float deltaOmegaZ = bendingStiffness*dt*commandX-bendingStiffness*dt*newOmegaZ;
        // With stiffness 0.5 this is 1/1.25 = 0.8, so a response rate of 1 moves newOmegaX by
        // 0.008 in the example above.
        float reciprocalSumKI2 = 1.0f/(1.0f + bendingStiffness*bendingStiffness);

        newOmegaX = newOmegaX + angularVelocityInDeltaTime*reciprocalSumKI2*deltaOmegaX;
        newOmegaZ = newOmegaZ + angularVelocityInDeltaTime*reciprocalSumKI2*deltaOmegaZ;

        // Clamp to the configured limits
        if(newOmegaZ>maxLimitsX[1]){newOmegaZ=maxLimitsX[1];}
        // Index 0 is the lower bound and index 1 the upper; the lower check runs second, so it
        // wins if a pair's bounds cross.
        if(newOmegaZ<maxLimitsX[0]){newOmegaZ=maxLimitsX[0];}
        if(newOmegaX>maxLimitsZ[1]){newOmegaX=maxLimitsZ[1];}
        if(newOmegaX<maxLimitsZ[0]){newOmegaX=maxLimitsZ[0];}

        angularVelocity.setX(newOmegaZ);
        angularVelocity.setZ(newOmegaX);
        // Rebuilds Y so the vector keeps unit length; the square root stays real only while the
        // clamped components keep x² + z² ≤ 1.
        angularVelocity.setY(FastMath.sqrt(1-newOmegaX*newOmegaX-newOmegaZ*newOmegaZ));
        // Stores the result in world axes, ready for the next update to rotate it back in.
        body.rotateVector(axis, angularVelocity);
    }

    /*
    * z component rotated by the base angle
    */
    public final float getRotatedZ() {
        // With the base angle 0, baseCos is 1 and baseSin is 0, so this returns the Z component
        // unchanged.
        return baseCos*angularVelocity.getZ()+baseSin*angularVelocity.getX();
    }

    public final float getRotatedX() {
        return baseCos*angularVelocity.getX()-baseSin*angularVelocity.getZ();
    }
}
