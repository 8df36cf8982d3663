/*
 * A capsule body that stays attached until it is released, then shrinks to a small free body
 * handed to the physics simulation. Each layout pass checks the height and calls release once the
 * body climbs above 70, and release can also be called directly. Release sets the detached flag
 * first, refreshes the world's models, moves the body to the last vertex of its first contact,
 * drops the wind, shrinks radius and area, and registers the body with the physics singleton.
 * After release both end points collapse to one point.
 */
package app.scene.debris;

import app.balloon.Physics;
import app.physics.collision.Body;
import app.physics.collision.Collidable;
import app.physics.collision.Steppable;
import app.scene.BalloonObject;
import app.scene.SceneObject;
import physics.body.Capsule;

import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.Point3f;

public final class Debris
        extends Capsule
        implements Steppable {

    /**
     * Only release sets this, and nothing here clears it; it gates release and switches
     * getEndPoint.
     */
    private boolean detached;

    /**
     * Every sync restores the drag coefficient. The detached flag stays, so the release runs only
     * once.
     */
    @Override
    protected final void syncTransform() {
        dragCoefficient = 0.4f;
    }

    public Debris( final String name, final int id, final SceneObject parent, final float mass, final float radius, final float area, final float momentOfInertia ) {
        super( null, 1, parent, false, true );

        this.mass = mass;
        this.radius2 = radius;
        this.crossSectionArea = area;

        // Diagonal inertia with the same moment on each axis, so the inverse is the diagonal of
        // its reciprocal: a moment of 2 gives 0.5.
        inertia = new Matrix3f();
        inertia.setZero();

        inertia.set( 0, 0, momentOfInertia );
        inertia.set( 1, 1, momentOfInertia );
        inertia.set( 2, 2, momentOfInertia );

        inertiaInverse = new Matrix3f();
        inertiaInverse.invert( inertia );

        // The end points lie at plus and minus the radius on Y, so the capsule axis spans twice
        // the radius.
        endPointA.set( 0, radius2, 0 );
        endPointB.set( 0, -radius2, 0 );
    }

    @Override
    public final void applyLayout( final boolean smoothMorphing, final int interpolation, final int frame ) {
        super.applyLayout( smoothMorphing, interpolation, frame );

        // Release once the debris rises above the height limit
        if ( !detached && position.getY() > 70 ) {
            release( null );
        }
    }

    public final void release( final Collidable origin ) {
        if ( detached ) {
            return;
        } else {
            detached = true;
        }

        // The world must be a BalloonObject; any other type fails this cast.
        final BalloonObject balloon = (BalloonObject)getWorld();

        balloon.applyModels();

        final Body link;
        if ( ( link = getFirstContact() ) != null ) {
            link.translate( 0, -0.1f, 0 );

            final Point3f[] vertices = link.getVertices();

            position.setX( vertices[vertices.length - 1].getX() );
            position.setY( vertices[vertices.length - 1].getY() );
            position.setZ( vertices[vertices.length - 1].getZ() );
        }

        resetWind( 0 );

        radius2 = 0.1f;
        // This is π·0.1², the circle area that matches the new radius of 0.1.
        crossSectionArea = 0.03141593f;

        final Physics physics = Physics.getInstance();

        physics.addObject( this );
        physics.update();
    }

    /** Whether the balloon was released (burst, or flown off above the height limit). */
    public final boolean isDetached() {
        return detached;
    }

    @Override
    public final Point3f getEndPoint( final int which ) {
        if ( detached ) {
            return new Point3f( 0, -0.1f, 0 );
        } else {
            if ( which == 0 ) {
                return endPointA;
            } else {
                return endPointB;
            }
        }
    }

}
