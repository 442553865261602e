package app.health.service;

import health.HealthClient;

/**
 * Holds a health client.
 *
 */
public final class ServiceHolder {

    /**
     * Set once at construction; the holder never replaces it.
     */
    public final HealthClient service;

    public ServiceHolder(HealthClient service) {
        this.service = service;
    }
}
