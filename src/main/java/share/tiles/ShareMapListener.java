package share.tiles;

/**
 * The screen that the share map reports its bitmap and its online state to.
 */
public interface ShareMapListener {
}
