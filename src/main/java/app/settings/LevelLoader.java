package app.settings;

import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Vector;

import app.scene.EnvironmentInfo;
import app.scene.Model3D;
import app.scene.ObjModel;
import app.scene.UtilityEntry;
import app.paths.ModelCatalog;

/** LevelLoader grants access to the settings file of a level.
 * There, the models of a level, the environment and the start position are
 * saved.
 */
public class LevelLoader extends XmlConfig {

    /** The environment of the level */
    private EnvironmentInfo environment;
    
    /** The objects of the level */
    private Model3D[] objects;
    
    /** The start position of the level */
    private float[] startPosition = {0, 0, 0};
    
    /** Has a complete start position been read from the file? */
    private boolean hasStartPosition = false;

    /** Creates setting objects for a level using the path to a file
     * @param filepath The path of the file in which to load a level
     */
    public LevelLoader(String filepath) {
        // The file must be loaded before any of the reads below, which all take their values from
        // it.
        super(filepath);
        
        // Load environment
        environment = loadEnvironment();
        
        // Load position
        loadStartPosition();
        
        // Load objects
        // The helicopter goes into the vector first, so when one is loaded it is always element 0
        // of getObjects.
        Vector objectVector = new Vector();
        loadHelicopter(objectVector);
        
        // The order of these calls fixes the order of the objects array: all boxes, then dynamic
        // boxes and so on, each type in index order.
        loadObjectsOfType("Box", objectVector);
        loadObjectsOfType("DynamicBox", objectVector);
        loadObjectsOfType("DynamicBall", objectVector);
        loadObjectsOfType("Pylon", objectVector);
        loadObjectsOfType("Heliport", objectVector);
        loadObjectsOfType("ActiveHeliport", objectVector);
        
        objects = new Model3D[objectVector.size()];
        for(int i = 0; i < objects.length; i++) {
            objects[i] = (Model3D) objectVector.elementAt(i);
        }
    }

    /** Loads the helicopter
     * @param objectVector The vector of objects onto which the helicopter
     * should be placed
     */
    private void loadHelicopter(Vector objectVector) {
        try {
            String heliName;
            // A missing key gives null and no helicopter. A value not ending in .obj is skipped
            // without any message.
            heliName = getString("HelicopterToLoad", false, null);
            if(heliName == null) return;
            if(!heliName.endsWith(".obj")){
                return;
            }
            ObjModel entry;
            entry = new ObjModel(heliName, false, false);
            objectVector.add(entry);
            return;
        } catch (Exception e) {}
        // Reached only when an exception was thrown, because every normal path returns before this
        // line.
        System.out.println("Problems while reading heli");
    }
    
    /** Loads objects of one type.
     * @param name The name of the type of objects which should be loaded right
     * now
     * @param objectVector The vector of objects in which to add the values
     * which are read */    
    private void loadObjectsOfType(String name, Vector objectVector) {
        // Keys are numbered from 1, e.g. BoxToLoad1, BoxToLoad2. Reading stops at the first
        // missing or malformed entry, so if BoxToLoad3 is missing, BoxToLoad4 and later are
        // ignored.
        int index = 1;
        StringTokenizer st;
        float[] coords = new float[3];
        String modelFilename;
        try {
            while(true) {
                // A missing key yields "", whose tokenizer has no tokens, so nextToken throws and
                // ends the loop. The expected form is "file,x,y,z", e.g. "box.obj,1.5,0,-2".
                modelFilename         = getString(name + "ToLoad" + index, false, "");                
                st = new StringTokenizer(modelFilename, ",");
                modelFilename = st.nextToken().trim();
                for(int i = 0; i < 3; ++i) {
                    // Tokens after the third coordinate are ignored. A token that is not a number
                    // ends loading of this type.
                    coords[i] = Float.parseFloat(st.nextToken());
                }
                objectVector.addElement(new UtilityEntry(
                        modelFilename, name, coords[0], coords[1], coords[2]) );
                index++;
            }
        }
        catch (Exception e) {
           // No problem, it only means no further object which needs to be loaded.
        }
    }
    
    /** Saves objects of one type.
     * @param name The name of the type of objects which should be saved right
     * now
     * @param loadables The objects which should be processed */
    private void saveObjectsOfType(String name, Model3D[] loadables) {
        int index = 1;
        for(int i = 0; i < loadables.length; ++i) {
            if(name.equals(loadables[i].getType())) {
                // Indices restart at 1 for every type, matching the numbering loadObjectsOfType
                // reads.
                setValue(name + "ToLoad" + index, loadables[i].getSettingsString());
                index++;
            }
        }
    }
        
    /** Saves the given objects to the file system
     * @param loadables The objects which should be saved */
    public final void saveObjects(Model3D[] loadables) {
        for(int i = 0; i < loadables.length; ++i) {
            // If several objects have type Helicopter, each overwrites the same key and the last
            // one is kept.
            if("Helicopter".equals(loadables[i].getType())) {
                setValue("HelicopterToLoad", loadables[i].getSettingsString());
            }
        }
        // Apart from the helicopter, only these types are written. Objects of any other type are
        // left out of the file.
        saveObjectsOfType("Box", loadables);
        saveObjectsOfType("DynamicBox", loadables);
        saveObjectsOfType("DynamicBall", loadables);
        saveObjectsOfType("Pylon", loadables);
        saveObjectsOfType("Heliport", loadables);
        saveObjectsOfType("ActiveHeliport", loadables);
    }

    /** Loads the environment of a level
     * @return the environment
     */
    private EnvironmentInfo loadEnvironment() {
        EnvironmentInfo environment = null;

        // get the environment entry, two parts separated by a comma
        String environmentName = getString("EnvironmentToLoad", false,
                ModelCatalog.getEnvironmentName() + ",SkyBox1024");

        // extract file and type
        try {
            // Splits at the first comma into "file,type". Without a comma indexOf returns
            // -1, substring throws, and null is returned.
            String file = environmentName.substring(
                    0, environmentName.indexOf(",")).trim();
            String type = environmentName.substring(
                    environmentName.indexOf(",") + 1).trim();

            environment = new EnvironmentInfo(file, type);
        } catch (Exception e) {
            /* Ignored -> Return default = null */
        }

        return environment;
    }

    /** Loads the start position of a level.
     * The start position can be read via getStartPosition, but only if the
     * isStartPositionSet method returns true.
     */
    private void loadStartPosition() {
        // The flag turns true only once all three coordinates parse. With "1,2", x and y are still
        // overwritten but the flag stays false.
        hasStartPosition = false;
        try{           
             String pos = getString("StartPosition", false, "");
             StringTokenizer st = new StringTokenizer(pos, ",");
             for(int i = 0; i < 3; ++i) {
                 startPosition[i] = Float.parseFloat(st.nextToken());
                 if(i == 2) {
                     hasStartPosition = true;
                 }
             }
        }
        catch (Exception e) {
        }
    }

    /** Returns if the start position is set (in the file)
     * @return true, if the start position is set
     */
    public final boolean isStartPositionSet() {
        return hasStartPosition;
    }

    /** Returns the start position that is set in the level file
     * @return the start position that is set in the level file
     */
    public final float[] getStartPosition() {
        // Returns the internal array, so changes made by the caller alter the stored position.
        return startPosition;
    }
    
    /** Sets the start position in the level file
     * @param x The x value of the start position
     * @param y The y value of the start position
     * @param z The z value of the start position
     */
    public final void setStartPosition(float x, float y, float z) {
        // Writes only the setting. startPosition and isStartPositionSet keep their loaded values.
        setValue("StartPosition", x + "," + y + "," + z);
    }
    
    /** Sets the environment
     * @param environment The environment which should be saved
     */
    public final void setEnvironment(EnvironmentInfo environment) {
        // A null environment is stored as "", which has no comma and so loads back as null.
        String value = "";
        if(environment != null) {
            value = environment.getSettingsString();
        }
        
        setValue("EnvironmentToLoad", value);
    }
    
    /** Returns the environment
     * @return the environment as specified by the settings file
     */
    public final EnvironmentInfo getEnvironment() {
        return environment;
    }
    
    /** Returns the objects which should be added to the scene
     * @return the objects which should be added to the scene
     */
    public final Model3D[] getObjects() {
        return objects;
    }
    
    /** Stores the current date as version and the revision in the settings. */
    public final void saveVersion() {
        clear();
        // Calendar.MONTH counts from 0, hence the +1. Month and day are not zero-padded.
        setValue("Version", Calendar.getInstance().get(Calendar.YEAR) + "-" +
                (Calendar.getInstance().get(Calendar.MONTH) + 1) + "-" +
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        setValue("HelixRevision", "1254");
    }
}
