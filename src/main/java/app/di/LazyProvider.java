/*
 * Memoizing Provider that calls its initializer at most once, using double-checked locking on the
 * volatile value field.
 */
package app.di;

import com.google.firebase.inject.Provider;

public final class LazyProvider implements Provider {

  public static final Object UNINITIALIZED;
  public volatile Object value;
  public volatile Provider initializer;

  static  {
    UNINITIALIZED = new Object();
  }

  public LazyProvider(final Provider initializer) {
    this.value = UNINITIALIZED;
    this.initializer = initializer;
  }

  @Override
  public final Object get() {
    Object current = this.value;
    Object uninitialized = UNINITIALIZED;
    // The fast path reads the volatile field without locking once a value is stored.
    if(current == uninitialized) {
      synchronized(this) {
        current = this.value;
        // The field is re-read under the lock so that two threads that both saw UNINITIALIZED do
        // not both run the initializer.
        if(current == uninitialized) {
          current = this.initializer.get();
          // A null result is cached too, since null differs from the UNINITIALIZED marker.
          this.value = current;
          // Clearing the initializer releases it once it is no longer needed.
          this.initializer = null;
        }
      }
    }

    return current;
  }
}
