/*
 * Holds one untyped list of items in a public mutable field.
 */
package app.handlers;

import java.util.ArrayList;

public final class ItemList {

    public ArrayList items;
}
