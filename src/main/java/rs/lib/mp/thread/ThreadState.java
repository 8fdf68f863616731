/*
 * ThreadController's states; it moves between RUNNING and STOPPED and never leaves DISPOSED.
 */
package rs.lib.mp.thread;

public enum ThreadState {
    NEW, RUNNING, STOPPED, DISPOSED
}
