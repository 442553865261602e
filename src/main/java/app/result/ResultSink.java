/*
 * A callback that receives a finished result as a plain Object.
 */
package app.result;

/**
 * Takes the result of a finished piece of work.
 */
public interface ResultSink {
    void complete(Object result);
}
