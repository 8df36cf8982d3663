/*
 * Serves two unrelated uses, and which fields are live depends on the constructor used. As a
 * level, it owns a Group of lights and model nodes plus a sky box pass. It stores each light's
 * base colour so that setLightness can rescale lights and sky tint from those bases, never
 * compounding. As a shadow component, it keeps a TransformGroup root whose matrix update rebuilds
 * from the owner's transform. It puts the shadow on the ground or on a box top, and detaches the
 * model group where no surface is found.
 */
package app.scene;

import app.model.ModelGroup;
import app.physics.emitter.Emitter;
import app.world.WorldBuilder;

import java.util.Vector;

import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.Matrix4f;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.render.RenderPass;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Light;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.TransformGroup;
import org.xith3d.scenegraph.primitives.SkyBox;

/**
 * Has two roles, chosen by the constructor.
 * <p>
 * Level: an airport as EnvironmentLoader builds it. One group holds the lights, the level parts
 * and the nodes of the level models; the sky box is a render pass of its own. The lightness
 * (0..100) scales the light colours and the sky box tint (getColor).
 * <p>
 * Component of a SceneObject: the owner's shadow. Its root hangs beside the owner's transform
 * group; each update lays the model group's content (ModelFactory puts a shared instance of the
 * owner's shadow model there) flat on the ground under the owner, or on the top of the target box
 * while the owner is over that box (hidden otherwise).
 */
public final class Environment {

    /** Height of the flattened shadow relative to the model's own height. */
    private static final float FLAT = 0.001f;

    /** Gap between the surface and the shadow. */
    private static final float LIFT = 0.01f;

    // level role

    private String basePath;
    /**
     * Holds the level type, which getBasePath pairs with the file to resolve the level.
     */
    private String levelName;
    private String name;
    private Group group;
    private final Colorf color = new Colorf(1f, 1f, 1f);
    private int lightness = 100;
    private Texture[] skyboxTextures;
    private SkyBox skyBox;
    private Vector landCollisionPoints = new Vector();
    /**
     * lights and lightColors are parallel. lightColors[i] holds the red, green and blue of
     * lights[i] at full lightness.
     */
    private Light[] lights = new Light[0];
    private float[][] lightColors = new float[0][];
    /**
     * Copied into by setLightDirection; the caller's vector is not kept.
     */
    private final Vector3f lightDirection = new Vector3f(0f, -1f, 0f);
    private final Vector parts = new Vector();

    // component role

    private SceneObject target;
    /**
     * root, modelGroup and ownerTransform are null for a level. group is null for a component.
     */
    private TransformGroup root;
    private Group modelGroup;
    private TransformGroup ownerTransform;

    /**
     * A level. getBasePath returns levelFilename and getLevelName the type, so that both
     * together resolve the level file again (PathResolver.resolve).
     */
    public Environment(String levelFilename, String type) {
        this.basePath = levelFilename;
        this.levelName = type;
        // The name starts as the level file and can be replaced by setName.
        this.name = levelFilename;
        this.group = new Group();
    }

    /**
     * The shadow component of owner on target; a null target means the ground. The owner's
     * transform comes through attach.
     */
    public Environment(SceneObject owner, SceneObject target) {
        this.target = target;
        this.root = new TransformGroup();
        this.modelGroup = new Group();
        // The model group starts under root. update takes it off and puts it back as a surface
        // appears or disappears.
        this.root.addChild(this.modelGroup);
    }

    // ---- level role ----

    public String getBasePath() {
        return basePath;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The group of lights, parts and nodes; null for a component. */
    public Group getGroup() {
        return group;
    }

    /** The sky box pass, or null. */
    public RenderPass getRenderPass() {
        return skyBox;
    }

    /** The tint of the sky box: grey of the lightness (white at 100). */
    public Colorf getColor() {
        return color;
    }

    public void setSkyboxTextures(Texture[] textures) {
        this.skyboxTextures = textures;
    }

    public Texture[] getSkyboxTextures() {
        return skyboxTextures;
    }

    public void setSkyBox(SkyBox skyBox) {
        this.skyBox = skyBox;
    }

    public void setLandCollisionPoints(Vector points) {
        this.landCollisionPoints = points;
    }

    /** Replaces the lights in the group; their colours now are the ones lightness 100 gives. */
    public void setLights(Light[] newLights) {
        // Old lights are detached first, so replacing the set never leaves stale lights in the
        // group.
        for (int i = 0; i < lights.length; i++) {
            group.removeChild(lights[i]);
        }
        lights = newLights;
        lightColors = new float[lights.length][];
        for (int i = 0; i < lights.length; i++) {
            Colorf c = lights[i].getColor();
            // Base colours are taken from the lights as given, so they must carry their
            // full-lightness colour when passed in.
            lightColors[i] = new float[] { c.getRed(), c.getGreen(), c.getBlue() };
            group.addChild(lights[i]);
        }
        // Re-applies the current lightness, so new lights at once match e.g. a level dimmed to 50.
        applyLightness();
    }

    public Light[] getLights() {
        return lights;
    }

    public void setLightDirection(Vector3f direction) {
        // The direction is stored but not applied to the lights here.
        lightDirection.set(direction);
    }

    public void addPart(Emitter part) {
        parts.add(part);
    }

    public Vector getParts() {
        return parts;
    }

    /** Adds a node of a level model to the group. */
    public void addNode(Node node) {
        group.addChild(node);
    }

    public int getLightness() {
        return lightness;
    }

    /** 0..100; scales the light colours and the sky box tint. */
    public void setLightness(int lightness) {
        // Clamped, e.g. 150 becomes 100 and -5 becomes 0.
        this.lightness = Math.max(0, Math.min(100, lightness));
        applyLightness();
    }

    private void applyLightness() {
        // Example at lightness 50: f = 0.5, the tint is grey (0.5, 0.5, 0.5), and a light based at
        // (1, 0.8, 0.6) becomes (0.5, 0.4, 0.3).
        float f = lightness / 100f;
        color.set(f, f, f);
        for (int i = 0; i < lights.length; i++) {
            lights[i].setColor(lightColors[i][0] * f, lightColors[i][1] * f, lightColors[i][2] * f);
        }
        // setSkyBox does not call this, so a sky box set later gets its tint at the next
        // setLightness or setLights.
        if (skyBox != null) {
            for (int i = 0; i < skyBox.getBranchGroup().numChildren(); i++) {
                Node face = skyBox.getBranchGroup().getChild(i);
                if (face instanceof Shape3D && ((Shape3D) face).getAppearance() != null) {
                    ((Shape3D) face).getAppearance().setColor(color);
                }
            }
        }
    }

    // ---- component role ----

    /** The node the owner adds beside its transform group. */
    public Node getRoot() {
        return root;
    }

    public SceneObject getTarget() {
        return target;
    }

    /** The group that holds the shadow model. */
    public Group getModelGroup() {
        return modelGroup;
    }

    /** Follows the owner's transform group from now on. */
    public void attach(TransformGroup transform) {
        this.ownerTransform = transform;
        // The shadow is placed at once, not only at the next refresh.
        update(transform);
    }

    /** Places the shadow again for the last attached transform. */
    public void refresh() {
        if (ownerTransform != null) {
            update(ownerTransform);
        }
    }

    /**
     * Projects the owner straight down: its rotation and scale are kept, its height squashed, and
     * it is placed on the surface under the owner's position.
     */
    public void update(TransformGroup transform) {
        // For a level, root is null, so this does nothing.
        if (root == null || transform == null) {
            return;
        }
        Matrix4f m = transform.getTransform().getMatrix4f();
        float x = m.get(0, 3);
        float z = m.get(2, 3);
        // NaN from either source means no surface under the owner, and then the shadow is hidden.
        float surface = (target == null) ? WorldBuilder.getGroundHeight(x, z) : getTopOf(target, x, z);
        boolean show = !Float.isNaN(surface);
        // Re-adds the model group only if an earlier call took it off.
        if (show && modelGroup.getParent() != root) {
            root.addChild(modelGroup);
        } else if (!show) {
            root.removeChild(modelGroup);
            return;
        }
        Matrix4f s = root.getTransform().getMatrix4f();
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                // Only row 1, the world-Y output, is scaled. With no rotation, a 2 m tall model
                // becomes 0.002 m high while keeping its footprint and heading.
                s.set(r, c, (r == 1) ? m.get(r, c) * FLAT : m.get(r, c));
            }
        }
        s.set(0, 3, x);
        // LIFT keeps the flattened shadow just above the surface, e.g. surface 3.0 gives height
        // 3.01.
        s.set(1, 3, surface + LIFT);
        s.set(2, 3, z);
        root.updateTransform();
    }

    /**
     * The top of the box object under (x, z), or NaN if (x, z) is beside it. Like
     * WorldBuilder.addBoxes, the box is its model's combined bounds moved by its position.
     */
    private static float getTopOf(SceneObject box, float x, float z) {
        ModelGroup model = box.getMainModel();
        // Without bounds or a TransformGroup first child, the box counts as absent and the shadow
        // stays hidden.
        if (model == null || model.getCombinedBounds() == null || box.numChildren() == 0
                || !(box.getChild(0) instanceof TransformGroup)) {
            return Float.NaN;
        }
        float[] b = model.getCombinedBounds();
        Matrix4f t = ((TransformGroup) box.getChild(0)).getTransform().getMatrix4f();
        float px = t.get(0, 3);
        float pz = t.get(2, 3);
        // Bounds are ordered minX, maxX, minY, maxY, minZ, maxZ. Only the box's translation is
        // added, e.g. x bounds -1..1 with the box at x 5 cover 4..6.
        if (x < b[0] + px || x > b[1] + px || z < b[4] + pz || z > b[5] + pz) {
            return Float.NaN;
        }
        // The top is the highest model Y plus the box's Y translation.
        return b[3] + t.get(1, 3);
    }
}
