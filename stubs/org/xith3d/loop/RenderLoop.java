// Stand-in for the Xith3D class org.xith3d.loop.RenderLoop, written for this project (nothing is drawn).
package org.xith3d.loop;

import org.xith3d.loop.opscheduler.OperationScheduler;

/**
 * A game loop that really ticks, but renders nothing. Each iteration advances game time by the
 * real elapsed time (nothing while paused), updates the OperationScheduler
 * and then calls {@link #loopIteration}; afterwards it sleeps so that at most maxFPS iterations
 * run per second. Times handed on are in {@link #getTimingMode()} units (microseconds).
 * step(frameMicros) runs one iteration by hand, for tests or a caller-driven loop.
 */
public class RenderLoop extends UpdatingThread {
    /** RUN_IN_SAME_THREAD: begin() blocks until end(); RUN_IN_SEPARATE_THREAD: a daemon thread runs it. */
    public enum RunMode { RUN_IN_SAME_THREAD, RUN_IN_SEPARATE_THREAD }

    private final OperationScheduler scheduler = new OperationScheduler();
    private final Object iterationLock = new Object();
    private final Object sleepLock = new Object();

    private final float maxFPS;
    private volatile boolean paused;
    private volatile Object runToken; // non-null while running; a new one per begin()

    private volatile long gameNanos;
    private volatile long iterations;

    /** Limited to 60 iterations per second. */
    public RenderLoop() { this(60f); }

    /** @param maxFPS iteration limit per second; 0 or less = no limit */
    public RenderLoop(float maxFPS) { this.maxFPS = maxFPS; }

    /** While paused the loop keeps iterating but game time does not advance. Not applied by step(). */
    public void setPaused(boolean paused) { this.paused = paused; }

    public boolean isPaused() { return paused; }

    /** Always MICROSECONDS: the unit of the gameTime/frameTime given to hooks and listeners. */
    public TimingMode getTimingMode() { return TimingMode.MICROSECONDS; }

    public OperationScheduler getOperationScheduler() { return scheduler; }

    public long getGameMicroTime() { return gameNanos / 1000L; }

    public long getGameMilliTime() { return gameNanos / 1000000L; }

    /** Game time in getTimingMode() units (microseconds). */
    public long getGameTime() { return getGameMicroTime(); }

    /** Number of iterations run so far (loop and step together). */
    public long getIterationCount() { return iterations; }

    /** True from begin() until end() is called or the loop stops. */
    public boolean isRunning() { return runToken != null; }

    /** Same as begin(RUN_IN_SEPARATE_THREAD). */
    public void begin() { begin(RunMode.RUN_IN_SEPARATE_THREAD); }

    /**
     * Starts the loop. RUN_IN_SAME_THREAD runs it in the calling thread and returns after end();
     * RUN_IN_SEPARATE_THREAD starts a daemon thread "RenderLoop" and returns at once.
     * Interrupting the loop thread while it waits also ends the loop; an exception thrown by an
     * iteration ends it too (and propagates).
     * @throws IllegalStateException if the loop is already running
     */
    public void begin(RunMode mode) {
        final Object token = new Object();
        synchronized (sleepLock) {
            if (runToken != null) throw new IllegalStateException("render loop already running");
            runToken = token;
        }
        if (mode == RunMode.RUN_IN_SEPARATE_THREAD) {
            Thread t = new Thread(() -> runLoop(token), "RenderLoop");
            t.setDaemon(true);
            t.start();
        } else {
            runLoop(token);
        }
    }

    /** Asks the loop to stop after the current iteration (does not wait for it). */
    public void end() {
        synchronized (sleepLock) {
            runToken = null;
            sleepLock.notifyAll(); // cut a pending frame-rate wait short
        }
    }

    private void runLoop(Object token) {
        try {
            long last = System.nanoTime();
            while (runToken == token) {
                long start = System.nanoTime();
                long real = start - last;
                last = start;
                iterate(paused ? 0L : real);
                if (maxFPS > 0f) {
                    long until = start + (long) (1e9 / maxFPS);
                    synchronized (sleepLock) {
                        long left;
                        while (runToken == token && (left = until - System.nanoTime()) > 0) {
                            try {
                                sleepLock.wait(left / 1000000L, (int) (left % 1000000L));
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                                if (runToken == token) runToken = null;
                            }
                        }
                    }
                }
            }
        } finally {
            synchronized (sleepLock) {
                if (runToken == token) runToken = null;
            }
        }
    }

    /**
     * Advances game time by exactly frameMicros (ignoring pause) and runs one
     * iteration without sleeping. Usable whether or not the loop is running (iterations never
     * overlap).
     */
    public void step(long frameMicros) {
        if (frameMicros < 0) throw new IllegalArgumentException("negative frame time");
        iterate(frameMicros * 1000L);
    }

    /**
     * Called once per iteration after the scheduler update; override to do the frame's work.
     * @param gameTime  game time in timingMode units
     * @param frameTime game time advanced in this iteration, in timingMode units
     */
    protected void loopIteration(long gameTime, long frameTime, TimingMode timingMode) {}

    private void iterate(long deltaNanos) {
        synchronized (iterationLock) {
            long before = gameNanos / 1000L;
            gameNanos += deltaNanos;
            long gameTime = gameNanos / 1000L;
            long frameTime = gameTime - before;
            iterations++;
            scheduler.update(gameTime, frameTime, TimingMode.MICROSECONDS);
            loopIteration(gameTime, frameTime, TimingMode.MICROSECONDS);
        }
    }
}
