package physics.body;

import app.physics.collision.Body;
import app.physics.collision.Collidable2;
import app.physics.collision.Collider;
import app.physics.collision.Contact;
import app.physics.collision.ContactManager;
import app.physics.collision.PhysicsConnector;
import app.dialog.MatrixUtil;
import app.scene.SceneObject;
import app.settings.Config;

import java.util.HashMap;
import java.util.Iterator;

import org.openmali.vecmath2.MatrixMxNf;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;
import org.openmali.vecmath2.VectorNf;

/**
 * A slab class.
 *
 */
public final class Slab extends BoxBody implements Collidable2, PhysicsConnector
{
    /** Squared half width. */
    private float halfWidthSquared;
    /** Drag coefficient. */
    private float dragCoefficient;
    /** Air density. */
    private float airDensity = 1.209f;

    private Vector3f force = new Vector3f();

    /** Contacts. */
    private HashMap contacts = new HashMap();
    /** Contact force. */
    private Vector3f contactForce = new Vector3f();
    /** Contact normal. */
    private Vector3f contactNormal = new Vector3f();

    /** Upper end point. */
    private Point3f endPointA = new Point3f();
    /** Lower end point. */
    private Point3f endPointB = new Point3f();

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


    /**
     * Creates a new Slab instance.
     * 
     * 
     * @param _name object name.
     * @param _timeMs step in milliseconds.
     * @param _surface surface.
     */
    public Slab(String _name, int _timeMs, SceneObject _surface)
    {
        // call superclass constructor
        super(_name, _timeMs, _surface);

        // End points depend on halfDimensions, so the derived values are recomputed once
        // construction through the superclass is done.
        this.computeDerived();
    }


    /**
     * Computes the derived values and the end points.
     */
    @Override
    protected final void computeDerived()
    {
        // compute derived values
        super.computeDerived();

        // compute squared width
        halfWidthSquared = halfWidth * halfWidth;

        // update end points
        endPointA.set(0.0f, halfDimensions[1], 0.0f);
        // End points lie on the local Y axis at ±halfDimensions[1].
        endPointB.set(0.0f, -halfDimensions[1], 0.0f);
    }


/*
** loadProperties
*/
    @Override
    public final void loadProperties(Config s)
    {
        // The superclass loads its properties first. s is dereferenced below, so it must not be
        // null.
        super.loadProperties(s);

        // get drag coefficient
        dragCoefficient = s.getFloat("Cw", false, 1);
    }


/*
** applyLayout: one step of the body
*/
    @Override
    public final void applyLayout(boolean flip, int width, int height)
    {
        // integrate position and orientation
        integrate();

        // set force to zero
        force.setZero();
        // set torque to zero
        torque.setZero();

        // check contacts
        Iterator _contacts = contacts.keySet().iterator();

        if( _contacts.hasNext() == true )
        {
            // clear result
            contactForce.setZero();
            contactNormal.setZero();

            while( _contacts.hasNext() == true )
            {
                Body _body = (Body) _contacts.next();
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

        // compute wind drag
        force.addX(-Math.abs(velocity.getX()) * velocity.getX() * airDensity * halfWidthSquared * dragCoefficient);
        force.addY((-mass * 9.81f) - Math.abs(velocity.getY()) * velocity.getY() * airDensity * halfWidthSquared * dragCoefficient);
        force.addZ(-Math.abs(velocity.getZ()) * velocity.getZ() * airDensity * halfWidthSquared * dragCoefficient);
        // drag angular movement
        torque.subX(10.0f * angularVelocity.getX() * airDensity * halfWidthSquared * dragCoefficient);
        torque.subY(10.0f * angularVelocity.getY() * airDensity * halfWidthSquared * dragCoefficient);
        torque.subZ(10.0f * angularVelocity.getZ() * airDensity * halfWidthSquared * dragCoefficient);

        // check mesh contacts
        Contact _contact = ContactManager.getInstance().getContact(this);

        if( _contact != null && _contact.active == true )
        {
            // add external normal force
            force.addX(_contact.force.getX());
            force.addY(_contact.force.getY());
            force.addZ(_contact.force.getZ());
            // add external moment
            MatrixUtil.addRotatedMoment(torque, orientation, _contact.moment);

            // build linear system
            if( _contact.modified == true )
            {
                // clear by default
                systemMatrix.setZero();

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

                _contact.modified = false;
                // Factors are rebuilt only for a modified contact and reused otherwise, so
                // factorMatrix and pivots must persist between updates.
                systemMatrix.LUD(factorMatrix, pivots);
            }

            // build residual vector
            rhs.setValue(0, mass * velocity.getX() + timeStep * force.getX());
            rhs.setValue(1, mass * velocity.getY() + timeStep * force.getY());
            rhs.setValue(2, mass * velocity.getZ() + timeStep * force.getZ());
            // The residual takes the whole torque in body axes accumulated so far: body
            // contacts, angular drag and the contact moment.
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

            // build skew matrices
            updateSkewMatrices();
            // update the velocity in body axes
            updateLocalVelocity();
        }
        else
        {
            // Without an active mesh contact, force and torque go to applyImpulse explicitly.
            applyImpulse(force, torque);
        }
    }


/*
** addContact
*/
    public final void addContact(Collider collider, boolean flip)
    {
        if( collider instanceof Body )
        {
            Body _body = (Body) collider;

            // Repeat adds are ignored and keep the first flip flag; non-Body colliders are
            // skipped.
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
    public final Point3f getEndPoint(int id)
    {
        // Any id other than 0 yields the lower end point.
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

        // Each axis snaps to the face at ±halfDimensions[i] when the coordinate lies beyond it, and
        // to 0 otherwise. With dimensions[0]=2, x=1.5 gives 1, x=0.5 gives 0 and x=-1.2 gives -1.
        if( (2.0f * localPoint.getX()) > dimensions[0] )
        {
            localPoint.setX(halfDimensions[0]);
        }
        else if( (2.0f * localPoint.getX()) < (-dimensions[0]) )
        {
            localPoint.setX(-halfDimensions[0]);
        }
        else
        {
            localPoint.setX(0.0f);
        }

        if( (2.0f * localPoint.getY()) > dimensions[1] )
        {
            localPoint.setY(halfDimensions[1]);
        }
        else if( (2.0f * localPoint.getY()) < (-dimensions[1]) )
        {
            localPoint.setY(-halfDimensions[1]);
        }
        else
        {
            localPoint.setY(0.0f);
        }

        if( (2.0f * localPoint.getZ()) > dimensions[2] )
        {
            localPoint.setZ(halfDimensions[2]);
        }
        else if( (2.0f * localPoint.getZ()) < (-dimensions[2]) )
        {
            localPoint.setZ(-halfDimensions[2]);
        }
        else
        {
            localPoint.setZ(0.0f);
        }

        return (localPoint);
    }


}
