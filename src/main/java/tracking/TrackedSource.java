package tracking;

/**
 * A source whose users are tracked in a set by its holder.
 */
public interface TrackedSource {
}
