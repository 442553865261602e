/*
 * A plain mutable holder filled in field by field. Which of counts and payload is set depends on
 * the kind of request.
 */
package syncmodel;

import data.StringBody;

/**
 * Outcome of one request to the sync backend: a status (1 is success), the HTTP response code, and
 * what was read: the id-to-timestamp entries of a listing, or one downloaded entry.
 */
public final class SyncResult {
    public int status;
    public int responseCode;
    public StringBody counts;
    public Object payload;
}
