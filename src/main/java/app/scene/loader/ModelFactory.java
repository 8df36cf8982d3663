/*
 * Turns files on disk into scene objects and nodes. Every loader reads its OBJ through readModel,
 * which returns null instead of throwing. It then wraps the model in a ModelGroup at scale 1 and
 * sets it as the main model before adding what depends on it: a body, rotors or colour choices.
 * Settings files are found beside the model by getSettingsPath. Shadows and explosions are added
 * to existing objects, and the loaders leave attaching to the scene to their callers.
 */
package app.scene.loader;

import app.demo.session.AppContext;
import app.effect.Explosion;
import app.model.ModelGroup;
import app.model.NightColors;
import app.paths.ModelCatalog;
import app.paths.ResourcePaths;
import app.physics.RigidBody;
import app.scene.BalloonObject;
import app.scene.EntityNode;
import app.scene.Environment;
import app.scene.ObjModel;
import app.scene.PhysicalBody;
import app.scene.SceneObject;
import app.scene.UtilityEntry;
import app.scene.debris.Debris;
import app.settings.Config;
import app.world.MeshPoint;
import app.world.WorldBuilder;
import app.zaldetro.FlightModel;

import java.io.File;
import java.io.IOException;

import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Tuple3f;
import org.xith3d.loaders.models.Model;
import org.xith3d.loaders.models.OBJLoader;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Transform3D;
import org.xith3d.scenegraph.TransformGroup;

import physics.body.Capsule;
import physics.body.Slab;

/**
 * Builds the scene objects from their files: helicopters (resources/models/helicopter/N/N.obj with
 * the settings N.xml beside it), utilities (resources/utils/...), the nodes of level mesh points,
 * the shadow components and effects of scene objects, and the blade sounds.
 */
public final class ModelFactory {

	/**
	 * Loads a helicopter. The main model is set before the flight model body is built (the body
	 * reads it), then the body, the scale and the rotor rig follow, and the colour and texture
	 * choices are read. The object is not attached: the caller queues it.
	 *
	 * @param objPath .obj path relative to the models folder, e.g. "helicopter/Logo600/Logo600.obj"
	 * @param options the object type; null gives "Helicopter"
	 * @param local the local player's helicopter: its body takes the controller input
	 * @param replay the helicopter of a replay overlay
	 * @param remote the helicopter of a remote pilot
	 * @return the EntityNode, or null for a model the catalog does not know or whose files are
	 *         missing
	 */
	public static SceneObject load(String objPath, String options, boolean local, AppContext app, boolean replay, boolean remote) {
		// Null and catalogue-unknown paths are rejected before any file is touched.
		if (objPath == null || ModelCatalog.isUnknownModel(objPath)) {
			System.out.println("Unknown model " + objPath);
			return null;
		}
		String file = ResourcePaths.getModelsPath() + objPath;
		String settingsPath = getSettingsPath(file);
		Model model = readModel(file);
		// Both files must exist, e.g. helicopter/Logo600/Logo600.obj also needs Logo600.xml in the
		// same folder.
		if (model == null || !new File(settingsPath).isFile()) {
			System.out.println("Problems while loading model " + file);
			return null;
		}
		// This one Config goes to the rotors and both choice maps, so a later saved colour or
		// texture choice is written into this file.
		Config settings = new Config(settingsPath);

		EntityNode entity = new EntityNode(objPath, options == null ? ObjModel.TYPE : options, new ObjModel(objPath, replay, remote), app);
		ModelGroup mainModel = new ModelGroup(model);
		mainModel.setScale(1f);
		entity.setMainModel(mainModel);
		entity.setPhysicsBody(new FlightModel(settingsPath, entity));
		entity.setScale(1f);
		RotorLoader.loadRotors(entity, mainModel, true, settings, app);
		// These follow setMainModel because ChoiceModel.load reads its groups from the main model.
		entity.getColorMap().load(settings);
		entity.getTextureMap().load(settings);
		// Only the local helicopter, and only with a context, gets the controller set.
		if (local && app != null) {
			entity.setControllerSet(app.getControllerSet());
		}
		return entity;
	}

	/** Same as load(String, String, boolean, AppContext, boolean, boolean). */
	public static SceneObject loadModel(String objPath, String options, boolean local, AppContext app, boolean replay, boolean remote) {
		return load(objPath, options, local, app, replay, remote);
	}

	/**
	 * Loads a utility: its model from the utils folder, its type and position from the entry. A
	 * DynamicBox gets a Slab body and a DynamicBall a Capsule body (settings from the .xml beside
	 * the model); the other types are static and their transform is placed directly, and a Box
	 * also becomes ground for WorldBuilder.
	 *
	 * @return the object, or null if the model is missing
	 */
	public static PhysicalBody loadUtility(UtilityEntry entry, AppContext app) {
		String file = ResourcePaths.getUtilsPath() + entry.getFile();
		Model model = readModel(file);
		if (model == null) {
			System.out.println("Problems while loading utility " + file);
			return null;
		}
		// Only the dynamic bodies below read this settings path.
		String settingsPath = getSettingsPath(file);
		String type = entry.getType();
		// A copy, so the entry's array and the one handed to the object are separate arrays.
		float[] position = entry.getPosition().clone();

		PhysicalBody utility = new PhysicalBody(entry.getFile(), type, app);
		ModelGroup mainModel = new ModelGroup(model);
		mainModel.setScale(1f);
		utility.setMainModel(mainModel);
		utility.setUtilityPosition(position);

		RigidBody body = null;
		// Only these two exact type names get a body. Every other type, such as Pylon or Heliport,
		// takes the static branch.
		if ("DynamicBox".equals(type)) {
			body = new Slab(settingsPath, 1, utility);
		} else if ("DynamicBall".equals(type)) {
			body = new Capsule(settingsPath, 1, utility, false, false);
		}
		if (body != null) {
			utility.setPhysicsBody(body);
			utility.setScale(1f);
			// A dynamic utility is positioned through setPosition only after its body is set.
			utility.setPosition(new Point3f(position[0], position[1], position[2]));
		} else {
			utility.setScale(1f);
			// the object's transform group is its first child (SceneObject's constructor)
			((TransformGroup) utility.getChild(0)).getTransform().setTranslation(position[0], position[1], position[2]);
			if ("Box".equals(type)) {
				// A Box is registered as ground at the same position its transform received.
				WorldBuilder.addBoxes(utility, position);
			}
		}
		return utility;
	}

	/**
	 * Loads a balloon of the balloon training: its model from the balloon folder, centred on its
	 * origin, and a Debris body of the model's half width (anchor 0 at the top, 1 at the bottom)
	 * that the lift pulls up until it is released. Released (burst), the balloon shows its
	 * remnant: the same model shrunk to 0.1 m radius. The object is not attached: the caller
	 * places and queues it.
	 *
	 * @param file e.g. "Balloon3.obj"
	 * @param mass kg
	 * @param lift upward force in N
	 * @param area cross-section for the air drag, m²
	 * @param inertia moment of inertia about each axis, kg·m²
	 * @return the balloon, or null if the model is missing
	 */
	public static BalloonObject createBalloon(String file, AppContext app, float mass, float lift, float area, float inertia) {
		Model model = readModel(ResourcePaths.getBalloonPath() + file);
		if (model == null) {
			System.out.println("Problems while loading balloon " + file);
			return null;
		}
		BalloonObject balloon = new BalloonObject(file, app);
		ModelGroup mainModel = new ModelGroup(model);
		mainModel.setScale(1f);
		balloon.setMainModel(mainModel);
		// The radius is half the model's X extent, e.g. bounds -0.3..0.3 give 0.3.
		float radius = (mainModel.getCombinedBounds()[1] - mainModel.getCombinedBounds()[0]) / 2;
		Debris body = new Debris(file, 0, balloon, mass, radius, area, inertia);
		body.resetWind(lift);
		balloon.setPhysicsBody(body);
		balloon.setScale(1f);
		// With radius 0.3, both remnants are scaled by 0.1/0.3 ≈ 0.33. Each call builds its own
		// group, so the body and shadow models are separate nodes.
		balloon.setBodyModel(shrunk(model, 0.1f / radius));
		balloon.setShadowModel(shrunk(model, 0.1f / radius));
		return balloon;
	}

	private static ModelGroup shrunk(Model model, float scale) {
		// Each call wraps a new shared instance of the model, so the groups it returns are
		// separate nodes.
		ModelGroup group = new ModelGroup(model.getSharedInstance());
		group.setScale(scale);
		group.getTransform().setScale(scale);
		return group;
	}

	/**
	 * A node for a mesh point of a level model whose shape type names a utility model
	 * (resources/utils/T/T.obj): that model, fitted into the point's box (half extents times
	 * scale; an axis without extent keeps the model's size times scale), rotated (radians about X,
	 * then Y, then Z) and centred on the point's position. Null for any other point. The
	 * environment is not needed.
	 */
	public static Node createNode(MeshPoint point, Environment environment) {
		String type = point.getShapeType();
		// A shape type names its own folder and file, e.g. "Pylon" reads utils/Pylon/Pylon.obj. A
		// null or empty type gives no node.
		Model model = (type == null || type.length() == 0) ? null : readModel(ResourcePaths.getUtilsPath() + type + "/" + type + ".obj");
		if (model == null) {
			return null;
		}
		ModelGroup centred = new ModelGroup(model);
		centred.setScale(1f);
		float[] b = centred.getCombinedBounds();
		// Centres the model by its own bounds, e.g. X bounds 0..2 shift it by -1, so the node's
		// rotation and scale act about its middle.
		centred.getTransform().setTranslation(-(b[0] + b[1]) / 2, -(b[2] + b[3]) / 2, -(b[4] + b[5]) / 2);

		float[] scale = new float[3];
		for (int a = 0; a < 3; a++) {
			float size = b[2 * a + 1] - b[2 * a];
			float extent = 2 * point.getExtent().getValue(a);
			// Example: a model 2 wide with half extent 3 and point scale 1 gets factor 6/2 = 3. A
			// zero size or extent leaves the factor at 1.
			scale[a] = point.getScale().getValue(a) * (size > 0 && extent > 0 ? extent / size : 1f);
		}
		Tuple3f r = point.getRotation();
		float cx = (float) Math.cos(r.getX()), sx = (float) Math.sin(r.getX());
		float cy = (float) Math.cos(r.getY()), sy = (float) Math.sin(r.getY());
		float cz = (float) Math.cos(r.getZ()), sz = (float) Math.sin(r.getZ());
		Matrix3f rotation = new Matrix3f();
		// The first product is Ry·Rx, so applied to a vector the X rotation comes first, then Y.
		rotation.mul(new Matrix3f(cy, 0, sy, 0, 1, 0, -sy, 0, cy), new Matrix3f(1, 0, 0, 0, cx, -sx, 0, sx, cx));
		// Rz is multiplied on the left, giving Rz·Ry·Rx, so Z is applied last.
		rotation.mul(new Matrix3f(cz, -sz, 0, sz, cz, 0, 0, 0, 1), rotation);

		TransformGroup node = new TransformGroup();
		Transform3D transform = node.getTransform();
		transform.set(rotation);
		transform.setScale(scale[0], scale[1], scale[2]);
		transform.setTranslation(point.getPosition());
		node.addChild(centred);
		return node;
	}

	/**
	 * Gives the object its shadow on the ground (the same for every type).
	 */
	public static void addGroundShadow(SceneObject object, String type) {
		addShadow(object, null);
	}

	/**
	 * Gives the object its shadow on the box, if it is cast on the box's top or side.
	 */
	public static void addBoxShadow(SceneObject object, SceneObject box, boolean top, boolean side) {
		// With neither top nor side, the object gets no box shadow component.
		if (top || side) {
			addShadow(object, box);
		}
	}

	/** A shadow component holding a shared instance of the shadow (secondary) or main model. */
	private static void addShadow(SceneObject object, SceneObject target) {
		Environment component = new Environment(object, target);
		// The secondary model, when present, is preferred over the main model for the shadow.
		ModelGroup shadowModel = object.getSecondaryModel() != null ? object.getSecondaryModel() : object.getMainModel();
		// Without any model, the component is still added, with an empty model group.
		if (shadowModel != null) {
			component.getModelGroup().addChild(shadowModel.getSharedModel());
		}
		object.addComponent(component);
	}

	/**
	 * Adds an explosion effect of the object's size, unless effects are off.
	 */
	public static void addExplosion(SceneObject object) {
		// An object with no world gets no effect.
		if (object.getWorld() == null) {
			return;
		}
		Explosion explosion = EffectFactory.create(object.getObjectName(), object.getWorld(), true, false, object.getScale());
		if (explosion != null) {
			object.addEffect(explosion);
		}
	}

	/**
	 * A blade sound: file, or fallback if file does not exist. A missing sound file stays silent.
	 *
	 * @param spatial heard from a position (WavPlayer)
	 */
	public static game.effects.Explosion loadSound(String file, String fallback, AppContext app, boolean spatial, boolean loop, float volume) {
		String path = file;
		// The fallback is used without checking that it exists, and a null fallback keeps the
		// original path.
		if (!new File(file).isFile() && fallback != null) {
			path = fallback;
		}
		return new game.effects.Explosion(path, spatial, loop, volume);
	}

	/** @return the settings file beside a model: ".obj" replaced by ".xml" */
	private static String getSettingsPath(String objFile) {
		int dot = objFile.lastIndexOf('.');
		// A dot counts only after the last '/', e.g. "a.b/model" gives "a.b/model.xml" and
		// ".../Logo600.obj" gives ".../Logo600.xml".
		return (dot > objFile.lastIndexOf('/') ? objFile.substring(0, dot) : objFile) + ".xml";
	}

	/**
	 * Reads an OBJ model; shapes named "name_RRGGBB_night" (NightColors) glow in that colour.
	 *
	 * @return the model, or null if the file is missing, unreadable or has no shapes
	 */
	private static Model readModel(String file) {
		// A missing file returns null without a message.
		if (!new File(file).isFile()) {
			return null;
		}
		Model model;
		try {
			model = OBJLoader.load(file);
		} catch (IOException e) {
			System.out.println("Problems while reading " + file + ": " + e.getMessage());
			return null;
		}
		Shape3D[] shapes = model.getShapes();
		// A model without shapes is treated like a missing one.
		if (shapes.length == 0) {
			return null;
		}
		float[] color = new float[3];
		// One colour array is refilled by each parse, and a new Colorf is built from its values
		// for every glowing shape.
		for (int i = 0; i < shapes.length; i++) {
			if (NightColors.parseNightColor(shapes[i].getName(), color) && shapes[i].getAppearance() != null) {
				shapes[i].getAppearance().getMaterial(true).setEmissiveColor(new Colorf(color[0], color[1], color[2]));
			}
		}
		return model;
	}
}
