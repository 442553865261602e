package ext.base;

import app.types.SerializableValue;

/**
 * Empty subclass of {@link SerializableValue}.
 */
public final class PlaceholderBase extends SerializableValue {
}
