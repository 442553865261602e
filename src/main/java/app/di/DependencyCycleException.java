/*
 * DependencyException whose message lists the elements of the given list. Example: a list of a and
 * b gives "Dependency cycle detected: [a, b]".
 */
package app.di;

import com.google.firebase.components.DependencyException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class DependencyCycleException extends DependencyException {
  public List cycle;

  public DependencyCycleException(ArrayList component) {
    super("Dependency cycle detected: " + Arrays.toString(component.toArray()));
  }
}
