/*
 * A checked exception carrying only a message, so callers must catch or declare it.
 */
package app.tracking;

/**
 * A line of an import file that can't be read, such as a body measure row without its time
 * stamp.
 */
public final class ImportException extends Exception {
    public ImportException(String message) {
        super(message);
    }
}
