package app.scene;

import app.demo.session.AppContext;
import app.settings.ShadowSettings;

/**
 * A scene object whose shadow flags come from the shadow settings chosen by its type
 * string.
 */
public final class PhysicalBody extends SceneObject {
 
	private float[] utilityPosition;
	

	@Override
	public final Model3D createRenderable() {
		return new UtilityEntry(this.name, this.type, this.utilityPosition[0], this.utilityPosition[1], this.utilityPosition[2]);
	}	
	
	/**
	 * Creates new PhysicalBody
	 * @param name Name of the body
	 * @param type Type of the body
	 * @param listener World context
	 */
	public PhysicalBody(String name, String type, AppContext listener) {
		super(name, type, true, listener);
		
		// The position is zeroed until setUtilityPosition is called, so createRenderable before that
		// passes 0, 0, 0.
		this.utilityPosition=new float[3];
		
		// Type names match case-sensitively, and any other type gets every flag false.
		if (this.type.equals("Box")) {
			this.shadowOnGround = ShadowSettings.getInstance().isShadowOfBox();
			this.shadowOnBoxTop = false;
			this.shadowOnBoxSide = false;
			this.isSolid = false;
		} else if (this.type.equals("DynamicBox")) {
			this.shadowOnGround = ShadowSettings.getInstance().isShadowOfDynamicBox();
			this.shadowOnBoxTop = false;
			this.shadowOnBoxSide = false;
			this.isSolid = false;
		} else if (this.type.equals("DynamicBall")) {
			this.shadowOnGround = ShadowSettings.getInstance().isShadowOfDynamicBall();
			this.shadowOnBoxTop = false;
			this.shadowOnBoxSide = false;
			this.isSolid = false;
		} else if (this.type.equals("Pylon")) {
			this.shadowOnGround = ShadowSettings.getInstance().isShadowPylonOnGround();
			this.shadowOnBoxTop = ShadowSettings.getInstance().isShadowPylonOnBoxTop();
			this.shadowOnBoxSide = ShadowSettings.getInstance().isShadowPylonOnBoxSide();
			this.isSolid = false;
		} else {
			this.shadowOnGround = false;
			this.shadowOnBoxTop = false;
			this.shadowOnBoxSide = false;
			this.isSolid = false;
		}
		
		this.createMaps();
	}
	
	/**
	 * Keeps the caller's array, which createRenderable reads at indices 0 to 2.
	 */
	public final void setUtilityPosition(float[] values) {
		this.utilityPosition = values;
	}
}
