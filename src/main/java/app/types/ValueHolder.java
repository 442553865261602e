package app.types;

/**
 * Holds no field, so the instance built here is not kept.
 */
public final class ValueHolder extends ValueBase{
    // An instance is created once when the class is initialized.
    static {
        // Runs once, the first time the class is initialized.
        new ValueHolder();
    }
}
