/*
 * Recycler view layout params that carry per-item flex attributes: grow, shrink, self alignment,
 * basis percent, min and max sizes and wrap-before. writeToParcel writes these to a Parcel,
 * followed by the inherited margins and size.
 */
package app.flexlayout;

import androidx.recyclerview.widget.RecyclerView;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import com.google.android.material.datepicker.IndexedCreator;

public final class FlexboxLayoutParams extends RecyclerView.LayoutParams implements DatapointRecord {
    /**
     * CREATOR comes from IndexedCreator with index 7; whatever reads these params back must take
     * the values in exactly the order writeToParcel puts them.
     */
    public static final Parcelable.Creator<FlexboxLayoutParams> CREATOR = new IndexedCreator(7);
    public float flexGrow;
    public float flexShrink;
    public int alignSelf;

    public float flexBasisPercent;
    public int minWidth;
    public int minHeight;
    public int maxWidth;
    public int maxHeight;
    public boolean wrapBefore;

    public final int describeContents() {
        return 0;
    }

    public FlexboxLayoutParams(int width, int height) {
        super(width, height);
    }

    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeFloat(this.flexGrow);
        parcel.writeFloat(this.flexShrink);
        parcel.writeInt(this.alignSelf);
        parcel.writeFloat(this.flexBasisPercent);
        parcel.writeInt(this.minWidth);
        parcel.writeInt(this.minHeight);
        parcel.writeInt(this.maxWidth);
        parcel.writeInt(this.maxHeight);
        // The boolean goes out as one byte, 1 or 0, then the four margins in bottom, left, right,
        // top order, and finally height before width.
        parcel.writeByte(this.wrapBefore ? (byte) 1 : (byte) 0);
        parcel.writeInt(this.bottomMargin);
        parcel.writeInt(this.leftMargin);
        parcel.writeInt(this.rightMargin);
        parcel.writeInt(this.topMargin);
        parcel.writeInt(this.height);
        parcel.writeInt(this.width);
    }

    public FlexboxLayoutParams(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
