/*
 * Plays back a recorded flight as a looping track of keyframes, which StateReader reads from a
 * file and which are kept in file order. Each advance call turns the clock time since the previous
 * call, scaled by the replay speed, into a track time in microseconds, or takes that time from the
 * replay slider. It then walks forward to the two keys around that time and blends every recorded
 * value between them into fields that the getters expose. reset must run before the first advance,
 * because it creates the objects that advance writes into.
 */
package app.control;

import app.demo.session.ReplayController;
import app.scene.ObjModel;

import game.blade.SchedulerHub;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.loop.UpdatingThread.TimingMode;

public final class AnimationTrack
{
    private ReplayController controller;
    private boolean paused = false;
    private ObjModel resources;
    /**
     * Holds StateReader keys in file order; the last key's time is the track duration.
     */
    private List keyframes;
    private float duration;

    /**
     * Clock reading from the previous advance, reset or wrap, in the raw units that
     * TimingMode.getMicroSeconds converts.
     */
    private long startTime;
    private float segmentStart;
    /**
     * Track time in microseconds reached by the previous advance; the next call adds only its own
     * elapsed time to this.
     */
    private float baseTime;
    private float currentTime;
    /**
     * Index of the key before the current segment, where an ordinary advance resumes its forward
     * search.
     */
    private int startIndex;
    private int lastPercent;
    /**
     * Index of the first key whose time is above the current track time.
     */
    private int currentIndex;
    /**
     * Fraction of the way from prevKey to nextKey, e.g. 0.75 for a time three quarters through the
     * segment.
     */
    private float blend;

    private Matrix3f orientation;
    private Point3f position;
    private Vector3f velocity;
    private Vector3f angularVelocity;
    private float collectiveStick;
    private float rollStick, nickStick, yawStick;
    private float rotorSpeedRatio, rotorAngle, stall;
    private float throttle, collective, tailPitch;
    private float staticFlag;

    private StateReader prevKey;
    private StateReader nextKey;

    
    /**
     * Returns the live matrix that advance overwrites in place, so a held reference follows
     * playback until reset swaps in a new object; position, velocity and angular velocity behave
     * the same way.
     */
    public final Matrix3f getOrientation()
    {
        return this.orientation;
    }

    
    public final Point3f getPosition()
    {
        return this.position;
    }

    
    public final Vector3f getVelocity()
    {
        return this.velocity;
    }

    
    public final Vector3f getAngularVelocity()
    {
        return this.angularVelocity;
    }

    
    public final float getCollectiveStick()
    {
        return this.collectiveStick;
    }

    
    public final float getRollStick()
    {
        return this.rollStick;
    }

    
    public final float getNickStick()
    {
        return this.nickStick;
    }

    
    public final float getYawStick()
    {
        return this.yawStick;
    }

    
    /**
     * True while the interpolated static flag of the current segment is above zero.
     */
    public final boolean isStatic()
    {
        // With a static previous key (1), a non-static next key (0) and a blend of 0.9, the value
        // is 0.1, so the track still counts as static until the next key is reached.
        return (this.staticFlag > 0.0F);
    }

    
    public final float getRotorSpeedRatio()
    {
        return this.rotorSpeedRatio;
    }

    
    public final float getRotorAngle()
    {
        return this.rotorAngle;
    }

    
    public final float getStall()
    {
        return this.stall;
    }

    
    public final float getThrottle()
    {
        return this.throttle;
    }

    
    public final float getCollective()
    {
        return this.collective;
    }

    
    public final float getTailPitch()
    {
        return this.tailPitch;
    }

    /**
     * Reads keyframes until readState returns false. The key from that failing read is dropped,
     * and the track duration is the timestamp of the last key kept. A file with no keyframes makes
     * the duration lookup request index -1 and throw; a track whose duration is not above zero is
     * refused, since advance could never leave its first key.
     */
    private void loadKeyframes(InputStream inIn)
                       throws IOException
    {
        this.keyframes = new ArrayList();

        InputStream inBuffered = inIn;

        // A stream that already buffers is used as it is, so bytes are not buffered twice.
        if (!(inIn instanceof BufferedInputStream))
            inBuffered = new BufferedInputStream(inIn);

        // Read all keyframes...
        boolean hasMore = true;

        while (hasMore)
        {
            // Each read gets a fresh reader, because every successful one is kept in the list as a
            // keyframe.
            StateReader key = new StateReader();

            if ((hasMore = key.readState(inBuffered)) == true)
            {
                this.keyframes.add(key);
            }
        }

        // Close the stream
        inBuffered.close();

        // Calculate the duration of the track
        this.duration = ((StateReader)this.keyframes.get(this.keyframes.size() - 1)).time;
        if (this.duration <= 0.0F)
            throw new IOException("Track too short");

        // 0 percent of track length
        this.lastPercent = 0;
    }

    
    /**
     * Fresh orientation, position and velocity objects replace the old ones, so references taken
     * from the getters before this call stop updating; currentTime is left as it was until the
     * next advance.
     */
    public final void reset(long inStartTimeNs, boolean inCutting)
    {
        this.orientation = new Matrix3f();
        this.position = new Point3f();
        this.velocity = new Vector3f();
        this.angularVelocity = new Vector3f();
        this.baseTime = 0.0F;
        this.startTime = inStartTimeNs;
        this.segmentStart = 0.0F;
        this.startIndex = 0;
        this.lastPercent = 0;
        this.paused = false;
    }
    
    
    /**
     * Picks the track time by one of three rules, walks the keys to the segment around it, blends
     * all values and stores the clock for the next call. For example, 20000 µs since the last call
     * at a speed factor of 2 moves the track on by 40000 µs.
     */
    public final void advance(long inNowNs, TimingMode inTimingMode)
    {
        // Check for pause...
        if (this.paused)
        {
            // While the paused flag holds, each call flushes the scheduler hub and blocks this
            // thread for one second, ignoring an interrupt; a playing replay then moves on a fixed
            // 40000 µs per call.
            SchedulerHub.getInstance().flush();
            try
            {
                Thread.sleep(1000l);
            }
            catch(Exception e)
            {
            }
        }

        // Was the slider adjusted...
        if(ReplayController.getInstance().isSliderChanged())
        {
            // Calculate TrackTime based on slider Position...
            this.currentTime = (0.01f * this.duration) * ReplayController.getInstance().consumeSliderValue();
            // A slider move can jump backwards, so the search restarts at key 0. For example, a
            // slider value of 25 on a 2,000,000 µs track gives 500,000 µs.
            this.currentIndex = 0;
        }
        else
        {
            // Calculate the new currentTime...
            if (ReplayController.getInstance().isPaused())
            {
                // Replay is paused...
                this.currentTime = this.baseTime;
            }
            else
            {
                // Replay is playing...
                if(this.paused)
                {
                    // advance by a fixed 40000
                    this.currentTime = this.baseTime + 40000f;
                }
                else
                {
                    // advance by exact delta
                    this.currentTime = this.baseTime + (inTimingMode.getMicroSeconds(inNowNs - this.startTime) * ReplayController.getInstance().getSpeedFactor());
                }
            }
            // Other cases resume at the previous segment's start key, and the loop below walks
            // forward from there.
            this.currentIndex = this.startIndex;
        }

        // Use the current index to get the next keyframe
        this.nextKey = (StateReader)this.keyframes.get(this.currentIndex);

        // Check if the current percentage is different than the last one...
        int iPercent = (int)((this.currentTime * 100.0f) / this.duration);

        // The percent is truncated, e.g. 1,234,567 µs of 2,000,000 gives 61, and the slider is
        // written only when that whole number changes.
        if(iPercent - this.lastPercent != 0)
        {
            this.lastPercent = iPercent;

            // Write current percentage to replay slider...
            ReplayController.getInstance().setSliderValue(this.lastPercent);
        }


        // If we are located beyond the current keyframe, move to the next until this is no longer true.
        while (this.currentTime >= this.nextKey.time)
        {
            // Passing the last key wraps the track to its start, and the search goes on from key 0
            // within the same call.
            if (this.currentIndex + 1 >= this.keyframes.size())
            {
                // Reset for new loop
                this.startTime = inNowNs;
                this.baseTime = 0.0F;
                this.segmentStart = 0.0F;
                this.currentTime = 0.0F;
                this.startIndex = 0;
                // -1 so that the increment below lands on key 0.
                this.currentIndex = -1;

                // Reset paused status
                if (this.paused)
                    this.paused = false;

                this.controller.refreshOverlay();
            }

            this.currentIndex++;
            this.nextKey = (StateReader)this.keyframes.get(this.currentIndex);
        }

        // Get previous key based on the current time value...
        this.startIndex = this.currentIndex - 1;
        // This lookup needs currentIndex to be at least 1, which the loop gives whenever the first
        // key's time is not above currentTime, as after a wrap onto a first key at time 0.
        this.prevKey = (StateReader)this.keyframes.get(this.startIndex);

        // Calculate the blend between the previous and next keyframe...
        this.segmentStart = this.prevKey.time;

        float fFrameInterval = this.nextKey.time - this.prevKey.time;

        // Keys with equal times give a zero interval, and blend 0 then avoids dividing by it. For
        // example, a previous key at 100,000, a next key at 140,000 and a current time of 130,000
        // give 30,000 / 40,000 = 0.75.
        if ((fFrameInterval > 0.0F))
            this.blend = (this.currentTime - this.segmentStart) / fFrameInterval;
        else this.blend = 0.0F;

        // Interpolate all values between the previous and next keyframe...
        this.orientation.interpolate(this.prevKey.rotation, this.nextKey.rotation, this.blend);

        // Each scalar is prev + (next − prev) × blend, e.g. 10 and 20 at blend 0.75 give 17.5, and
        // the same rule runs for every field below.
        this.position.setX(this.prevKey.position.getX() + (this.nextKey.position.getX() - this.prevKey.position.getX()) * this.blend);
        this.position.setY(this.prevKey.position.getY() + (this.nextKey.position.getY() - this.prevKey.position.getY()) * this.blend);
        this.position.setZ(this.prevKey.position.getZ() + (this.nextKey.position.getZ() - this.prevKey.position.getZ()) * this.blend);
        this.velocity.setX(this.prevKey.velocity.getX() + (this.nextKey.velocity.getX() - this.prevKey.velocity.getX()) * this.blend);
        this.velocity.setY(this.prevKey.velocity.getY() + (this.nextKey.velocity.getY() - this.prevKey.velocity.getY()) * this.blend);
        this.velocity.setZ(this.prevKey.velocity.getZ() + (this.nextKey.velocity.getZ() - this.prevKey.velocity.getZ()) * this.blend);
        this.angularVelocity.setX(this.prevKey.angularVelocity.getX() + (this.nextKey.angularVelocity.getX() - this.prevKey.angularVelocity.getX()) * this.blend);
        this.angularVelocity.setY(this.prevKey.angularVelocity.getY() + (this.nextKey.angularVelocity.getY() - this.prevKey.angularVelocity.getY()) * this.blend);
        this.angularVelocity.setZ(this.prevKey.angularVelocity.getZ() + (this.nextKey.angularVelocity.getZ() - this.prevKey.angularVelocity.getZ()) * this.blend);
        this.collectiveStick = this.prevKey.collectiveStick + (this.nextKey.collectiveStick - this.prevKey.collectiveStick) * this.blend;
        this.rollStick = this.prevKey.rollStick + (this.nextKey.rollStick - this.prevKey.rollStick) * this.blend;
        this.nickStick = this.prevKey.nickStick + (this.nextKey.nickStick - this.prevKey.nickStick) * this.blend;
        this.yawStick = this.prevKey.yawStick + (this.nextKey.yawStick - this.prevKey.yawStick) * this.blend;
        this.rotorSpeedRatio = this.prevKey.rotorSpeedRatio + (this.nextKey.rotorSpeedRatio - this.prevKey.rotorSpeedRatio) * this.blend;
        this.rotorAngle = this.prevKey.rotorAngle + (this.nextKey.rotorAngle - this.prevKey.rotorAngle) * this.blend;
        this.stall = this.prevKey.stall + (this.nextKey.stall - this.prevKey.stall) * this.blend;
        this.throttle = this.prevKey.throttle + (this.nextKey.throttle - this.prevKey.throttle) * this.blend;
        this.collective = this.prevKey.collective + (this.nextKey.collective - this.prevKey.collective) * this.blend;
        this.tailPitch = this.prevKey.tailPitch + (this.nextKey.tailPitch - this.prevKey.tailPitch) * this.blend;
        this.staticFlag = this.prevKey.staticFlag + (this.nextKey.staticFlag - this.prevKey.staticFlag) * this.blend;

        // Update clock for next frame...
        this.startTime = inNowNs;
        // Storing both values makes the next call add only the time since this one, so a speed
        // change applies from then on without rescaling time already played.
        this.baseTime = this.currentTime;
    }

    
    public final float getElapsedSeconds()
    {
        // currentTime is in microseconds, so 2,000,000 becomes 2.0.
        return this.currentTime * 0.000001f;
    }

    
    public final ObjModel getResources()
    {
        return this.resources;
    }

    
    /**
     * Returns the first key's own point, so changes made by the caller alter the stored keyframe;
     * the start orientation below works the same way.
     */
    public final Point3f getStartPosition()
    {
        return ((StateReader)this.keyframes.get(0)).position;
    }

    
    public final Matrix3f getStartOrientation()
    {
        return ((StateReader)this.keyframes.get(0)).rotation;
    }

    
    /**
     * loadKeyframes reads and then closes the opened stream, and its IOException, including a
     * too-short track, leaves this constructor.
     */
    public AnimationTrack(ReplayController inController, 
            String inFileName, 
            ObjModel inResources) throws IOException
    {
        this.controller = inController;

        this.loadKeyframes(new FileInputStream(new File(inFileName)));

        // A new model is built from the given model's source rather than sharing that model.
        this.resources = new ObjModel(inResources.getSource(), true, false);
    }
}
