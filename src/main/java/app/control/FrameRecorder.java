/*
 * Records a flight to a text file as timed frames while a scheduler interval fires. start opens
 * the file, writes a first frame at time 0 and stores the start time. After that, each hit of this
 * interval writes a frame stamped with the microseconds since start, scaled by the game's
 * time-scale percentage, and stop closes the file and turns recording off. setBody and
 * setInputSource must be called before start, because every frame reads the body, its motion state
 * and the controller inputs.
 */
package app.control;

import app.blade.BladeMotion;
import app.input.ControllerSet;
import app.physics.RigidBody;

import game.blade.ObjectRegistry;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.loop.UpdatingThread.TimingMode;
import org.xith3d.loop.opscheduler.Interval;
import org.xith3d.loop.opscheduler.IntervalListener;

public final class FrameRecorder extends Interval implements IntervalListener
{
    /**
     * Start time in microseconds, or -1 while not recording; onIntervalHit writes only when it is
     * not negative.
     */
    private long recordStart;
    private Matrix3f rotation;
    private Point3f position;
    private Vector3f velocity;
    private Vector3f angularVelocity;
    private long elapsed;
    private float collectiveStick;
    private float rollStick;
    private float nickStick;
    private float yawStick;
    private float rotorSpeedRatio;
    private float rotorAngle;
    private float stall;
    private float throttle;
    private float collective;
    private float tailPitch;
    private float staticFlag;
    /**
     * A time scale of 50 percent gives 0.5, so 2,000,000 µs of play is written as 1,000,000.
     */
    private float timeScale;
    private OutputStream output;
    private RigidBody body;
    private BladeMotion stateSource;
    private ControllerSet inputSource;
    
    /**
     * Each char goes out as one byte through write(int), which keeps only the low eight bits; the
     * number, space and newline text written here fits in that. An IOException is printed and the
     * rest of that line is skipped, but recording goes on.
     */
    private void writeLine(String inLine) 
    {
        try 
        {
            for (int i = 0; i < inLine.length(); i++) 
            {
                this.output.write(inLine.charAt(i));
            }
        } 
        catch (IOException ex) 
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * The field order here is the file layout. It is three rotation rows, then position, then
     * velocity with angular velocity, then four inputs, then seven state values with the static
     * flag fourth. The scaled time and a blank line close the frame. The body and input sources
     * must be set first.
     */
    private void writeFrame(long lNow)
    {
        // Body data
        this.body.copyOrientation(this.rotation);
        // Rotation, position and velocity are copied into this recorder's own objects, which are
        // reused for every frame.
        this.body.copyPosition(this.position);
        this.body.copyVelocity(this.velocity);

        // State data...
        this.angularVelocity = this.stateSource.getAngularVelocity();

        // User input data...
        this.collectiveStick = this.inputSource.getInputX();
        this.rollStick = this.inputSource.getInputY();
        this.nickStick = this.inputSource.getInputZ();
        this.yawStick = this.inputSource.getInputW();

        // Prepare special data...
        this.staticFlag = (this.body.isStatic() ? 1.0f : 0.0f);
        this.rotorSpeedRatio = this.stateSource.getRotorSpeedRatio(0);
        this.rotorAngle = this.stateSource.getRotorAngle(0);
        this.stall = this.stateSource.getStall();
        this.throttle = this.stateSource.getThrottle();
        this.collective = this.stateSource.getPitchInput();
        this.tailPitch = this.stateSource.getYawInput();

        // Scale frame time...
        long now = (long) (lNow * this.timeScale);

        // Write current frame data...
        this.writeLine(this.rotation.m00() + " " +
                       this.rotation.m01() + " " +
                       this.rotation.m02() + "\n");
        this.writeLine(this.rotation.m10() + " " +
                       this.rotation.m11() + " " +
                       this.rotation.m12() + "\n");
        this.writeLine(this.rotation.m20() + " " +
                       this.rotation.m21() + " " +
                       this.rotation.m22() + "\n");
        this.writeLine(this.position.getX() + " " +
                       this.position.getY() + " " +
                       this.position.getZ() + "\n");
        this.writeLine(this.velocity.getX() + " " +
                       this.velocity.getY() + " " +
                       this.velocity.getZ() + " " +
                       this.angularVelocity.getX() + " " +
                       this.angularVelocity.getY() + " " +
                       this.angularVelocity.getZ() + "\n");
        this.writeLine(this.collectiveStick + " " +
                       this.rollStick + " " +
                       this.nickStick + " " +
                       this.yawStick + "\n");
        this.writeLine(this.rotorSpeedRatio + " " +
                       this.rotorAngle + " " +
                       this.stall + " " +
                       this.staticFlag + " " +
                       this.throttle + " " +
                       this.collective + " " +
                       this.tailPitch + "\n");
        this.writeLine(now + "\n\n");
    }

    
    /**
     * Hits from other intervals are ignored, and so is any hit while recordStart is -1, such as
     * after stop or when start could not open the file.
     */
    @Override
    public final void onIntervalHit(Interval inInterval,
                                    long inNow,
                                    long inFrameTime,
                                    TimingMode inTimingMode)
    {
        // Check if we are recording...
        if ((this.recordStart >= 0) && (inInterval == this))
        {
            // Get current time...
            this.elapsed = inTimingMode.getMicroSeconds(inNow);
            // Both values are microseconds, because start stores its clock reading through the
            // same getMicroSeconds.
            long now = (this.elapsed - this.recordStart);

            // Write scaled keyframe...
            this.writeFrame(now);
        }
    }
    
    
    /**
     * The time scale is read once here and holds for the whole recording. The frame at time 0 is
     * written before recordStart is set, and if the file cannot be opened, recordStart is left
     * unchanged.
     */
    public final void start(long lNow,
                            TimingMode inTimingMode,
                            File inFile)
    {
        // Get current time scale percentage...
        this.timeScale = ObjectRegistry.getInstance().getTimeScalePercent() / 100f;

        try
        {
            // Open file for writing all data...
            this.output = new FileOutputStream(inFile);
            // The field is replaced by the buffered wrapper, so single-byte writes go to memory,
            // and closing the wrapper in stop also closes the file.
            this.output = new BufferedOutputStream(this.output);

            // Write frame data
            this.writeFrame(0);
            
            // Update recording start...
            this.recordStart = inTimingMode.getMicroSeconds(lNow);
            
            // Simple logging for developer...
            System.out.println("Recording started.");
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
    }
    
    
    /**
     * Expects start to have opened the output; recording is switched off after the close attempt
     * even if closing failed.
     */
    public final void stop()
    {
        try
        {
            // Close output File!
            this.output.close();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        
        // Set recordStart to disable recording...
        this.recordStart = -1;
        
        // Simple logging for developer...
        System.out.println("Recording stopped.");
    }

    
    /**
     * inPeriod becomes the Interval's period. angularVelocity gets no object here, because
     * writeFrame takes it from the state source.
     */
    public FrameRecorder(long inPeriod)
    {
        // Call interval constructor...
        super(inPeriod);
        
        // Create new Matrix3f, Point3f and Vector3fs for recording path...
        this.rotation = new Matrix3f();
        this.position = new Point3f();
        this.velocity = new Vector3f();
        
        // Disable recording...
        this.recordStart = -1;
    }

    
    public final void setBody(RigidBody inBody)
    {
        this.body = inBody;
        // The body must also be a BladeMotion, or this cast throws ClassCastException.
        this.stateSource = (BladeMotion)inBody;
    }
    

    public final void setInputSource(ControllerSet inSource)
    {
        this.inputSource = inSource;
    }
}
