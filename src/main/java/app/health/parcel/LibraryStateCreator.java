/*
 * Rebuilds saved view and fragment states from a Parcel, choosing the type by the kind fixed at
 * construction; newArray uses the same kinds to make typed arrays. Only kinds 9 and 13 to 28 are
 * handled, and any other kind gives null from both methods. Some kinds read their fields one by
 * one here, so the read order must match the writer exactly. The others hand the parcel to the
 * type's own constructor, which reads it from the current position.
 */
package app.health.parcel;

import layoutstate.IntArrayHolder;
import layoutstate.IntArrayListHolder;
import layoutstate.IntPairHolder;
import savedstate.IntSavedState;
import androidx.fragment.app.c_2;
import androidx.fragment.app.d0_2;
import androidx.fragment.app.n0;
import androidx.preference.G_2;
import androidx.preference.H_2;
import androidx.preference.i_2;
import androidx.preference.m_2;
import com.google.android.material.datepicker.n_2;
import java.util.ArrayList;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The kinds of the merged ParcelCreator that read the saved states of library views and
 * fragments: RecyclerView layout managers, fragment manager state, preference states and the
 * material date picker. Their classes are not public outside their libraries, so this part stays
 * out of the build; the libraries read these states with their own CREATORs.
 */
public final class LibraryStateCreator implements Parcelable.Creator {

    /**
     * Both methods switch on this value, so one creator instance serves exactly one state type.
     */
    public final int kind;

    public LibraryStateCreator(final int kind) {

        this.kind = kind;
    }

    @Override
    public final Object createFromParcel(final Parcel p1) {

        switch (kind) {

            case 9: {

                final IntSavedState state = new IntSavedState(p1);
                // This int is read after the constructor has taken the parcel, so whatever the
                // constructor consumes must come first in the stream.
                state.value = p1.readInt();
                return state;
            }

            case 13: {

                final IntPairHolder intPairHolder = new IntPairHolder();
                // Fields are read in the order they were written: a parcel holding 3, 7, 1 gives
                // first 3, second 7 and flag true.
                intPairHolder.first = p1.readInt();
                intPairHolder.second = p1.readInt();
                // Int flags here are true only for exactly 1. For example, a written 2 reads as
                // false, unlike the byte flags above where any nonzero value counts.
                intPairHolder.flag = p1.readInt() == 1;

                return intPairHolder;
            }

            case 14: {

                final IntArrayHolder intArrayHolder = new IntArrayHolder();
                // The same three header ints as kind 13 come before the array length, so both
                // layouts share their first twelve bytes.
                intArrayHolder.first = p1.readInt();
                intArrayHolder.second = p1.readInt();
                intArrayHolder.flag = p1.readInt() == 1;
                // For a length of 0 or less no array follows in the parcel and values is left
                // unassigned. For a positive length, readIntArray throws if the stored array
                // length differs.
                final int arrayLength = p1.readInt();

                // A parcel holding a length of 3 must be followed by a written array of exactly 3
                // ints for the next read to line up.
                if (arrayLength > 0) {

                    intArrayHolder.values = new int[arrayLength];
                    p1.readIntArray(intArrayHolder.values);
                }

                return intArrayHolder;
            }

            case 15: {
            
                final IntArrayListHolder intArrayListHolder = new IntArrayListHolder();
                intArrayListHolder.first = p1.readInt();
                intArrayListHolder.second = p1.readInt();
                // Each array is read only when its count is above 0. The writer must leave the
                // array out for a count of 0 or less, or every read after it shifts.
                intArrayListHolder.firstCount = p1.readInt();

                if (intArrayListHolder.firstCount > 0) {

                    intArrayListHolder.firstValues = new int[intArrayListHolder.firstCount];
                    p1.readIntArray(intArrayListHolder.firstValues);
                }

                intArrayListHolder.secondCount = p1.readInt();

                if (intArrayListHolder.secondCount > 0) {

                    intArrayListHolder.secondValues = new int[intArrayListHolder.secondCount];
                    p1.readIntArray(intArrayListHolder.secondValues);
                }

                // All three flags are ints, and each is true only for exactly 1.
                intArrayListHolder.firstFlag = p1.readInt() == 1;
                intArrayListHolder.secondFlag = p1.readInt() == 1;
                intArrayListHolder.thirdFlag = p1.readInt() == 1;
                // Elements are loaded with IntArrayHolder's class loader.
                intArrayListHolder.holders = p1.readArrayList(IntArrayHolder.class.getClassLoader());

                return intArrayListHolder;
            }

            case 16:

                // From here on, each constructor reads its own fields from the current position,
                // and the next value in the parcel starts where that constructor stops.
                return new androidx.fragment.app.b_2(p1);

            case 17:

                return new c_2(p1);

            case 18: {

                // The string is read before the int, so the writer must put them in that order.
                final d0_2 entry = new d0_2();
                entry.a = p1.readString();
                entry.b = p1.readInt();

                return entry;
            }

            case 19: {

                // The fields e, f and h get values here, but the reads below replace all of them.
                // The stream order is a, b, c, d, e, f, h, i, and g is never touched.
                final androidx.fragment.app.j0 state = new androidx.fragment.app.j0();
                state.e = null;
                state.f = new ArrayList<>();
                state.h = new ArrayList<>();
                state.a = p1.createStringArrayList();
                state.b = p1.createStringArrayList();
                // Typed arrays and typed lists are rebuilt with their element type's CREATOR: b_2
                // here, c_2 and d0_2 below. The element types must therefore match what was
                // written.
                state.c = p1.createTypedArray(androidx.fragment.app.b_2.CREATOR);
                state.d = p1.readInt();
                state.e = p1.readString();
                state.f = p1.createStringArrayList();
                state.h = p1.createTypedArrayList(c_2.CREATOR);
                state.i = p1.createTypedArrayList(d0_2.CREATOR);

                return state;
            }

            case 20:

                return new n0(p1);

            case 21:

                // Kinds 21 to 27 each pass the whole parcel to their own constructor, with no
                // reads here in between.
                return new androidx.preference.c_2(p1);

            case 22:

                return new androidx.preference.f_2(p1);

            case 23:

                return new i_2(p1);

            case 24:

                return new m_2(p1);

            case 25:

                return new androidx.preference.x_2(p1);

            case 26:

                return new G_2(p1);

            case 27:

                return new H_2(p1);

            case 28: {

                // The parcel holds three n_2 values, then the d_2 value, then the int. The
                // constructor takes them as first, second, datePoint, third, number, so the
                // argument order differs from the stream order.
                final n_2 first = (n_2) p1.readParcelable(n_2.class.getClassLoader());
                final n_2 second = (n_2) p1.readParcelable(n_2.class.getClassLoader());
                final n_2 third = (n_2) p1.readParcelable(n_2.class.getClassLoader());
                final com.google.android.material.datepicker.d_2 datePoint =
                        (com.google.android.material.datepicker.d_2) p1.readParcelable(
                                com.google.android.material.datepicker.d_2.class.getClassLoader());
                // The int is the last value of this layout and is read only after the d_2 value.
                final int number = p1.readInt();

                return new com.google.android.material.datepicker.b_2(first, second, datePoint, third, number);
            }
        }
        // Kinds 10 to 12 and any kind outside 9 to 28 fall through to this line.
        return null;
    }

    /**
     * Returns an array of the requested size whose elements are all null. For example, kind 14
     * with newSize 3 gives an IntArrayHolder[3] holding three nulls.
     */
    @Override
    public final Object[] newArray(final int newSize) {

        switch (kind) {

            case 9:

                return new IntSavedState[newSize];

            case 13:

                return new IntPairHolder[newSize];

            case 14:

                return new IntArrayHolder[newSize];

            case 15:

                return new IntArrayListHolder[newSize];

            case 16:

                return new androidx.fragment.app.b_2[newSize];

            case 17:

                return new c_2[newSize];

            case 18:

                return new d0_2[newSize];

            case 19:

                return new androidx.fragment.app.j0[newSize];

            case 20:

                return new n0[newSize];

            case 21:

                return new androidx.preference.c_2[newSize];

            case 22:

                return new androidx.preference.f_2[newSize];

            case 23:

                return new i_2[newSize];

            case 24:

                return new m_2[newSize];

            case 25:

                return new androidx.preference.x_2[newSize];

            case 26:

                return new G_2[newSize];

            case 27:

                return new H_2[newSize];

            case 28:

                return new com.google.android.material.datepicker.b_2[newSize];

        }
        return null;
    }
}
