/*
 * Parcelable.Creator serving two types, chosen by kind at construction. createFromParcel reads the
 * fields back in a fixed order and rebuilds the object, and newArray gives a typed array for the
 * same kind. Any other kind makes both methods throw.
 */
package com.google.android.material.datepicker;

import android.os.Parcel;
import android.os.Parcelable;

import app.flexlayout.FlexboxLayoutParams;
import app.flexlayout.SavedState;

/**
 * Reads parcelled objects back; the kind picks the type: 7 the layout params of a flexbox item,
 * 8 the saved anchor of a flexbox layout manager. Each reads its fields in the order that its
 * writeToParcel writes them.
 */
public final class IndexedCreator implements Parcelable.Creator {
    public final int kind;

    public IndexedCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        switch (kind) {
            case 7: {
                // Reads must follow the writer's order exactly; swapping two reads would shift
                // every field after them.
                float flexGrow = parcel.readFloat();
                float flexShrink = parcel.readFloat();
                int alignSelf = parcel.readInt();
                float flexBasisPercent = parcel.readFloat();
                int minWidth = parcel.readInt();
                int minHeight = parcel.readInt();
                int maxWidth = parcel.readInt();
                int maxHeight = parcel.readInt();
                // A boolean travels as one byte, and any nonzero value reads as true.
                boolean wrapBefore = parcel.readByte() != 0;
                int bottomMargin = parcel.readInt();
                int leftMargin = parcel.readInt();
                int rightMargin = parcel.readInt();
                int topMargin = parcel.readInt();
                // Height is read before width, yet the constructor takes width first.
                int height = parcel.readInt();
                int width = parcel.readInt();
                // The size goes through the constructor and the margins through setMargins, which
                // takes left, top, right, bottom, unlike the bottom-first read order.
                FlexboxLayoutParams params = new FlexboxLayoutParams(width, height);
                params.flexGrow = flexGrow;
                params.flexShrink = flexShrink;
                params.alignSelf = alignSelf;
                params.flexBasisPercent = flexBasisPercent;
                params.minWidth = minWidth;
                params.minHeight = minHeight;
                params.maxWidth = maxWidth;
                params.maxHeight = maxHeight;
                params.wrapBefore = wrapBefore;
                params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
                return params;
            }
            case 8: {
                SavedState state = new SavedState();
                // The anchor position comes before its offset in the parcel.
                state.anchorPosition = parcel.readInt();
                state.anchorOffset = parcel.readInt();
                return state;
            }
            default:
                // An unknown kind fails loudly rather than returning null.
                throw new IllegalArgumentException("unknown kind " + kind);
        }
    }

    @Override
    public Object[] newArray(int size) {
        // Follows the same kinds, so each array gets the type that createFromParcel returns.
        switch (kind) {
            case 7:
                return new FlexboxLayoutParams[size];
            case 8:
                return new SavedState[size];
            default:
                throw new IllegalArgumentException("unknown kind " + kind);
        }
    }
}
