package app.http;

import com.google.api.client.util.GenericData;

/**
 * Abstract subclass of GenericData that adds no members of its own.
 */
public abstract class HttpSerializer extends GenericData {
}
