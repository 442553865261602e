/*
 * One method with no arguments that returns an untyped Object.
 */
package tasks;

/**
 * A step that runs later and hands back its result (null when it has none).
 */
public interface DeferredTask {
    Object run();
}
