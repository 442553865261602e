package concurrency;

/**
 * The app's provider of its shared background executor; ExecutorHolder is the one instance.
 */
public interface ExecutorProvider {
}
