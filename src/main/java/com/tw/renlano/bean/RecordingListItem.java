/*
 * Has the same five fields and the same Parcel layout as RecordingItem but is a separate type. Its
 * own CREATOR rebuilds RecordingListItem instances, so the two classes cannot stand in for each
 * other as Java types even though their parcels match field for field.
 */
package com.tw.renlano.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RecordingListItem implements Parcelable {

    public int type;
    public int size;
    public long dateAdded;
    public String path;
    public String name;

    public RecordingListItem(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as read in RecordingListItem(Parcel)
        dest.writeString(name);
        dest.writeString(path);
        dest.writeInt(type);
        dest.writeInt(size);
        dest.writeLong(dateAdded);
    }

    public RecordingListItem(Parcel in) {
        name = in.readString();
        path = in.readString();
        type = in.readInt();
        size = in.readInt();
        // dateAdded travels as a long, so it is read with readLong to keep the stream aligned.
        dateAdded = in.readLong();
    }

    public static final Creator<RecordingListItem> CREATOR = new Creator<RecordingListItem>() {
        @Override
        public RecordingListItem createFromParcel(Parcel in) {
            return new RecordingListItem(in);
        }

        @Override
        public RecordingListItem[] newArray(int size) {
            return new RecordingListItem[size];
        }
    };
}
