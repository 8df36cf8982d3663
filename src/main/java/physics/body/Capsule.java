package physics.body;

import app.physics.collision.Body;
import app.physics.collision.Collider;
import app.physics.collision.Collidable2;
import app.physics.collision.ContactManager;
import app.physics.collision.Contact;
import app.physics.collision.Contactable;
import app.physics.collision.PhysicsConnector;
import app.physics.collision.Steppable;
import app.input.InputDevice;
import app.dialog.MatrixUtil;
import app.dialog.ShapeBounds;
import app.physics.RigidBody;
import app.scene.SceneObject;
import app.settings.Config;
import game.blade.Simulation;

import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JTextField;

import org.openmali.FastMath;
import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.MatrixMxNf;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Tuple3f;
import org.openmali.vecmath2.Vector3f;
import org.openmali.vecmath2.VectorNf;
import org.xith3d.loop.UpdatingThread.TimingMode;

/**
 * A capsule class.
 *
 */
public class Capsule extends RigidBody implements Collidable2, Contactable, Steppable, PhysicsConnector
{
    /** Radius. */
    protected float radius2;
    /** Cross-section area. */
    protected float crossSectionArea;
    /** Dimensionless drag coefficient. */
    protected float dragCoefficient;
    /** Air density. */
    private float airDensity = 1.209f;

    /** Spring stiffness. */
    private float stiffness;
    /** Viscosity. */
    private float viscosity;
    /** Tangential viscosity. */
    private float tangentialViscosity;
    /** Wind speed. */
    protected float windSpeed = 0.0f;
    /** Force. */
    private Vector3f force = new Vector3f();
    /** Torque. */
    private Vector3f torque = new Vector3f();
    /** Fluid velocity. */
    private Vector3f fluidVelocity = new Vector3f();
    /** Upper end point. */
    protected Point3f endPointA = new Point3f();
    /** Lower end point. */
    protected Point3f endPointB = new Point3f();

    /** System matrix. */
    private MatrixMxNf systemMatrix = new MatrixMxNf(6, 6);
    /** Factor matrix. */
    private MatrixMxNf factorMatrix = new MatrixMxNf(6, 6);
    /** Right hand side constant vector. */
    private VectorNf rhs = new VectorNf(6);
    /** Solution. */
    private VectorNf solution = new VectorNf(6);
    /** Pivots. */
    private VectorNf pivots = new VectorNf(6);

    /** Contacts. */
    private HashMap contacts = new HashMap();
    /** Contact force. */
    private Vector3f contactForce = new Vector3f();
    /** Contact normal. */
    private Vector3f contactNormal = new Vector3f();


    /**
     * Creates a new Capsule instance.
     * 
     * @param _name object name.
     * @param _timeMs step in milliseconds.
     * @param _surface surface.
     * @param _followsTerrain true for a body that follows the terrain (no shape).
     * @param _disabled true for a body the scene does not add to the collisions (no shape).
     */
    public Capsule(String _name, int _timeMs, SceneObject _surface, boolean _followsTerrain,
                   boolean _disabled)
    {
        // call superclass constructor
        super(_name, _timeMs, _surface, _followsTerrain, false, false, _disabled);

        // Derived values depend on radius2 and mass as they stand here. loadProperties does not
        // call this method, so these values stay as computed now unless syncTransform runs again.
        this.syncTransform();
    }


    /**
     * Computes the cross-section area, the inertia tensor and the end points.
     */
    protected void syncTransform()
    {
        // compute cross-section area
        crossSectionArea = (float) Math.PI * radius2 * radius2;

        // set uniform inertia tensor
        inertia = new Matrix3f();
        // The diagonal is 0.4*m*r² on each axis; m=2 and r=0.5 give 0.2. mass and radius2 must be
        // nonzero for the inversion below to have a solution.
        inertia.setZero();
        inertia.set(0, 0, 0.4f * mass * radius2 * radius2);
        inertia.set(1, 1, 0.4f * mass * radius2 * radius2);
        inertia.set(2, 2, 0.4f * mass * radius2 * radius2);
        inertiaInverse = new Matrix3f();
        inertiaInverse.invert(inertia);

        // update end points
        endPointA.set(0.0f, radius2, 0.0f);
        endPointB.set(0.0f, -radius2, 0.0f);
    }


/*
** loadProperties
*/
    @Override
    public final void loadProperties(Config s)
    {
        // get bounding box (null until the model's scale was set: then from the vertices)
        float[] bounds = model.getCombinedBounds();
        if( bounds == null )
        {
            bounds = ShapeBounds.pointBoundingBox(model.getScaledVertices());
        }
        // compute radius
        radius2 = bounds[1] - bounds[0];

        // The radius is half the largest bounding-box extent; bounds come as min/max pairs per
        // axis. Bounds (-1,1, -0.5,0.5, -2,2) give extents 2, 1 and 4, so the radius is 2.
        if( (bounds[3] - bounds[2]) > radius2 )
        {
            radius2 = (bounds[3] - bounds[2]);
        }

        if( (bounds[5] - bounds[4]) > radius2 )
        {
            radius2 = (bounds[5] - bounds[4]);
        }

        radius2 /= 2.0f;

        // Without a Config, fixed defaults apply and mass keeps its current value.
        if( s != null )
        {
            // get mass
            mass = s.getFloat("mass", true, 0.0f);
            // get viscosity
            viscosity = s.getFloat("Viscosity", true, 0.0f);
            // get tangential viscosity
            tangentialViscosity = s.getFloat("ViscosityTangential", true, 0.0f);
            // get stiffness
            stiffness = s.getFloat("Stiffness", true, 0.0f);
            // get drag coeff
            dragCoefficient = s.getFloat("Cw", false, 0.3f);
        }
        else
        {
            viscosity = 100.0f;
            tangentialViscosity = 1.0f;
            stiffness = 1000.0f;
            dragCoefficient = 0.4f;
        }
    }


/*
** getHeight
*/
    @Override
    public final float getHeight()
    {
        // The height is reported as the negative radius.
        return (-radius2);
    }


/*
** setInput
*/
    @Override
    public final void setInput(InputDevice input)
    {
    }


/*
** getInput
*/
    @Override
    public final InputDevice getInput()
    {
        return(null);
    }


/*
** applyLayout: one step of the body
*/
    @Override
    public void applyLayout(boolean flip, int width, int height)
    {
        // integrate position and orientation
        integrate();

        // set force to zero
        force.setZero();

        // set torque to zero
        torque.setZero();

        // check contacts
        Iterator _contacts = contacts.keySet().iterator();

        // contactForce and contactNormal are cleared only when at least one body contact exists.
        // Otherwise they keep stale values, which go unused because this block is skipped.
        if( _contacts.hasNext() == true )
        {
            // clear result
            contactForce.setZero();
            contactNormal.setZero();

            while( _contacts.hasNext() == true )
            {
                Body _body = (Body) _contacts.next();
                // The stored value is the flip flag given to addContact. It selects which
                // accumulate call handles this body.
                boolean _flipped = ((Boolean) contacts.get(_body)).booleanValue();

                if( _flipped == true )
                {
                	_body.accumulateFlippedContact(contactForce, contactNormal);
                }
                else
                {
                	_body.accumulateContact(contactForce, contactNormal);
                }
            }

            // add collision force
            force.set(contactForce);

            // transform collision normal to local
            inverseRotateVector(torque, contactNormal);
        }

        // get fluid velocity
        Simulation.getInstance().getFluidVelocity(fluidVelocity);

        // compute wind drag
        force.addX(-Math.abs(velocity.getX() - fluidVelocity.getX()) * (velocity.getX() - fluidVelocity.getX()) * airDensity * crossSectionArea * dragCoefficient);
        // Drag is quadratic in velocity relative to the fluid, -|dv|*dv*rho*A*Cw; Y also gets
        // windSpeed and gravity m*9.81. With dv=2, r=0.5 (A≈0.785) and Cw=0.4, this is
        // 4*1.209*0.785*0.4 ≈ 1.52 opposing.
        force.addY(windSpeed - (mass * 9.81f) - Math.abs(velocity.getY() - fluidVelocity.getY()) * (velocity.getY() - fluidVelocity.getY()) * airDensity * crossSectionArea * dragCoefficient);
        force.addZ(-Math.abs(velocity.getZ() - fluidVelocity.getZ()) * (velocity.getZ() - fluidVelocity.getZ()) * airDensity * crossSectionArea * dragCoefficient);
        // drag angular movement
        torque.subX(Math.abs(angularVelocity.getX()) * angularVelocity.getX() * airDensity * crossSectionArea * dragCoefficient);
        torque.subY(Math.abs(angularVelocity.getY()) * angularVelocity.getY() * airDensity * crossSectionArea * dragCoefficient);
        torque.subZ(Math.abs(angularVelocity.getZ()) * angularVelocity.getZ() * airDensity * crossSectionArea * dragCoefficient);

        // check mesh contacts
        Contact _contact = ContactManager.getInstance().getContact(this);

        if( _contact != null && _contact.active == true )
        {
            // add external normal force
            force.add(_contact.force);
            MatrixUtil.addRotatedMoment(torque, orientation, _contact.moment);

            // build linear system
            if( _contact.modified == true )
            {
                // clear by default
                systemMatrix.setZero();
                // With tangential motion, the system also includes the tangential terms of each
                // block.
                if( MatrixUtil.hasTangentialMotion(_contact.force, velocity) == true )
                {
                    MatrixUtil.addLinearBlock(systemMatrix, timeStep, mass,
                                         _contact.linearTerm, _contact.linearTangentialTerm, 1.0f);
                    MatrixUtil.addCouplingBlock(systemMatrix, timeStep, _contact.couplingTerm,
                                         _contact.couplingTangentialTerm, orientation, 1.0f);
                    MatrixUtil.addCrossCouplingBlock(systemMatrix, timeStep, _contact.crossCouplingTerm,
                                         _contact.crossCouplingTangentialTerm, orientation, 1.0f);
                    MatrixUtil.addAngularBlock(systemMatrix, timeStep, _contact.angularTerm,
                                         _contact.angularTangentialTerm, orientation, inertia, 1.0f);
                }
                else
                {
                    MatrixUtil.addLinearBlock(systemMatrix, timeStep, mass,
                                         _contact.linearTerm, 1.0f);
                    MatrixUtil.addCouplingBlock(systemMatrix, timeStep, _contact.couplingTerm,
                                         orientation, 1.0f);
                    MatrixUtil.addCrossCouplingBlock(systemMatrix, timeStep, _contact.crossCouplingTerm,
                                         orientation, 1.0f);
                    MatrixUtil.addAngularBlock(systemMatrix, timeStep, _contact.angularTerm,
                                         orientation, inertia, 1.0f);
                }
                // The flag is cleared before factoring, so the next unmodified contact back-solves
                // against these factors.
                _contact.modified = false;
                systemMatrix.LUD(factorMatrix, pivots);
            }

            // build residual vector
            rhs.setValue(0, mass * velocity.getX() + timeStep * force.getX());
            rhs.setValue(1, mass * velocity.getY() + timeStep * force.getY());
            rhs.setValue(2, mass * velocity.getZ() + timeStep * force.getZ());
            MatrixUtil.addAngularResidual(rhs, timeStep, angularVelocity, torque, inertia);
            
            // solve linear system
            solution.LUDBackSolve(factorMatrix, rhs, pivots);

            // assign linear velocity
            velocity.setX(solution.getValue(0));
            velocity.setY(solution.getValue(1));
            velocity.setZ(solution.getValue(2));
            // assign angular velocity
            angularVelocity.setX(solution.getValue(3));
            angularVelocity.setY(solution.getValue(4));
            angularVelocity.setZ(solution.getValue(5));
            float _speed = velocity.length();

            // Above a speed of 20, both linear and angular velocity are zeroed. This cap applies
            // only in the mesh-contact branch.
            if( _speed > 20.0f )
            {
                velocity.setZero();
                angularVelocity.setZero();
            }

            // build rotation matrices
            updateSkewMatrices();

            // update the velocity in body axes
            updateLocalVelocity();
        }
        else
        {
            // Without an active mesh contact, the accumulated force and torque go to applyImpulse
            // instead of the implicit solve.
            applyImpulse(force, torque);
        }
    }


/*
** bindTextField
*/
    @Override
    public final void bindTextField(JTextField field)
    {
    }


/*
** setThrottle
*/
    @Override
    public final void setThrottle(float throttle)
    {
    }


/*
** stepModel
*/
    @Override
    protected final void stepModel()
    {
    }


/*
** advance
*/
    @Override
    protected final boolean advance(long inc, long max, TimingMode timingMode)
    {
        return false;
    }


    /**
     * Timed update method.
     */
    @Override
    public final void timedUpdate(long timeElapsed, TimingMode timingMode)
    {
        // dummy method
    }


    /**
     * Returns the radius.
     * 
     * @return radius.
     */
    @Override
    public final float getRadius()
    {
        return radius2;
    }


    /**
     * Copies the position into the given tuple.
     * 
     * @param pos target tuple.
     */
    public final void getPosition(Tuple3f pos)
    {
        pos.set(position);
    }


    /**
     * @return the stiffness.
     */
    public final float getStiffness()
    {
        return stiffness;
    }


    /**
     * @return the viscosity.
     */
    public final float getViscosity()
    {
        return viscosity;
    }


    /**
     * @return the tangential viscosity.
     */
    public final float getTangentialViscosity()
    {
        return tangentialViscosity;
    }


    /**
     * Computes distance to a point.
     * 
     * @param v point.
     * @return distance.
     */
    public final float distanceTo(Tuple3f v)
    {
        float _dx = position.getX() - v.getX();
        float _dy = position.getY() - v.getY();
        float _dz = position.getZ() - v.getZ();

        return FastMath.sqrt(_dx * _dx + _dy * _dy + _dz * _dz);
    }


/*
** addContact
*/
    public final void addContact(Collider collider, boolean flip)
    {
        if( collider instanceof Body )
        {
            Body _body = (Body) collider;

            // Repeat adds are ignored, so the first flip flag stays in place. Colliders that are
            // not a Body are never stored.
            if( contacts.containsKey(_body) == true )
            {
                return;
            }

            contacts.put(_body, Boolean.valueOf(flip));
        }
    }


/*
** removeContact
*/
    public final void removeContact(Collider collider)
    {
        // Removing a collider that is not present does nothing.
        if( contacts.containsKey(collider) == true )
        {
            contacts.remove(collider);
        }
    }


/*
** attachBody: the rope is held by this body (Collidable2)
*/
    public final void attachBody(Body body, boolean flip)
    {
        addContact(body, flip);
    }


/*
** detachBody (Collidable2)
*/
    public final void detachBody(Body body)
    {
        removeContact(body);
    }


/*
** getAnchor: the local point a rope is attached at (PhysicsConnector)
*/
    public final Point3f getAnchor(int id)
    {
        return getEndPoint(id);
    }


/*
** toLocalAnchor: a world point as the local point on the surface (PhysicsConnector)
*/
    public final Point3f toLocalAnchor(Point3f point)
    {
        return clampToSurface(point);
    }


/*
** getPointCount
*/
    public final int getPointCount()
    {
        return 2;
    }


/*
** getEndPoint
*/
    public Point3f getEndPoint(int id)
    {
        // Any id other than 0, including negative or out-of-range ids, yields the lower end point.
        Point3f end_point = endPointB;

        if( id == 0 )
        {
            end_point = endPointA;
        }

        return end_point;
    }


/*
** getPointName
*/
    public final String getPointName(int id)
    {
        return "";
    }


/*
** clampToSurface
*/
    public final Point3f clampToSurface(Point3f worldPoint)
    {
        Point3f localPoint = new Point3f();
        toLocalPoint(localPoint, worldPoint);
        // The local point is scaled onto the sphere of radius2; (3,4,0) with r=1 gives
        // (0.6,0.8,0). A zero-length point is multiplied by 0 and stays at the origin.
        float length = FastMath.sqrt(localPoint.getX() * localPoint.getX() +
                                   localPoint.getY() * localPoint.getY() + localPoint.getZ() * localPoint.getZ());

        if( length > 0.0f )
        {
            length = radius2 / length;
        }

        localPoint.mul(length);

        return (localPoint);
    }


    /**
     * Sets the wind speed, the upward force on the body (0 for none).
     * 
     * @param speed the new wind speed.
     */
    public final void resetWind(float speed)
    {
        windSpeed = speed;
    }


    /**
     * Returns the first contact body.
     * 
     * @return the first contact body.
     */
    public final Body getFirstContact()
    {
        if( contacts.keySet().isEmpty() == true )
        {
            return null;
        }

        // HashMap order is unspecified, so with several contacts the returned body is arbitrary.
        return (Body) contacts.keySet().iterator().next();
    }

/*
** isSleeping
*/
    @Override
    public final boolean isSleeping()
    {
        return false;
    }
}
