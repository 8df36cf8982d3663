/*
 * Defines a scene object of type "Balloon" that is not solid and casts a shadow only on the
 * ground, and only when the shadow settings enable it for balloons. The setters only store a body
 * model and a shadow model. Neither takes effect until applyModels passes both to replaceModel, so
 * both setters should be called first.
 */
package app.scene;

import app.demo.session.AppContext;
import app.model.ModelGroup;
import app.settings.ShadowSettings;

public final class BalloonObject extends SceneObject {

        private ModelGroup bodyModel;
	private ModelGroup shadowModel;	
	
	/**
	 * Creates new BalloonObject
	 * @param name Name of the balloon
	 * @param listener World context
	 */
	public BalloonObject(String name, AppContext listener) {
		super(name, "Balloon", false, listener);
		
		this.shadowOnGround = ShadowSettings.getInstance().isShadowOfBalloon();
		this.shadowOnBoxTop = false;
		this.shadowOnBoxSide = false;
		this.isSolid = false;
		
		// The flags are set before this call, so the colour and texture maps are built from a
		// fully configured object.
		this.createMaps();
	}
	
	@Override
	public final Model3D createRenderable() {
		// The renderable is always placed at the origin, unlike PhysicalBody, which uses its
		// stored position.
		return new BalloonModel(this.name, 0, 0, 0);
	}
        
	public final void setBodyModel(ModelGroup model) {
		this.bodyModel = model;
	}
	
	public final void setShadowModel(ModelGroup model) {
		this.shadowModel = model;
	}
	
	public final void applyModels() {
		replaceModel(this.bodyModel, this.shadowModel);		
	}
}
