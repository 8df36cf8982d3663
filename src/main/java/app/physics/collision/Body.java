/*
 * Simulates a rope as a mass-spring chain stepped with semi-implicit Euler. Each update pins any
 * held end to its holder, runs several sub-steps of gravity and pull-only springs, and records the
 * load at each end. It then redraws the line and checks the player's helicopter. Ends are found
 * anew each update by turning body-local points into world points with rotateWithOffset; a Grip
 * stands for the helicopter once it catches the rope. The accumulate methods hand out the end
 * loads from the last sub-step, so the bodies should read them after update.
 */
package app.physics.collision;

import app.demo.session.AppContext;
import app.model.LineShape;
import app.physics.RigidBody;
import app.scene.HelicopterEvent;
import app.scene.SceneObject;
import app.scene.debris.Debris;
import app.world.WorldBuilder;

import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Tuple3f;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.LineArray;

/**
 * A rope (string): a chain of point masses joined by springs that pull but do not push. Its start
 * is anchored at a world point or at a point of a body (anchorTo), its end can hang on a body
 * (attachTo) or be free. The pull of the rope on those bodies is handed out by accumulateContact
 * (end) and accumulateFlippedContact (start). The points rest on the ground height.
 * <p>
 * Bound to an application (bindTo), the rope meets its player's helicopter after each update (see
 * touch) and tells its listener.
 */
public class Body implements Collider, PhysicsUpdatable {

    private static final float GRAVITY = 9.81f;

    /**
     * These three hold per-segment values derived in the constructor, not the whole-rope figures
     * passed in.
     */
    private final float damping;
    private final float segmentStiffness;
    private final float restLength;
    private final float pointMass;
    private final int iterations;
    private final float step;

    /**
     * Index 0 is the start and index n the end; velocities and forces are parallel arrays of the
     * same length.
     */
    private final Point3f[] vertices;
    private final Vector3f[] velocities;
    private final Vector3f[] forces;

    private Collidable2 startBody;
    private final Point3f startPoint = new Point3f();
    private boolean anchored;

    private Collidable2 endBody;
    private final Point3f endPoint = new Point3f();

    /** Pull of the rope on its start and on its end (world), from the last step. */
    private final Vector3f startPull = new Vector3f();
    private final Vector3f endPull = new Vector3f();

    /** True until the first update after anchorTo: the rope is then laid out straight again. */
    private boolean fresh = true;

    /**
     * One scratch point serves both ends; hold copies it into the rope before the end's position
     * overwrites it.
     */
    private final Point3f held = new Point3f();

    private PhysicsListener listener;
    private LineShape line;

    /** The application whose helicopter the rope meets (bindTo), or null. */
    private AppContext app;

    /** The body the rope was first hung on, watched also after the rope let go of it. */
    private Collidable2 balloon;
    /** Whether the balloon was reported gone. */
    private boolean gone;

    /**
     * @param damping viscous damping (N·s/m) of the whole rope along its length
     * @param length rest length (m)
     * @param stiffness spring stiffness (N/m) of the whole rope
     * @param mass mass (kg) of the whole rope
     * @param segments number of springs (at least 1)
     * @param iterations sub-steps per update (at least 1; more are taken if the springs need it)
     * @param stepMs simulated time (ms) per update
     */
    public Body(float damping, float length, float stiffness, float mass, int segments, int iterations, int stepMs) {
        // Springs in series: a rope of n segments each n times stiffer stretches like one spring
        // of the given stiffness. Example: length 10, stiffness 100, damping 2, mass 1.1, 10
        // segments gives rest length 1, segment stiffness 1000, damping 20 and 0.1 kg on each of
        // the 11 points.
        int n = Math.max(1, segments);
        this.restLength = length / n;
        this.segmentStiffness = stiffness * n;
        this.damping = damping * n;
        // The 1E-6 floor keeps pointMass above zero, since update divides by it.
        this.pointMass = Math.max(mass, 1E-6f) / (n + 1);
        this.iterations = Math.max(1, iterations);
        // The step is in seconds, for example 20 ms gives 0.02; values below 1 ms are raised to 1
        // ms.
        this.step = Math.max(1, stepMs) / 1000f;
        vertices = new Point3f[n + 1];
        velocities = new Vector3f[n + 1];
        forces = new Vector3f[n + 1];
        for (int i = 0; i <= n; i++) {
            vertices[i] = new Point3f();
            velocities[i] = new Vector3f();
            forces[i] = new Vector3f();
        }
    }

    public void setListener(PhysicsListener listener) {
        this.listener = listener;
    }

    /**
     * Anchors the start: at the world point p for a null body, else at the body point p (body
     * coordinates). The rope is laid out straight again with no motion.
     */
    public void anchorTo(Collidable2 body, Tuple3f p) {
        // A null body still counts as anchored, and its point is then taken as a world point.
        startBody = body;
        startPoint.set(p);
        anchored = true;
        fresh = true;
        layOut();
    }

    /** Hangs the end on the body at p (body coordinates); a null body frees the end. */
    public void attachTo(Collidable2 body, Point3f p) {
        endBody = body;
        // balloon keeps the first non-null body ever attached, even after the end moves elsewhere.
        if (balloon == null) {
            balloon = body;
        }
        // A null point keeps the previous end point.
        if (p != null) {
            endPoint.set(p);
        }
        // After the first update the rope is not laid out again; the end just snaps to its new
        // holder through hold.
        if (fresh) {
            layOut();
        }
    }

    /** Places the points evenly on the line from the start to the end, at rest. */
    private void layOut() {
        Point3f a = new Point3f(), b = new Point3f();
        boolean hasStart = startWorld(a), hasEnd = endWorld(b);
        // With only one end known, all points collapse onto that end; with neither, the points
        // stay where they are.
        if (!hasStart && !hasEnd) {
            return;
        }
        if (!hasStart) {
            a.set(b);
        } else if (!hasEnd) {
            b.set(a);
        }
        int n = vertices.length - 1;
        for (int i = 0; i <= n; i++) {
            // n is at least 1, so t runs from 0 at the start to 1 at the end.
            float t = (float) i / n;
            vertices[i].set(a.getX() + t * (b.getX() - a.getX()), a.getY() + t * (b.getY() - a.getY()), a.getZ() + t * (b.getZ() - a.getZ()));
            velocities[i].setZero();
        }
    }

    private boolean startWorld(Point3f out) {
        if (!anchored) {
            return false;
        }
        return toWorld(startBody, startPoint, out);
    }

    private boolean endWorld(Point3f out) {
        return endBody != null && toWorld(endBody, endPoint, out);
    }

    private static boolean toWorld(Collidable2 body, Point3f local, Point3f out) {
        if (body == null) {
            out.set(local);
        } else if (body instanceof RigidBody) {
            ((RigidBody) body).rotateWithOffset(out, local);
        } else if (body instanceof Grip) {
            ((Grip) body).body.rotateWithOffset(out, local);
        } else {
            // A body of any other type cannot be located, so its end is treated as free.
            return false;
        }
        return true;
    }

    /** Advances the rope by its step. */
    @Override
    public void update() {
        // From now on attachTo no longer lays the rope out.
        fresh = false;
        int n = vertices.length - 1;
        // semi-implicit Euler is stable below 2/ω; a point between two springs has ω² = 2k/m. Its
        // two dampers slow neighbours moving apart at up to 4c/m: the step stays below m/(4c)
        float limit = 0.5f / (float) Math.sqrt(2f * segmentStiffness / pointMass + 1E-9f);
        // Example with k 1000, m 0.1 and c 20: 2k/m is 20000, so limit is 0.5/141.4, about 0.0035
        // s, while m/(4c) is 0.00125 s. A 0.02 s step therefore needs 16 sub-steps of 0.00125 s,
        // unless iterations asks for more. The 1E-9 terms avoid division by zero when stiffness or
        // damping is 0.
        int count = Math.max(iterations, (int) Math.ceil(step / Math.min(limit, pointMass / (4f * damping + 1E-9f))));
        float dt = step / count;
        // held ends move with their holder (which stands still while the rope steps); their
        // velocity over the last update damps the rope against the holder's motion
        boolean fixedStart = hold(0, startWorld(held) ? held : null);
        boolean fixedEnd = hold(n, endWorld(held) ? held : null);
        for (int s = 0; s < count; s++) {
            for (int i = 0; i <= n; i++) {
                // Forces are rebuilt from gravity on every sub-step.
                forces[i].set(0f, -pointMass * GRAVITY, 0f);
            }
            for (int i = 0; i < n; i++) {
                Vector3f d = new Vector3f(vertices[i + 1]);
                d.sub(vertices[i]);
                float len = d.length();
                // A spring that is not stretched adds nothing, so the rope can go slack but never
                // pushes. The small bound also guards the normalisation below.
                if (len <= restLength || len < 1E-9f) {
                    continue; // slack
                }
                d.mul(1f / len);
                // This is the rate of stretching along the segment, positive while the two points
                // move apart.
                float rate = (velocities[i + 1].getX() - velocities[i].getX()) * d.getX()
                        + (velocities[i + 1].getY() - velocities[i].getY()) * d.getY()
                        + (velocities[i + 1].getZ() - velocities[i].getZ()) * d.getZ();
                // The clamp stops damping on a shortening segment from turning the tension into a
                // push.
                float tension = Math.max(0f, segmentStiffness * (len - restLength) + damping * rate);
                d.mul(tension);
                // d points from i toward i+1, so point i is pulled forward and point i+1 back by
                // the same amount.
                forces[i].add(d);
                forces[i + 1].sub(d);
            }
            // a held end point hands its load (spring pull and weight) to its holder
            startPull.set(forces[0]);
            endPull.set(forces[n]);
            for (int i = 0; i <= n; i++) {
                // Held points neither move nor meet the ground here; they stay exactly on their
                // holder.
                if ((i == 0 && fixedStart) || (i == n && fixedEnd)) {
                    continue;
                }
                // Velocity is updated before position, and the position then uses the new
                // velocity; that order is what makes the step semi-implicit.
                velocities[i].addX(dt * forces[i].getX() / pointMass);
                velocities[i].addY(dt * forces[i].getY() / pointMass);
                velocities[i].addZ(dt * forces[i].getZ() / pointMass);
                vertices[i].addX(dt * velocities[i].getX());
                vertices[i].addY(dt * velocities[i].getY());
                vertices[i].addZ(dt * velocities[i].getZ());
                float ground = WorldBuilder.getGroundHeight(vertices[i].getX(), vertices[i].getZ());
                if (vertices[i].getY() < ground) {
                    vertices[i].setY(ground);
                    // A point that reaches the ground loses all of its velocity, so it stops and
                    // stays put rather than bouncing or sliding.
                    velocities[i].setZero();
                }
            }
        }
        // The line is drawn before touch, so a catch takes effect on the next update.
        updateLine();
        touch();
    }

    /**
     * The helicopter of the bound application meets the rope: a balloon (Debris) it reaches, within
     * both radii of its centre, bursts (Debris.release); a rope still on its balloon that comes
     * within the helicopter's radius is caught: it lets go of the balloon, which flies off, and
     * hangs on the helicopter from then on. A balloon that burst, or flew off high enough to be
     * released, is reported once (updateSensor, then decrementTimer).
     */
    private void touch() {
        // Without a listener nothing bursts or is caught, because every result is reported through
        // it.
        if (listener == null) {
            return;
        }
        SceneObject player = app == null ? null : app.getPlayerObject();
        RigidBody heli = player == null ? null : player.getPhysicsBody();
        if (balloon instanceof Debris && !gone) {
            Debris debris = (Debris) balloon;
            Vector3f d = new Vector3f(debris.getPosition());
            if (heli != null) {
                d.sub(heli.getPosition());
                // Centres closer than the sum of the two radii count as a hit; the caller's
                // other-radius setting is not checked.
                if (d.length() < heli.getRadius() + debris.getRadius()) {
                    debris.release(null);
                }
            }
            // This is checked whether or not a helicopter is present, so a balloon released by
            // other means is also reported, and gone keeps the report to once.
            if (debris.isDetached()) {
                gone = true;
                listener.updateSensor(debris);
                listener.decrementTimer();
            }
        }
        // A catch needs the rope to still end on its first body; the listener does the swap to a
        // Grip on the helicopter.
        if (heli != null && balloon != null && endBody == balloon && reaches(heli)) {
            listener.detachBalloon(this, balloon);
            listener.attachBalloon(this, new Grip(heli));
        }
    }

    /** Whether a point of the rope lies within the body's radius of its centre. */
    private boolean reaches(RigidBody body) {
        Vector3f c = body.getPosition();
        for (int i = 0; i + 1 < vertices.length; i++) {
            Vector3f ab = new Vector3f(vertices[i + 1]), ac = new Vector3f(c);
            ab.sub(vertices[i]);
            ac.sub(vertices[i]);
            float length2 = ab.dot(ab);
            // t clamps the centre's projection to the segment; a zero-length segment uses its
            // start. Example: a segment from (0,0,0) to (2,0,0) with the centre at (1,1,0) gives t
            // 0.5, closest point (1,0,0) and distance 1.
            float t = length2 > 0f ? Math.max(0f, Math.min(1f, ab.dot(ac) / length2)) : 0f;
            ab.mul(t);
            ac.sub(ab);
            if (ac.length() < body.getRadius()) {
                return true;
            }
        }
        return false;
    }

    /** Puts point i at the holder's point p (null: free), with the velocity of that move. */
    private boolean hold(int i, Point3f p) {
        if (p == null) {
            return false;
        }
        // The holder moves once per update, so its speed is the jump divided by the whole step.
        // Example: 0.1 m over 0.02 s gives 5 m/s, which the dampers then feel.
        velocities[i].set((p.getX() - vertices[i].getX()) / step, (p.getY() - vertices[i].getY()) / step,
                (p.getZ() - vertices[i].getZ()) / step);
        vertices[i].set(p);
        return true;
    }

    /** Adds the pull of the rope's end on its body to force, and its moment (world) to moment. */
    public void accumulateContact(Vector3f force, Vector3f moment) {
        accumulate(endBody, endPoint, endPull, force, moment);
    }

    /** Adds the pull of the rope's start on its body to force, and its moment (world) to moment. */
    public void accumulateFlippedContact(Vector3f force, Vector3f moment) {
        accumulate(startBody, startPoint, startPull, force, moment);
    }

    private static void accumulate(Collidable2 body, Point3f local, Vector3f pull, Vector3f force, Vector3f moment) {
        // The force is always added; only a RigidBody also gets a moment, so a Grip or a null body
        // gets force alone.
        force.add(pull);
        if (body instanceof RigidBody) {
            Point3f at = new Point3f();
            ((RigidBody) body).rotateWithOffset(at, local);
            Vector3f lever = new Vector3f(at);
            // The lever runs from the body's centre to the attachment point in world space, and
            // the moment is lever × pull.
            lever.sub(((RigidBody) body).getPosition());
            Vector3f m = new Vector3f();
            m.cross(lever, pull);
            moment.add(m);
        }
    }

    /** The middle of the rope. */
    public void getCenter(Point3f out) {
        int n = vertices.length - 1;
        // For even n both indices are the same middle point; for n = 3 they are points 1 and 2,
        // and the centre lies halfway between them.
        Point3f a = vertices[n / 2], b = vertices[(n + 1) / 2];
        out.set((a.getX() + b.getX()) / 2f, (a.getY() + b.getY()) / 2f, (a.getZ() + b.getZ()) / 2f);
    }

    /** Moves every point of the rope. */
    public void translate(float x, float y, float z) {
        for (int i = 0; i < vertices.length; i++) {
            vertices[i].addX(x);
            vertices[i].addY(y);
            vertices[i].addZ(z);
        }
        // Velocities are left as they are. A held end that was moved snaps back to its holder on
        // the next update, taking that jump as velocity.
        updateLine();
    }

    /** The rope's points from start to end (live). */
    public Point3f[] getVertices() {
        return vertices;
    }

    /** Shows the rope as a line in the application's scene (on the next frame). */
    public void bindTo(AppContext app) {
        if (line == null) {
            line = new LineShape();
            // Six floats per segment hold its two endpoints of three coordinates each, so every
            // segment is drawn on its own.
            line.setGeometry(new LineArray(new float[6 * (vertices.length - 1)]));
            line.setAppearance(new Appearance());
            updateLine();
        }
        // The line is made once and kept, so binding again reuses the same geometry.
        this.app = app;
        app.addEvent(new HelicopterEvent(line, app.getRoot()));
    }

    /** Takes the rope's line out of the application's scene again. */
    public void unbindFrom(AppContext app) {
        // Clearing app first makes touch stop looking for a helicopter at once.
        this.app = null;
        if (line != null) {
            app.removeEvent(new HelicopterEvent(line, app.getRoot()));
        }
    }

    private void updateLine() {
        if (line == null) {
            return;
        }
        LineArray geometry = (LineArray) line.getGeometry();
        for (int i = 0; i + 1 < vertices.length; i++) {
            // Segment i uses vertices 2i and 2i+1, so each inner rope point is written twice.
            geometry.setVertex(2 * i, vertices[i]);
            geometry.setVertex(2 * i + 1, vertices[i + 1]);
        }
    }
}
