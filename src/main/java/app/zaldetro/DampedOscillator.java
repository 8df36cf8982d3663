package app.zaldetro;

import org.openmali.FastMath;
import org.openmali.vecmath2.Tuple3f;
import org.openmali.vecmath2.Vector3f;

import app.dialog.MatrixUtil;
import app.physics.RigidBody;

/**
 * Simulates a damped harmonic oscillator with adaptive parameters.
 * This class implements a physical model for oscillation with variable damping
 * and non-linear behavior based on amplitude.
 */
public final class DampedOscillator {
    /** Time step for numerical integration */
    private float timeStep;
    /** Inertia factor / mass */
    private float mass;
    /** Radius of the oscillating element */
    private float radius;
    /** Effective cross-sectional area of the oscillator */
    private float area;
    /** Square of the outer radius with stiffness factor */
    private float outerSquared;
    /** Exponent of the power for amplitude-dependent stiffness */
    private float exponent;
    /** Damping factor for acceleration calculation */
    private float dampingFactor;
    /** Linear damping coefficient */
    private float damping;
    /** Stiffness coefficient for restoring force */
    private float stiffness;
    /** RigidBody object attached to the oscillator */
    private RigidBody body;
    /** Current velocity vector of the oscillator */
    private Vector3f velocity;
    /** Temporary vector for calculations */
    private Vector3f scratchVector;
    /** Current amplitude of oscillation, calculated during system evolution */
    private float amplitude;
    
    /**
     * Resets the oscillator's velocity to zero.
     */
    public final void resetVelocity() {
        this.velocity.setZero();
    }
    
    /**
     * Creates a new damped oscillator with the specified physical properties.
     * 
     * @param mass Inertia factor
     * @param radius Radius of the oscillating element
     * @param innerRadius Inner radius for area calculation
     * @param body RigidBody object to attach
     * @param timeStep Time step for numerical integration
     * @param exponent Exponent for amplitude-dependent stiffness
     * @param damping Linear damping coefficient
     * @param stiffness Stiffness coefficient for restoring force
     * @param density Density of the material that generates oscillation
     * @param scale Scale factor for the outer radius
     */
    public DampedOscillator(float mass, float radius, float innerRadius, RigidBody body, float timeStep, 
                           float exponent, float damping, float stiffness, float density, float scale) {
        // Initialize properties
        this.timeStep = timeStep;
        this.body = body;
        this.mass = mass;
        this.radius = radius;
        this.exponent = exponent;
        this.damping = damping;
        this.stiffness = stiffness;
        
        // Initialize vectors
        this.velocity = new Vector3f();
        this.scratchVector = new Vector3f();
        
        // Calculate outer squared with scale factor
        this.outerSquared = radius * radius * scale * scale;
        
        // Calculate effective area of the oscillator
        this.area = 3.1415927f * (this.outerSquared - innerRadius * innerRadius) * density;
        
        // Calculate damping factor for acceleration calculation
        this.dampingFactor = 10.0f * this.radius * this.damping;
        
        // Reset initial velocity
        resetVelocity();
    }
    
    /**
     * Integrates velocity over time using the body's angular motion.
     */
    public final void integrateVelocity() {
        // Calculate angular term
        MatrixUtil.cross(this.scratchVector, this.body.getAngularSkew(), this.velocity);
        this.scratchVector.mul(this.timeStep);
        this.velocity.sub(this.scratchVector);
    }
    
    /**
     * Updates oscillator velocity considering forces, damping and stiffness.
     * 
     * @param pressure Applied pressure/force magnitude
     * @param reference Reference value (e.g., speed)
     * @param verticalDrag Vertical drag coefficient
     * @param amplitude Amplitude value for calculations
     */
    public final void stepVelocity(float pressure, float reference, float verticalDrag, float amplitude) {
        float alpha;
        float temp;
        
        // Calculate damping factor with vertical drag
        float v = this.velocity.getY();
        // Alpha is clamped at 0, so strong drag stops the vertical motion instead of reversing it.
        alpha = 1.0f - this.timeStep * verticalDrag / (2.0f * this.radius) * this.stiffness;
        if (alpha < 0.0f) {
            alpha = 0.0f;
        }
        v = v * alpha;
        
        // Calculate non-linear amplitude-dependent stiffness term
        this.amplitude = FastMath.pow(
            amplitude * 2.0f * amplitude / (this.outerSquared + amplitude * 2.0f * amplitude), 
            this.exponent
        );
        
        // Calculate acceleration using force and damping
        temp = 1.0f / (this.mass * this.area)
            * (pressure * this.amplitude) 
            - Math.abs(v) * 2.0f * (v + reference);
        
        // Apply calculated acceleration
        temp = 1.0f / this.dampingFactor * temp;
        
        v = v + this.timeStep * temp;
        this.velocity.setY(v);
        
        // Apply damping to horizontal components
        this.velocity.setX(this.velocity.getX() * alpha * (1.0f - this.timeStep));
        this.velocity.setZ(this.velocity.getZ() * alpha * (1.0f - this.timeStep));
    }
    
    /**
     * Gets the current velocity vector of the oscillator.
     * 
     * @param out Vector to store the resulting velocity
     */
    public final void getVelocity(Tuple3f out) {
        out.set(this.velocity);
    }   
    
    /**
     * Estimates oscillation amplitude based on external force.
     * 
     * @param force External force applied to the oscillator
     * @return Estimated oscillation amplitude
     */
    public final float estimateAmplitude(float force) {
        // This uses the same ratio as stepVelocity with the amplitude fixed at 1. The sign of
        // force is ignored.
        float a = Math.abs(force) * FastMath.pow((2.0f / (this.outerSquared + 2.0f)), this.exponent);
        a = FastMath.sqrt(0.5f * (a / (this.mass * this.area)));
        return a;
    }   
}
