package core;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import rs.lib.mp.thread.ThreadController;

/**
 * The platform: its main thread and its clock. The clock is the system's until a host sets it, as
 * the start does to run simulated frames.
 */
public final class Platform {
    public static final Platform instance = new Platform();
    public static long seed = 0L;
    private static ThreadController mainThread;
    private static long simulatedTimeMs = -1L;

    private Platform() {
    }

    public static Platform current() {
        return instance;
    }

    public static Platform getCurrent() {
        return instance;
    }

    public static Platform getInstance() {
        return instance;
    }

    public static synchronized ThreadController getMainThread() {
        // A disposed main thread is replaced by a new one. The method is synchronized, so two
        // callers never start two threads.
        if (mainThread == null || mainThread.getState() == rs.lib.mp.thread.ThreadState.DISPOSED) {
            mainThread = new ThreadController("main");
            mainThread.start();
        }
        return mainThread;
    }

    public static ThreadController mainThread() {
        return getMainThread();
    }

    /** The thread that tasks made here are bound to. */
    public static ThreadController getThread() {
        return getMainThread();
    }

    public static long currentTimeMs() {
        // Any time at or above 0 is fixed; -1, the start value, means the system clock.
        return simulatedTimeMs >= 0 ? simulatedTimeMs : System.currentTimeMillis();
    }

    public static long currentTime() {
        return currentTimeMs();
    }

    public static long currentTimeMillis() {
        return currentTimeMs();
    }

    public static long timeMillis() {
        return currentTimeMs();
    }

    public static long now() {
        return currentTimeMs();
    }

    public static long randomSeed() {
        // Seed 0 means none, so each run draws its own from nanoTime.
        return seed != 0L ? seed : System.nanoTime();
    }

    /** Fixes the clock at the given time; a negative time gives it back to the system. */
    public static void setTimeMs(long timeMs) {
        simulatedTimeMs = timeMs;
    }

    public static void advanceTimeMs(long deltaMs) {
        // When the clock is not fixed, it starts from the system's now and is then fixed there,
        // e.g. now plus 40.
        simulatedTimeMs = currentTimeMs() + deltaMs;
    }

    public void post(Function0<Unit> action) {
        // Starts a main thread first when there is none or it was disposed.
        getMainThread().addTask(action);
    }

    /** Opens the address outside the program: the host's browser. */
    public void openUrl(String url) {
        UrlOpener.open(url);
    }

    public void checkThread() {
        getMainThread().assertThread();
    }
}
