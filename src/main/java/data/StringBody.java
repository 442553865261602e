/*
 * values is a raw HashMap, so its ids and timestamps are unchecked Objects.
 */
package data;

import java.util.HashMap;

/**
 * The entries of one side of a sync, by id: the id maps to the entry's last-change timestamp.
 */
public final class StringBody {
    public final HashMap values = new HashMap();
}
