package app.di;

/**
 * Carries only the given message and adds nothing to ComponentException.
 */
public final class DependencyMissingException extends ComponentException {
  public DependencyMissingException(String message) {
    super(message);
  }
}
