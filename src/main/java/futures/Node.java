package futures;

/**
 * One listener of a {@link Sync}.
 */
public final class Node {
}
