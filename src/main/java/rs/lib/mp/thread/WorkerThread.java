package rs.lib.mp.thread;

import rs.lib.mp.event.EventDispatcher;

import kotlin.jvm.functions.Function0;

import java.util.concurrent.Executor;

import kotlin.Unit;

import core.Callback;

/**
 * Contract for a task thread. Tasks are given as functions and are cancelled or removed by
 * passing the same function instance.
 */
public interface WorkerThread {
    void addTask(Function0<Unit> action);

    void cancelTask(Function0<Unit> action);

    EventDispatcher<Object> getEvents();

    Executor getExecutor();

    ThreadState getState();

    boolean isPaused();

    boolean isRunning();

    void removeTask(Function0<Unit> action);

    /**
     * The time argument is a long, and its unit is set by the implementation.
     */
    void scheduleTask(Function0<Unit> action, long time);

    /**
     * Takes a single callback, so setting a new one presumably replaces the old one.
     */
    void setListener(Callback callback);

    void setPaused(boolean paused);

    void start();

    void stop();

    void dispose();

    Executor getScheduler();
}
