/*
 * Adds the SessionSource contract to a public ItemTouchHelper field that callers set and read
 * directly.
 */
package session;

import androidx.recyclerview.widget.ItemTouchHelper;

import app.list.SessionSource;

/**
 * The items of a goal history list with the helper that drags its rows.
 */
public class DataHolder implements SessionSource {
    public ItemTouchHelper touchHandler;
}
