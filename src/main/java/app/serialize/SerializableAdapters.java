/*
 * Adds no members: an AdapterBase subclass that only declares Serializable.
 */
package app.serialize;

import mapper.AdapterBase;

import java.io.Serializable;

public final class SerializableAdapters extends AdapterBase implements Serializable {
}
