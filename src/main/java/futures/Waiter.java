package futures;

/**
 * One thread waiting for a {@link Sync}.
 */
public final class Waiter {
}
