/*
 * Adapts an Android Cursor to a RecyclerView. Rows come from the current cursor only while the
 * valid flag is set. changeCursor swaps cursors and moves a kind-0 ObserverAdapter between them,
 * and that observer sets or clears the flag as the cursor reports changes or invalidation.
 * Subclasses bind each row in bindCursor.
 */
package app.chart;

import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

public abstract class CursorRecyclerAdapter extends RecyclerView.Adapter {
  public Cursor cursor = null;

  public int idColumn;

  public final ObserverAdapter observer;

  /**
   * When false, getItemCount reports 0 and getItemId returns 0, so the view shows no rows while
   * the cursor is missing or invalidated.
   */
  public boolean valid;

  public CursorRecyclerAdapter() {
    this.valid = false;
    this.idColumn = -1;
    this.observer = new ObserverAdapter(this, 0);
    if (this.cursor != null)
      this.cursor.registerDataSetObserver(this.observer); 
  }

  @Override
  public final int getItemCount() {
    if (this.valid && this.cursor != null)
      return this.cursor.getCount(); 
    return 0;
  }

  @Override
  public final long getItemId(int position) {
    if (this.valid && this.cursor != null && this.cursor.moveToPosition(position))
      return this.cursor.getLong(this.idColumn); 
    return 0L;
  }

  public abstract void bindCursor(RecyclerView.ViewHolder holder, Cursor cursor);

  /**
   * Passing the current cursor again is a no-op and triggers no refresh. The old cursor is only
   * unregistered, not closed, so closing it stays with the caller. A new cursor must contain an
   * "_id" column, otherwise getColumnIndexOrThrow throws before the valid flag is set.
   */
  public final void changeCursor(Cursor newCursor) {
    Cursor cursor = this.cursor;
    if (newCursor == cursor)
      return; 
    if (cursor != null) {
      ObserverAdapter observer = this.observer;
      if (observer != null)
        cursor.unregisterDataSetObserver(observer); 
    } 
    this.cursor = newCursor;
    if (newCursor != null) {
      ObserverAdapter observer = this.observer;
      if (observer != null)
        newCursor.registerDataSetObserver(observer); 
      this.idColumn = newCursor.getColumnIndexOrThrow("_id");
      this.valid = true;
      notifyDataSetChanged();
      return;
    } 
    this.idColumn = -1;
    this.valid = false;
    notifyDataSetChanged();
  }

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Binding requires a valid cursor and a reachable position, and either failure throws, since
    // getItemCount() reports 0 rows when invalid.
    if (this.valid) {
      if (this.cursor.moveToPosition(position)) {
        Cursor cursor = this.cursor;
        bindCursor(holder, cursor);
        return;
      }
      throw new IllegalStateException(keys.StringUtils2.concat(position, "couldn't move cursor to position "));
    }
    throw new IllegalStateException("this should only be called when the cursor is valid");
  }
}
