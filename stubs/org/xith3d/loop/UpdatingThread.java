// Stand-in for the Xith3D class org.xith3d.loop.UpdatingThread, written for this project (nothing is drawn).
package org.xith3d.loop;

/** Base of RenderLoop; mainly the home of the TimingMode enum. */
public abstract class UpdatingThread {
    /** Unit of the game/frame times handed to updaters and interval listeners. */
    public enum TimingMode {
        NANOSECONDS, MICROSECONDS, MILLISECONDS;

        /** t (in this unit) in microseconds (integer division where smaller). */
        public long getMicroSeconds(long t) {
            switch (this) {
                case NANOSECONDS: return t / 1000L;
                case MILLISECONDS: return t * 1000L;
                default: return t;
            }
        }

        /** t (in this unit) in milliseconds. */
        public long getMilliSeconds(long t) {
            switch (this) {
                case NANOSECONDS: return t / 1000000L;
                case MICROSECONDS: return t / 1000L;
                default: return t;
            }
        }

        /** t (in this unit) in nanoseconds. */
        public long getNanoSeconds(long t) {
            switch (this) {
                case MICROSECONDS: return t * 1000L;
                case MILLISECONDS: return t * 1000000L;
                default: return t;
            }
        }
    }

    protected UpdatingThread() {}
}
