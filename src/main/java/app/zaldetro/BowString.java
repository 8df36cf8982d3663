package app.zaldetro;

import org.openmali.FastMath;
import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.Vector3f;

import app.dialog.MatrixUtil;
import app.physics.RigidBody;

/**
 * Bow string simulation.
 * 
 * This class implements a bow string physics model that simulates
 * the dynamics of a bow string and its interface with the bow stick.
 * It accounts for string tension, bow force, and contact interactions.
 */
public final class BowString {
    /** Force feedback gain factor */
    private float gain;
    /** Length of the bow string */
    private final float length;
    /** Cross-sectional area of the bow string */
    private float area;
    /** Radius of pulley/attachment points */
    private float radius;
    /** Moment of inertia for rotational dynamics */
    private float inertia;
    /** String coupling coefficient for physics interaction */
    private float coupling;
    /** Minimum and maximum x limits for bow position */
    private float[] xLimits;
    /** Minimum and maximum z limits for bow position */
    private float[] zLimits;
    /** Factor controlling energy loss during string interaction */
    private float lossFactor;
    /** Density of the string material */
    private float density;
    /** Reference to the rigid body of the bow stick */
    private RigidBody body;
    // Matrices for transformation and orientation
    /** Current orientation of the bow string */
    private Matrix3f orientation;
    /** Current rotation of the bow string */
    private Matrix3f rotation;
    // Vectors for velocities and axis representation
    /** String velocity in local coordinates */
    private Vector3f localVelocity;
    /** String velocity in world coordinates */
    private Vector3f velocity;
    /** Contact velocity between string and bow */
    private Vector3f contactVelocity;
    /** Reference axis of the bow string */
    private Vector3f restAxis;
    /** Current axis orientation of the bow string */
    private Vector3f axis;
    
    // Static fields for normal vector calculations
    /** Normal direction vector components */
    private static float baseCos = FastMath.cos(0.0f);
    /**
     * Both values come from angle 0, so baseCos is 1 and baseSin is 0. getNormalX therefore
     * returns the axis z component, and getNormalZ returns the axis x component.
     */
    private static float baseSin = FastMath.sin(0.0f);
    
    /**
     * Creates a new bow string with specified physical properties.
     * 
     * @param gain Force feedback gain
     * @param length String length
     * @param area String cross-sectional area
     * @param radius String attachment point radius
     * @param mass Bow mass
     * @param energyLoss Energy loss coefficient
     * @param density String material density
     * @param xLimits X-axis position limits
     * @param zLimits Z-axis position limits
     * @param body Bow stick rigid body
     * @param lossFactor Coupling loss factor
     */
    public BowString(float gain, float length, float area, float radius, float mass, float energyLoss, float density, float[] xLimits, float[] zLimits, RigidBody body, float lossFactor) {
        this.gain = gain;
        this.length = length;
        this.area = area;
        this.radius = radius;
        this.lossFactor = lossFactor;
        this.density = density;
        this.xLimits = xLimits;
        this.zLimits = zLimits;
        this.body = body;
        
        // Calculate moment of inertia for the bow
        this.inertia = (0.5f * mass + energyLoss/12.0f) * radius * radius;
        
        // Calculate string-bow coupling coefficient
        this.coupling = radius * radius * radius / 16.0f * density * length * area / inertia;
        
        // Initialize vectors and matrices
        this.restAxis = new Vector3f();
        this.axis = new Vector3f();
        
        this.orientation = new Matrix3f();
        this.rotation = new Matrix3f();
        
        this.localVelocity = new Vector3f();
        this.velocity = new Vector3f();
        this.contactVelocity = new Vector3f();
        
        // Initialize string to rest position
        reset();
    }
    
    /**
     * Resets the bow string to its initial rest position.
     */
    public final void reset() {
        // Both axes start as the unit +Y vector. computeForce later tilts axis only through its x
        // and z components.
        this.restAxis.setZero();
        this.axis.setZero();
        this.restAxis.setY(1.0f);
        this.axis.setY(1.0f);
    }
    
    /**
     * Computes the opposing force on the bow stick from the string.
     * Advances the string dynamics by one time step.
     * 
     * @param force X-axis force component
     * @param momentum Z-axis force component
     * @param velocity Bow stick velocity
     * @param time Time step
     * @return Opposing force on the bow stick
     */
    public final float computeForce(float force, float momentum, Vector3f velocity, float time) {
        // Transform string axis to local coordinates
        this.body.inverseRotateVector(this.axis, this.restAxis);
        this.axis.normalize();
        
        // Extract relevant components of the axis
        float localCos = this.axis.getX();
        float localSin = this.axis.getZ();
        
        // Compute orientation matrix for the string system
        this.rotation.set(0, 0, 1.0f);
        this.rotation.set(0, 1, localCos);
        this.rotation.set(0, 2, 0.0f);
        this.rotation.set(1, 0, -localCos);
        this.rotation.set(1, 1, 1.0f);
        this.rotation.set(1, 2, -localSin);
        this.rotation.set(2, 0, 0);
        this.rotation.set(2, 1, localSin);
        this.rotation.set(2, 2, 1);
        
        // Ensure orthogonal matrix for numerical stability
        MatrixUtil.orthonormalize(this.rotation);
        
        // Compute overall orientation transformation
        this.body.multiplyByOrientation(this.orientation, this.rotation);
        this.body.copyVelocity(this.velocity);
        MatrixUtil.transformVector(this.localVelocity, this.orientation, this.velocity);
        
        // Extract local velocity components
        float u = this.localVelocity.getX();
        float v = this.localVelocity.getY();
        float w = this.localVelocity.getZ();
        
        // Transform bow velocity to contact coordinates
        this.body.rotateVector(this.velocity, velocity);
        MatrixUtil.transformVector(this.contactVelocity, this.orientation, this.velocity);
        
        // Compute relative velocity at contact point
        u = u + this.contactVelocity.getX();
        v = v + this.contactVelocity.getY();
        w = w + this.contactVelocity.getZ();
        
        // Calculate velocity-dependent terms
        float unela = 0.0f;
        float wnela = 0.0f;
        // At a time step of zero these terms stay 0, which avoids dividing by zero.
        if (time > 0.0f) {
            unela = 0.025f * this.density * this.length * this.area * this.radius * u * v / time / this.inertia;
            wnela = 0.025f * this.density * this.length * this.area * this.radius * w * v / time / this.inertia;
        }
        
        // Calculate total rotational force
        float wt = this.coupling * time * momentum - this.coupling * time * localSin + wnela;
        float ut = this.coupling * time * force - this.coupling * time * localCos + unela;
        
        // Compute time factor for integration
        float temp = 1.0f / (1.0f + this.coupling * this.coupling);
        
        // Update string position
        float nz = localSin + this.gain * temp * wt;
        float nx = localCos + this.gain * temp * ut;
        
        // Apply position limits
        if (nx > this.xLimits[1]) {
            nx = this.xLimits[1];
        }
        if (nx < this.xLimits[0]) {
            nx = this.xLimits[0];
        }
        if (nz > this.zLimits[1]) {
            nz = this.zLimits[1];
        }
        if (nz < this.zLimits[0]) {
            nz = this.zLimits[0];
        }
        
        // Update string axis with new position
        this.axis.setX(nx);
        this.axis.setZ(nz);
        // Maintain unit length with y-component
        this.axis.setY(FastMath.sqrt(1.0f - nz*nz - nx*nx));
        
        // Return axis to world coordinates
        this.body.rotateVector(this.restAxis, this.axis);
        
        // Compute force response
        temp = this.lossFactor * time * 0.33f * this.density * this.length * this.area 
            * time * time * this.radius * this.radius * this.radius 
            * (force * force + momentum * momentum);
        
        return temp;
    }
    
    /**
     * Gets the normal x-component of the string axis.
     * 
     * @return Normal x-component
     */
    public final float getNormalX() {
        return baseCos * this.axis.getZ() + baseSin * this.axis.getX();
    }
    
    /**
     * Gets the normal z-component of the string axis.
     * 
     * @return Normal z-component
     */
    public final float getNormalZ() {
        return baseCos * this.axis.getX() - baseSin * this.axis.getZ();
    }
    
}
