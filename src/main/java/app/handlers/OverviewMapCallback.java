/*
 * Declares one yes/no availability check for implementers to answer.
 */
package app.handlers;

public interface OverviewMapCallback {

	boolean isAvailable();
}
