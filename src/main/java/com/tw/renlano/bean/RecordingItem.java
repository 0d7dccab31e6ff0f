/*
 * Carries a recording's name, path, type, size and date added as a Parcelable. The Parcel
 * constructor reads the fields by position in the order writeToParcel writes them, which starts
 * with name and path rather than following the declaration order. CREATOR rebuilds single items
 * and arrays from that stream.
 */
package com.tw.renlano.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordingItem implements Parcelable {

    public int type;
    public int size;
    public long dateAdded;
    public String path;
    public String name;

    public RecordingItem(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as read in RecordingItem(Parcel)
        dest.writeString(name);
        dest.writeString(path);
        dest.writeInt(type);
        dest.writeInt(size);
        dest.writeLong(dateAdded);
    }

    public RecordingItem(Parcel in) {
        name = in.readString();
        path = in.readString();
        type = in.readInt();
        // size is an int on both sides, so it holds values up to 2,147,483,647.
        size = in.readInt();
        dateAdded = in.readLong();
    }

    public static final Creator<RecordingItem> CREATOR = new Creator<RecordingItem>() {
        @Override
        public RecordingItem createFromParcel(Parcel in) {
            return new RecordingItem(in);
        }

        @Override
        public RecordingItem[] newArray(int size) {
            return new RecordingItem[size];
        }
    };
}
