package app.control;

import app.demo.session.AppContext;
import app.demo.session.TargetSelector;
import app.paths.ModelCatalog;
import app.scene.HelicopterEvent;
import app.scene.ObjModel;
import app.scene.SceneObject;
import app.scene.loader.ModelFactory;

/**
 * Loads a known model as a scene, activates and deactivates it and
 * hands a replay track to its physics body.
 */
public final class SceneController {
	/**
	 * The current scene to manage, if any.
	 */
	private SceneObject scene;
	
	/**
	 * Whether the scene has been added to the application.
	 */
	private boolean sceneActive;
    
    /**
     * A reference to our main application instance.
     */
    private AppContext context;
	
	/**
	 * Default constructor initializing our boolean flags etc.
	 * 
	 * @param context
	 * 		a reference to our application instance
	 */
	public SceneController(AppContext context) {
		scene = null;
		sceneActive = false;
        
        this.context = context;
	}
	
	/**
	 * Deactivates the scene and removes it.
	 */
	public final void unloadScene() {
		setSceneActive(false);
		scene = null;
	}
	
	/**
	 * Loads the given model as the new scene, unless it is already
	 * loaded. Unknown models leave no scene.
	 * 
	 * @param event - the model to load
	 */
	public final void loadScene(ObjModel event) {
		if(scene != null) {
			// Loading the same model name again keeps the current scene and its active state.
			if(scene.createRenderable().getName().equals(event.getName())) { 
				//already loaded
				return;
			}	//then unload the old model
			// Deactivates first, so the removal event fires while the old scene is still set.
			unloadScene();
		}
			
		// The old scene was already unloaded, so an unknown model leaves nothing loaded.
		if (ModelCatalog.isUnknownModel(event.getName())) {
			scene = null;
			return;
		}
		
		scene = ModelFactory.load(event.getName(),
			event.getOptions(), false, this.context, true, false);
	}
	
	/**
	 * Activates or deactivates the scene. Activation adds it to the
	 * application; without a scene (unknown model) it does nothing.
	 * Deactivation removes it, drops the scene and refreshes the target
	 * selector.
	 * 
	 * @param value - is it actived now?
	 */
	public final void setSceneActive(final boolean value) {
		// Repeated calls with the same value do nothing, so add and remove events fire once per
		// change.
		if(value == true && sceneActive) { 
			return; //then nothing happens
		} else if(value == false && !sceneActive) {
			return;
		} else if(value == true) {
			// An unknown model left no scene, so there is nothing to add.
			if (scene == null) {
				return;
			}
			scene.reset(false);
			
			//fire event to add it to the world
			context.fireObjectAdded(new HelicopterEvent(scene, context.getWorld()));
            // Collisions are applied only after the add event has been fired.
            scene.applyCollisions();
			sceneActive = true;
			return;
		}
		
		//scene shall be deactivated: first fire event
		context.fireObjectRemoved(new HelicopterEvent(scene, context.getWorld()));
        
        //remove it
        scene = null;
		
		// The removal event above was built while scene was still set; the flag is cleared only
		// afterwards.
		sceneActive = false;
        
        // Runs after scene is null, so the refresh no longer sees the removed scene.
        TargetSelector.getInstance().refreshTarget();
	}
	
	/**
	 * Hands the replay track to the scene's physics body, if there is a scene.
	 * 
	 * @param track
	 * 		the track the body follows from now on
	 */
	public final void forwardInput(final AnimationTrack track) {
		if (scene != null) {
			scene.getPhysicsBody().loadState(track);
		}
	}
	
	/**
	 * Stops the scene's physics body, if there is a scene.
	 */
	public final void release() {
		if(scene != null) {
			scene.getPhysicsBody().stop();
		}
	}

	/**
	 * Returns the current scene, or null if there is none.
	 */
	public final SceneObject getScene() {
		return scene;
	}
}
