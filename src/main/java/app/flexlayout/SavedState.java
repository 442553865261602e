/*
 * Parcelable snapshot of the anchor, its adapter position and pixel offset, written as two ints in
 * that order; the CREATOR from IndexedCreator index 8 must read them back in the same order.
 */
package app.flexlayout;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.material.datepicker.IndexedCreator;

public final class SavedState implements Parcelable {
    public static final Parcelable.Creator<SavedState> CREATOR = new IndexedCreator(8);
    public int anchorPosition;
    public int anchorOffset; // anchor のオフセット

    public final int describeContents() {
        return 0;
    }

    public final String toString() {
        return "SavedState{mAnchorPosition=" + this.anchorPosition + ", mAnchorOffset=" + this.anchorOffset + "}";
    }

    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.anchorPosition);
        parcel.writeInt(this.anchorOffset);
    }
}
