package rs.lib.mp.thread;

import rs.lib.mp.event.EventDispatcher;

import functions.Action;

import concurrent.Scheduler;

import lang.Unit;

import core.Callback;

/**
 * Contract for a task thread. Tasks are given as Action callbacks and are cancelled or removed by
 * passing the same Action instance.
 */
public interface WorkerThread {
    void addTask(Action<Unit> action);

    void cancelTask(Action<Unit> action);

    EventDispatcher<Object> getEvents();

    Scheduler getExecutor();

    ThreadState getState();

    boolean isPaused();

    boolean isRunning();

    void removeTask(Action<Unit> action);

    /**
     * The time argument is a long, and its unit is set by the implementation.
     */
    void scheduleTask(Action<Unit> action, long time);

    /**
     * Takes a single callback, so setting a new one presumably replaces the old one.
     */
    void setListener(Callback callback);

    void setPaused(boolean paused);

    void start();

    void stop();

    void dispose();

    Scheduler getScheduler();
}
