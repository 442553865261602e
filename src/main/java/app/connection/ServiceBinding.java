/*
 * Holds one mutable reference that a restore request and the collector service both read.
 */
package app.connection;

/**
 * Link from a restore request to the collector service: observer is the service's live-data
 * observer, null while the service is not bound.
 */
public final class ServiceBinding {

    public Object observer;
}
