/*
 * Holds one history entry (file path, display name, duration, file name, timestamp and extra text)
 * and lets Android carry it between components as a Parcel. A Parcel is read back by position, so
 * writeToParcel and the Parcel constructor must handle the six fields in the same order. CREATOR
 * is what the framework calls to rebuild single items and arrays.
 */
package com.tw.renlano.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HistoryItem implements Parcelable {

    public String filePath;
    public String displayName;
    public int duration;
    public String fileName;
    public long timestamp;
    public String extra;

    /**
     * Leaves every field at its default: null strings and zero duration and timestamp.
     */
    public HistoryItem(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as read in HistoryItem(Parcel)
        dest.writeString(filePath);
        dest.writeString(displayName);
        dest.writeInt(duration);
        dest.writeString(fileName);
        dest.writeLong(timestamp);
        dest.writeString(extra);
    }

    public HistoryItem(Parcel in) {
        filePath = in.readString();
        displayName = in.readString();
        duration = in.readInt();
        fileName = in.readString();
        timestamp = in.readLong();
        extra = in.readString();
    }

    public static final Creator<HistoryItem> CREATOR = new Creator<HistoryItem>() {
        @Override
        public HistoryItem createFromParcel(Parcel in) {
            return new HistoryItem(in);
        }

        @Override
        public HistoryItem[] newArray(int size) {
            return new HistoryItem[size];
        }
    };
}
