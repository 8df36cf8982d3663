/*
 * Simulates a model helicopter as a rigid body stepped at a fixed rate. Each frame, advance picks
 * one path: a replay copies its track's state, a remote body takes received statuses or coasts,
 * and a local body runs flightStep as often as the frame time allows. flightStep sums forces in
 * world axes and moments in body axes from rotor, tail, fins, drag, engine reaction and ground
 * springs, then hands them to RigidBody. Settings are read by loadProperties while RigidBody's
 * constructor runs, and buildModels then creates the component models the steps use.
 */
package app.zaldetro;

import Messages.RemoteStatus;

import app.demo.session.AppContext;
import app.dialog.ShapeBounds;
import app.input.ControllerSet;
import app.input.InputDevice;
import app.model.ModelGroup;
import app.net.session.StatusHolder;
import app.physics.BodyShape;
import app.physics.RigidBody;
import app.scene.RotorNode;
import app.scene.SceneObject;
import app.settings.Config;
import app.settings.StatisticsSettings;
import app.world.WorldBuilder;

import game.blade.Simulation;

import java.io.File;
import java.util.Vector;

import javax.swing.JTextField;

import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Tuple3f;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.loop.UpdatingThread.TimingMode;
import org.xith3d.scenegraph.Shape3D;

/**
 * The helicopter body. Axes: +Y up, the nose toward -Z, +X to the right; the origin of the model
 * (the bottom of the skids) is the point the body turns about.
 * <p>
 * Each fixed step (timeStep, default 2 ms) of a helicopter that is no replay and no remote one:
 * the transmitter mixer (SteeringWheel) turns the controller's sticks into collective pitch,
 * throttle, cyclic (direct part and flybar command) and tail rotor pitch; the flybar
 * (ConstrainedRotation) follows its command and keeps its plane in space, so its tilt against the
 * body adds to the cyclic; the main rotor (ZaldeTroModel, or BrushTyreModel for MainRotorModel
 * "Flapping") gives thrust, in-plane force and moments from pitch, rotor speed, the induced
 * inflow and the air (game.blade.Simulation); the inflow (DampedOscillator) follows the thrust
 * with ground effect; the tail rotor (StringExcitation) with its hover trim and a heading-hold
 * gyro holds the heading; two fins (AligningMoment) and the fuselage drag act in forward flight;
 * the skids and the model's corners touch the ground of WorldBuilder. The engine keeps the rotor
 * at the throttle curve's speed with limited torque; its reaction turns the fuselage. A blade
 * touching the ground is a crash: the rotor stops until reset. A replay body follows its
 * AnimationTrack, a remote body the states of its StatusHolder.
 * <p>
 * Settings (helicopter XML; defaults in brackets, lengths in m, angles in rad): mass [3.5],
 * Inertia [from the model's box], TimeStep [2 ms]; RotorLoader's MainrotorPosition,
 * TailrotorPosition, TailrotorTurnAxis, SenseOfOrientation, RotorRevPerMin(100), ThrottleCurve,
 * ThrottleCurve2, ThrottleCurveA, TailFrequencyRatio, StallRevPerMin; main rotor: RotorRadius
 * [from the Mainrotor shapes], RotorInnerRadius, BladeCount [2], BladeChord, AirDensity [1.225],
 * LiftSlope, ProfileDrag, InducedDrag, StallAngle, HubDrag, CollectiveDrag, RotorPhaseLag [0],
 * RotorInertia, EngineTorque [4 x hover torque], GovernorGain, MainRotorModel, FlapMass,
 * FlapDamping, FlapDampingPeak, FlapCoupling, FlapFeedThrough; tail: TailRotorRadius,
 * TailRotorInnerRadius, TailBladeCount, TailBladeChord, TailLiftSlope, TailProfileDrag,
 * TailInducedDrag, TailSideDamping, TailPitchRange, TailTrimRange, GyroGain, GyroHold; inflow:
 * InflowDamping, GroundEffectExponent, TranslationalLift; flybar: FlybarResponse, FlybarGain,
 * FlybarLimit; mixer: MaxPitch, PitchCurve, PitchCurve2, PitchCurveA, RollRange,
 * FlybarRollRange, NickRange, FlybarNickRange, RollExpo, RollRate, RollOffset, NickExpo,
 * NickRate, NickOffset, YawExpo, YawRate, YawOffset (3 values, one per curve row),
 * CyclicResponse, TailResponse; fins: VerticalFinPosition, VerticalFinAxis,
 * VerticalFinCoefficient and the same for HorizontalFin; FuselageDrag; GroundStiffness,
 * GroundDamping, GroundFriction; StabilisationFile (a settings file beside the XML, e.g. one put
 * there by the import, whose keys override these).
 */
public final class FlightModel extends RigidBody implements app.blade.BladeMotion, game.effects.BladeMotion, RotorNode.RpmSource {

	private static final float GRAVITY = 9.81f;

	private static final float TWO_PI = (float) (2 * Math.PI);

	// Settings, read by loadProperties during RigidBody's constructor: no field initializers.
	private Config settings;
	/**
	 * Per-key override of settings; has, f, floats, ints and vector consult it first.
	 */
	private Config stabilisation;
	private String stabilisationFile;
	private boolean flapping;
	/**
	 * Either +1 or -1, from the sign of SenseOfOrientation. It signs the rotor angle, the cyclic
	 * and the engine reaction.
	 */
	private int direction;
	/**
	 * Full-throttle rotor speed in rad/s. Rotor speed ratios, throttle targets and status values
	 * are all relative to it.
	 */
	private float nominalRate;
	private float rotorRadius;
	private float rotorInertia;
	private float engineTorque;
	private float governorGain;
	private float maxPitch;
	private float tailRatio;
	private float tailRange;
	private float gyroGain;
	private float gyroHold;
	private float flybarGain;
	private float fuselageDrag;
	private float groundStiffness;
	private float groundDamping;
	private float groundFriction;
	private float airDensity;

	private AppContext app;
	private SteeringWheel wheel;
	private ZaldeTroModel rigidRotor;
	private BrushTyreModel flappingRotor;
	/**
	 * Whichever of rigidRotor and flappingRotor buildModels created; the other stays null, and
	 * flightStep tests which one it has.
	 */
	private ForceSource mainRotor;
	private StringExcitation tailRotor;
	private DampedOscillator inflow;
	private ConstrainedRotation flybar;
	private AligningMoment verticalFin;
	private AligningMoment horizontalFin;
	private Vector3f mainPosition;
	private Vector3f tailPosition;
	private Vector3f tailAxis;
	private float tailRadius;
	/**
	 * Sign of the yaw moment that thrust along tailAxis at tailPosition produces; flightStep
	 * multiplies the gyro output by it.
	 */
	private float yawSign;
	private Vector3f[] contacts;
	/**
	 * Minimum y of the body's bounds. getHeight returns it, and the text field measures height
	 * from it.
	 */
	private float lowestPoint;

	/**
	 * These initializers run only after RigidBody's constructor returns, so the vectors are null
	 * inside loadProperties. buildModels and the steps use them as scratch and result storage.
	 */
	private final Vector3f wind = new Vector3f();
	private final Vector3f air = new Vector3f();
	private final Vector3f inflowVelocity = new Vector3f();
	private final Vector3f thrust = new Vector3f();
	private final Vector3f rotorMoment = new Vector3f();
	private final Vector3f inPlaneForce = new Vector3f();
	private final Vector3f inPlaneMoment = new Vector3f();
	private final Vector3f tailForce = new Vector3f();
	private final Vector3f tailMoment = new Vector3f();
	private final Vector3f finForce = new Vector3f();
	private final Vector3f finMoment = new Vector3f();
	private final Vector3f force = new Vector3f();
	private final Vector3f moment = new Vector3f();
	private final Vector3f temp = new Vector3f();
	private final Vector3f temp2 = new Vector3f();
	private final Vector3f worldPoint = new Vector3f();
	private final Point3f mainBase = new Point3f();
	private final Point3f mainTip = new Point3f();
	private final Point3f tailBase = new Point3f();
	private final Point3f tailTip = new Point3f();
	private final RemoteStatus status = new RemoteStatus();

	/**
	 * Main rotor speed (rad/s) and angle; turnRotors keeps a local body's angle in 0..2π.
	 */
	private float rotorRate;
	private float rotorAngle;
	private float tailAngle;
	private float collective;
	private float tailPitch;
	private float throttle;
	/**
	 * Engine torque share from setThrottle; resetRotor puts it back to 1.
	 */
	private float engineLimit = 1f;
	private float stall;
	private float rollInput;
	private float nickInput;
	/**
	 * Seconds of frame time not yet covered by fixed steps; advance caps it at 0.1 s.
	 */
	private float pending;
	/**
	 * Integrated yaw-rate error of the heading-hold gyro in radians, clamped in flightStep.
	 */
	private float yawError;
	/**
	 * Set by checkBladeStrike or by a remote status; resetRotor clears it.
	 */
	private boolean crashed;
	private boolean stopped;
	private boolean onGround;
	private JTextField textField;
	private InputDevice input;
	private long textTime;

	/**
	 * @param configPath the helicopter's settings XML
	 * @param world the helicopter; its main model must be set
	 */
	public FlightModel(String configPath, SceneObject world) {
		// RigidBody's constructor has already called loadProperties, so the settings are known
		// here. app is set before buildModels because the mixer is given it.
		super(configPath, 2, world, false, false, false, false);
		app = world.getWorld();
		buildModels();
	}

	/**
	 * Reads the scalar settings (see the class comment) and mass, inertia and time step. Runs in
	 * RigidBody's constructor; the models are built afterwards by the constructor.
	 */
	@Override
	protected void loadProperties(Config cfg) {
		settings = cfg;
		stabilisation = null;
		stabilisationFile = cfg == null ? null : cfg.getString("StabilisationFile");
		if (stabilisationFile != null && name != null) {
			// The file name is taken relative to the folder of name. A missing file leaves only
			// the base settings in use.
			File file = new File(new File(name).getParentFile(), stabilisationFile);
			if (file.isFile()) {
				stabilisation = new Config(file.getPath());
			}
		}
		// TimeStep is in milliseconds, so the default 2 gives 0.002 s.
		timeStep = f("TimeStep", 2f) / 1000f;
		mass = f("mass", 3.5f);
		// A missing SenseOfOrientation gives -1; any value of 0 or more gives 1.
		direction = f("SenseOfOrientation", -1f) >= 0 ? 1 : -1;
		float rpm;
		float[] rpms = floats("RotorRevPerMin");
		// RotorRevPerMin100 gives the full-throttle rpm directly. Otherwise it is derived:
		// "1500,1800" gives 1800 / 0.85 ≈ 2118 rpm and nominalRate ≈ 222 rad/s, and no value at
		// all uses 1800.
		if (has("RotorRevPerMin100")) {
			rpm = f("RotorRevPerMin100", 2100f);
		} else {
			// as RotorLoader: the second (or only) value is 85 % of the full-throttle speed
			rpm = (rpms.length > 1 ? rpms[1] : rpms.length > 0 ? rpms[0] : 1800f) / 0.85f;
		}
		nominalRate = rpm * TWO_PI / 60f;
		airDensity = f("AirDensity", 1.225f);
		maxPitch = f("MaxPitch", 0.21f);
		tailRatio = f("TailFrequencyRatio", 4.5f);
		tailRange = f("TailPitchRange", 0.35f);
		gyroGain = f("GyroGain", 0.1f);
		gyroHold = f("GyroHold", 2f);
		flybarGain = f("FlybarGain", 0.6f);
		governorGain = f("GovernorGain", 5f);
		fuselageDrag = f("FuselageDrag", 0.03f);
		groundFriction = f("GroundFriction", 0.6f);
		// The default stiffness lets the body sink 2 cm under its own weight; 3.5 kg gives about
		// 1717 N/m.
		groundStiffness = f("GroundStiffness", mass * GRAVITY / 0.02f);
		// The default 2·sqrt(k·m) is critical damping for that spring, about 155 N·s/m at 3.5 kg,
		// so the body settles without bouncing.
		groundDamping = f("GroundDamping", 2f * (float) Math.sqrt(groundStiffness * mass));
		String model = cfg == null ? null : cfg.getString("MainRotorModel");
		// Any other value, or none, selects the rigid ZaldeTroModel.
		flapping = model != null && model.equalsIgnoreCase("Flapping");
	}

	/**
	 * A key counts if either file has it; source, and through it f, then prefers the stabilisation
	 * file.
	 */
	private boolean has(String key) {
		return (stabilisation != null && stabilisation.hasKey(key)) || (settings != null && settings.hasKey(key));
	}

	private Config source(String key) {
		return stabilisation != null && stabilisation.hasKey(key) ? stabilisation : settings;
	}

	/**
	 * Without any Config, the default is returned directly.
	 */
	private float f(String key, float def) {
		Config c = source(key);
		return c == null ? def : c.getFloat(key, false, def);
	}

	private float[] floats(String key) {
		Config c = source(key);
		return c == null ? new float[0] : c.getFloats(key, ",", false);
	}

	/**
	 * A list of the wrong length is ignored; for example, a one-value RollRange falls back to the
	 * two-value default.
	 */
	private float[] floats(String key, float[] def) {
		float[] v = floats(key);
		return v.length == def.length ? v : def;
	}

	/**
	 * The same length rule applies: PitchCurve needs five values, and the expo, rate and offset
	 * keys need three.
	 */
	private int[] ints(String key, int[] def) {
		Config c = source(key);
		int[] v = c == null ? new int[0] : c.getInts(key, ",", false);
		return v.length == def.length ? v : def;
	}

	private Vector3f vector(String key, Vector3f def) {
		// has(key) guarantees that source(key) is not null here.
		return has(key) ? source(key).getVector3f(key) : def;
	}

	/** @return the bounds [xmin, xmax, ymin, ymax, zmin, zmax] of the shapes with that prefix, or null */
	private static float[] shapeBounds(ModelGroup group, String prefix) {
		// Merges the bounds of every shape whose name starts with the prefix. The first bounds are
		// cloned so the model's own array is never changed, and the loop stops at the shorter of
		// the two arrays.
		float[] result = null;
		Shape3D[] shapes = group.getShapes();
		float[][] bounds = group.getBoundsPerShape();
		for (int i = 0; shapes != null && bounds != null && i < shapes.length && i < bounds.length; i++) {
			if (shapes[i].getName() != null && shapes[i].getName().startsWith(prefix)) {
				if (result == null) {
					result = bounds[i].clone();
				} else {
					for (int k = 0; k < 6; k += 2) {
						result[k] = Math.min(result[k], bounds[i][k]);
						result[k + 1] = Math.max(result[k + 1], bounds[i][k + 1]);
					}
				}
			}
		}
		return result;
	}

	private static float reach(float[] b, int axis, float centre) {
		// Farthest extent of the box from the centre along one axis; x bounds -0.4..0.6 about 0
		// give 0.6. Null bounds give 0, which makes the caller use its fallback.
		return b == null ? 0f : Math.max(Math.abs(b[2 * axis] - centre), Math.abs(b[2 * axis + 1] - centre));
	}

	private static Vector3f sum(Vector3f a, float x, float y, float z) {
		return new Vector3f(a.getX() + x, a.getY() + y, a.getZ() + z);
	}

	/**
	 * Builds contacts, inertia and the zaldetro models from the settings and the model, then
	 * solves the tail rotor's hover trim.
	 */
	private void buildModels() {
		BodyShape shape = getShape();
		Vector vertices = model.getScaledVertices();
		// Bounds as {xmin, xmax, ymin, ymax, zmin, zmax}, taken from the body shape when there is
		// one and otherwise from the model's scaled vertices.
		float[] b = shape != null ? shape.getBounds() : ShapeBounds.pointBoundingBox(vertices);
		float lx = b[1] - b[0], ly = b[3] - b[2], lz = b[5] - b[4];
		float cx = 0.5f * (b[0] + b[1]), cy = 0.5f * (b[2] + b[3]), cz = 0.5f * (b[4] + b[5]);
		lowestPoint = b[2];

		// contacts: the corners of the lowest points (skids), then the eight corners of the box
		float[] low = { Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE };
		for (int i = 0; i < vertices.size(); i++) {
			Point3f p = (Point3f) vertices.get(i);
			// Vertices within 5 % of the height above the bottom count as skids; a body 0.4 m tall
			// gives a 2 cm band.
			if (p.getY() <= b[2] + 0.05f * ly) {
				low[0] = Math.min(low[0], p.getX());
				low[1] = Math.max(low[1], p.getX());
				low[2] = Math.min(low[2], p.getZ());
				low[3] = Math.max(low[3], p.getZ());
			}
		}
		contacts = new Vector3f[12];
		for (int i = 0; i < 4; i++) {
			// Bit 0 of i picks the x side and bit 1 the z side, all at the bottom height.
			contacts[i] = new Vector3f(low[i & 1], b[2], low[2 + (i >> 1)]);
		}
		for (int i = 0; i < 8; i++) {
			// Bits 0, 1 and 2 of i pick the x, y and z sides of the box.
			contacts[4 + i] = new Vector3f(b[i & 1], b[2 + ((i >> 1) & 1)], b[4 + (i >> 2)]);
		}

		inertia = new Matrix3f();
		inertia.setZero();
		// The default diagonal is half of a uniform box's inertia about the body origin: the box
		// term plus the parallel-axis shift of its centre. Products of inertia are always zero.
		Vector3f inertiaDiagonal = vector("Inertia", new Vector3f(0.5f * mass * ((ly * ly + lz * lz) / 12f + cy * cy + cz * cz),
				0.5f * mass * ((lx * lx + lz * lz) / 12f + cx * cx + cz * cz), 0.5f * mass * ((lx * lx + ly * ly) / 12f + cx * cx + cy * cy)));
		inertia.set(0, 0, inertiaDiagonal.getX());
		inertia.set(1, 1, inertiaDiagonal.getY());
		inertia.set(2, 2, inertiaDiagonal.getZ());
		inertiaInverse = new Matrix3f();
		inertiaInverse.invert(inertia);

		// main rotor
		mainPosition = vector("MainrotorPosition", new Vector3f(cx, b[3], cz));
		float[] mainShape = shapeBounds(model, "Mainrotor");
		// The hub defaults to the box centre in x and z at the top of the bounds. The radius is
		// the Mainrotor shapes' farthest x or z reach from the hub, falling back to half the
		// length when there are no such shapes.
		float shapeRadius = Math.max(reach(mainShape, 0, mainPosition.getX()), reach(mainShape, 2, mainPosition.getZ()));
		rotorRadius = f("RotorRadius", shapeRadius > 0f ? shapeRadius : 0.5f * lz);
		float innerRadius = f("RotorInnerRadius", 0.15f * rotorRadius);
		float chord = f("BladeChord", 0.09f * rotorRadius);
		float blades = f("BladeCount", 2f);
		float liftSlope = f("LiftSlope", 1f);
		float profileDrag = f("ProfileDrag", 1f);
		float inducedDrag = f("InducedDrag", 0.3f);
		float stallAngle = f("StallAngle", 0.25f);
		float hubDrag = f("HubDrag", 1f);
		float collectiveDrag = f("CollectiveDrag", 1f);
		// Passed to the rotor model as its moment angle: π/2 minus RotorPhaseLag, signed by
		// direction.
		float momentAngle = direction * (1.5707964f - f("RotorPhaseLag", 0f));
		if (flapping) {
			// StallRevPerMin defaults to half the nominal rpm and is converted to rad/s for the
			// model.
			flappingRotor = new BrushTyreModel(this, mainPosition, blades, chord, airDensity, rotorRadius, innerRadius, profileDrag, inducedDrag, liftSlope,
					liftSlope, direction, hubDrag, collectiveDrag, stallAngle, stallAngle, stallAngle, 5f, 1f, 1f, 0f, f("FlapMass", 0.005f),
					f("FlapDampingPeak", 1f), f("FlapDamping", 0.7f), f("StallRevPerMin", 0.5f * rpmOf(nominalRate)) * TWO_PI / 60f,
					f("FlapCoupling", 0f), f("FlapFeedThrough", 0f), nominalRate, timeStep, momentAngle, 1f, 0f, 0f, 0f, 1f);
			mainRotor = flappingRotor;
		} else {
			rigidRotor = new ZaldeTroModel(this, mainPosition, blades, chord, airDensity, rotorRadius, innerRadius, profileDrag, inducedDrag, liftSlope,
					liftSlope, direction, hubDrag, collectiveDrag, stallAngle, stallAngle, 5f, 1f, 1f, 0f, nominalRate, momentAngle, 1f, 1f);
			mainRotor = rigidRotor;
		}
		// The default rotor inertia is 0.025·m·R²; 3.5 kg with R 0.7 m gives about 0.043 kg·m².
		rotorInertia = f("RotorInertia", 0.025f * mass * rotorRadius * rotorRadius);

		inflow = new DampedOscillator(1f, rotorRadius, innerRadius, this, timeStep, f("GroundEffectExponent", 1f), f("InflowDamping", 0.15f),
				f("TranslationalLift", 1f), airDensity, 1f);

		float flybarRate = f("FlybarResponse", 8f);
		// FlybarLimit sets symmetric tilt limits on both axes.
		float flybarLimit = f("FlybarLimit", 0.3f);
		// moment of inertia 1 and stiffness 1, so the tilt follows at flybarRate per second
		flybar = new ConstrainedRotation(2f * flybarRate, 1f, 1f, 1f, 2f, 0f, 16f, new float[] { -flybarLimit, flybarLimit },
				new float[] { -flybarLimit, flybarLimit }, this);

		// tail rotor
		tailPosition = vector("TailrotorPosition", new Vector3f(cx, cy, b[5]));
		// The tail hub defaults to the box centre's x and y at the rear end (largest z, since the
		// nose points to -Z). The axis defaults to +X.
		tailAxis = vector("TailrotorTurnAxis", new Vector3f(1f, 0f, 0f));
		// A zero-length axis cannot be normalized, so +X is used instead.
		if (tailAxis.length() == 0f) {
			tailAxis.set(1f, 0f, 0f);
		}
		tailAxis.normalize();
		float[] tailShape = shapeBounds(model, "Tailrotor");
		// A disc turning about X lies in the y-z plane, so the Tailrotor shapes' y and z reach
		// give its radius; the fallback is 18 % of the main rotor radius.
		float tailShapeRadius = Math.max(reach(tailShape, 1, tailPosition.getY()), reach(tailShape, 2, tailPosition.getZ()));
		tailRadius = f("TailRotorRadius", tailShapeRadius > 0f ? tailShapeRadius : 0.18f * rotorRadius);
		tailRotor = new StringExcitation(this, new float[] { tailPosition.getX(), tailPosition.getY(), tailPosition.getZ() },
				new float[] { tailAxis.getX(), tailAxis.getY(), tailAxis.getZ() }, tailRatio, tailRadius, f("TailRotorInnerRadius", 0.2f * tailRadius),
				f("TailProfileDrag", 1f), f("TailInducedDrag", 0.3f), f("TailLiftSlope", 1f), f("TailBladeChord", 0.2f * tailRadius), f("TailBladeCount", 2f),
				airDensity, 1f, 0f, 1f, f("TailSideDamping", 0.0005f), 0f);
		temp.cross(tailPosition, tailAxis);
		// With the tail at (0, 0, 1) and axis (1, 0, 0), p × a = (0, 1, 0), so yawSign is +1.
		// Reversing the axis flips it.
		yawSign = temp.getY() >= 0f ? 1f : -1f;

		// fins
		verticalFin = new AligningMoment(vector("VerticalFinPosition", new Vector3f(cx, cy, b[4] + 0.9f * lz)),
				vector("VerticalFinAxis", new Vector3f(1f, 0f, 0f)), f("VerticalFinCoefficient", 0.0004f * lz * ly), this, 0f, 1f);
		// Both fins default to the box centre line, the vertical fin at 90 % and this one at 70 %
		// of the length from the nose end. Their coefficients scale with lz·ly and lz·lx.
		horizontalFin = new AligningMoment(vector("HorizontalFinPosition", new Vector3f(cx, cy, b[4] + 0.7f * lz)),
				vector("HorizontalFinAxis", new Vector3f(0f, 1f, 0f)), f("HorizontalFinCoefficient", 0.0004f * lz * lx), this, 0f, 1f);

		// mixer
		int[] linear = { -100, -50, 0, 50, 100 };
		// Curves are in percent, -100..100, with five points each; PitchCurve2 and PitchCurveA
		// default to straight lines.
		int[][] pitchCurves = { ints("PitchCurve", new int[] { -30, 10, 45, 72, 100 }), ints("PitchCurve2", linear), ints("PitchCurveA", linear) };
		// The default throttle rows are flat at throttlePercent of rows 0 and 1; the third row is
		// flat at -100.
		int[][] throttleCurves = { ints("ThrottleCurve", flat(throttlePercent(0))), ints("ThrottleCurve2", flat(throttlePercent(1))),
				ints("ThrottleCurveA", flat(-100)) };
		wheel = new SteeringWheel(maxPitch, floats("RollRange", new float[] { -0.01f, 0.01f }), floats("FlybarRollRange", new float[] { -0.25f, 0.25f }),
				floats("NickRange", new float[] { -0.01f, 0.01f }), floats("FlybarNickRange", new float[] { -0.25f, 0.25f }), tailRange,
				pitchCurves, throttleCurves, ints("RollExpo", new int[3]), ints("RollRate", new int[] { 100, 100, 100 }), ints("RollOffset", new int[3]),
				ints("NickExpo", new int[3]), ints("NickRate", new int[] { 100, 100, 100 }), ints("NickOffset", new int[3]), ints("YawExpo", new int[3]),
				ints("YawRate", new int[] { 100, 100, 100 }), ints("YawOffset", new int[3]), app);
		wheel.setInputB((int) f("CyclicResponse", 0f));
		wheel.setInputA((int) f("TailResponse", 0f));
		// Controllers that were set before the wheel existed reach it here.
		if (controllers != null) {
			wheel.setDevice(controllers);
		}

		// hover trim of the tail rotor, and the engine torque from the hover torque
		updateSkewMatrices();
		updateLocalVelocity();
		tailRotor.computeContacts(f("TailTrimRange", 0.4f), mainRotor, wheel, -mass * GRAVITY, nominalRate, inflow);
		// stick is the collective stick position whose thrust carries the weight at nominal speed.
		// The drag torque at that position, through curve row 0, gives hoverTorque.
		float stick = mainRotor.solve(-mass * GRAVITY, inflow.estimateAmplitude(mass * GRAVITY), nominalRate, wheel, 0);
		float hoverTorque = Math.abs(mainRotor.evaluate(wheel.getCurveValue(stick, 0), nominalRate * wheel.getNormalizedCurve(stick, 0),
				inflow.estimateAmplitude(mass * GRAVITY)));
		// Four times the hover torque unless EngineTorque is set, with a floor of 0.01·m (0.035
		// N·m at 3.5 kg).
		engineTorque = f("EngineTorque", 4f * Math.max(hoverTorque, 0.01f * mass));
		// The body starts with the rotor at rest.
		resetRotor();
	}

	private static float rpmOf(float rate) {
		return rate * 60f / TWO_PI;
	}

	private static int[] flat(int value) {
		return new int[] { value, value, value, value, value };
	}

	/** RotorLoader's default throttle curves: the rpm values of RotorRevPerMin as throttle %. */
	private int throttlePercent(int row) {
		float[] rpms = floats("RotorRevPerMin");
		if (rpms.length == 0 || has("RotorRevPerMin100")) {
			// With no rpm values, or when RotorRevPerMin100 sets the speed, the rows are 30 and
			// 70.
			return row == 0 ? 30 : 70;
		}
		float value = row == 0 || rpms.length == 1 ? rpms[0] : rpms[1];
		// Throttle -100..100 spans 0..nominal speed. For "1500,1800", row 1 is 100·(-1 + 2·0.85) =
		// 70 and row 0 is 100·(-1 + 2·0.708) ≈ 42.
		return Math.round(100 * (-1 + 2 * (value * TWO_PI / 60f) / nominalRate));
	}

	private void resetRotor() {
		// Clears all rotor, mixer and gyro state, including crashed and stopped, so flight can
		// start again.
		rotorRate = 0f;
		rotorAngle = 0f;
		tailAngle = 0f;
		collective = 0f;
		tailPitch = 0f;
		throttle = 0f;
		stall = 0f;
		pending = 0f;
		yawError = 0f;
		crashed = false;
		stopped = false;
		engineLimit = 1f;
		inflow.resetVelocity();
		flybar.reset();
		wheel.reset();
		if (flappingRotor != null) {
			flappingRotor.reset();
		}
		if (rigidRotor != null) {
			rigidRotor.reset();
		}
		tailRotor.reset();
	}

	/**
	 * Back to the start position on the ground, rotor stopped.
	 */
	@Override
	public void reset() {
		super.reset();
		// wheel is null until buildModels has run, so a reset before then only resets the body.
		if (wheel != null) {
			resetRotor();
		}
	}

	@Override
	public void setControllerSet(ControllerSet controllers) {
		super.setControllerSet(controllers);
		// Passes the controllers on to the mixer, which exists only after buildModels has run.
		wheel.setDevice(controllers);
	}

	/**
	 * Stops the body and the engine; a body without a replay track then stands still until reset,
	 * a replay body keeps following its track.
	 */
	@Override
	public void stop() {
		super.stop();
		// From now on, advance returns false for a local body.
		stopped = true;
		setThrottle(0f);
	}

	/**
	 * Limits the engine: 0 switches it off, 1 gives its full torque.
	 */
	@Override
	protected void setThrottle(float throttle) {
		// 1.5 gives 1, and -0.2 gives 0.
		engineLimit = Math.max(0f, Math.min(1f, throttle));
	}

	/**
	 * @return true if the settings name a stabilisation settings file (StabilisationFile), which
	 *         the import can put beside the helicopter's settings
	 */
	public boolean canImport() {
		return stabilisationFile != null && stabilisationFile.length() > 0;
	}

	/** @return the name of the stabilisation settings file beside the XML (StabilisationFile), or null */
	public String getStabilisationFile() {
		return stabilisationFile;
	}

	/**
	 * inc: frame time, max: game time, both in the loop's timing mode. A replay advances its track
	 * to the game time; a remote body takes a new status or moves on with its velocity; a stopped
	 * body does nothing; any other body runs as many fixed steps as cover the frame time (at most
	 * 0.1 s).
	 */
	@Override
	protected boolean advance(long inc, long max, TimingMode mode) {
		// Frame time in seconds, from the timing mode's microseconds.
		float dt = mode.getMicroSeconds(inc) * 1e-6f;
		// Replay comes first, then remote, then stopped; a body with a track or a listener never
		// runs its own physics.
		if (state != null) {
			state.advance(max, mode);
			stepModel();
			return true;
		}
		if (listener != null) {
			if (listener.isUpdated()) {
				onEvent(listener);
			} else {
				// Without a new status, the remote body moves on with its last velocity, and its
				// rotors still turn.
				position.addX(velocity.getX() * dt);
				position.addY(velocity.getY() * dt);
				position.addZ(velocity.getZ() * dt);
			}
			turnRotors(dt);
			return true;
		}
		if (stopped) {
			return false;
		}
		if (controllers != null) {
			// The sticks are read once per frame, not once per fixed step.
			wheel.update(false);
		}
		// The cap drops time after long pauses, so 0.5 s of frame time runs at most 50 steps of 2
		// ms. With 1 ms pending and a 16.7 ms frame, eight steps run and 1.7 ms carries over.
		pending = Math.min(pending + dt, 0.1f);
		boolean stepped = false;
		while (pending >= timeStep) {
			stepModel();
			pending -= timeStep;
			stepped = true;
		}
		updateTextField();
		// False when the frame was too short for one whole step.
		return stepped;
	}

	@Override
	public void timedUpdate(long timeElapsed, TimingMode timingMode) {
		// The elapsed time is passed as both frame time and game time.
		advance(timeElapsed, timeElapsed, timingMode);
	}

	/**
	 * One step: for a replay the pose and rotor state of the track, otherwise one flight step.
	 */
	@Override
	protected void stepModel() {
		if (state != null) {
			position.set(state.getPosition());
			orientation.set(state.getOrientation());
			velocity.set(state.getVelocity());
			angularVelocity.set(state.getAngularVelocity());
			// The track stores rotor speed as a share of nominal speed.
			rotorRate = state.getRotorSpeedRatio() * nominalRate;
			rotorAngle = state.getRotorAngle();
			stall = state.getStall();
			throttle = state.getThrottle();
			collective = state.getCollective();
			tailPitch = state.getTailPitch();
			rollInput = state.getRollStick();
			nickInput = state.getNickStick();
			// The tail angle is derived from the main rotor angle through tailRatio rather than
			// stored.
			tailAngle = (rotorAngle * tailRatio) % TWO_PI;
			updateSkewMatrices();
			updateLocalVelocity();
			return;
		}
		flightStep();
	}

	/** One step of applyLayout is one flight step. */
	@Override
	protected void applyLayout(boolean random, int px, int py) {
		stepModel();
	}

	private void flightStep() {
		float dt = timeStep;
		// wind holds this step's fluid velocity from game.blade.Simulation; rotor, tail and fins
		// all read it.
		Simulation.getInstance().getFluidVelocity(wind);

		// mixer outputs
		collective = wheel.getSteerAngle();
		throttle = wheel.getLoad();
		if (controllers != null) {
			// The raw sticks are stored for the getters and copyStatus; the physics uses the mixer
			// outputs.
			rollInput = controllers.getPrimaryAxis();
			nickInput = controllers.getSecondaryAxis();
		}

		// flybar and cyclic
		flybar.update(wheel.getOutputY(), wheel.getOutputW(), dt);
		// The flybar tilt scaled by FlybarGain adds to the direct cyclic; 0.05 direct and 0.1 tilt
		// at gain 0.6 give 0.11.
		float roll = wheel.getOutputX() + flybarGain * flybar.getRotatedX();
		float nick = wheel.getOutputZ() + flybarGain * flybar.getRotatedZ();

		// main rotor
		inflow.integrateVelocity();
		inflow.getVelocity(inflowVelocity);
		float torque;
		// Both models return the rotor's drag torque, which the engine uses below, and fill
		// thrust, moments and in-plane force. Thrust is treated as world axes and turned into body
		// axes below.
		if (flappingRotor != null) {
			torque = flappingRotor.computeForcesFull(collective, 0f, direction * nick, 0f, -direction * roll, 0f, thrust, rotorMoment, inPlaneForce,
					inPlaneMoment, inflowVelocity, rotorRate, wind, false, false, false);
			stall = flappingRotor.getProgress();
		} else {
			torque = rigidRotor.computeForces(collective, 0f, direction * nick, 0f, -direction * roll, 0f, thrust, rotorMoment, inPlaneForce, inPlaneMoment,
					inflowVelocity, rotorRate, wind, false, true, false);
			stall = rigidRotor.getSlipFraction();
		}
		inverseRotateVector(temp, thrust);
		// Thrust along the body's up axis, which is fed to the inflow model.
		float rotorThrust = temp.getY();

		// inflow: climb and horizontal speed through the disc, height of the hub
		air.sub(velocity, wind);
		// Air velocity relative to the body, in body axes: its y is the climb through the disc and
		// its x–z length is the speed across it.
		inverseRotateVector(temp, air);
		rotateWithOffset(worldPoint, mainPosition);
		// Hub height above the ground under the hub, at least 1 cm.
		float hubHeight = Math.max(0.01f, worldPoint.getY() - WorldBuilder.getGroundHeight(worldPoint.getX(), worldPoint.getZ()));
		inflow.stepVelocity(rotorThrust, temp.getY(), (float) Math.sqrt(temp.getX() * temp.getX() + temp.getZ() * temp.getZ()), hubHeight);

		// tail rotor with a heading-hold gyro: the stick commands a yaw rate, the gyro adds the
		// rate error and its integral; the trim offset of the curve row is added by the rotor
		int row = wheel.getRangeIndexA();
		// The commanded yaw rate is the tail stick output divided by gyroGain; the error is the
		// commanded rate minus the body's yaw rate.
		float rateError = wheel.getOutputV() / gyroGain - angularVelocity.getY();
		// The limit keeps gyroGain·gyroHold·yawError within tailRange; gain 0.1, hold 2 and range
		// 0.35 give a limit of 1.75 rad.
		float holdLimit = tailRange / (gyroGain * Math.max(gyroHold, 1e-3f));
		yawError = Math.max(-holdLimit, Math.min(holdLimit, yawError + dt * rateError));
		tailPitch = yawSign * gyroGain * (rateError + gyroHold * yawError);
		tailRotor.computeBowForce(tailPitch, rotorRate, tailForce, tailMoment, wind, row);

		// fins (body axes)
		verticalFin.computeMoment(finForce, finMoment, wind);
		// The two-argument adds overwrite moment and force, so each step starts from the rotor's
		// values, and every other contribution must be added after them.
		moment.add(rotorMoment, inPlaneMoment);
		moment.add(tailMoment);
		moment.add(finMoment);
		// Fin forces come in body axes and are turned into world axes, because force is in world
		// axes while moment stays in body axes.
		rotateVector(temp, finForce);
		force.add(thrust, inPlaneForce);
		force.add(tailForce);
		force.add(temp);
		// finForce and finMoment are reused, so the vertical fin's share had to be added before
		// this call.
		horizontalFin.computeMoment(finForce, finMoment, wind);
		moment.add(finMoment);
		rotateVector(temp, finForce);
		force.add(temp);

		// engine and rotor speed: the engine holds the throttle curve's speed with limited torque
		float target = crashed ? 0f : throttle * nominalRate;
		float engine = 0f;
		if (target > 0f && engineLimit > 0f) {
			// Governor: the drag torque plus a term proportional to the speed error, clamped to
			// 0..engineLimit·engineTorque. With rotor inertia 0.043, gain 5 and 10 rad/s missing,
			// 2.15 N·m is added.
			engine = Math.max(0f, Math.min(engineLimit * engineTorque, torque + rotorInertia * governorGain * (target - rotorRate)));
		}
		// A speed-proportional loss equal to 2 % of engineTorque at nominal speed.
		float friction = 0.02f * engineTorque * rotorRate / nominalRate;
		rotorRate += dt * (engine - torque - friction) / rotorInertia;
		if (crashed || rotorRate < 0f) {
			// A crashed rotor spins down at four times nominal speed per second, so it stops
			// within 0.25 s; otherwise a negative speed is clamped to 0.
			rotorRate = crashed ? Math.max(0f, rotorRate - 4f * nominalRate * dt) : 0f;
		}
		// the fuselage takes the engine's reaction instead of the rotor's drag torque
		moment.setY(moment.getY() - rotorMoment.getY() - direction * engine);

		// gravity and fuselage drag
		float speed = air.length();
		// Fuselage drag is 0.5·ρ·FuselageDrag·|v|·v against the air velocity; 10 m/s at the
		// defaults gives about 1.8 N.
		force.addY(-mass * GRAVITY);
		force.addX(-0.5f * airDensity * fuselageDrag * speed * air.getX());
		force.addY(-0.5f * airDensity * fuselageDrag * speed * air.getY());
		force.addZ(-0.5f * airDensity * fuselageDrag * speed * air.getZ());

		// The ground forces add to the already summed force and moment, and the blade strike check
		// uses the pose before integration.
		groundContact();
		checkBladeStrike();

		// The forces are applied only after every contribution has been summed.
		applyImpulse(force, moment);
		integrate();
		turnRotors(dt);
	}

	/**
	 * Springs with damping and friction at the contact points below the ground; a body sunk deeper
	 * than 5 cm is lifted out first.
	 */
	private void groundContact() {
		// onGround is recomputed every step by the second pass below.
		onGround = false;
		float deepest = 0f;
		for (int i = 0; i < contacts.length; i++) {
			rotateWithOffset(worldPoint, contacts[i]);
			deepest = Math.max(deepest, WorldBuilder.getGroundHeight(worldPoint.getX(), worldPoint.getZ()) - worldPoint.getY());
		}
		// A body sunk 8 cm is raised 3 cm, leaving 5 cm for the spring. A downward velocity is
		// cleared so it does not drive the body back in.
		if (deepest > 0.05f) {
			position.addY(deepest - 0.05f);
			if (velocity.getY() < 0f) {
				velocity.setY(0f);
				updateLocalVelocity();
			}
		}
		// Viscous cap on friction; at 3.5 kg it is 175 N per m/s of sliding.
		float tangentialDamping = 50f * mass;
		for (int i = 0; i < contacts.length; i++) {
			rotateWithOffset(worldPoint, contacts[i]);
			float depth = WorldBuilder.getGroundHeight(worldPoint.getX(), worldPoint.getZ()) - worldPoint.getY();
			if (depth <= 0f) {
				continue;
			}
			onGround = true;
			// velocity of the point: v + R(w x p)
			temp2.cross(angularVelocity, contacts[i]);
			rotateVector(temp, temp2);
			temp.add(velocity);
			// A spring-damper along world y that can push but never pull.
			float normal = Math.max(0f, groundStiffness * depth - groundDamping * temp.getY());
			float slide = (float) Math.sqrt(temp.getX() * temp.getX() + temp.getZ() * temp.getZ());
			float fx = 0f, fz = 0f;
			if (slide > 1e-6f) {
				// Friction is the smaller of Coulomb friction and the viscous cap, so slow sliding
				// is damped in proportion to its speed; at 1 cm/s and 3.5 kg the force is 1.75 N.
				float f = Math.min(groundFriction * normal, tangentialDamping * slide) / slide;
				fx = -f * temp.getX();
				fz = -f * temp.getZ();
			}
			force.addX(fx);
			force.addY(normal);
			force.addZ(fz);
			// body moment: R^T((R p) x F)
			temp.set(fx, normal, fz);
			rotateVector(temp2, contacts[i]);
			worldPoint.cross(temp2, temp);
			inverseRotateVector(temp, worldPoint);
			moment.add(temp);
		}
	}

	/** The rotor strikes when the lowest point of its disc is below the ground. */
	private void checkBladeStrike() {
		// Only a rotor turning at 10 % of nominal speed or more can strike, and only once until
		// reset.
		if (crashed || rotorRate < 0.1f * nominalRate) {
			return;
		}
		rotateWithOffset(worldPoint, mainPosition);
		// orientation(1, 1) is taken as the cosine of the tilt, so the disc dips by R·sqrt(1 −
		// upY²). Tilted 30° with R 0.7 m, its lowest point is 0.35 m below the hub.
		float upY = orientation.get(1, 1);
		float lowest = worldPoint.getY() - rotorRadius * (float) Math.sqrt(Math.max(0f, 1f - upY * upY));
		if (lowest < WorldBuilder.getGroundHeight(worldPoint.getX(), worldPoint.getZ())) {
			crashed = true;
			// The crash is counted in the statistics once, when it happens.
			StatisticsSettings.getInstance().incrementCrashNumber();
		}
	}

	private void turnRotors(float dt) {
		// The main angle turns with direction and is wrapped into 0..2π; the tail angle runs at
		// tailRatio times the speed and always forward.
		rotorAngle = (rotorAngle + direction * rotorRate * dt) % TWO_PI;
		if (rotorAngle < 0f) {
			rotorAngle += TWO_PI;
		}
		tailAngle = (tailAngle + rotorRate * tailRatio * dt) % TWO_PI;
	}

	private void updateTextField() {
		long now = System.currentTimeMillis();
		// Updated at most every 200 ms, with the height above lowestPoint rounded to the
		// centimetre.
		if (textField != null && now - textTime > 200) {
			textTime = now;
			textField.setText(Math.round(getRotorRpm()) + " rpm, " + Math.round(100f * (position.getY() - lowestPoint)) / 100f + " m");
		}
	}

	/**
	 * Takes the newest state of a remote pilot: pose, velocity, angular velocity (ef), rotor speed,
	 * stall, inputs and crash flag.
	 */
	@Override
	public void onEvent(StatusHolder event) {
		event.copyTo(status);
		orientation.m00(status.rot00);
		orientation.m01(status.rot01);
		orientation.m02(status.rot02);
		orientation.m10(status.rot10);
		orientation.m11(status.rot11);
		orientation.m12(status.rot12);
		orientation.m20(status.rot20);
		orientation.m21(status.rot21);
		orientation.m22(status.rot22);
		position.set(status.posX, status.posY, status.posZ);
		velocity.set(status.velX, status.velY, status.velZ);
		angularVelocity.set(status.efX, status.efY, status.efZ);
		// Speed ratios and normalized inputs are scaled back with this body's own nominalRate,
		// maxPitch and tailRange, the inverse of copyStatus.
		rotorRate = status.relativeOmegaRotor * nominalRate;
		stall = status.stallRateForDisplay;
		crashed = status.isCrashing > 0f;
		collective = status.pitch * maxPitch;
		rollInput = status.roll;
		nickInput = status.nick;
		tailPitch = status.yaw * tailRange;
		updateSkewMatrices();
		updateLocalVelocity();
	}

	/**
	 * Writes this body's state into a status for the other pilots (the counterpart of onEvent).
	 */
	public void copyStatus(RemoteStatus out) {
		out.rot00 = orientation.get(0, 0);
		out.rot01 = orientation.get(0, 1);
		out.rot02 = orientation.get(0, 2);
		out.rot10 = orientation.get(1, 0);
		out.rot11 = orientation.get(1, 1);
		out.rot12 = orientation.get(1, 2);
		out.rot20 = orientation.get(2, 0);
		out.rot21 = orientation.get(2, 1);
		out.rot22 = orientation.get(2, 2);
		out.posX = position.getX();
		out.posY = position.getY();
		out.posZ = position.getZ();
		out.velX = velocity.getX();
		out.velY = velocity.getY();
		out.velZ = velocity.getZ();
		out.efX = angularVelocity.getX();
		out.efY = angularVelocity.getY();
		out.efZ = angularVelocity.getZ();
		// Inputs are sent normalized: collective / maxPitch and tail pitch / tailRange.
		out.pitch = collective / maxPitch;
		out.roll = rollInput;
		out.nick = nickInput;
		out.yaw = tailPitch / tailRange;
		out.relativeOmegaRotor = rotorRate / nominalRate;
		// The axis and rotor speed ratios are the same value, as are the sound and display shares.
		out.relativeOmegaRotorAxis = rotorRate / nominalRate;
		out.stallRateForSound = stall;
		out.stallRateForDisplay = stall;
		out.tailSaturationForSound = getTailRotorLoad();
		out.tailSaturationForDisplay = getTailRotorLoad();
		out.isCrashing = crashed ? 1f : 0f;
	}

	@Override
	public boolean isSleeping() {
		// Sleeping requires ground contact, a rotor under 1 rad/s and an almost still body.
		return onGround && rotorRate < 1f && velocity.length() < 0.01f && angularVelocity.length() < 0.01f;
	}

	@Override
	public boolean isAirborne() {
		return !onGround;
	}

	/**
	 * @return the height of the body's lowest point above its origin (negative below); reset puts
	 *         the origin this much below the ground height, so the skids stand on the ground
	 */
	@Override
	public float getHeight() {
		return lowestPoint;
	}

	@Override
	public void setInput(InputDevice input) {
		this.input = input;
	}

	@Override
	public InputDevice getInput() {
		return input;
	}

	/** The field shows rotor rpm and height, updated a few times a second. */
	@Override
	public void bindTextField(JTextField field) {
		textField = field;
	}

	// ---------------------------------------------------------------- rotor state

	/** @return the main rotor speed in revolutions per minute */
	public float getRotorRpm() {
		return rpmOf(rotorRate);
	}

	/** @return rotor speed / full-throttle speed (the same for main and tail rotor) */
	public float getRotorSpeedRatio(int rotor) {
		// The rotor index is ignored; the tail turns at a fixed ratio of the same speed.
		return rotorRate / nominalRate;
	}

	/** @return the angle of the main (0) or tail (1) rotor, radians */
	public float getRotorAngle(int rotor) {
		return rotor == 1 ? tailAngle : rotorAngle;
	}

	/** @return the stalled share of the main rotor, 0..1 */
	public float getStall() {
		return stall;
	}

	/** @return the throttle curve output, 0..1 */
	public float getThrottle() {
		return throttle;
	}

	/** @return the collective pitch, radians */
	public float getPitchInput() {
		return collective;
	}

	/** @return the tail rotor pitch without the hover trim, radians */
	public float getYawInput() {
		return tailPitch;
	}

	/** @return the roll stick, -1..1 (+1 = right) */
	public float getRollInput() {
		return rollInput;
	}

	/** @return the nick stick, -1..1 (+1 = nose up) */
	public float getNickInput() {
		return nickInput;
	}

	public boolean isCrashed() {
		return crashed;
	}

	public Tuple3f getBase(int rotor) {
		// Reuses mainBase, so the next call overwrites the returned point; callers must copy it if
		// they keep it.
		rotateWithOffset(mainBase, mainPosition);
		return mainBase;
	}

	public Tuple3f getTip(int rotor) {
		// The tip circles the hub in the body's x–z plane, with angle 0 at +Z and π/2 at +X.
		temp.set(mainPosition.getX() + rotorRadius * (float) Math.sin(rotorAngle), mainPosition.getY(),
				mainPosition.getZ() + rotorRadius * (float) Math.cos(rotorAngle));
		rotateWithOffset(mainTip, temp);
		return mainTip;
	}

	public float getRotorSpeed(int rotor) {
		// Clamped to 0..1, unlike getRotorSpeedRatio.
		return Math.max(0f, Math.min(1f, rotorRate / nominalRate));
	}

	public Tuple3f getTailBase() {
		rotateWithOffset(tailBase, tailPosition);
		return tailBase;
	}

	public Tuple3f getTailTip() {
		// The blade direction is tailAxis × (0, sin, cos), scaled to tailRadius; when the two are
		// nearly parallel, +Y is used instead.
		temp2.set(0f, (float) Math.sin(tailAngle), (float) Math.cos(tailAngle));
		temp.cross(tailAxis, temp2);
		if (temp.length() < 1e-3f) {
			temp.set(0f, 1f, 0f);
		}
		temp.normalize();
		temp.mul(tailRadius);
		temp.add(tailPosition);
		rotateWithOffset(tailTip, temp);
		return tailTip;
	}

	public float getTailRotorLoad() {
		return Math.min(1f, Math.abs(tailPitch) / tailRange);
	}

	public float getMainRotorLoad() {
		return Math.min(1f, Math.abs(collective) / maxPitch);
	}

	public float getMainRotorSpeed(int rotor) {
		return getRotorSpeed(rotor);
	}

	public boolean isRotorStopped() {
		// Counts as stopped below 5 % of nominal speed, or after stop().
		return stopped || rotorRate < 0.05f * nominalRate;
	}
}
