/*
 * Models a rigid box whose size comes from its model's bounds and whose mass and contact values
 * come from a Config. computeDerived needs loadProperties to have run first: loadProperties fills
 * the extents and the mass, which computeDerived turns into half extents and a solid-box inertia
 * tensor. The motion hooks inherited from RigidBody are empty or return fixed values, and input
 * and throttle are ignored.
 */
package physics.body;

import app.dialog.ShapeBounds;
import app.input.InputDevice;
import app.physics.RigidBody;
import app.physics.collision.Contactable;
import app.scene.SceneObject;
import app.settings.Config;

import javax.swing.JTextField;

import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.Tuple3f;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.loop.UpdatingThread.TimingMode;

/**
 * A box body: its extents come from the model's bounding box, its mass and contact values
 * ("mass", "Viscosity", "ViscosityTangential", "Stiffness") from the settings file. The derived
 * values (half extents, inertia) are computed by computeDerived, which subclasses call once their
 * own construction is done: the constructor does not call it.
 */
public abstract class BoxBody extends RigidBody implements Contactable
{
    /** Full extents along x, y and z. */
    protected float[] dimensions;
    /** Half extents along x, y and z. */
    protected float[] halfDimensions = new float[3];
    /** Half extent along x. */
    protected float halfWidth;
    /** Torque sum in body axes, for subclasses (Slab). */
    protected Vector3f torque = new Vector3f();

    /** Lowest model y relative to the body origin. */
    private float bottom;
    /** Spring stiffness. */
    private float stiffness;
    /** Viscosity. */
    private float viscosity;
    /** Tangential viscosity. */
    private float tangentialViscosity;


    /**
     * Creates a new dynamic box body.
     * 
     * @param _name the settings file, or null for the default values.
     * @param _timeMs step in milliseconds.
     * @param _surface the scene object; its main model must be set.
     */
    public BoxBody(String _name, int _timeMs, SceneObject _surface)
    {
        // Only passes the arguments on; the extents, the inertia and the contact values are not
        // computed here.
        super(_name, _timeMs, _surface, false, false, false, false);
    }


    /**
     * Computes the half extents and the inertia tensor of a solid box of the current mass.
     */
    protected void computeDerived()
    {
        // Needs dimensions from loadProperties, or it throws a NullPointerException. It also needs
        // the final mass, because the inertia is built from it.
        for( int i = 0; i < 3; i++ )
        {
            halfDimensions[i] = 0.5f * dimensions[i];
        }
        halfWidth = halfDimensions[0];

        float xx = dimensions[0] * dimensions[0];
        float yy = dimensions[1] * dimensions[1];
        float zz = dimensions[2] * dimensions[2];
        inertia = new Matrix3f();
        inertia.setZero();
        // Uses the solid-box formula I = m(b² + c²)/12 for each axis. Example: mass 12 and extents
        // 1, 2, 3 give the diagonal 13, 10, 5. The inverse exists only for a positive mass with at
        // most one zero extent.
        inertia.set(0, 0, mass * (yy + zz) / 12.0f);
        inertia.set(1, 1, mass * (xx + zz) / 12.0f);
        inertia.set(2, 2, mass * (xx + yy) / 12.0f);
        inertiaInverse = new Matrix3f();
        inertiaInverse.invert(inertia);
    }


/*
** loadProperties
*/
    @Override
    public void loadProperties(Config s)
    {
        // get bounding box, x, y and z pairs (null until the model's scale was set: then from the
        // vertices)
        float[] bounds = model.getCombinedBounds();
        if( bounds == null )
        {
            bounds = ShapeBounds.pointBoundingBox(model.getScaledVertices());
        }
        // Example: bounds (-1, 1, 0, 2, -3, 3) give extents 2, 2, 6 and a bottom of 0.
        dimensions = new float[] { bounds[1] - bounds[0], bounds[3] - bounds[2], bounds[5] - bounds[4] };
        bottom = bounds[2];

        // Without a Config, fixed defaults apply and mass keeps its current value.
        if( s != null )
        {
            // The mass is overwritten here, so computeDerived must run after this call to use it.
            mass = s.getFloat("mass", true, 0.0f);
            viscosity = s.getFloat("Viscosity", true, 0.0f);
            tangentialViscosity = s.getFloat("ViscosityTangential", true, 0.0f);
            stiffness = s.getFloat("Stiffness", true, 0.0f);
        }
        else
        {
            viscosity = 100.0f;
            tangentialViscosity = 1.0f;
            stiffness = 1000.0f;
        }
    }


    /**
     * The lowest model point relative to the body origin, so that reset puts the box on the
     * ground.
     */
    @Override
    public final float getHeight()
    {
        return bottom;
    }


    /**
     * Returns the contact radius: half the height, so that a box centred on its origin rests with
     * its bottom face on the ground.
     */
    @Override
    public final float getRadius()
    {
        // Stays 0 until computeDerived has filled halfDimensions.
        return halfDimensions[1];
    }


    /**
     * Copies the position into the given tuple.
     */
    public final void getPosition(Tuple3f pos)
    {
        pos.set(position);
    }


    /**
     * Each contact value is 0 until loadProperties has run.
     */
    public final float getStiffness()
    {
        return stiffness;
    }


    public final float getViscosity()
    {
        return viscosity;
    }


    public final float getTangentialViscosity()
    {
        return tangentialViscosity;
    }


    /**
     * The box takes no input and no throttle. These four hooks discard what they are given, and
     * getInput returns null.
     */
    @Override
    public final void setInput(InputDevice input)
    {
    }


    @Override
    public final InputDevice getInput()
    {
        return null;
    }


    @Override
    public final void bindTextField(JTextField field)
    {
    }


    @Override
    public final void setThrottle(float throttle)
    {
    }


    /**
     * The box is stepped by the contact manager (applyLayout), not here.
     */
    @Override
    protected final void stepModel()
    {
    }


    /**
     * Always returns false and steps nothing.
     */
    @Override
    protected final boolean advance(long inc, long max, TimingMode timingMode)
    {
        return false;
    }


    @Override
    public final void timedUpdate(long timeElapsed, TimingMode timingMode)
    {
    }


    @Override
    public final boolean isSleeping()
    {
        return false;
    }
}
