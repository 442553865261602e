/*
 * Empty marker interface with no members; implementing types gain no methods.
 */
package app.tracking;

public interface Marker2 {}
