package app.physics;

import app.control.AnimationTrack;
import app.dialog.MatrixUtil;
import app.dialog.ShapeBounds;
import app.input.ControllerSet;
import app.input.InputDevice;
import app.model.ModelGroup;
import app.net.session.StatusHolder;
import app.scene.SceneObject;
import app.scene.loader.ShapeFactory;
import app.settings.Config;
import app.world.WorldBuilder;

import java.util.Vector;

import javax.swing.JTextField;

import org.openmali.FastMath;
import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.Matrix4f;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Tuple3f;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.loop.UpdatingThread.TimingMode;
import org.xith3d.scenegraph.TransformGroup;

/**
 * Rigid body with position, linear and angular velocity and a 3x3 orientation matrix. Subclasses
 * supply the model, layout and stepping.
 */
public abstract class RigidBody {
	
	protected String name;
	
	private String label = "";
	
	protected float timeStep;
	
	protected float mass;
	
	protected Matrix3f inertia;
	
	protected Matrix3f inertiaInverse;
	
	protected Vector3f position;
	
	protected Vector3f velocity;
	
	private Vector3f impulse;
	
	protected Matrix3f orientation;
	
	/**
	 * The spin vector.
	 */
	protected Vector3f angularVelocity;
	
	private Vector3f spinAxis;
	
	private Matrix3f spinSkew;
	
	private Matrix3f angularSkew;
	
	/**
	 * The velocity in body axes, orientationᵀ·velocity (see updateLocalVelocity).
	 */
	protected Vector3f localVelocity = new Vector3f();
	
	private Matrix3f orientationDelta = new Matrix3f();
	
	protected float verticalVelocity;
	
	private boolean kinematic;
	
	private boolean frozen;
	
	private boolean disabled;
	
	protected boolean enabled;
	
	private Vector3f scratch = new Vector3f();
	
	private Vector3f scratch2 = new Vector3f();
	
	private Tuple3f scratchTuple = new Tuple3f();
	
	private TransformGroup transformGroup;
	
	protected Vector3f initialPosition;
	
	private boolean followsTerrain;
	
	private SceneObject world;
	
	protected ModelGroup model;
	
	private BodyShape shape;
	
	protected float radius;
	
	protected AnimationTrack state = null;
	
	protected StatusHolder listener = null;
	
	/**
	 * The local player's controller input, null for any other body.
	 */
	protected ControllerSet controllers = null;
	
	protected boolean recording = false;
	
	protected boolean ready = false;
	
	/**
	 * world must be non-null. timeMs becomes the fixed step in seconds, for example 20 becomes
	 * 0.02. loadProperties runs inside this constructor, before subclass field initializers, and
	 * the shape is built from model as loadProperties leaves it.
	 */
	public RigidBody(String name, int timeMs, SceneObject world, boolean followsTerrain, boolean kinematic, boolean frozen, boolean disabled) {
		super();
		this.name = name;
		this.world = world;
		model = world.getMainModel();
		this.followsTerrain = followsTerrain;
		this.kinematic = kinematic;
		this.frozen = frozen;
		this.disabled = disabled;
		position = new Vector3f();
		velocity = new Vector3f();
		impulse = new Vector3f();
		orientation = new Matrix3f(1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f);
		initialPosition = new Vector3f();
		angularVelocity = new Vector3f();
		angularSkew = new Matrix3f();
		spinSkew = new Matrix3f();
		spinAxis = new Vector3f();
		timeStep = (float) timeMs / 1000;
		enabled = false;
		Config config = null;
		if (name != null) {
			config = new Config(name);
		}
		loadProperties(config);
		// Only bodies that are not terrain-following, kinematic, disabled or frozen get a shape
		// and radius. All others keep a null shape and a radius of 0.
		if (!followsTerrain && !kinematic && !disabled && !frozen) {
			Vector vertices = model.getScaledVertices();
			float[] bounds = ShapeBounds.pointBoundingBox(vertices);
			shape = ShapeFactory.createShape(this, vertices, bounds[0], bounds[1], bounds[2], bounds[3], bounds[4], bounds[5]);
			setInput(shape.getInput());
			// Bounds are read as an X pair, a Z pair and a Y pair. The radius reaches the corner
			// of the largest absolute extents: X -1..2, Z -1..1, Y 0..2 gives sqrt(4+1+4) = 3.
			float maxX = Math.abs(bounds[0]);
			if (Math.abs(bounds[1]) > maxX) {
				maxX = Math.abs(bounds[1]);
			}
			float maxZ = Math.abs(bounds[2]);
			if (Math.abs(bounds[3]) > maxZ) {
				maxZ = Math.abs(bounds[3]);
			}
			float maxY = Math.abs(bounds[4]);
			if (Math.abs(bounds[5]) > maxY) {
				maxY = Math.abs(bounds[5]);
			}
			radius = FastMath.sqrt(maxX * maxX + maxZ * maxZ + maxY * maxY);
		}
	}
	
	/**
	 * cfg is null when the body was built with a null name.
	 */
	protected abstract void loadProperties(Config cfg);
	
	/**
	 * @param random boolean
	 * @param px int
	 * @param py int
	 */
	protected abstract void applyLayout(boolean random, int px, int py);
	
	/**
	 * Called after the animation track has advanced.
	 */
	protected abstract void stepModel();
	
	/**
	 * @param inc long
	 * @param max long
	 * @param timingMode TimingMode
	 * @return boolean
	 */
	protected abstract boolean advance(long inc, long max, TimingMode timingMode);
	
	public abstract void timedUpdate(long timeElapsed, TimingMode timingMode);
	
	public abstract boolean isSleeping();
	
	public abstract float getHeight();
	
	public abstract void setInput(InputDevice input);
	
	public abstract InputDevice getInput();
	
	public abstract void bindTextField(JTextField field);
	
	protected abstract void setThrottle(float throttle);
	
	/**
	 * The skew matrices turn cross products into matrix products: spinSkew·v equals spinAxis × v,
	 * and angularSkew·v equals angularVelocity × v. Call this after orientation or angularVelocity
	 * changes, because integrate depends on spinSkew.
	 */
	protected final void updateSkewMatrices() {
		MatrixUtil.multiplyVector(spinAxis, orientation, angularVelocity);
		spinSkew.set(0, 0, 0.0f);
		spinSkew.set(0, 1, -spinAxis.getValue(2));
		spinSkew.set(0, 2, spinAxis.getValue(1));
		spinSkew.set(1, 0, spinAxis.getValue(2));
		spinSkew.set(1, 1, 0.0f);
		spinSkew.set(1, 2, -spinAxis.getValue(0));
		spinSkew.set(2, 0, -spinAxis.getValue(1));
		spinSkew.set(2, 1, spinAxis.getValue(0));
		spinSkew.set(2, 2, 0.0f);
		angularSkew.set(0, 0, 0.0f);
		angularSkew.set(0, 1, -angularVelocity.getValue(2));
		angularSkew.set(0, 2, angularVelocity.getValue(1));
		angularSkew.set(1, 0, angularVelocity.getValue(2));
		angularSkew.set(1, 1, 0.0f);
		angularSkew.set(1, 2, -angularVelocity.getValue(0));
		angularSkew.set(2, 0, -angularVelocity.getValue(1));
		angularSkew.set(2, 1, angularVelocity.getValue(0));
		angularSkew.set(2, 2, 0.0f);
	}
	
	/**
	 * result = localVelocity + angularVelocity × localPoint, the velocity of a body point in body
	 * axes. This uses the shared scratch vector, so result must not be that vector and calls must
	 * not overlap.
	 */
	public final void pointVelocity(Vector3f result, Vector3f localPoint) {
		scratch.cross(angularVelocity, localPoint);
		result.add(localVelocity, scratch);
	}
	
	/**
	 * Computes the same sum as pointVelocity, then rotates it by orientation. Staging it in
	 * scratchTuple lets outPoint be the same object as inPoint.
	 */
	public void transformPoint(Tuple3f outPoint, Tuple3f inPoint) {
		scratchTuple.setX(localVelocity.getX() + angularVelocity.getY() * inPoint.getZ() - angularVelocity.getZ() * inPoint.getY());
		scratchTuple.setY(localVelocity.getY() + angularVelocity.getZ() * inPoint.getX() - angularVelocity.getX() * inPoint.getZ());
		scratchTuple.setZ(localVelocity.getZ() + angularVelocity.getX() * inPoint.getY() - angularVelocity.getY() * inPoint.getX());
		rotateVector(outPoint, scratchTuple);
	}
	
	/**
	 * localVelocity is derived from orientation and velocity, so it is refreshed whenever either
	 * changes.
	 */
	protected final void updateLocalVelocity() {
		MatrixUtil.multiplyTransposed(localVelocity, orientation, velocity);
	}
	
	/**
	 * result = orientation · source. Result is cleared row by row, so it must not be source.
	 */
	public void rotateVector(Tuple3f result, Tuple3f source) {
		for (int row = 0; row < 3; ++row) {
			result.setValue(row, 0.0f);
			for (int col = 0; col < 3; ++col) {
				result.addValue(row, orientation.get(row, col) * source.getValue(col));
			}
		}
	}
	
	public final void multiplyByOrientation(Matrix3f out, Matrix3f local) {
		out.mul(orientation, local);
	}
	
	/**
	 * Builds R·diag(x, y, z)·Rᵀ with R the orientation. With R as identity, the result is just the
	 * diagonal.
	 */
	public final void transformDiagonal(Matrix3f transform, float x, float y, float z) {
		transform.m00(orientation.get(0, 0) * x * orientation.get(0, 0) + orientation.get(0, 1) * y * orientation.get(0, 1) + orientation.get(0, 2) * z
			* orientation.get(0, 2));
		transform.m01(orientation.get(0, 0) * x * orientation.get(1, 0) + orientation.get(0, 1) * y * orientation.get(1, 1) + orientation.get(0, 2) * z
			* orientation.get(1, 2));
		transform.m02(orientation.get(0, 0) * x * orientation.get(2, 0) + orientation.get(0, 1) * y * orientation.get(2, 1) + orientation.get(0, 2) * z
			* orientation.get(2, 2));
		transform.m10(orientation.get(1, 0) * x * orientation.get(0, 0) + orientation.get(1, 1) * y * orientation.get(0, 1) + orientation.get(1, 2) * z
			* orientation.get(0, 2));
		transform.m11(orientation.get(1, 0) * x * orientation.get(1, 0) + orientation.get(1, 1) * y * orientation.get(1, 1) + orientation.get(1, 2) * z
			* orientation.get(1, 2));
		transform.m12(orientation.get(1, 0) * x * orientation.get(2, 0) + orientation.get(1, 1) * y * orientation.get(2, 1) + orientation.get(1, 2) * z
			* orientation.get(2, 2));
		transform.m20(orientation.get(2, 0) * x * orientation.get(0, 0) + orientation.get(2, 1) * y * orientation.get(0, 1) + orientation.get(2, 2) * z
			* orientation.get(0, 2));
		transform.m21(orientation.get(2, 0) * x * orientation.get(1, 0) + orientation.get(2, 1) * y * orientation.get(1, 1) + orientation.get(2, 2) * z
			* orientation.get(1, 2));
		transform.m22(orientation.get(2, 0) * x * orientation.get(2, 0) + orientation.get(2, 1) * y * orientation.get(2, 1) + orientation.get(2, 2) * z
			* orientation.get(2, 2));
	}
	
	/**
	 * p1 = position + orientation · p2, so p1 must not be p2.
	 */
	public void rotateWithOffset(Tuple3f p1, Tuple3f p2) {
		for (int row = 0; row < 3; ++row) {
			p1.setValue(row, position.getValue(row));
			for (int col = 0; col < 3; ++col) {
				p1.addValue(row, orientation.get(row, col) * p2.getValue(col));
			}
		}
	}
	
	/**
	 * result = orientationᵀ · source. X is written before Y and Z read source, so the two must not
	 * be the same object.
	 */
	public void inverseRotateVector(Tuple3f result, Tuple3f source) {
		result.setX(orientation.get(0, 0) * source.getX() + orientation.get(1, 0) * source.getY() + orientation.get(2, 0) * source.getZ());
		result.setY(orientation.get(0, 1) * source.getX() + orientation.get(1, 1) * source.getY() + orientation.get(2, 1) * source.getZ());
		result.setZ(orientation.get(0, 2) * source.getX() + orientation.get(1, 2) * source.getY() + orientation.get(2, 2) * source.getZ());
	}
	
	/**
	 * out = orientationᵀ · (in − position), which is the point in body space. out must not be in.
	 */
	public void toLocalPoint(Tuple3f out, Tuple3f in) {
		out.setX(orientation.get(0, 0) * (in.getX() - position.getValue(0)) + orientation.get(1, 0) * (in.getY() - position.getValue(1))
			+ orientation.get(2, 0) * (in.getZ() - position.getValue(2)));
		out.setY(orientation.get(0, 1) * (in.getX() - position.getValue(0)) + orientation.get(1, 1) * (in.getY() - position.getValue(1))
			+ orientation.get(2, 1) * (in.getZ() - position.getValue(2)));
		out.setZ(orientation.get(0, 2) * (in.getX() - position.getValue(0)) + orientation.get(1, 2) * (in.getY() - position.getValue(1))
			+ orientation.get(2, 2) * (in.getZ() - position.getValue(2)));
	}
	
	public final void setTransformGroup(TransformGroup group) {
		transformGroup = group;
	}

	/**
	 * Velocities are zeroed before the skew matrices and localVelocity are rebuilt, so the derived
	 * values match the rest state.
	 */
	public void reset() {
		orientation.setIdentity();
		position.set(initialPosition);
		if (!followsTerrain) {
			// Y becomes the ground height under the body minus getHeight().
			position.setY(WorldBuilder.getGroundHeight(position.getX(), position.getZ()) - getHeight());
		}
		velocity.setZero();
		impulse.setZero();
		angularVelocity.setZero();
		updateSkewMatrices();
		updateLocalVelocity();
		verticalVelocity = 0.0f;
		world.reset(false);
	}
	
	/**
	 * The yaw is relative to the bearing of the position from the origin, less a quarter turn. At
	 * x=0, z=5 the bearing is 0, so newYaw 0 sets -pi/2.
	 */
	public final void setYaw(float newYaw) {
		float currentYaw = FastMath.atan2(position.getX(), position.getZ());
		newYaw = (float) (currentYaw + (-1.5707963705062866 + newYaw));
		MatrixUtil.setYawRotation(orientation, newYaw);
	}
	
	public final void setActive(boolean active) {
		enabled = active;
		onActiveChanged();
	}
	
	protected void onActiveChanged() {
	}
	
	/**
	 * Explicit Euler step. Adding dt·spinSkew·R lets the matrix drift away from a rotation, which
	 * orthonormalize undoes before the derived values are refreshed.
	 */
	protected final void integrate() {
		position.addX(timeStep * velocity.getX());
		position.addY(timeStep * velocity.getY());
		position.addZ(timeStep * velocity.getZ());
		orientationDelta.mul(spinSkew, orientation);
		orientationDelta.mul(timeStep);
		orientation.add(orientationDelta);
		MatrixUtil.orthonormalize(orientation);
		updateSkewMatrices();
		updateLocalVelocity();
	}
	
	/**
	 * mass must be nonzero, and inertia and inertiaInverse must be set by the subclass. force gives
	 * the acceleration force/mass kept in impulse. torque (body axes) is changed in place by adding
	 * (I·ω)×ω before ω advances by dt·I⁻¹·torque.
	 */
	protected final void applyImpulse(Tuple3f force, Tuple3f torque) {
		impulse.setX(force.getX() / mass);
		impulse.setY(force.getY() / mass);
		impulse.setZ(force.getZ() / mass);
		velocity.addX(impulse.getX() * timeStep);
		velocity.addY(impulse.getY() * timeStep);
		velocity.addZ(impulse.getZ() * timeStep);
		MatrixUtil.multiplyVector(scratch, inertia, angularVelocity);
		MatrixUtil.crossProduct(scratch2, scratch, angularVelocity);
		torque.add(scratch2);
		MatrixUtil.multiplyVector(scratch, inertiaInverse, torque);
		scratch.mul(timeStep);
		angularVelocity.add(scratch);
		updateSkewMatrices();
		updateLocalVelocity();
		inverseRotateVector(scratch, force);
		// This is the body-frame Y component of force divided by mass.
		verticalVelocity = scratch.getY() / mass;
	}
	
	public final void setPose(boolean random, int px, int py) {
		applyLayout(random, px, py);
		syncTransform();
	}
	
	public void onPreStep() {
	}
	
	public void onPostStep() {
	}
	
	public boolean isAirborne() {
		return false;
	}
	
	public Vector3f getTargetPosition() {
		return null;
	}
	
	public void onCollision() {
	}
	
	public void onDestroy() {
	}
	
	public boolean isStatic() {
		return false;
	}
	
	public final void copyOrientation(Matrix3f out) {
		out.set(orientation);
	}
	
	public final void copyPosition(Point3f out) {
		out.set(position);
	}
	
	public final void copyVelocity(Vector3f out) {
		out.set(velocity);
	}
	
	public final void copyImpulse(Vector3f out) {
		out.set(impulse);
	}
	
	public final void copyLocalVelocity(Tuple3f out) {
		out.set(localVelocity);
	}
	
	/**
	 * reset runs first so velocities and the world are cleared. The track's start pose then
	 * overrides the reset pose.
	 */
	public final void loadState(AnimationTrack p) {
		reset();
		this.state = p;
		position.set(this.state.getStartPosition());
		orientation.set(this.state.getStartOrientation());
		syncTransform();
	}
	
	public void onCreate() {
	}
	
	public void onEvent(StatusHolder event) {
	}
	
	/**
	 * @return BodyShape
	 */
	public final BodyShape getShape() {
		return shape;
	}
	
	public final boolean isKinematic() {
		return kinematic;
	}
	
	public final boolean isFrozen() {
		return frozen;
	}
	
	public final boolean isDisabled() {
		return disabled;
	}
	
	/**
	 * Makes this body the local player's: it flies from the controller input (null: no input).
	 */
	public void setControllerSet(ControllerSet controllers) {
		this.controllers = controllers;
	}
	
	/**
	 * Set while a flight recording reads this body.
	 */
	public void setRecording(boolean recording) {
		this.recording = recording;
	}
	
	/**
	 * Stops the body: its velocities become zero. A replay track is kept, since the track calls
	 * this (through SceneController.release) each time it starts a new loop.
	 */
	public void stop() {
		velocity.setZero();
		angularVelocity.setZero();
		updateSkewMatrices();
		updateLocalVelocity();
	}
	
	/**
	 * Makes this body a remote pilot's: it follows the states the holder receives (null: none).
	 * onEvent is called with the holder whenever it has a new state.
	 */
	public void setStatusHolder(StatusHolder holder) {
		listener = holder;
	}
	
	public final SceneObject getWorld() {
		return world;
	}
	
	public float getRadius() {
		return radius;
	}
	
	/**
	 * state must have been set by loadState. The track advances before stepModel reads it.
	 */
	public final void stepTimed(long inc, TimingMode mode) {
		state.advance(inc, mode);
		stepModel();
		syncTransform();
	}
	
	/**
	 * Runs {@link #advance} and copies the resulting pose to the transform group.
	 * 
	 * @param inc long
	 * @param max long
	 * @param mode TimingMode
	 * @return boolean the result of {@link #advance}
	 */
	public final boolean stepBounded(long inc, long max, TimingMode mode) {
		boolean result = advance(inc, max, mode);
		syncTransform();
		return result;
	}
	
	/**
	 * transformGroup must be set before setPose, loadState or either step method. This keeps the
	 * group's current scale on the rotation, writes position into the translation column and
	 * resets the bottom row to 0, 0, 0, 1.
	 */
	private void syncTransform() {
		Matrix4f target = transformGroup.getTransform().getMatrix4f();
		float scale = transformGroup.getTransform().getScale();
		target.m00(orientation.get(0, 0) * scale);
		target.m01(orientation.get(0, 1) * scale);
		target.m02(orientation.get(0, 2) * scale);
		target.m10(orientation.get(1, 0) * scale);
		target.m11(orientation.get(1, 1) * scale);
		target.m12(orientation.get(1, 2) * scale);
		target.m20(orientation.get(2, 0) * scale);
		target.m21(orientation.get(2, 1) * scale);
		target.m22(orientation.get(2, 2) * scale);
		target.m03(position.getX());
		target.m13(position.getY());
		target.m23(position.getZ());
		target.m30(0.0f);
		target.m31(0.0f);
		target.m32(0.0f);
		target.m33(1.0f);
		transformGroup.updateTransform();
	}
	
	/**
	 * @param idx int
	 * @param val float
	 */
	public final void addToY(int idx, float val) {
		position.addValue(1, val);
	}
	
	/**
	 * @param idx int
	 * @param val float
	 */
	public final void setPositionAxis(int idx, float val) {
		position.setValue(idx, val);
	}
	
	/**
	 * @param idx int
	 * @param val float
	 */
	public final void clearVelocityAxis(int idx, float val) {
		velocity.setValue(idx, 0.0f);
	}
	
	/**
	 * @return Vector3f
	 */
	public final Vector3f getPosition() {
		// Returns the live vector. Changes made through it move the body without updating the
		// transform group.
		return position;
	}
	
	/**
	 * @return Vector3f
	 */
	public final Vector3f getVelocity() {
		return velocity;
	}
	
	/**
	 * @return Vector3f
	 */
	public final Vector3f getAngularVelocity() {
		return angularVelocity;
	}
	
	public final void copyAngularVelocity(Vector3f out) {
		out.set(angularVelocity);
	}
	
	/**
	 * @return Matrix3f
	 */
	public final Matrix3f getAngularSkew() {
		return angularSkew;
	}
	
	/**
	 * @param val String
	 */
	public final void setLabel(String val) {
		this.label = val;
	}
	
	/**
	 * @return String
	 */
	public final String getLabel() {
		return label;
	}
	
	/**
	 * @param position Tuple3f
	 */
	protected final void setPosition(Tuple3f position) {
		this.position.set(position);
	}
	
	/**
	 * @param x float
	 * @param y float
	 * @param z float
	 */
	public void setInitialPosition(float x, float y, float z) {
		// Also moves the body there immediately, and reset returns to this point.
		initialPosition.set(x, y, z);
		position.set(initialPosition);
	}
	
	/**
	 * @return Vector3f
	 */
	public final Vector3f getInitialPosition() {
		return initialPosition;
	}
	
	/**
	 * @return Matrix3f
	 */
	public final Matrix3f getOrientation() {
		return orientation;
	}
	
	/**
	 * @param orientation Matrix3f
	 */
	public final void setOrientation(Matrix3f orientation) {
		this.orientation.set(orientation);
	}
	
	/**
	 * @param expected float
	 * @param speed float
	 * @param auto boolean
	 */
	public final void limitSpeed(float expected, float speed, boolean auto) {
		// actual is the distance of position from the origin divided by expected. Below 1 the
		// scale stays 1 unless auto is set. Otherwise it is 1 + (actual − 1)·speed, for example
		// distance 12, expected 10, speed 0.5 gives 1.1. An expected of 0 yields an infinite or
		// NaN ratio.
		float actual = position.length() / expected;
		float scale;
		if (actual < 1.0f && !auto) {
			scale = 1.0f;
		}
		else {
			scale = 1.0f + ((actual - 1.0f) * speed);
		}
		world.applyScale(scale);
	}
	
	/**
	 * @param scale float
	 */
	public final void resetTimeScale(float scale) {
		world.applyScale(1.0f);
	}
	
	public final boolean isReady() {
		return ready;
	}
}
