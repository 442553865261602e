package transport;

/**
 * A handler of transport callbacks; RegistryComponent serves it.
 */
public interface TransportHandler {
}
