package app.scene;

import java.util.StringTokenizer;
import java.util.Vector;

import game.blade.Effect;
import app.input.ControllerSet;
import app.demo.session.AppContext;
import app.model.ModelGroup;
import app.physics.RigidBody;
import app.scene.loader.ModelFactory;

import org.openmali.vecmath2.Point3f;
import org.xith3d.loop.UpdatingThread;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.TransformGroup;

/**
 * A scene-graph group holding one TransformGroup. Models and components go beneath it, and
 * setPhysicsBody hands that transform to the body.
 */
public abstract class SceneObject extends Group {
	
	protected String name;
	protected String type;
	private TransformGroup transform;
	
	//Associated physics body
	private RigidBody physicsBody;
	
	//Managed effects
	private Vector effects;
	
	//Main model
	private ModelGroup mainModel;
	//Secondary model
	private ModelGroup secondaryModel;	
	
	//Attributes
	//Casts its shadow on the ground
	protected boolean shadowOnGround;
	//Casts its shadow on the top of a box (and then also gets an explosion effect)
	protected boolean shadowOnBoxTop;
	//Casts its shadow on the side of a box
	protected boolean shadowOnBoxSide;
	protected boolean isSolid;
	
	private float scale = 1;
	
	//World
	protected AppContext world;
	
	//Components
	private Vector components;
	
	/**
	 * Set by the first applyCollisions that adds an explosion. Nothing here clears it, so reset
	 * does not allow a second explosion.
	 */
	private boolean explosionTriggered=false;
	
	private ChoiceModel colorMap;
	private PresetModel textureMap;
		
	//Constructor
	public SceneObject(String name, String type, boolean autoAttach, AppContext listener) {		
		this.name = name;
		this.type = type;
		this.setName(name);
		
		this.world = listener;
		
		//Create transform
		this.transform = new TransformGroup();
		
		this.addChild(this.transform);

		//Effects
		this.effects = new Vector();
		
		//Components
		this.components = new Vector();
	}

    /**
     * Builds the color and texture map models
     */
	protected final void createMaps() {
		//Preset models
		this.colorMap = new ChoiceModel(this.name, this);
		// Until createMaps runs, both maps are null and parseAppearance skips them. Subclasses
		// call it at the end of their constructors.
		this.textureMap = new PresetModel(this.name, this);
	}
	
	/**
	 * Adds a component
	 * @param component Component to be added
	 */
	public final void addComponent(Environment component) {
    // Duplicates by equals are ignored, so attaching and adding the root happen at most once per
    // component.
    if (this.components.indexOf(component) == -1) {
			this.components.addElement(component);
			component.attach(this.transform);
			this.addChild(component.getRoot());
		}
	}
	
	private boolean hasComponentFor(SceneObject argObject) {
		for (int i=0; i<this.components.size(); i++) {
                        // A component with no target stands for the ground and matches only a null
                        // argument. Other targets are compared with equals.
                        if (((Environment)this.components.get(i)).getTarget() == null) {
						if (argObject==null)
							return true;
				} else if (((Environment)this.components.get(i)).getTarget().equals(argObject)) {
					return true;
				}
		}
		return false;
	}
	
	/**
	 * A shadow is added only if no component already targets that body, so repeated calls add
	 * nothing new. The ground shadow needs shadowOnGround. A shadow on another body is added only
	 * if it is a Box and this object casts its shadow on a box top or side.
	 */
	public final void applyCollisions() {
		//Shadow on the ground
		if (this.shadowOnGround && !hasComponentFor(null))
      ModelFactory.addGroundShadow(this, this.type);		
		
		//Shadows on all other bodies except itself
		Vector vector = this.world.getSceneObjects();
		for (int i=0; i<vector.size(); i++) {
                        boolean addBody;
			SceneObject obstacle = (SceneObject)vector.get(i);
			if (obstacle == null)
				addBody=this.shadowOnGround;
				else
                                if (!obstacle.equals(this)) {
					if (obstacle.type.equals("Box") && (this.shadowOnBoxTop || this.shadowOnBoxSide))
                                                addBody=true;
                                        else addBody=false;
                                }
                                else addBody=false;
			
			if (addBody && !hasComponentFor(obstacle)) {
				if (obstacle.type.equals("Box"))
                                        ModelFactory.addBoxShadow(this, obstacle, this.shadowOnBoxTop, this.shadowOnBoxSide);
                                else
					ModelFactory.addBoxShadow(this, obstacle, true, true);
			}
		}
				
		//Explosion
		if (this.shadowOnBoxTop && !explosionTriggered) {
			ModelFactory.addExplosion(this);
			explosionTriggered=true;
		} 
	}
	
	public final AppContext getWorld() {
		return this.world;
	}	

	
	public final ModelGroup getMainModel() {
		return this.mainModel;
	}
	
	
	/**
	 * The transform's children are checked first, so the main model is never added twice and is
	 * removed only when present.
	 */
	public final void setMainModelVisible(boolean visible) {
		if (visible) {
                        //make visible
			int numChildren = this.transform.numChildren();
			for (int i=0; i<numChildren; i++) {
				if (this.transform.getChild(i).equals(this.mainModel))
                                        return;		
                        }
			//not yet added -> re-add it
			this.transform.addChild(this.mainModel);
		} else {
			//make invisible
			int numChildren = this.transform.numChildren();
			for (int i=0; i<numChildren; i++) {
				if (this.transform.getChild(i).equals(this.mainModel)) {
			               //remove
				       this.transform.removeChild(this.mainModel);
				       return;
                                }
			}
		}
	}
	
	public final void setMainModel(ModelGroup model) {
		this.mainModel = model;
		this.transform.addChild(model);
	}
	
	public final void replaceModel(ModelGroup newMainModel, ModelGroup shadowModel) {
		// Swaps the main model. Then, for each component, it clears the model group, detaches the
		// root, inserts shadowModel, reattaches to the transform and re-adds the root, so every
		// component ends up holding shadowModel.
		this.transform.removeChild(this.mainModel);
		this.mainModel = newMainModel;
		this.transform.addChild(newMainModel);
		for (int i=0; i<this.components.size(); i++) {
			
			((Environment)this.components.get(i)).getModelGroup().removeAllChildren();
			this.removeChild(((Environment)this.components.get(i)).getRoot());
			((Environment)this.components.get(i)).getModelGroup().addChild(shadowModel);
			((Environment)this.components.get(i)).attach(this.transform);
			
			this.addChild(((Environment)this.components.get(i)).getRoot());
		}			
	}
	
	
	public final RigidBody getPhysicsBody() {
        return this.physicsBody;
	}
	
	public final void setPhysicsBody(RigidBody body) {
        this.physicsBody = body;
		// The body receives this transform. setControllerSet, setPosition and readTransform all
		// use the body and need this call first.
		this.physicsBody.setTransformGroup(this.transform);
	}

	public final Vector getEffects() {
        return this.effects;
	}
	
	public final void addEffect(Effect effect) {
        this.effects.add(effect);
	}
	
	public final void setControllerSet(ControllerSet controllers) {
		this.physicsBody.setControllerSet(controllers);
	}
	
	public final float getScale() {
		return this.scale;
	}
	
	public final void setScale(float value) {
		this.scale = value;
		this.transform.getTransform().setScale(scale);
	}
	
	/**
	 * The stored scale is not changed: with scale 2, applyScale(1.5) sets 3 while getScale still
	 * returns 2. Before setScale the scale is 1.
	 */
	public final void applyScale(float factor) {
		this.transform.getTransform().setScale(this.scale*factor);
	}
	
	/**
	 * Resets the physics state and the scale factor
	 */
	public void reset(boolean resetPhysics) {
        //Physics
        if (resetPhysics && this.physicsBody != null) {
        	this.physicsBody.reset();
        }
        
        this.applyScale(1);
	}
	
	public final void setPosition(Point3f position) {
		this.physicsBody.setInitialPosition(position.getX(), position.getY(), position.getZ());
	}
	
	public final String getObjectName() {
		return name;
	}
	
	public final String getType() {
		return type;
	}

	public final void setType(String newType) {
		this.type = newType;
	}

	public final void readTransform(float[] values) {
        this.physicsBody.getPosition().get(values);
	}
	
	public final ModelGroup getSecondaryModel() {
		return this.secondaryModel;
	}
	
	public final void setSecondaryModelFrom(ModelGroup model) {
		this.secondaryModel = model;
	}
	
	public abstract Model3D createRenderable();	
	
	/**
	 * Updates the components and effects
	 *
	 * @param elapsedTime Elapsed time
	 */
	public void update(long elapsedTime, long worldTime, UpdatingThread.TimingMode timingMode) {
		// Components update before effects on each call.
		for (int i=0; i<components.size(); i++) {
			((Environment)components.get(i)).update(transform);
		}		
		for (int i=0; i<this.effects.size(); i++) {
                ((Effect)this.effects.elementAt(i)).update();
        }
	}
	
	public final void updateComponents() {
		for (int i=0; i<this.components.size(); i++) {
			// Null entries are skipped.
			if (((Environment)this.components.elementAt(i))!=null)
				((Environment)this.components.elementAt(i)).refresh();
		}
	}
	
	/**
	 * Returns the color mapping model
	 * @return Color mapping model
	 */
	public final ChoiceModel getColorMap() {
		return this.colorMap;
	}
	

	public final PresetModel getTextureMap() {
		return this.textureMap;
	}	
	
	public final void parseAppearance(String encodedValue) {
		// Sections are split by "&", and each starts with "colors" or "textures" in any case,
		// followed by ":"-separated index/value pairs. Example: "colors:0:3:1:5&textures:2:1" sets
		// colour choices 0 to 3 and 1 to 5, and texture preset 2 to 1. Sections with any other
		// name are ignored.
		StringTokenizer valueTknzr = new StringTokenizer(encodedValue, "&");
		while (valueTknzr.hasMoreTokens()) {
			boolean isColor = false;
			boolean isTexture = false;
			StringTokenizer tknzr = new StringTokenizer(valueTknzr.nextToken(), ":");
			//Is there any token that matches "colors:" or "textures:"
			if (tknzr.hasMoreTokens()) {
				String option = tknzr.nextToken();
				if (option.equalsIgnoreCase("colors"))
					isColor = true;
				else if (option.equalsIgnoreCase("textures"))
					isTexture = true;
			}
			//For each color/texture do
			while ((isColor || isTexture) && tknzr.hasMoreTokens()) {
				int index = -1;
				int color = -1;
				// Each token is consumed before it is parsed, so a bad token is not retried. A
				// missing or non-numeric value leaves index or color at -1, and that pair is
				// skipped, as are negative values.
				try {
					index = Integer.parseInt(tknzr.nextToken());
					color = Integer.parseInt(tknzr.nextToken());
				} catch (Exception ex) {
					System.out.println("Problems while analyzing texture and color string " + encodedValue);
				}
				if (index >= 0 && color >= 0) {
					// Errors from setChoice or setPreset are printed, and the remaining pairs are
					// still processed.
					try {
						//Apply textures/colors
						if (isColor && this.colorMap != null)
							this.colorMap.setChoice(index, color, false);
						else if (isTexture && this.textureMap != null)
							this.textureMap.setPreset(index, color, false);
					} catch (Exception ex) {
						System.out.println("Texture-Color-String "+encodedValue+" does not match the heli model "+this.getName());
					}
				}
						
			}
		}
		
	}
}
