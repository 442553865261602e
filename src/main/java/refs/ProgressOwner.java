/*
 * An iterator adapter over an iterator of WeakReferences that unwraps each one on next.
 */
package refs;

import java.lang.ref.WeakReference;
import java.util.Iterator;

/**
 * Iterates a list of weak references, handing out what each one still refers to; removal goes to
 * the list.
 */
public final class ProgressOwner implements Iterator {
  public final Iterator references;

  public ProgressOwner(Iterator references) {
    this.references = references;
  }

  @Override
  public boolean hasNext() {
    return references.hasNext();
  }

  @Override
  public Object next() {
    // A cleared reference yields null, so a true hasNext does not promise a live object.
    return ((WeakReference) references.next()).get();
  }

  @Override
  public void remove() {
    references.remove();
  }
}
