/*
 * Loads camera behaviour settings from CameraSettings.xml in the application folder and keeps them
 * in fields read through getters. The file holds angles in degrees and inner-area fractions in
 * percent, while the fields and getters hold radians and plain fractions. The constructor converts
 * on read and saveCameraSettings converts back on write, so saveCameraSettings must be given
 * values in the same units the getters return. saveCameraSettings replaces every field at once,
 * writes all keys and then saves the file.
 */
package app.settings;

/**
 * Holds settings for the camera, stored in CameraSettings.xml.
 * 
 *  
 */
public final class CameraSettings extends XmlConfig {

    private boolean autoZoomOn;
    /**
     * Only the constructor clamps this value. saveCameraSettings stores whatever it is given, and
     * an out-of-range value is clamped again on the next load.
     */
    private float autoZoomFactor; // clamped to 0..1
	private boolean objectAutoZoomOn;
	private float objectAutoZoomFactor; 
	private boolean objectAutoZoomInnerZoomOn;
	private boolean autoZoomInnerZoomOn;
	private float objectAutoZoomReferenceDistance;
	private float autoZoomReferenceDistance;
	private boolean softCameraModeHorizontalOn;
	private boolean softCameraModeVerticalOn;
	/**
	 * Both angular velocities hold radians after the constructor's conversion, while the file
	 * stores degrees.
	 */
	private float maxAngularVelocityHorizontal;
	private float maxAngularVelocityVertical;
	private float timeConstantHorizontal;
	private float timeConstantVertical;
	private float  innerAreaFractionHorizontal; // fraction, stored as percent
	private float  innerAreaFractionVertical; // fraction, stored as percent
	/**
	 * Radians in the field and degrees in the file, like the angular velocities.
	 */
	private float defaultViewAngle;
    /**
     * The minimum value allowed for the field of view angle of a camera, in degrees.
     */
	private float minFieldOfViewDegree;
    /**
     * The maximum value allowed for the field of view angle of a camera, in degrees.
     */
	private float maxFieldOfViewDegree;
    /* Display mode when flying with first person view */
	private boolean fpvOn;
    /**
     * The first person view mode and distance are plain ints that fall back to 1 and 35. They are
     * saved without any conversion.
     */
    private int fpvRigidMode;    
    private int     fpvDistance;

	
	public CameraSettings() {
		super(app.paths.ResourcePaths.getApplicationPath() + "CameraSettings.xml");
		objectAutoZoomOn = getBoolean("ObjectAutoZoomOn",false);
		objectAutoZoomFactor = getFloat("ObjectAutoZoomFactor", false, 0.2f);
		objectAutoZoomInnerZoomOn = getBoolean("ObjectAutoZoomInnerZoomOn",false);
		objectAutoZoomReferenceDistance = getFloat("ObjectAutoZoomReferenceDistance", false, 100);
		autoZoomOn = getBoolean("AutoZoomOn",false);
		autoZoomInnerZoomOn = getBoolean("AutoZoomInnerZoomOn",false);
		autoZoomReferenceDistance = getFloat("AutoZoomReferenceDistance", false, 50);
		softCameraModeHorizontalOn = getBoolean("SoftCameraModeHorizontalOn",false);
		softCameraModeVerticalOn = getBoolean("SoftCameraModeVerticalOn",false);
		maxAngularVelocityHorizontal = getFloat("MaxAngularVelocityHorizontal", false, 180.0f); // degrees
		// 0.0174532890 is the degree-to-radian factor, so the fallback of 180 degrees becomes
		// about 3.14159. saveCameraSettings multiplies by 180/PI to write degrees again.
		maxAngularVelocityHorizontal*=0.0174532890f;
		maxAngularVelocityVertical = getFloat("MaxAngularVelocityVertical", false, 180.0f); // degrees
		maxAngularVelocityVertical *=0.0174532890f;
		defaultViewAngle = getFloat("DefaultViewAngle", false, 15.0f); // degrees
		defaultViewAngle*=0.0174532890f;
		timeConstantHorizontal = getFloat("TimeConstantHorizontal", false, 0.01f);
		timeConstantVertical = getFloat("TimeConstantVertical", false, 0.01f);
		autoZoomFactor = getFloat("AutoZoomFactor", false, 0.1f);
		// Clamps to the range 0..1, so a stored 1.5 becomes 1.0 and -0.2 becomes 0.
		// objectAutoZoomFactor gets no such clamp.
		if(autoZoomFactor<0)autoZoomFactor=0;
		if(autoZoomFactor>1.0)autoZoomFactor=1.0f;

		innerAreaFractionHorizontal = getFloat("InnerAreaFractionHorizontal", false, 0.0f); // Percent
		// Percent to fraction: a stored 25 becomes 0.25, and the fallback 0 stays 0.
		innerAreaFractionHorizontal*=0.01f;  
		innerAreaFractionVertical = getFloat("InnerAreaFractionVertical", false, 0.0f); // Percent
		innerAreaFractionVertical*=0.01f;  
		// The field of view limits stay in degrees, unlike defaultViewAngle, and are written back
		// unconverted.
		minFieldOfViewDegree = getFloat("MinFieldOfViewDegree", false, 5.0f);
		maxFieldOfViewDegree = getFloat("MaxFieldOfViewDegree", false, 25.0f);
        fpvOn = getBoolean("FPVon",false);
        fpvRigidMode = getInt("FPVrigidMode", false, 1);        
        fpvDistance = getInt("FPVdistance", false, 35);        
    }
	
	/**
	 * Takes every value in the units the getters return: radians for the angular velocities and
	 * the default view angle, and fractions for the inner areas. It replaces the fields first,
	 * then writes each key, with booleans as the text "true" or "false", and saves the file at the
	 * end.
	 */
	public final void saveCameraSettings(boolean autoZoomOn, 
										 		boolean softCameraModeHorizontalOn, 
										 		boolean softCameraModeVerticalOn, 
										 		float maxAngularVelocityHorizontal,
										 		float maxAngularVelocityVertical,
										 		float timeConstantHorizontal,
										 		float timeConstantVertical,
										 		float autoZoomFactor,
										 		float innerAreaFractionHorizontal,
										 		float innerAreaFractionVertical,
										 		float defaultViewAngle,
										 		boolean objectAutoZoomOn,
										 		float objectAutoZoomFactor,
												boolean objectAutoZoomInnerZoomOn,
												float objectAutoZoomReferenceDistance,
												boolean autoZoomInnerZoomOn,
												float autoZoomReferenceDistance,
										 		float minFieldOfViewDegree,
										 		float maxFieldOfViewDegree,
                        boolean fpvOn,
                        int     fpvRigidMode,
                        int     fpvDistance
            ) {
		this.autoZoomOn = autoZoomOn;
		this.softCameraModeHorizontalOn = softCameraModeHorizontalOn;
		this.softCameraModeVerticalOn 	= softCameraModeVerticalOn;
		this.maxAngularVelocityHorizontal = maxAngularVelocityHorizontal;
		this.maxAngularVelocityVertical = maxAngularVelocityVertical;
		this.timeConstantHorizontal = timeConstantHorizontal;
		this.timeConstantVertical = timeConstantVertical;
		this.autoZoomFactor = autoZoomFactor;
		this.innerAreaFractionHorizontal = innerAreaFractionHorizontal;
		this.innerAreaFractionVertical = innerAreaFractionVertical;
		this.defaultViewAngle = defaultViewAngle;
		this.objectAutoZoomOn = objectAutoZoomOn;
		this.objectAutoZoomFactor = objectAutoZoomFactor;
		this.objectAutoZoomInnerZoomOn = objectAutoZoomInnerZoomOn;
		this.objectAutoZoomReferenceDistance = objectAutoZoomReferenceDistance;
		this.autoZoomInnerZoomOn = autoZoomInnerZoomOn;
		this.autoZoomReferenceDistance = autoZoomReferenceDistance;
		this.minFieldOfViewDegree = minFieldOfViewDegree;
		this.maxFieldOfViewDegree = maxFieldOfViewDegree;
        this.fpvOn = fpvOn;
        this.fpvRigidMode = fpvRigidMode;
        this.fpvDistance = fpvDistance;
		setValue("MinFieldOfViewDegree", "" + minFieldOfViewDegree);
		setValue("MaxFieldOfViewDegree", "" + maxFieldOfViewDegree);
		if(autoZoomOn) setValue("AutoZoomOn", "true");
		else setValue("AutoZoomOn", "false");
		if(autoZoomInnerZoomOn) setValue("AutoZoomInnerZoomOn", "true");
		else setValue("AutoZoomInnerZoomOn", "false");
		if(objectAutoZoomOn) setValue("ObjectAutoZoomOn", "true");
		else setValue("ObjectAutoZoomOn", "false");
		if(objectAutoZoomInnerZoomOn) setValue("ObjectAutoZoomInnerZoomOn", "true");
		else setValue("ObjectAutoZoomInnerZoomOn", "false");
		setValue("ObjectAutoZoomFactor", "" + (objectAutoZoomFactor));
		setValue("ObjectAutoZoomReferenceDistance", "" + (objectAutoZoomReferenceDistance));
		setValue("AutoZoomReferenceDistance", "" + (autoZoomReferenceDistance));
		if(softCameraModeHorizontalOn) setValue("SoftCameraModeHorizontalOn", "true");
		else setValue("SoftCameraModeHorizontalOn", "false");
		if(softCameraModeVerticalOn) setValue("SoftCameraModeVerticalOn", "true");
		else setValue("SoftCameraModeVerticalOn", "false");
		// Radians back to degrees, so 3.14159 is written as about 180.
		setValue("MaxAngularVelocityHorizontal", "" + (float) (maxAngularVelocityHorizontal * 180.0 / Math.PI));
		setValue("MaxAngularVelocityVertical", "" + (float) (maxAngularVelocityVertical * 180.0 / Math.PI));
		setValue("DefaultViewAngle", "" + (float) (defaultViewAngle * 180.0 / Math.PI));
		setValue("TimeConstantHorizontal", "" + timeConstantHorizontal);
		setValue("TimeConstantVertical", "" + timeConstantVertical);
		setValue("AutoZoomFactor", "" + autoZoomFactor);
		// Fractions back to percent, so 0.25 is written as 25.0, which the constructor turns into
		// 0.25 again.
		setValue("InnerAreaFractionHorizontal", "" + (innerAreaFractionHorizontal*100));
		setValue("InnerAreaFractionVertical", "" + (innerAreaFractionVertical*100));

        if (fpvOn) setValue("FPVon", "true");
        else setValue("FPVon", "false");
        setValue("FPVrigidMode", "" + fpvRigidMode);
        setValue("FPVdistance", "" + fpvDistance);
        // save it
        save();
	}

	public final boolean isAutoZoomOn() {
		return autoZoomOn;
	}

	public final boolean isAutoZoomInnerZoomOn() {
		return autoZoomInnerZoomOn;
	}
	
	public final float getAutoZoomReferenceDistance() {
		   return autoZoomReferenceDistance;
		}
	
    public final boolean isSoftCameraModeHorizontalOn() {
		return softCameraModeHorizontalOn;
	}

    public final boolean isSoftCameraModeVerticalOn() {
		return softCameraModeVerticalOn;
	}
    
    public final float getTimeConstantHorizontal() {
 	   return timeConstantHorizontal;
 	}
    
    public final float getTimeConstantVertical() {
  	   return timeConstantVertical;
  	}
	
    public final float getMaxAngularVelocityHorizontal() {
 	   return maxAngularVelocityHorizontal;
 	}
	
    public final float getMaxAngularVelocityVertical() {
   	   return maxAngularVelocityVertical;
   	}
    
    public final float getAutoZoomFactor() {
   	   return autoZoomFactor;
   	}

    public final float getInnerAreaFractionHorizontal() {
   	   return innerAreaFractionHorizontal;
   	}
    
    public final float getInnerAreaFractionVertical() {
      	   return innerAreaFractionVertical;
      	}
    
    public final float getDefaultViewAngle() {
       	   return defaultViewAngle;
    }
    
    public final boolean isObjectAutoZoomOn() {
 	   return objectAutoZoomOn;
 	}

    public final boolean isObjectAutoZoomInnerZoomOn() {
 	   return objectAutoZoomInnerZoomOn;
 	}

    public final float getObjectAutoZoomFactor() {
 	   return objectAutoZoomFactor;
 	}
    
    public final float getObjectAutoZoomReferenceDistance() {
 	   return objectAutoZoomReferenceDistance;
 	}
    
    /**
     * Degrees, unlike getDefaultViewAngle, which returns radians.
     */
    public final float getMinFieldOfViewDegree() {
 	   return minFieldOfViewDegree;
 	}
   
    public final float getMaxFieldOfViewDegree() {
	   return maxFieldOfViewDegree;
	}


    public final boolean isFpvOn() { return fpvOn; }
    public final int getFpvRigidMode() { return fpvRigidMode; }
    public final int getFpvDistance() { return fpvDistance; }
}
