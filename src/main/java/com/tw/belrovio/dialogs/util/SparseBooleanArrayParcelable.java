/*
 * A SparseBooleanArray that can be written to a Parcel and rebuilt. writeToParcel writes the size,
 * then every key, then every value in index order, and CREATOR reads them back in that same order
 * into a new instance.
 */
package com.tw.belrovio.dialogs.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseBooleanArray;

@SuppressWarnings("WeakerAccess")
public class SparseBooleanArrayParcelable extends SparseBooleanArray implements Parcelable {
    public static Creator<SparseBooleanArrayParcelable> CREATOR = new Creator<SparseBooleanArrayParcelable>() {
        @Override
        public SparseBooleanArrayParcelable createFromParcel(Parcel in) {
            SparseBooleanArrayParcelable arr = new SparseBooleanArrayParcelable();
            // The size is read first so the key and value arrays are allocated at the length the
            // array reads expect.
            int size = in.readInt();

            int[] keys = new int[size];
            boolean[] values = new boolean[size];

            in.readIntArray(keys);
            in.readBooleanArray(values);

            for (int i = 0; i < size; i++) {
                arr.put(keys[i], values[i]);
            }

            return arr;
        }

        @Override
        public SparseBooleanArrayParcelable[] newArray(int size) {
            return new SparseBooleanArrayParcelable[size];
        }
    };

    public SparseBooleanArrayParcelable() {
    }

    /**
     * Copies each key-value pair, so a source holding {3:true, 7:false} yields the same two
     * entries.
     */
    public SparseBooleanArrayParcelable(SparseBooleanArray source) {
        for (int i = 0; i < source.size(); i++) {
            this.put(source.keyAt(i), source.valueAt(i));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int[] keys = new int[size()];
        boolean[] values = new boolean[size()];

        // Index i pairs keyAt(i) with valueAt(i), keeping each key aligned with its value across
        // the two arrays.
        for (int i = 0; i < size(); i++) {
            keys[i] = keyAt(i);
            values[i] = valueAt(i);
        }

        dest.writeInt(size());
        dest.writeIntArray(keys);
        dest.writeBooleanArray(values);
    }
}
