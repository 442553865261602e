/*
 * Keeps one Client reference, set at construction and never reassigned.
 */
package app.health.service;

import androidx.health.platform.client.impl.ipc.Client;

/**
 * Holds a health client.
 *
 */
public final class ServiceHolder {

    public final Client service;

    public ServiceHolder(Client service) {
        this.service = service;
    }
}
