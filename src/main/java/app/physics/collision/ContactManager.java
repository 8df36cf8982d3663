/*
 * Keeps one shared registry of level geometry, dynamic bodies and per-frame updatables, and turns
 * each body's position into a penalty ground contact. update() first moves every collidable, then
 * steps the updatables, then refreshes the Contact of each registered Contactable. getContact
 * reads that cached result or computes it on demand. Contacts live in a map keyed by body, created
 * lazily and dropped when the body is removed, so the same Contact object serves a body across
 * frames.
 */
package app.physics.collision;

import app.physics.RigidBody;
import app.physics.emitter.Emitter;
import app.world.HeightMap;
import app.world.WorldBuilder;
import physics.body.Capsule;
import physics.body.Slab;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.Vector3f;

/**
 * The one collision manager. It holds the static level data (planes, level model points, level
 * parts), the dynamic bodies (collidables) and other physics objects stepped each frame (ropes),
 * and computes each body's ground contact.
 * <p>
 * A contact is a penalty contact of the body, taken as a sphere of its radius, with the ground:
 * the deepest of the collision planes (n·p = d, unbounded) and, where something stands higher
 * than the planes, the ground height of WorldBuilder (normal up). See Contact for the terms.
 */
public final class ContactManager {

    /**
     * Created lazily under the class lock by getInstance, so every caller shares the same lists
     * and contact map.
     */
    private static ContactManager instance;

    private final Vector planes = new Vector();
    private final Vector meshes = new Vector();
    private final Vector bodies = new Vector();
    private final Vector collidables = new Vector();
    private final Vector updatables = new Vector();
    /**
     * Maps each body to its Contact; reads and writes synchronize on the map itself.
     */
    private final Map contacts = new HashMap();

    /**
     * When false, compute returns before any penetration test, so every contact stays inactive.
     */
    private boolean enabled = true;

    private ContactManager() {
    }

    public static synchronized ContactManager getInstance() {
        if (instance == null) {
            instance = new ContactManager();
        }
        return instance;
    }

    // ---- static level data ----

    /** The planes, float[] {nx, ny, nz, d, width, depth} with a unit normal. */
    public Vector getPlanes() {
        return planes;
    }

    /** The level model points (Vertex). */
    public Vector getMeshes() {
        return meshes;
    }

    /** The collidable level parts (Emitter). */
    public Vector getBodies() {
        return bodies;
    }

    public void resetPlanes() {
        planes.clear();
    }

    public void resetMeshes() {
        meshes.clear();
    }

    public void resetBodies() {
        bodies.clear();
    }

    /** Adds the plane n·p = d; the normal is normalised here. A zero normal is ignored. */
    public void addPlane(float nx, float ny, float nz, float d, float width, float depth) {
        // Dividing d by the length too keeps the same plane: (0, 2, 0) with d = 4 becomes (0, 1,
        // 0) with d = 2, the plane y = 2; width and depth are stored unscaled.
        float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (length > 0f) {
            planes.add(new float[] { nx / length, ny / length, nz / length, d / length, width, depth });
        }
    }

    public void addVertex(Vertex vertex) {
        meshes.add(vertex);
    }

    /** Adds a collidable level part. */
    public void register(Emitter part) {
        // A part that is already registered is ignored, so it never counts twice.
        if (!bodies.contains(part)) {
            bodies.add(part);
        }
    }

    // ---- dynamic bodies ----

    public void addCollidable(Collidable body) {
        // The check and the add run under one lock so two threads cannot both add the same body.
        synchronized (collidables) {
            if (!collidables.contains(body)) {
                collidables.add(body);
            }
        }
    }

    public void registerCollidable(Collidable body) {
        addCollidable(body);
    }

    public void removeCollidable(Collidable body) {
        collidables.remove(body);
        synchronized (contacts) {
            contacts.remove(body);
        }
    }

    public void unregisterCollidable(Collidable body) {
        removeCollidable(body);
    }

    /** Forgets the body and, for a ComponentList, its parts. */
    public void releaseBody(RigidBody body) {
        // The contact is removed even for a body that is not a Collidable, since getContact may
        // have created one for it.
        if (body instanceof Collidable) {
            removeCollidable((Collidable) body);
        }
        synchronized (contacts) {
            contacts.remove(body);
        }
        if (body instanceof ComponentList) {
            ComponentList list = (ComponentList) body;
            // Each part was registered as its own collidable, so each is removed separately.
            for (int i = 0; i < list.getPartCount(); i++) {
                removeCollidable(list.getPart(i));
            }
        }
    }

    public void registerUpdatable(PhysicsUpdatable updatable) {
        synchronized (updatables) {
            if (!updatables.contains(updatable)) {
                updatables.add(updatable);
            }
        }
    }

    public void unregisterUpdatable(PhysicsUpdatable updatable) {
        updatables.remove(updatable);
    }

    /** With false, every contact is inactive; bodies and ropes are still stepped. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Only switching off touches existing contacts; after switching on they stay inactive
        // until their next computation.
        if (!enabled) {
            synchronized (contacts) {
                for (Object contact : contacts.values()) {
                    ((Contact) contact).active = false;
                }
            }
        }
    }

    /**
     * One frame: steps each collidable body one step (setPose), then the updatables, then
     * computes the contacts for the new poses.
     */
    public void update() {
        // Works on a snapshot, so bodies may register or remove themselves while being stepped.
        Object[] list = collidables.toArray();
        for (int i = 0; i < list.length; i++) {
            if (list[i] instanceof RigidBody) {
                ((RigidBody) list[i]).setPose(false, 0, 0);
            }
        }
        // Updatables run after every body has its new pose, so ropes see this frame's positions.
        Object[] others = updatables.toArray();
        for (int i = 0; i < others.length; i++) {
            ((PhysicsUpdatable) others[i]).update();
        }
        for (int i = 0; i < list.length; i++) {
            // The contains test skips bodies removed during the steps above, so their contact is
            // not recreated.
            if (list[i] instanceof Contactable && collidables.contains(list[i])) {
                compute((Contactable) list[i], contactOf((Contactable) list[i]));
            }
        }
    }

    /**
     * The body's contact as of the last update; computed now for a body that is not registered
     * or has none yet.
     */
    public Contact getContact(Contactable body) {
        Contact contact;
        boolean fresh;
        synchronized (contacts) {
            // Whether the contact existed must be read before contactOf creates one.
            fresh = !contacts.containsKey(body);
            contact = contactOf(body);
        }
        // A registered body that already had a contact gets the value from the last update;
        // otherwise the contact is computed now, so it is never returned unset.
        if (fresh || !collidables.contains(body)) {
            compute(body, contact);
        }
        return contact;
    }

    private Contact contactOf(Contactable body) {
        synchronized (contacts) {
            Contact contact = (Contact) contacts.get(body);
            if (contact == null) {
                contact = new Contact();
                contacts.put(body, contact);
            }
            return contact;
        }
    }

    private void compute(Contactable c, Contact contact) {
        // The previous state lets an unchanged contact skip rebuilding its blocks; active is
        // cleared first, so every early return below leaves the contact inactive.
        boolean wasActive = contact.active;
        contact.active = false;
        float k, viscosity, tangential;
        // Only Capsule and Slab bodies supply stiffness and viscosities; any other body keeps an
        // inactive contact.
        if (c instanceof Capsule) {
            Capsule b = (Capsule) c;
            k = b.getStiffness();
            viscosity = b.getViscosity();
            tangential = b.getTangentialViscosity();
        } else if (c instanceof Slab) {
            Slab b = (Slab) c;
            k = b.getStiffness();
            viscosity = b.getViscosity();
            tangential = b.getTangentialViscosity();
        } else {
            return;
        }
        if (!enabled) {
            return;
        }
        RigidBody body = (RigidBody) c;
        Vector3f p = body.getPosition();
        float r = body.getRadius();
        float x = p.getX(), y = p.getY(), z = p.getZ();

        // depth starts at zero so that only positive penetration counts; the normal defaults to
        // straight up.
        float depth = 0f, nx = 0f, ny = 1f, nz = 0f;
        float planeTop = -Float.MAX_VALUE;
        Object[] list = planes.toArray();
        for (int i = 0; i < list.length; i++) {
            float[] plane = (float[]) list[i];
            // Tracks the highest plane height at (x, z), used below to decide whether the ground
            // height stands above all planes.
            float h = HeightMap.getPlaneHeight(plane, x, z);
            if (h > planeTop) {
                planeTop = h;
            }
            // Penetration of a sphere of radius r is r minus the signed distance of its centre:
            // with plane y = 0, r = 0.5 and y = 0.3 it is 0.2. The deepest plane supplies the
            // normal.
            float penetration = r - (plane[0] * x + plane[1] * y + plane[2] * z - plane[3]);
            if (penetration > depth) {
                depth = penetration;
                nx = plane[0];
                ny = plane[1];
                nz = plane[2];
            }
        }
        float top = WorldBuilder.getGroundHeight(x, z);
        // The ground height only counts where it stands clear above every plane, so ground lying
        // on a plane does not compete with it.
        if (top > planeTop + 1E-4f) {
            float penetration = r - (y - top);
            // The upper bound ignores ground more than one radius above the centre: with r = 1 and
            // top 5, a centre at y = 4.5 gives 1.5 and counts, while y = 3.5 gives 2.5 and is
            // skipped.
            if (penetration > depth && penetration <= 2f * r) {
                depth = penetration;
                nx = 0f;
                ny = 1f;
                nz = 0f;
            }
        }
        if (depth <= 0f) {
            return;
        }

        contact.active = true;
        // Spring force k·depth along the chosen normal; with k = 100 and depth 0.2 on a flat plane
        // it is (0, 20, 0).
        contact.force.set(nx * k * depth, ny * k * depth, nz * k * depth);
        // The lever runs from the centre to the contact point, one radius against the normal.
        Vector3f lever = new Vector3f(-r * nx, -r * ny, -r * nz);
        contact.moment.cross(lever, contact.force);
        // Still active with exactly the same normal and radius means the stored blocks still hold,
        // so they are kept and modified is left as it is.
        if (wasActive && contact.normal.getX() == nx && contact.normal.getY() == ny && contact.normal.getZ() == nz
                && contact.lever == r) {
            return;
        }
        contact.normal.set(nx, ny, nz);
        contact.lever = r;
        contact.modified = true;

        float[] n = { nx, ny, nz };
        Matrix3f normal = new Matrix3f();
        Matrix3f tangent = new Matrix3f();
        // Builds J = −c·n·nᵀ and Jt = −c_t·(I − n·nᵀ); for n = (0, 1, 0), J is −c in the middle
        // entry only, and Jt has −c_t on the x and z diagonal entries.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                normal.set(i, j, -viscosity * n[i] * n[j]);
                tangent.set(i, j, -tangential * ((i == j ? 1f : 0f) - n[i] * n[j]));
            }
        }
        // Cross-product matrix of the lever, so skew·v equals lever × v.
        Matrix3f skew = new Matrix3f(0f, -lever.getZ(), lever.getY(), lever.getZ(), 0f, -lever.getX(), -lever.getY(), lever.getX(), 0f);
        blocks(normal, skew, contact.linearTerm, contact.couplingTerm, contact.crossCouplingTerm, contact.angularTerm);
        blocks(tangent, skew, contact.linearTangentialTerm, contact.couplingTangentialTerm, contact.crossCouplingTangentialTerm,
                contact.angularTangentialTerm);
    }

    /** linear = J, coupling = −J·S, cross = S·J, angular = −S·J·S, with S the lever's cross matrix. */
    private static void blocks(Matrix3f j, Matrix3f s, Matrix3f linear, Matrix3f coupling, Matrix3f cross, Matrix3f angular) {
        linear.set(j);
        // Each product is written straight into the Contact's matrices and negated in place, so no
        // temporaries are needed.
        coupling.mul(j, s);
        coupling.mul(-1f);
        cross.mul(s, j);
        angular.mul(s, j);
        angular.mul(angular, s);
        angular.mul(-1f);
    }
}
