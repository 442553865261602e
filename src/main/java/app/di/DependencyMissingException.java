package app.di;

import com.google.firebase.components.DependencyException;

/**
 * Carries only the given message and adds nothing to DependencyException.
 */
public final class DependencyMissingException extends DependencyException {
  public DependencyMissingException(String message) {
    super(message);
  }
}
