/*
 * Exposes one static logger, so reading it forces this class to load and initialize.
 */
package app.context;

import java.util.logging.Logger;

/**
 * The trace context registry: its shared logger, read by the trace span key to load the registry
 * before the key is used.
 */
public final class ContextRegistry {
    public static final Logger logger = Logger.getLogger(ContextRegistry.class.getName());
}
