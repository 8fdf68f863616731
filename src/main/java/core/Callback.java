package core;

/** A callback with no argument. */
public interface Callback {
    /**
     * One abstract method, so Java and Kotlin lambdas can stand for it.
     */
    void run();
}
