/*
 * Holds one body's ground contact as a reusable record that ContactManager rewrites each frame and
 * the body's solver reads. The spring force and moment are refreshed on every active computation.
 * The eight Jacobian blocks are rebuilt only when the normal or lever changes. modified tells the
 * body when its factorised system is out of date.
 */
package app.physics.collision;

import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.Vector3f;

/**
 * The penalty contact of one body with the ground, as ContactManager computes it.
 * <p>
 * force and moment (world, moment about the body centre) are the spring part k·depth·n. The
 * velocity dependent part is given by Jacobians: the contact force changes by J·v_c for a contact
 * point velocity v_c = v + ω × r (world). The normal Jacobian is J = −c·n·nᵀ, the tangential one
 * Jt = −c_t·(1 − n·nᵀ). The blocks are those MatrixUtil.add*Block expects: linear J,
 * coupling −J·[r]×, cross coupling [r]×·J, angular −[r]×·J·[r]×, each also for Jt.
 * <p>
 * modified is set whenever the blocks change (the contact became active, or its normal or lever
 * changed); the body clears it after factorising its system.
 */
public final class Contact {

    /**
     * Cleared at the start of every ContactManager computation and set again only when some
     * penetration depth is positive.
     */
    public boolean active;

    public boolean modified;

    public final Vector3f force = new Vector3f();

    public final Vector3f moment = new Vector3f();

    public final Matrix3f linearTerm = new Matrix3f();
    public final Matrix3f linearTangentialTerm = new Matrix3f();

    public final Matrix3f couplingTerm = new Matrix3f();
    public final Matrix3f couplingTangentialTerm = new Matrix3f();

    public final Matrix3f crossCouplingTerm = new Matrix3f();
    public final Matrix3f crossCouplingTangentialTerm = new Matrix3f();

    public final Matrix3f angularTerm = new Matrix3f();
    public final Matrix3f angularTangentialTerm = new Matrix3f();

    /** Normal and lever length the blocks were built for. */
    final Vector3f normal = new Vector3f();
    /**
     * Compared exactly with the new normal and radius, so the blocks are rebuilt only when one of
     * them changes.
     */
    float lever;
}
