/*
 * Keeps the loaded level's state in static fields that the whole program shares. load stores the
 * level's model paths and sizes, then calls buildScene, which empties ContactManager and refills
 * it with planes and vertices while adding scene nodes to the Environment; after that it starts
 * the ambient sound. updateHeightMap samples ContactManager into a height map, and getHeightAt
 * combines that map with boxes added through addBoxes. setRenderer must run before the first load,
 * because buildScene calls the renderer.
 */
package app.world;

import app.demo.session.AppContext;
import app.physics.collision.ContactManager;
import app.physics.collision.Vertex;
import app.scene.Environment;
import app.scene.PhysicalBody;
import app.scene.loader.ModelFactory;
import app.settings.LevelFile;
import app.settings.SoundSettings;
import app.model.ModelGroup;
import app.sound.WavPlayer;
import app.util.PathResolver;

import java.util.Iterator;
import java.util.Vector;

import org.xith3d.scenegraph.Node;

public final class WorldBuilder {
	
	/**
	 * Ground height used before any height map exists, and the height of the floor plane.
	 */
	private static float baseHeight = 0.0f;

	/**
	 * Stays 1.7 until the first load replaces it with the level's eye height.
	 */
	private static float eyeHeight = 1.7f;
	
	/**
	 * Each element is a float[6] of minX, maxX, minY, maxY, minZ, maxZ in world coordinates; only
	 * clearBoxes empties it, load does not.
	 */
	private static Vector boxes = new Vector();
	
	/**
	 * Holds Box entries from addCollisionPoint; each load empties it.
	 */
	private static Vector collisionPoints = new Vector();
	
	private static AppContext renderer;
	
	private static Vector modelPaths = new Vector();
	
	private static boolean fallEnabled;
	
	/**
	 * Squares are computed once in load, so callers can compare squared distances without taking a
	 * root.
	 */
	private static float halfWidthSquared;
	private static float halfDepthSquared;
	
	private static float halfWidth;
	private static float halfDepth;
	
	private static HeightMap heightMap = null;
	
	/**
	 * Range 0..1; load sets it from the sound settings only when ambient sound is switched on.
	 */
	private static float ambientVolume = 1E-3f;
	
	private static WavPlayer wavPlayer = null;
	private static OggPlayer oggPlayer = null;
	
	public static void setRenderer(AppContext renderer) {
		WorldBuilder.renderer = renderer;		
	}
		
	public static void load(LevelFile levelFile, float levelBaseHeight, float levelEyeHeight, Environment environment,
			boolean spawnCollision, boolean fallEnabled, float halfWidth, float halfDepth) {
		
		// Only collision points are reset here; boxes from earlier calls stay until clearBoxes.
		collisionPoints.removeAllElements();
		
		// buildScene reads the model list from this field, not from its LevelFile argument, so the
		// field has to be set before the call.
		modelPaths = levelFile.getModelPaths();
    	
    	baseHeight = levelBaseHeight; 
    	
    	WorldBuilder.fallEnabled = fallEnabled;
    	
    	eyeHeight = levelEyeHeight;
    	
    	WorldBuilder.halfWidth = halfWidth;
    	WorldBuilder.halfDepth = halfDepth;
    	
    	// For example, halfWidth 5 gives halfWidthSquared 25.
    	WorldBuilder.halfWidthSquared =  halfWidth * halfWidth;
    	WorldBuilder.halfDepthSquared = halfDepth * halfDepth;
    		    	
    	buildScene(levelFile, environment);
    	
    	String soundFile = null;
    	// Ambient sound plays only when switched on in the sound settings, at their ambient volume
    	// (percent). The file extension picks the player, and other extensions play nothing. The
    	// sound of an earlier level stops and its player is released.
    	dispose();
    	SoundSettings soundSettings = new SoundSettings();
    	if (soundSettings.isAmbientSoundOn()) {
    		soundFile = levelFile.getSoundFile();
    		ambientVolume = soundSettings.getAmbientVolume() / 100.0f;
    	}
    	if (soundFile != null) {
    		if (soundFile.endsWith(".wav")) {
    			wavPlayer = new WavPlayer(soundFile, false, true, ambientVolume);
    			wavPlayer.play();
    		} else if (soundFile.endsWith(".ogg")) {
    			oggPlayer = new OggPlayer(soundFile, ambientVolume);
    			oggPlayer.start();
    		}
    	}
    	
    	// Release comes last, because buildScene and getSoundFile both read the level file.
    	levelFile.release();
    }
    
	public static void updateHeightMap() {
		// The height map is created on first use and then refreshed in place on later calls.
		if (heightMap == null) heightMap = new HeightMap();
    	// Samples whatever ContactManager holds now, so it belongs after buildScene. Until it has
    	// run, getHeightAt gives the base height and getColliders nothing.
    	heightMap.update(ContactManager.getInstance().getPlanes(), ContactManager.getInstance().getMeshes(), ContactManager.getInstance().getBodies());
	}
	
	 /**
     * Builds the collision data and the scene nodes from the level's model files.
     *
     */
	public static void buildScene(LevelFile levelFile, Environment environment) {    	
		// With no level file, one is opened from the environment's base path and level name, but
		// the model list is still the one from the last load.
		if (levelFile == null) {			
			String level = PathResolver.resolve(environment.getBasePath(), environment.getLevelName());    		
			levelFile = new LevelFile(level);
		}
		
		// Clearing all three collections first keeps collision data of a previous level from
		// mixing with the new one.
		ContactManager.getInstance().resetPlanes();
	    ContactManager.getInstance().resetMeshes();
	    ContactManager.getInstance().resetBodies();
	    
	    renderer.setSceneReady(true);
	    renderer.setSceneVisible(true);
		  
	        
		// A level without models gets a single upward plane at the base height, 1 by 1 in size,
		// and the floor setting is not consulted.
		if (modelPaths.size() == 0) {
			ContactManager.getInstance().addPlane(0.0f, 1.0f, 0.0f, baseHeight, 1.0f, 1.0f);
			return;
		}
    	
    	Vector v = null;
    	
		if (levelFile.hasFloor()) {
			ContactManager.getInstance().addPlane(0.0f, 1.0f, 0.0f, baseHeight, levelFile.getFloorWidth(), levelFile.getFloorDepth());
		}
    	
    	ModelData modelData;
    	
        for (int i = 0; i < modelPaths.size(); ++i) {
        	modelData = new ModelData((String) modelPaths.get(i));
        	v = modelData.getFaces();
            for (Object face : v) {
            	Face poly = (Face) face;
            	// The face's distance is passed negated, in the same slot where the floor plane
            	// takes baseHeight.
            	ContactManager.getInstance().addPlane(poly.getNormal()[0], poly.getNormal()[1], 
            						poly.getNormal()[2], -poly.getDistance(), poly.getWidth(), poly.getDepth());
            }    
            
            MeshPoint mp;
            v = modelData.getMeshPoints();
            for (Iterator iterator = v.iterator(); iterator.hasNext();) {
            	mp = (MeshPoint)iterator.next();
            	// Each mesh point becomes a collision vertex, and also a scene node whenever the
            	// factory returns one.
            	ContactManager.getInstance().addVertex(new Vertex(mp.getPosition().getX(), mp.getPosition().getY(), mp.getPosition().getZ(), 
                		mp.getRotation().getX(), mp.getRotation().getY(), mp.getRotation().getZ(), 
                		 mp.getScale().getX(), mp.getScale().getY(), mp.getScale().getZ(), 
                		 mp.getExtent().getX(), mp.getExtent().getY(), mp.getExtent().getZ(), 
                		 mp.getMass(), mp.getFriction(), mp.getRestitution(), mp.getDamping(), mp.getShapeType()));
            	Node node = ModelFactory.createNode(mp, environment);                
                if (node != null) {
                    environment.addNode(node);
                }
            }
            
        }
	}
	
	public static float getBaseHeight() {
		return baseHeight;
	}    
	
	public static float getGroundHeight(float x, float z) {
		return getHeightAt(x, z);
	}
	
	public static float getEyeHeight() {
		return eyeHeight;
	}
	
	public static Vector getColliders(float x, float z) {
		// Before the first updateHeightMap, callers get a fresh empty Vector.
		return heightMap == null ? new Vector() : heightMap.getCollidersAt(x, z);
	}
	
	public static void addBoxes(PhysicalBody physicalBody, float[] position) {
		ModelGroup modelGroup = physicalBody.getMainModel();
		float[][] shapeBounds = modelGroup.getBoundsPerShape();
		
		// Only bodies of type "Box" add entries; shapeBounds holds min/max pairs per axis, shifted
		// by position. Bounds (-1, 1, 0, 2, -1, 1) at position (10, 0, 5) give x 9..11, y 0..2, z
		// 4..6.
		if (physicalBody.getType().equals("Box")) {
			float[][] values = new float[shapeBounds.length][6];
			for (int i = 0; i < values.length; ++i) {
				values[i][0] = (shapeBounds[i][0] + position[0]);
				values[i][1] = (shapeBounds[i][1] + position[0]);
				
				values[i][2] = (shapeBounds[i][2] + position[1]);
				values[i][3] = (shapeBounds[i][3] + position[1]);
				
				values[i][4] = (shapeBounds[i][4] + position[2]);
				values[i][5] = (shapeBounds[i][5] + position[2]);
				
				boxes.add(values[i]);
			}
		}
	}
	
	public static Vector getCollisionPoints() {
		return collisionPoints;
	}
	
	public static void clearBoxes() {
		boxes.removeAllElements();
	}
	
	public static float getHeightAt(float x, float z) {
		// Before the first level load there is no height map, and the base height is the ground.
		float height = heightMap == null ? baseHeight : heightMap.getHeight(x, z);
		// The result is the larger of the map height and the top (index 3) of every box whose x
		// and z ranges contain the point, bounds included. With the box above and a map height of
		// 0, getHeightAt(10, 5) returns 2.
		for (int i = 0; i < boxes.size(); ++i) {			
			if ((x <= ((float[])boxes.elementAt(i))[1] && x >= ((float[])boxes.elementAt(i))[0]) &&
					(z <= ((float[])boxes.elementAt(i))[5] && z >= ((float[])boxes.elementAt(i))[4]) &&
					(((float[])boxes.elementAt(i))[3] > height))
					height = ((float[])boxes.elementAt(i))[3];
		}
		return height;	
	}
	
	public static boolean isFallEnabled() {
		return WorldBuilder.fallEnabled;
	}
	
	public static float getHalfWidthSquared() {
		return WorldBuilder.halfWidthSquared;
	}
	
	public static float getHalfDepthSquared() {
		return WorldBuilder.halfDepthSquared;
	}
	
	public static float getHalfWidth() {
		return WorldBuilder.halfWidth;
	}
	
	public static float getHalfDepth() {
		return WorldBuilder.halfDepth;
	}
	
	/**
	 * Changes the volume (0..1) of the ambient sound now playing; the next load takes the volume
	 * from the sound settings again.
	 */
	public static void setAmbientVolume(float volume) {
		WorldBuilder.ambientVolume = volume;
		// A player that dispose has already released is null here, so only the stored volume
		// changes.
		if (wavPlayer != null) {
			wavPlayer.setVolume(WorldBuilder.ambientVolume);
		}
		if (oggPlayer != null) {
			oggPlayer.setVolume(WorldBuilder.ambientVolume);
		}
	}
	
	public static void dispose() {
		if (wavPlayer != null) {
			wavPlayer.dispose();
			// Setting the fields to null lets load call dispose even when nothing is playing.
			wavPlayer = null;
		}
		if (oggPlayer != null) {
			oggPlayer.close();
			oggPlayer = null;
		}
	}
	
	/**
	 * Stores the values as a Box.
	 */
	public static void addCollisionPoint(float xSphere, float ySphere, float zSphere, float radius, float height) {
		// The values go into a Box rather than a sphere type; collisionPoints keeps them until the
		// next load.
		Box box = new Box();
		box.x = xSphere;
		box.y = ySphere;
		box.z = zSphere;
		box.radius = radius;
		box.height = height;
		collisionPoints.add(box);
	}
}
