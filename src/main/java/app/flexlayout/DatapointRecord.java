package app.flexlayout;

/**
 * An item that a flexbox layout places: its layout params carry the flex attributes.
 */
public interface DatapointRecord {
}
