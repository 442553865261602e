/*
 * Two provider sets that other code fills; pending exists at once, while resolved stays null until
 * something assigns it.
 */
package app.provider;

import java.util.HashSet;
import java.util.Set;

/**
 * Providers collected into a set of values: they wait in pending while resolved is null, and once
 * resolved exists each new one is added to it at once.
 */
public final class DeferredList {

    public final Set pending = new HashSet();
    public Set resolved;
}
