package app.http;

import com.google.api.client.util.q_2;

/**
 * Abstract subclass of q_2 that adds no members of its own.
 */
public abstract class HttpSerializer extends q_2 {
}
