package app.zaldetro;

import org.openmali.FastMath;
import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.Vector3f;

import app.dialog.MatrixUtil;
import app.physics.RigidBody;

/**
 * Simulates a physical model of bow-string excitation.
 * 
 * This class represents the interaction between a bow and a string
 * in a modeled musical instrument. It includes contact dynamics,
 * friction, sticking, and excitation transfer from the bow to the string.
 */
public final class StringExcitation {
    /** Rigid body of the bow */
    private RigidBody body;
    /** Axis of the string in model coordinate space */
    private Vector3f stringAxis;
    /** Perpendicular axis A for orthogonal directions */
    private Vector3f tangentA;
    /** Perpendicular axis B for orthogonal directions */
    private Vector3f tangentB;
    /** Torque vector along the main axis */
    private Vector3f momentAlongAxis;
    /** Torque vector along axis A */
    private Vector3f momentAlongA;
    /** Torque vector along axis B */
    private Vector3f momentAlongB;
    /** Attachment point of the string on the bow */
    private Vector3f anchor;
    
    /** Coupling factor between bow and string */
    private float couplingGain;
    /** Length of the bow */
    private float length;
    /** Radius of the string/cord */
    private float radius;
    
    /** Transformation matrix for model coordinate space */
    private Matrix3f frame;
    /** Lower friction coefficient */
    private float lowerCoeff;
    /** Upper friction coefficient */
    private float upperCoeff;
    /** Force/gain of the bow */
    private float bowGain;
    
    /** Internal ratio between coefficients */
    private float ratio;
    /** Computed stiffness for excitation transfer */
    private float stiffnessTerm;
    /** Computed damping for excitation transfer */
    private float dampingTerm;
    /** Computed dispersion for non-linear effects */
    private float dispersionTerm;
    
    /** Reference speed for stiffness calculation */
    private float referenceSpeed;
    /** Exponent for speed-dependent friction */
    private float speedExponent;
    /** Output scale for bow force on body */
    private float outputScale;
    /** Base damping coefficient in model space */
    private float baseDamping;
    /** Quadratic damping based on normal speed */
    private float quadraticDamping;
    
    /** Temporary vector for calculations */
    private Vector3f scratch;
    /** Relative velocity between bow and contact point */
    private Vector3f relVelocity;
    /** Velocity in model coordinates */
    private Vector3f localVelocity;
    /** Velocity at anchor point on the bow */
    private Vector3f anchorVelocity;
    /** Force output used by the contact search */
    private Vector3f contactA;
    /** Moment output used by the contact search */
    private Vector3f contactB;
    /** Velocity input used by the contact search */
    private Vector3f contactC;
    
    /** Mute state to disable the excitation */
    private boolean muted;
    /** Engagement state of the string contact */
    private boolean engaged;
    
    /** Array of harmonic offsets for different overtones */
    private float[] harmonicOffsets;
    
    /**
     * Creates a new bow-string interaction model.
     * 
     * @param body RigidBody of the bow
     * @param stringCoords Local coordinates of the string attachment point (x, y, z)
     * @param axisDirection Direction of the string axis (x, y, z)
     * @param bowGain Gain/force of the bow
     * @param upperCoeff Upper friction coefficient
     * @param lowerCoeff Lower friction coefficient
     * @param dampingterm Damping term
     * @param dispersionCoeff Dispersion coefficient
     * @param stiffnessTerm Stiffness term
     * @param length Length of the bow
     * @param radius Radius of the string/cord
     * @param couplingGain Coupling gain
     * @param referenceSpeed Reference speed
     * @param speedExponent Speed exponent
     * @param outputScale Output scale
     * @param baseDamping Base damping
     * @param quadraticDamping Quadratic damping
     */
    public StringExcitation(RigidBody body, float[] stringCoords, float[] axisDirection, float bowGain, float upperCoeff, float lowerCoeff, float dampingterm, float dispersionCoeff, float stiffnessTerm, float length, float radius, float couplingGain, float referenceSpeed, float speedExponent, float outputScale, float baseDamping, float quadraticDamping) {
        this.body = body;
        
        // Compute string axis coordinates in model space
        this.stringAxis = new Vector3f();
        // Only the direction of axisDirection is kept.
        this.stringAxis.setX(axisDirection[0]);
        this.stringAxis.setY(axisDirection[1]);
        this.stringAxis.setZ(axisDirection[2]);
        this.stringAxis.normalize();
        
        // Compute first perpendicular axis (A)
        this.tangentA = new Vector3f();
        // tangentA is (y, −x, 0) of the axis, which is perpendicular to it and the zero vector
        // when the axis lies along Z.
        this.tangentA.setZ(0.0f);
        this.tangentA.setX(this.stringAxis.getY());
        this.tangentA.setY(-this.stringAxis.getX());
        
        // Compute second perpendicular axis (B)
        this.tangentB = new Vector3f();
        // tangentB starts as (0, −z, y), which is always perpendicular to the axis. It is the zero
        // vector when the axis lies along X.
        this.tangentB.setX(0.0f);
        this.tangentB.setY(-this.stringAxis.getZ());
        this.tangentB.setZ(this.stringAxis.getY());
        // An axis along Z leaves tangentA zero (normalize would give NaN); the cross product of
        // tangentB with the axis takes its place. tangentB then becomes axis × tangentA, so that
        // the three are perpendicular to one another for any axis.
        if (this.tangentA.length() == 0.0f) {
            MatrixUtil.cross(this.tangentA, this.tangentB, this.stringAxis);
        }
        MatrixUtil.cross(this.tangentB, this.stringAxis, this.tangentA);
        this.tangentA.normalize();
        this.tangentB.normalize();
        
        // Store physical parameters
        this.radius = radius;
        this.length = length;
        this.couplingGain = couplingGain;
        this.referenceSpeed = referenceSpeed;
        this.speedExponent = speedExponent;
        this.outputScale = outputScale;
        this.baseDamping = baseDamping;
        this.quadraticDamping = quadraticDamping;
        
        // Compute anchor point and torque directions in model space
        this.anchor = new Vector3f(stringCoords);
        // Each moment arm is anchor × direction. computeBowForce scales these by Fn, vt and vb to
        // get the body-frame moment.
        this.momentAlongAxis = new Vector3f();
        MatrixUtil.cross(this.momentAlongAxis, this.anchor, this.stringAxis);
        this.momentAlongA = new Vector3f();
        MatrixUtil.cross(this.momentAlongA, this.anchor, this.tangentA);
        this.momentAlongB = new Vector3f();
        MatrixUtil.cross(this.momentAlongB, this.anchor, this.tangentB);
        
        // Initialize matrices and scalar values
        Matrix3f matr = new Matrix3f();
        // The rows are tangentA, stringAxis and tangentB. Local x is therefore the tangentA
        // component, y the axis component and z the tangentB component.
        Vector3f vy = this.tangentA;
        Vector3f vz = this.stringAxis;
        Vector3f vx = this.tangentB;
        
        // Construct transformation matrix from model to string space
        matr.set(0, 0, vy.getX());
        matr.set(0, 1, vy.getY());
        matr.set(0, 2, vy.getZ());
        matr.set(1, 0, vz.getX());
        matr.set(1, 1, vz.getY());
        matr.set(1, 2, vz.getZ());
        matr.set(2, 0, vx.getX());
        matr.set(2, 1, vx.getY());
        matr.set(2, 2, vx.getZ());
        this.frame = matr;
        
        // Store coefficients and compute internal parameters
        this.upperCoeff = upperCoeff;
        this.lowerCoeff = lowerCoeff;
        this.bowGain = bowGain;
        // length must be nonzero, and upperCoeff must differ from lowerCoeff, because
        // dispersionTerm divides by ratio.
        this.ratio = (this.upperCoeff - this.lowerCoeff) / this.length;
        // For example, upper 3, lower 1 and length 1 give ratio 2, so the term is 2π·2/4 = π times
        // stiffnessTerm. A ratio of −2 divides by zero.
        this.stiffnessTerm = 2 * 3.1415926535897932384626433832795f * this.ratio / (this.ratio + 2.0f) * stiffnessTerm;
        this.dampingTerm = 0.01f * dampingterm;
        this.dispersionTerm = this.stiffnessTerm * this.stiffnessTerm / (3.1415926535897932384626433832795f * this.ratio) * dispersionCoeff;

        // Initialize vectors and arrays
        this.relVelocity = new Vector3f();
        this.localVelocity = new Vector3f();
        this.anchorVelocity = new Vector3f();
        this.scratch = new Vector3f();
        this.contactA = new Vector3f();
        this.contactB = new Vector3f();
        this.contactC = new Vector3f();
        
        // There is one offset per contact index, and computeBowForce's index must be 0, 1 or 2.
        // computeContacts fills slots 0 and 1, and slot 2 stays zero.
        this.harmonicOffsets = new float[3];
        
        // Initialize state flags
        reset();
    }
    
    /**
     * Resets the bow-string state to default.
     */
    public final void reset() {
        this.muted = false;
        this.engaged = false;
    }
    
    /**
     * Mutes the excitation.
     */
    public final void mute() {
        this.muted = true;
    }
    
    /**
     * Unmutes the excitation.
     */
    public final void unmute() {
        this.muted = false;
    }
    
    /**
     * Engages the bow-string contact.
     */
    public final void engage() {
        this.engaged = true;
    }
    
    /**
     * Disengages the bow-string contact.
     */
    public final void release() {
        this.engaged = false;
    }
        
    /**
     * Computes the normal force component for bow-string interaction.
     * 
     * @param normalVelocity Normal velocity
     * @param intervalStart Interval start
     * @param intervalEnd Interval end
     * @param stickingFriction Sticking friction coefficient
     * @return Normal force
     */
    private float normalTerm(float normalVelocity, float intervalStart, float intervalEnd, float stickingFriction) {
        float F = 0.0f;
        // The double literals make these sums double. The compound += narrows the result back to
        // float implicitly.
        F += -0.125 * intervalEnd * intervalEnd * stickingFriction * stickingFriction 
            * (2*this.dampingTerm + this.dispersionTerm * (2*normalVelocity*normalVelocity));
        F += -0.0625 * stickingFriction * stickingFriction 
            * (4*this.dampingTerm * intervalStart + this.dispersionTerm * (4*intervalStart*normalVelocity*normalVelocity));
        return F;
    }
    
    /**
     * Computes the tangential force component in string direction.
     * 
     * @param normalVelocity Normal velocity
     * @param intervalStart Interval start
     * @param waveDistance Load (distance to bend wave position)
     * @param stickingFriction Sticking friction coefficient
     * @param frictionCoeff Friction coefficient
     * @return Tangential force
     */
    private float tangentTerm(float normalVelocity, float intervalStart, float waveDistance, float stickingFriction, float frictionCoeff) {
        float F = 0.0f;
        // In computeBowForce this argument is the load, so a zero or negative load contributes
        // nothing.
        if (waveDistance > 0.0f) {
            F += 0.3333333 * this.stiffnessTerm * frictionCoeff * normalVelocity * stickingFriction * stickingFriction;
            F += 0.5 * frictionCoeff * normalVelocity * this.stiffnessTerm * intervalStart;
        }
        return F;
    }
    
    /**
     * Computes the cross force components.
     * 
     * @param normalVelocity Normal velocity
     * @param intervalStart Interval start
     * @param intervalEnd Interval end
     * @param stickingFriction Sticking friction coefficient
     * @param frictionCoeff Friction coefficient
     * @param absWaveDistance Absolute wave distance
     * @return Cross force
     */
    private float crossTerm(float normalVelocity, float intervalStart, float intervalEnd, float stickingFriction, float frictionCoeff, float absWaveDistance) {
        float F = 0.0f;
        
        // The divisions by stickingFriction need a nonzero load. The log needs absWaveDistance >
        // 0, which computeBowForce supplies as the coefficient itself.
        F += -0.125f * frictionCoeff * frictionCoeff * absWaveDistance * absWaveDistance 
            * (2*this.dampingTerm + this.dispersionTerm * (2*normalVelocity*normalVelocity));
        
        F += -0.33333f * absWaveDistance * absWaveDistance * normalVelocity * frictionCoeff 
            * (-2 * this.dispersionTerm * intervalStart + this.stiffnessTerm * intervalStart);
            
        F += -0.0625f * absWaveDistance * absWaveDistance 
            * (4 * this.dampingTerm * intervalEnd - 8 * this.stiffnessTerm * intervalStart * intervalStart 
            + this.dispersionTerm * (4 * intervalEnd * normalVelocity * normalVelocity + 8 * intervalStart*intervalStart));
            
        F += -(this.stiffnessTerm - 2*this.dispersionTerm) * absWaveDistance * intervalEnd * normalVelocity * intervalStart 
            / (2 * stickingFriction);
            
        F += (this.stiffnessTerm - this.dispersionTerm) * intervalEnd * intervalStart*intervalStart 
            * FastMath.log(absWaveDistance) / (2 * stickingFriction * stickingFriction);
            
        return F;
    }
        
    /**
     * Computes the radial force component (perpendicular to string).
     * 
     * @param normalVelocity Normal velocity
     * @param intervalStart Interval start
     * @param intervalEnd Interval end
     * @param stickingFriction Sticking friction coefficient
     * @param frictionCoeff Friction coefficient
     * @param absWaveDistance Absolute wave distance
     * @return Radial force
     */
    private float radialTerm(float normalVelocity, float intervalStart, float intervalEnd, float stickingFriction, float frictionCoeff, float absWaveDistance) {
        float F = 0.0f;
        
        F += 0.3333333 * this.stiffnessTerm * absWaveDistance * normalVelocity * frictionCoeff * frictionCoeff;
            
        F += 0.25 * absWaveDistance * frictionCoeff 
            * (-2 * this.stiffnessTerm * intervalStart 
            - (2 * this.dampingTerm + this.dispersionTerm * (2 * normalVelocity*normalVelocity)) 
            * intervalStart);
            
        F += 0.5 * absWaveDistance * normalVelocity 
            * (this.stiffnessTerm * intervalEnd + 4 * this.dispersionTerm * intervalStart * intervalStart);
            
        // As in crossTerm, a coefficient of zero makes the log term infinite.
        F += -0.125 / stickingFriction * (intervalStart 
            * (4 * this.stiffnessTerm * intervalEnd 
            + 4 * this.dampingTerm * intervalEnd 
            + this.dispersionTerm * (4 * intervalEnd*normalVelocity*normalVelocity + 8 * intervalStart * intervalStart)) 
            * Math.log(absWaveDistance));
            
        return F;
    }
    
    /**
     * Computes the bow forces on the string.
     * 
     * @param waveDistance Distance to the bending wave
     * @param bowVelocity Bow velocity
     * @param outForce Output force
     * @param outMoment Output moment
     * @param outVelocity Velocity subtracted from the anchor velocity
     * @param index Index
     * @return Computed bow force
     */
    public final float computeBowForce(float waveDistance, float bowVelocity, Vector3f outForce, Vector3f outMoment, Vector3f outVelocity, int index) {
        float Fn;
        float torque;
        float Fv;
        float load;
        float h;
        float g;
        float temp;
        
        // Engagement scales the load by 0.6, and muting zeroes it whatever the engagement state. A
        // zero load makes both the returned torque and vt/vb zero.
        load = this.bowGain * bowVelocity;
        if (this.engaged) {
            load *= 0.6f;
        }
        if (this.muted) {
            load *= 0.0f;
        }
        h = load * this.upperCoeff;
        g = load * this.lowerCoeff;
        
        // This call reads harmonicOffsets[index], so index must be 0, 1 or 2.
        temp = waveDistance + this.harmonicOffsets[index];
        // A negative bowVelocity / referenceSpeed with a non-integer exponent makes Math.pow
        // return NaN.
        Fv = (float)(temp * Math.pow(bowVelocity / this.referenceSpeed, this.speedExponent));
        
        // This forms the anchor's motion minus outVelocity in the body frame, then expresses it in
        // the string frame.
        this.body.inverseRotateVector(this.relVelocity, outVelocity);
        this.relVelocity.mul(-1.0f);
        this.body.pointVelocity(this.anchorVelocity, this.anchor);
        this.relVelocity.add(this.anchorVelocity);
        MatrixUtil.transformVector(this.localVelocity, this.frame, this.relVelocity);
        
        float vz = this.localVelocity.getX();
        float vy = this.localVelocity.getY();
        float vx = this.localVelocity.getZ();
        // The axis component is counted twice.
        float vni = vy * 2 * vy + vz * vz + vx * vx;
        
        // The branch is only taken when load·lowerCoeff exceeds |vy| ≥ 0, so load is nonzero
        // there. This keeps the divisions by stickingFriction finite.
        if (load * this.lowerCoeff > Math.abs(vy)) {
            Fn = 0.5f * this.couplingGain * this.radius * this.length 
                * (radialTerm(Fv, 0.2f * vy, vni, load, h, this.upperCoeff) 
                - radialTerm(Fv, 0.2f * vy, vni, load, g, this.lowerCoeff));
                
            torque = 0.5f * this.couplingGain * this.radius * this.length 
                * (crossTerm(Fv, 0.2f * vy, vni, load, h, this.upperCoeff) 
                - crossTerm(Fv, 0.2f * vy, vni, load, g, this.lowerCoeff));
        } else {
            Fn = 0.5f * this.couplingGain * this.radius * this.length 
                * (tangentTerm(Fv, vni, load, h, this.upperCoeff) 
                - tangentTerm(Fv, vni, load, g, this.lowerCoeff));
                
            torque = 0.5f * this.couplingGain * this.radius * this.length 
                * (normalTerm(Fv, vni, h, this.upperCoeff) 
                - normalTerm(Fv, vni, g, this.lowerCoeff));
        }
        
        // The two transverse components get damping proportional to load, with a part that grows
        // as Fv².
        float vt = -vz * load * (this.baseDamping + this.quadraticDamping * Fv * Fv);
        float vb = -vx * load * (this.baseDamping + this.quadraticDamping * Fv * Fv);
        // The force directions are rotated into world space by the body. The moment arms below
        // stay in the body frame.
        this.body.rotateVector(this.scratch, this.stringAxis);
        outForce.setX(this.scratch.getX() * Fn * this.outputScale);
        outForce.setY(this.scratch.getY() * Fn * this.outputScale);
        outForce.setZ(this.scratch.getZ() * Fn * this.outputScale);
        this.body.rotateVector(this.scratch, this.tangentA);
        outForce.addX(this.scratch.getX() * vt);
        outForce.addY(this.scratch.getY() * vt);
        outForce.addZ(this.scratch.getZ() * vt);
        this.body.rotateVector(this.scratch, this.tangentB);
        outForce.addX(this.scratch.getX() * vb);
        outForce.addY(this.scratch.getY() * vb);
        outForce.addZ(this.scratch.getZ() * vb);
        outMoment.setX(this.momentAlongAxis.getX() * Fn + this.momentAlongA.getX() * vt + this.momentAlongB.getX() * vb);
        outMoment.setY(this.momentAlongAxis.getY() * Fn + this.momentAlongA.getY() * vt + this.momentAlongB.getY() * vb);
        outMoment.setZ(this.momentAlongAxis.getZ() * Fn + this.momentAlongA.getZ() * vt + this.momentAlongB.getZ() * vb);
        
        return -torque * load;
    }
    
    
    /**
     * Finds by bisection the offset in [-radius, radius] at which the
     * contact moment balances the wheel response.
     * 
     * @param radius Half width of the search interval
     * @param output Force source
     * @param wheel Bowed body
     * @param damping First parameter for the force source
     * @param stiffness Second parameter for the force source
     * @param dispersionCoeff Third parameter for the force source
     * @param index Index
     * @return Found offset
     */
    private float solveContact(float radius, ForceSource output, SteeringWheel wheel, float damping, float stiffness, float dispersionCoeff, int index) {
        float a = output.solve(damping, stiffness, dispersionCoeff, wheel, index);

        // Compute wheel response to bow velocity at interaction point
        float bowVelocity = dispersionCoeff * wheel.getNormalizedCurve(a, index);

        float f0 = wheel.getCurveValue(a, index);
        f0 = output.evaluate(f0, bowVelocity, stiffness);

        // The search starts on [−R, R], with R as the upper end and radius reused as the lower
        // end.
        float R = radius;
        radius = -radius;
        // contactC is never written, so outVelocity is zero and the relative velocity comes from
        // the anchor term alone.
        computeBowForce(R, bowVelocity, this.contactA, this.contactB, this.contactC, index);
        float startValue = this.contactB.getY() + f0;
        computeBowForce(radius, bowVelocity, this.contactA, this.contactB, this.contactC, index);
        // Ten halvings shrink the bracket by a factor of 1024. With R = 1, the returned midpoint
        // lies within about 0.001 of the bracketed root.
        for (int i = 0; i < 10; i++) {
            float r = 0.5f * (R + radius);
            computeBowForce(r, bowVelocity, this.contactA, this.contactB, this.contactC, index);
            float value = this.contactB.getY() + f0; // Wheel-bow relative motion
            // This keeps the half that still shows a sign change. If no sign change ever occurs,
            // every step lowers R and the result approaches −radius.
            if (value * startValue < 0.0f) {  // Evaluate on which side of the root we are
                radius = r;
            } else {
                R = r;
                startValue = value;
            }
        }
        return 0.5f * (R + radius);
    }
    
    /**
     * Unified computation for contact handling.
     * 
     * @param output Half width of the offset search interval
     * @param wheelOutput Force source
     * @param wheel Bowed body
     * @param h Force parameter
     * @param bowForceGain Bow force gain
     * @param osc Oscillator
     */
    public final void computeContacts(float output, ForceSource wheelOutput, SteeringWheel wheel, float h, float bowForceGain, DampedOscillator osc) {
        // Arguments pass on as damping = h, stiffness = h2 and dispersionCoeff = bowForceGain. The
        // sign of h does not affect h2.
        float h2 = osc.estimateAmplitude(-h);
        // Offsets are cleared first so each search runs with a zero offset for its own index, not
        // shifted by the previous result.
        this.harmonicOffsets[0] = 0.0f;
        this.harmonicOffsets[1] = 0.0f;
        this.harmonicOffsets[2] = 0.0f;
        
        this.harmonicOffsets[0] = solveContact(output, wheelOutput, wheel, h, h2, bowForceGain, 0);
        this.harmonicOffsets[1] = solveContact(output, wheelOutput, wheel, h, h2, bowForceGain, 1);
        this.harmonicOffsets[2] = 0.0f;
    }
    
}
