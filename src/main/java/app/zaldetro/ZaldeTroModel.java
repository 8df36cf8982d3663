/*
 * Computes blade-element forces. computeForcesWithOffset walks every sample point, builds its
 * relative air velocity, blade pitch from collective and cyclic inputs, angle of attack and lift
 * and drag coefficients, then integrates element forces and moments into the forceX1 to forceZ2
 * fields. It then adds velocity damping, rotates the results into world axes and writes thrust,
 * moment, in-plane force and in-plane moment into caller vectors. Those totals persist, so a later
 * call with reuseForces set skips the sampling. The wrappers and findEquilibrium share the model's
 * own scratch vectors, so each call overwrites the previous call's outputs.
 */
package app.zaldetro;

import app.dialog.MatrixUtil;
import app.physics.RigidBody;
import org.openmali.FastMath;
import org.openmali.vecmath2.Vector3f;

/**
 * Sums aerodynamic forces over an annulus between innerRadius and outerRadius, sampled at radialSteps
 * radial Gauss nodes times angleSteps equally spaced angles, and writes them into caller-supplied
 * vectors.
 */
public final class ZaldeTroModel implements ForceSource
{
    private float outerRadius;
    private float innerRadius;
    private float liftSlope;
    private float baseDrag;
    private float inducedDrag;
    private float altLiftSlope;
    private float scale;
    private float length;
    private float rho;
    /**
     * Sign multiplier applied to the spin, cyclic, tangential-force and moment terms and to the
     * returned value.
     */
    private int direction;
    private float verticalScale;
    private float aspectRatio;
    private final Vector3f hubPosition;
    private RigidBody body;
    /**
     * Integrated thrust from the last call that did not reuse forces.
     */
    private float lastForce;
    private float translationalDamping;
    private float speedDamping;
    private float baseRate;
    /**
     * Fraction of sample points in the stalled regime on the last call; 0 after a reuseForces
     * call, since no points are counted then.
     */
    private float slipFraction;
    private float pointVelocityScale;
    private float mixFactor;
    private float momentAngle;
    private float stallLimit;
    private float linearLimit;
    private float altStallLimit;
    private float altLinearLimit;
    private float stallLiftFactor;
    private float stallDragFactor;
    /**
     * Copies of the integrated X and Z moment sums, refreshed on every call and cleared by reset.
     */
    private float totalMomentX;
    private float totalMomentZ;
    /**
     * Must stay equal to the length of gaussNodes and gaussWeights, since init indexes both by
     * radial step; angleSteps can change freely.
     */
    private int angleSteps = 16;
    private int radialSteps = 4;
    // four-point Gauss-Legendre weights and nodes
    private float[] gaussWeights = {0.34785485F, 0.65214515F, 0.65214515F, 0.34785485F};
    private float[] gaussNodes = {-0.8611363F, -0.33998105F, 0.33998105F, 0.8611363F};
    private float[] radialWeights;
    private float[] angles;
    private float[] radii;
    private float[] cosAngles;
    private float[] sinAngles;
    /**
     * Sample-point offsets from the hub, equal to samplePoints minus hubPosition, used in the
     * vertical velocity mix term.
     */
    private float[][] offsetX;
    private float[][] offsetZ;
    private float[][] elementForceX;
    private float[][] elementLift;
    private float[][] elementForceZ;
    private float[][] elementMomentX;
    private float[][] elementMomentY;
    private float[][] elementMomentZ;
    private float[][] tangentialForce;
    private float[][] velX;
    private float[][] velY;
    private float[][] velZ;
    private float[][] angleOfAttack;
    private float[][] liftCoeff;
    private float[][] dragCoeff;
    private float[][] speedSquared;
    private float[][] inPlaneVelocity;
    private float[][] pitchAngle;
    private float[] sumForceX;
    private float[] sumLift;
    private float[] sumForceZ;
    private float[] sumMomentX;
    private float[] sumMomentY;
    private float[] sumMomentZ;
    private float[] sumEnergy;
    /**
     * Sample positions in body axes, fixed at construction; they do not move if hubPosition is
     * changed later.
     */
    private Vector3f[][] samplePoints;
    private Vector3f worldThrust;
    private Vector3f worldInPlaneForce;
    private Vector3f inPlaneMoment;
    private Vector3f temp;
    private Vector3f tempVector3f;
    private Vector3f tempVector3f2;
    /**
     * Scratch vectors passed to computeForces by the wrappers and findEquilibrium. Their names do
     * not match their roles there: outPosition receives the thrust, outVelocity the moment,
     * outAcceleration the in-plane force, outAngular the in-plane moment, inputVelocity the inflow
     * and outAuxiliary the wind.
     */
    private Vector3f outPosition = new Vector3f();
    private Vector3f outVelocity = new Vector3f();
    private Vector3f outAcceleration = new Vector3f();
    private Vector3f outAngular = new Vector3f();
    private Vector3f inputVelocity = new Vector3f();
    private Vector3f outAuxiliary = new Vector3f();
    /**
     * Radially weighted sum of α²·V² over all samples, not multiplied by the 0.5·rho·scale·length
     * factor applied to the forces.
     */
    private float totalEnergy;
    /**
     * Integrated totals after the 0.5·rho·scale·length factor: X1, Y1 and Z1 are the in-plane X
     * force, thrust and in-plane Z force; X2, Y2 and Z2 are the moment sums. They persist so
     * reuseForces can skip recomputation.
     */
    private float forceX1;
    private float forceY1;
    private float forceZ1;
    private float forceX2;
    private float forceY2;
    private float forceZ2;

    /**
     * Fills the radius, weight and angle tables and allocates every per-sample array at
     * radialSteps × angleSteps, so the step counts must be set before it runs.
     */
    private void init() {
        radialWeights = new float[radialSteps];
        radii = new float[radialSteps];
        for (int i = 0; i < radialSteps; i++) {
            // Maps each Gauss node from [−1, 1] onto [innerRadius, outerRadius]; with radii 0 and
            // 1, node −0.8611 gives radius 0.0694.
            radii[i] = 0.5f * (outerRadius + innerRadius) + 0.5f * (outerRadius - innerRadius) * gaussNodes[i];
            // Includes the half-width Jacobian and divides by angleSteps, so the later angular sum
            // becomes a mean around the circle; with radii 0 and 1 and 16 angles the first weight
            // is 0.3479*0.5/16 ≈ 0.0109.
            radialWeights[i] = gaussWeights[i] * 0.5f * (outerRadius - innerRadius) / angleSteps;
        }
        angles = new float[angleSteps];
        cosAngles = new float[angleSteps];
        sinAngles = new float[angleSteps];
        for (int i = 0; i < angleSteps; i++) {
            // Angles start at 0 and stop one step short of 2π; with 16 steps the spacing is π/8.
            angles[i] = (2 * i) * 3.1415927f / angleSteps;
            cosAngles[i] = FastMath.cos(angles[i]);
            sinAngles[i] = FastMath.sin(angles[i]);
        }
        offsetX = new float[radialSteps][angleSteps];
        offsetZ = new float[radialSteps][angleSteps];
        elementForceX = new float[radialSteps][angleSteps];
        elementLift = new float[radialSteps][angleSteps];
        elementForceZ = new float[radialSteps][angleSteps];
        elementMomentX = new float[radialSteps][angleSteps];
        elementMomentY = new float[radialSteps][angleSteps];
        elementMomentZ = new float[radialSteps][angleSteps];
        tangentialForce = new float[radialSteps][angleSteps];
        velX = new float[radialSteps][angleSteps];
        velY = new float[radialSteps][angleSteps];
        velZ = new float[radialSteps][angleSteps];
        angleOfAttack = new float[radialSteps][angleSteps];
        liftCoeff = new float[radialSteps][angleSteps];
        dragCoeff = new float[radialSteps][angleSteps];
        speedSquared = new float[radialSteps][angleSteps];
        inPlaneVelocity = new float[radialSteps][angleSteps];
        pitchAngle = new float[radialSteps][angleSteps];
        sumForceX = new float[radialSteps];
        sumLift = new float[radialSteps];
        sumForceZ = new float[radialSteps];
        sumMomentX = new float[radialSteps];
        sumMomentY = new float[radialSteps];
        sumMomentZ = new float[radialSteps];
        sumEnergy = new float[radialSteps];
    }

    public ZaldeTroModel(RigidBody body, Vector3f hubPosition, float bladeCount, float chord,
                          float rho, float radius, float innerRadius,
                          float profileDrag, float inducedDragFactor, float liftSlopeFactor,
                          float altLiftSlopeFactor, int direction, float translationalDamping,
                          float speedDamping, float stallAngle, float altStallAngle, float pointVelocityFactor,
                          float radiusFactor, float verticalScale, float mixFactor, float nominalRate,
                          float momentAngle, float stallLiftFactor, float stallDragFactor) {
        this.mixFactor = mixFactor;
        this.verticalScale = verticalScale;
        // A pointVelocityFactor of 1 scales the body point velocity by 0.2 in the in-plane element
        // velocity.
        pointVelocityScale = 0.2f * pointVelocityFactor;
        scale = bladeCount;
        length = chord;
        this.rho = rho;
        // The sample radii use this scaled outer radius, while aspectRatio below uses the unscaled
        // radius.
        outerRadius = radius * radiusFactor;
        this.innerRadius = innerRadius;
        this.body = body;
        baseRate = nominalRate;
        this.hubPosition = hubPosition;
        this.direction = direction;
        this.translationalDamping = translationalDamping;
        this.speedDamping = speedDamping;
        this.momentAngle = momentAngle;
        this.stallLiftFactor = stallLiftFactor;
        this.stallDragFactor = stallDragFactor;
        // chord must be nonzero and the two radii must differ, or the division for inducedDrag
        // below is by zero.
        aspectRatio = (radius - innerRadius) / chord;
        // Lift slope 2πA/(A+2); with A = 2 this is π before the liftSlopeFactor.
        liftSlope = 6.2831855f * aspectRatio / (aspectRatio + 2.0f) * liftSlopeFactor;
        altLiftSlope = 6.2831855f * aspectRatio / (aspectRatio + 2.0f) * altLiftSlopeFactor;
        // A profileDrag of 1 gives a base drag coefficient of 0.01.
        baseDrag = 0.01f * profileDrag;
        // Induced drag factor is slope²/(πA); with slope π and A = 2 it is π/2 ≈ 1.571 before
        // inducedDragFactor.
        inducedDrag = liftSlope * liftSlope / (3.1415927f * aspectRatio) * inducedDragFactor;
        lastForce = 0.0f;

        worldThrust = new Vector3f();
        worldInPlaneForce = new Vector3f();
        inPlaneMoment = new Vector3f();
        temp = new Vector3f();
        tempVector3f = new Vector3f();
        tempVector3f2 = new Vector3f();

        // Must run after the two radii are set and before the point loop, which reads radii, the
        // angle tables and offsetX/offsetZ.
        init();
        samplePoints = new Vector3f[radialSteps][angleSteps];
        for (int i = 0; i < radialSteps; i++) {
            for (int j = 0; j < angleSteps; j++) {
                samplePoints[i][j] = new Vector3f();
                // Points lie in the plane at hub height; angle 0 points along +Z from the hub and
                // angle π/2 along +X.
                samplePoints[i][j].setX(hubPosition.getX() + radii[i] * sinAngles[j]);
                samplePoints[i][j].setY(hubPosition.getY());
                samplePoints[i][j].setZ(hubPosition.getZ() + radii[i] * cosAngles[j]);

                offsetX[i][j] = radii[i] * sinAngles[j];
                offsetZ[i][j] = radii[i] * cosAngles[j];
            }
        }

        // The limits are stored as sines because they are compared with sin α; a stall angle of
        // π/6 gives 0.5 and a linear limit of 0.375.
        stallLimit = FastMath.sin(stallAngle);
        linearLimit = 0.75f * FastMath.sin(stallAngle);
        altStallLimit = FastMath.sin(altStallAngle);
        altLinearLimit = 0.75f * FastMath.sin(altStallAngle);
        reset();
    }

    /**
     * Clears only the moment totals and the energy; forceX1 to forceZ2 remain, so a reuseForces
     * call after reset still uses them.
     */
    public final void reset() {
        totalMomentZ = 0.0f;
        totalMomentX = 0.0f;
        totalEnergy = 0.0f;
    }

    /**
     * Runs with only cyclic and rotor rate and returns the magnitude of the Y moment written into
     * outVelocity, which with tilt 0 and alternate false is |forceY2|. inputVelocity is not
     * cleared here, so the inflow from the last computeYResponse or findEquilibrium call carries
     * over.
     */
    public final float computeSlipRate(float cosCyclic, float rotorRate) {
        computeForces(0.0f, 0.0f, cosCyclic, 0.0f, 0.0f, 0.0f, outPosition, outVelocity, outAcceleration, outAngular, inputVelocity, rotorRate, outAuxiliary, false, true, false);
        return Math.abs(outVelocity.getY());
    }
    /**
     * Returns the Y moment written into outVelocity, −forceY2 at zero tilt, for the given
     * collective, rate and axial inflow, with zero cyclic.
     */
    public final float computeYResponse(float collective, float rotorRate, float inflow) {
        inputVelocity.setZero();
        inputVelocity.setY(inflow);
        computeForces(collective, 0, 0, 0, 0, 0, outPosition, outVelocity, outAcceleration, outAngular, inputVelocity, rotorRate, outAuxiliary, false, true, false);
        return outVelocity.getY();
    }

    /**
     * Uses tilt 0, so the thrust lies along the body Y axis and the tilt term in the Y moment
     * vanishes.
     */
    public final float computeForces(float collective, float pui0, float cosCyclic, float pFi_y, float sinCyclic,
                                    float pti0, Vector3f outThrust, Vector3f outMoment, Vector3f outInPlaneForce,
                                    Vector3f outInPlaneMoment, Vector3f inflow, float rotorRate, Vector3f wind,
                                    boolean alternate, boolean pisFiZRequired, boolean reuseForces)
    {
        return computeForcesWithOffset(collective, pui0, cosCyclic, pFi_y, sinCyclic, pti0, outThrust,
                    outMoment, outInPlaneForce, outInPlaneMoment, inflow, rotorRate, wind, alternate, pisFiZRequired, reuseForces, 0.0f);
    }

    public final float computeForcesWithOffset(float collective, float pui0, float cosCyclic, float pFi_y, float sinCyclic,
                                          float pti0, Vector3f outThrust, Vector3f outMoment, Vector3f outInPlaneForce,
                                          Vector3f outInPlaneMoment, Vector3f inflow, float rotorRate, Vector3f wind,
                                          boolean alternate, boolean pisFiZRequired, boolean reuseForces, float tiltAngle)
    {
        int stalledCount = 0;
        // Relative free-stream velocity in body axes: the world vector rotated in and negated,
        // then inflow added.
        body.inverseRotateVector(tempVector3f2, wind);
        tempVector3f2.mul(-1.0f);
        float airX = tempVector3f2.getX();
        float airY = tempVector3f2.getY();
        float airZ = tempVector3f2.getZ();
        airX += inflow.getX();
        airY += inflow.getY();
        airZ += inflow.getZ();
        // Kept apart from airY because the vertical velocity below mixes the inflow Y component in
        // a second time, through mixFactor.
        float inflowY = inflow.getY();

        // With reuseForces set, sampling and integration are skipped and the stored totals are
        // used; damping and all outputs are still recomputed from the current air velocity.
        if (!reuseForces) {
            float u0 = collective;
            // Pitch at angle θ is collective − direction·cosCyclic·cosθ +
            // direction·sinCyclic·sinθ; with collective 0.1, cosCyclic 0.05, direction 1 and θ = 0
            // it is 0.05.
            float v0 = direction * sinCyclic;
            float w0 = -direction * cosCyclic;
            float slope = liftSlope;
            if (alternate) {
                slope = altLiftSlope;
            }
            for (int mi = 0; mi < radialSteps; mi++) {
                for (int ni = 0; ni < angleSteps; ni++) {
                    body.pointVelocity(temp, samplePoints[mi][ni]);
                    // Element velocity combines the spin term (rotorRate times radius, along the
                    // circle tangent), the free stream and the scaled body point velocity.
                    velX[mi][ni] = direction * rotorRate * radii[mi] * cosAngles[ni] + airX + pointVelocityScale * temp.getX();
                    // Vertical velocity adds the scaled body point velocity and subtracts
                    // mixFactor·inflowY times the dot product of the in-plane offset with that
                    // point velocity.
                    velY[mi][ni] = airY + temp.getY() * verticalScale - mixFactor * inflowY * (offsetX[mi][ni] * temp.getX() + offsetZ[mi][ni] * temp.getZ());
                    velZ[mi][ni] = -direction * rotorRate * radii[mi] * sinAngles[ni] + airZ + pointVelocityScale * temp.getZ();
                    pitchAngle[mi][ni] = u0 + w0 * cosAngles[ni] + v0 * sinAngles[ni];
                    // Projects onto the tangent (cos θ, −sin θ); the spin part becomes
                    // direction²·rotorRate·radius because cos² + sin² = 1, giving 5 for rate 10,
                    // radius 0.5 and direction 1.
                    inPlaneVelocity[mi][ni] = direction * (velX[mi][ni] * cosAngles[ni] - velZ[mi][ni] * sinAngles[ni]);
                    // α is pitch minus the inflow angle; with velY −0.5 and in-plane speed 5,
                    // atan2 ≈ −0.0997, so pitch 0.05 gives α ≈ 0.15.
                    angleOfAttack[mi][ni] = pitchAngle[mi][ni] - FastMath.atan2(velY[mi][ni], inPlaneVelocity[mi][ni]);
                    // The radial velocity component is left out, so it contributes neither lift
                    // nor drag.
                    speedSquared[mi][ni] = inPlaneVelocity[mi][ni] * inPlaneVelocity[mi][ni] + velY[mi][ni] * velY[mi][ni];

                    float sinAttack = FastMath.sin(angleOfAttack[mi][ni]);
                    float linearSine = linearLimit;
                    float stallSine = stallLimit;
                    if (alternate) {
                        linearSine = altLinearLimit;
                        stallSine = altStallLimit;
                    }

                    // Three regimes by |sin α|. Below the linear limit lift rises with that slope;
                    // up to the stall limit it falls back with the same slope, continuous at the
                    // break; beyond that the element counts as stalled. With slope 2 and limits
                    // 0.45 and 0.6, lift peaks at 0.9 and is 0.8 at sin α = 0.5.
                    if (Math.abs(sinAttack) < linearSine) {
                        liftCoeff[mi][ni] = slope * sinAttack;
                        dragCoeff[mi][ni] = baseDrag + inducedDrag * sinAttack * sinAttack;
                    } else {
                        if (Math.abs(sinAttack) < stallSine) {
                            if (sinAttack > 0.0f) {
                                liftCoeff[mi][ni] = slope * linearSine - slope * (sinAttack - linearSine);
                            } else {
                                liftCoeff[mi][ni] = -slope * linearSine - slope * (sinAttack + linearSine);
                            }
                            // Drag in the falling-lift band keeps the induced form, scaled by
                            // stallDragFactor.
                            dragCoeff[mi][ni] = baseDrag + stallDragFactor * (inducedDrag * sinAttack * sinAttack);
                        } else {
                            // Stalled lift depends on α itself, shrinking linearly to 0 at |α| =
                            // π/2 while keeping the sign of sin α.
                            liftCoeff[mi][ni] = stallLiftFactor * 0.3f * slope * linearSine * (1.5707964f - Math.abs(angleOfAttack[mi][ni])) * Math.signum(sinAttack);
                            stalledCount += 1;
                            // Continues the induced drag i·s² past the stall sine along its
                            // tangent, with value i·s² and slope 2·i·s at s = stallSine, all
                            // scaled by stallDragFactor.
                            dragCoeff[mi][ni] = baseDrag + stallDragFactor * (inducedDrag * stallSine * stallSine + 2.0f * inducedDrag * stallSine * (Math.abs(sinAttack) - stallSine));
                        }
                    }

                    // pitch − α is the inflow angle atan2(velY, inPlane), so lift is resolved onto
                    // the vertical by its cosine and the tangential force combines the lift and
                    // drag components along the plane.
                    elementLift[mi][ni] = speedSquared[mi][ni] * liftCoeff[mi][ni] * FastMath.cos(pitchAngle[mi][ni] - angleOfAttack[mi][ni]);
                    tangentialForce[mi][ni] = -liftCoeff[mi][ni] * speedSquared[mi][ni] * FastMath.sin(pitchAngle[mi][ni] - angleOfAttack[mi][ni])
                            - dragCoeff[mi][ni] * speedSquared[mi][ni] * FastMath.cos(pitchAngle[mi][ni] - angleOfAttack[mi][ni]);
                    // Turns the tangential force back into X and Z along the same tangent used for
                    // inPlaneVelocity.
                    elementForceX[mi][ni] = direction * cosAngles[ni] * tangentialForce[mi][ni];
                    elementForceZ[mi][ni] = -direction * sinAngles[ni] * tangentialForce[mi][ni];
                    // The yaw moment is the tangential force times the radius; the X and Z moments
                    // below are lift times its lever arm in the plane.
                    elementMomentY[mi][ni] = -direction * tangentialForce[mi][ni] * radii[mi];
                    elementMomentX[mi][ni] = -elementLift[mi][ni] * radii[mi] * cosAngles[ni];
                    elementMomentZ[mi][ni] = elementLift[mi][ni] * radii[mi] * sinAngles[ni];
                }
            }

            // Integration
            forceX1 = 0.0f;
            forceY1 = 0.0f;
            forceZ1 = 0.0f;
            forceX2 = 0.0f;
            forceY2 = 0.0f;
            forceZ2 = 0.0f;
            totalEnergy = 0.0f;
            for (int mi = 0; mi < radialSteps; mi++) {
                sumForceX[mi] = 0.0f;
                sumLift[mi] = 0.0f;
                sumForceZ[mi] = 0.0f;
                sumMomentX[mi] = 0.0f;
                sumMomentY[mi] = 0.0f;
                sumMomentZ[mi] = 0.0f;
                sumEnergy[mi] = 0.0f;
                for (int ni = 0; ni < angleSteps; ni++) {
                    sumForceX[mi] += elementForceX[mi][ni];
                    sumLift[mi] += elementLift[mi][ni];
                    sumForceZ[mi] += elementForceZ[mi][ni];
                    sumMomentX[mi] += elementMomentX[mi][ni];
                    sumMomentY[mi] += elementMomentY[mi][ni];
                    sumMomentZ[mi] += elementMomentZ[mi][ni];
                    // Energy accumulates α²·V² per sample, weighted below like the forces.
                    sumEnergy[mi] += angleOfAttack[mi][ni] * angleOfAttack[mi][ni] * speedSquared[mi][ni];
                }
                // Because each weight includes the half-width and the division by angleSteps, a
                // constant element value of 1 with radii 0 and 1 integrates to Σ gaussWeights·0.5
                // = 1, the radial integral of the circle mean.
                forceX1 += sumForceX[mi] * radialWeights[mi];
                forceY1 += sumLift[mi] * radialWeights[mi];
                forceZ1 += sumForceZ[mi] * radialWeights[mi];
                forceX2 += sumMomentX[mi] * radialWeights[mi];
                forceY2 += sumMomentY[mi] * radialWeights[mi];
                forceZ2 += sumMomentZ[mi] * radialWeights[mi];
                totalEnergy += sumEnergy[mi] * radialWeights[mi];
            }
            // The common factor is computed in double and cast back; totalEnergy is not scaled.
            forceX1 = (float)(forceX1 * (0.5 * rho * scale * length));
            forceY1 = (float)(forceY1 * (0.5 * rho * scale * length));
            forceZ1 = (float)(forceZ1 * (0.5 * rho * scale * length));
            forceX2 = (float)(forceX2 * (0.5 * rho * scale * length));
            forceY2 = (float)(forceY2 * (0.5 * rho * scale * length));
            forceZ2 = (float)(forceZ2 * (0.5 * rho * scale * length));
            lastForce = forceY1;
        }
        // Reuses temp, which held the last point velocity; from here it holds the body velocity in body axes.
        body.copyLocalVelocity(temp);
        // Outside alternate mode the damping rate ignores rotorRate and uses a quarter of
        // baseRate; a baseRate of 40 gives 10.
        float rate = rotorRate;
        if (!alternate) {
            rate = 0.25f * baseRate;
        }
        // Damping opposes relative velocity plus centre offset: a linear term
        // 0.005·rate·translationalDamping and a term growing with |collective|. With rate, both gains 1
        // and collective 2 the coefficient is 0.005 + 0.05 = 0.055.
        float dampingX = -(airX + temp.getX()) * 0.005f * rate * translationalDamping;
        float dampingZ = -(airZ + temp.getZ()) * 0.005f * rate * translationalDamping;
        dampingX = (float)(dampingX - (airX + temp.getX()) * Math.abs(collective) * 0.025 * rate * speedDamping);
        dampingZ = (float)(dampingZ - (airZ + temp.getZ()) * Math.abs(collective) * 0.025 * rate * speedDamping);

        totalMomentZ = forceZ2;
        totalMomentX = forceX2;
        // Tilts the thrust about the body X axis by tiltAngle before rotating it to world axes.
        tempVector3f.setY(forceY1 * FastMath.cos(tiltAngle));
        tempVector3f.setX(0.0f);
        tempVector3f.setZ(forceY1 * FastMath.sin(tiltAngle));
        body.rotateVector(worldThrust, tempVector3f);
        outThrust.set(worldThrust);
        tempVector3f.setY(0.0f);
        // The in-plane force gets the damping terms added before it is rotated, so the world
        // output includes damping.
        tempVector3f.setX(forceX1 + dampingX);
        tempVector3f.setZ(forceZ1 + dampingZ);
        body.rotateVector(worldInPlaneForce, tempVector3f);
        outInPlaneForce.set(worldInPlaneForce);

        // Uses the body-axis in-plane force still in tempVector3f, not the world-rotated copy.
        MatrixUtil.cross(inPlaneMoment, hubPosition, tempVector3f);
        outInPlaneMoment.set(inPlaneMoment);

        // Rotates the X and Z moment sums by momentAngle; at angle 0, X is direction·totalMomentZ
        // and Z is −direction·totalMomentX.
        outMoment.setX(direction * totalMomentZ * FastMath.cos(momentAngle) + direction * totalMomentX * FastMath.sin(momentAngle));
        outMoment.setZ(direction * totalMomentZ * FastMath.sin(momentAngle) - direction * totalMomentX * FastMath.cos(momentAngle));
        // Thrust (0, F, 0) acting at the hub adds the lever terms (−z·F, 0, x·F).
        outMoment.addX(-hubPosition.getZ() * forceY1);
        outMoment.addZ(hubPosition.getX() * forceY1);
        // In alternate mode the integrated yaw moment is dropped; only the tilt term below
        // remains.
        if (alternate) {
            outMoment.setY(0.0f);
        } else {
            outMoment.setY(-forceY2);
        }
        // A Z thrust component F·sin(tilt) at hub X gives a Y moment of −x·F·sin(tilt).
        outMoment.addY(-forceY1 * FastMath.sin(tiltAngle) * hubPosition.getX());
        // With 64 samples and 16 stalled, this is 0.25.
        slipFraction = (float) stalledCount / (angleSteps * radialSteps);
        // Returns the integrated yaw moment sum times direction, not the thrust.
        return forceY2 * direction;
    }

    public final float getSlipFraction() {
        return slipFraction;
    }
    public final float getLastForce() {
        return lastForce;
    }
    public final float getTotalEnergy() {
        return totalEnergy;
    }

    /**
     * Bisects a curve parameter on [-1, 1] for a sign change of load plus the world Y axial force.
     */
    public final float findEquilibrium(float load, float inflow, float rpmGain,
                                      SteeringWheel wheel, int row)
    {
        // outAuxiliary serves as the wind, so clearing it evaluates the model in still air.
        outPosition.setZero();
        outVelocity.setZero();
        outAcceleration.setZero();
        outAngular.setZero();
        inputVelocity.setZero();
        outAuxiliary.setZero();

        inputVelocity.setY(inflow);
        float lower = -1f;
        float upper = 1f;
        float pitch = wheel.getCurveValue(lower, row);
        float rate = rpmGain * wheel.getNormalizedCurve(lower, row);
        computeForces(pitch, 0, 0, 0, 0, 0, outPosition, outVelocity, outAcceleration, outAngular, inputVelocity, rate, outAuxiliary, false, true, false);
        // The bracket value is load plus the world Y thrust, which computeForces writes into
        // outPosition.
        float f1 = load + outPosition.getY();

        pitch = wheel.getCurveValue(upper, row);
        rate = rpmGain * wheel.getNormalizedCurve(upper, row);
        computeForces(pitch, 0, 0, 0, 0, 0, outPosition, outVelocity, outAcceleration, outAngular, inputVelocity, rate, outAuxiliary, false, true, false);
        float f2 = load + outPosition.getY();

        // Ten halvings of the width-2 interval leave a width of 2/1024 ≈ 0.00195, and the midpoint
        // is returned.
        int op = 10;
        for (int i = 0; i < op; i++) {
            float middle = 0.5f * (lower + upper);
            pitch = wheel.getCurveValue(middle, row);
            rate = rpmGain * wheel.getNormalizedCurve(middle, row);
            computeForces(pitch, 0, 0, 0, 0, 0, outPosition, outVelocity, outAcceleration, outAngular, inputVelocity, rate, outAuxiliary, false, true, false);
            float f3 = load + outPosition.getY();
            // Keeps the half whose ends differ in sign from f1. If no sign change ever appears,
            // lower keeps rising and the result approaches 1.
            if (f3 * f1 < 0) {
                upper = middle;
            } else {
                lower = middle;
                f1 = f3;
            }
        }
        return (0.5f * (lower + upper));
    }

    /**
     * Delegates unchanged to findEquilibrium.
     */
    public final float solve(float load, float inflow, float rpmGain, SteeringWheel wheel, int row) {
        return findEquilibrium(load, inflow, rpmGain, wheel, row);
    }

    /**
     * Passes pitch as the collective and rpm as the rotor rate to computeYResponse.
     */
    public final float evaluate(float pitch, float rpm, float inflow) {
        return computeYResponse(pitch, rpm, inflow);
    }
}
