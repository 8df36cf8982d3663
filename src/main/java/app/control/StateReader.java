package app.control;

import java.io.IOException;
import java.io.InputStream;

import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;

/**
 * Reads a flight state, line by line, from an arbitrary stream.
 */
public final class StateReader {
    public Matrix3f rotation;
    public Point3f position;
    public Vector3f velocity, angularVelocity;
    
    public float collectiveStick, rollStick;
    public float nickStick, yawStick;
    public float rotorSpeedRatio, rotorAngle;
    public float stall, staticFlag;

    /**
     * Optional values read from the end of the seventh line.
     */
    public float throttle, collective, tailPitch;

    /**
     * The time value read from the eighth line.
     */
    public float time;
    
    /**
     * Default constructor.
     */
    public StateReader() {
    	rotation = new Matrix3f();
    	position = new Point3f();
    	velocity = new Vector3f();
    	angularVelocity = new Vector3f();
    }
    
    /**
     * Utility function to read a text line from a stream of bytes.
     */
    private static String readLine(InputStream is) throws IOException {
   		// One byte is read per char, so only single-byte text decodes correctly.
   		int c;
   	
        StringBuffer buf = new StringBuffer();
        
        // The newline is consumed but not stored; a '\r' before it stays in the line.
        while ((c = is.read()) != -1 && c != '\n') {
        	buf.append((char) c);
        }
        
        return buf.toString();
    }
    
    /**
     * Reads the next set of values from the stream and parses them.
     * 
     * @param br
     * 	the stream with the state values
     *  
     * @return
     * 	<code>true</code> if a complete state was read,
     * 	<code>false</code> if the stream held no state or parsing failed.
     */
    public final boolean readState(InputStream br) {
    	try {
    		String line = readLine(br);
            
            if(line == null || line.length() == 0 ||
            Character.getType(line.charAt(0)) == Character.UNASSIGNED
            ) {
            	return false;
            }
            
            // Splits on single spaces; two adjacent spaces give an empty field, parsing fails and
            // false is returned.
            String[] row = line.split(" ");
            
            // Fields are stored as soon as they are parsed, so a failure partway leaves a mix of
            // this state and the previous one.
            rotation.m00(Float.parseFloat(row[0]));
            rotation.m01(Float.parseFloat(row[1]));
            rotation.m02(Float.parseFloat(row[2]));
            
            line = readLine(br);
            
            row = line.split(" ");
            
            rotation.m10(Float.parseFloat(row[0]));
            rotation.m11(Float.parseFloat(row[1]));
            rotation.m12(Float.parseFloat(row[2]));
            
            line = readLine(br);
            
            row = line.split(" ");
            
            rotation.m20(Float.parseFloat(row[0]));
            rotation.m21(Float.parseFloat(row[1]));
            rotation.m22(Float.parseFloat(row[2]));

        	line = readLine(br);
            
            row = line.split(" ");
            
            position.setX(Float.parseFloat(row[0]));
            position.setY(Float.parseFloat(row[1]));
            position.setZ(Float.parseFloat(row[2]));
            
        	line = readLine(br);
            
            row = line.split(" ");

            velocity.setX(Float.parseFloat(row[0]));
            velocity.setY(Float.parseFloat(row[1]));
            velocity.setZ(Float.parseFloat(row[2]));
            // Angular velocity is optional; when absent, the previous values are kept.
            if(row.length > 4) {
                angularVelocity.setX(Float.parseFloat(row[3]));
                angularVelocity.setY(Float.parseFloat(row[4]));
                angularVelocity.setZ(Float.parseFloat(row[5]));
            }

            line = readLine(br);
            row = line.split(" ");
            collectiveStick = Float.parseFloat(row[0]);
            rollStick = Float.parseFloat(row[1]);
            nickStick = Float.parseFloat(row[2]);
            yawStick = Float.parseFloat(row[3]);

            line = readLine(br);
            row = line.split(" ");
            rotorSpeedRatio = Float.parseFloat(row[0]);
            rotorAngle = Float.parseFloat(row[1]);
            stall = Float.parseFloat(row[2]);
            staticFlag = Float.parseFloat(row[3]);
            // Throttle, collective and tail pitch are optional and also keep their previous values
            // when absent.
            if (row.length > 4) {
                throttle = Float.parseFloat(row[4]);
                collective = Float.parseFloat(row[5]);
                tailPitch = Float.parseFloat(row[6]);
            }

            line = readLine(br);
            // Parsed as a long and widened to float, so a decimal time fails. Above 2^24 precision
            // drops: 16777217 becomes 16777216.
            time = Long.parseLong(line.trim());
            // Consumes the line after the time, so each state spans nine lines and the next call
            // starts at the next state.
            line = readLine(br);

            return true;

        } catch(Exception ex) {
            // Any failure, such as a missing field or a NumberFormatException, gives false.
            return false;
        }
    }
}
