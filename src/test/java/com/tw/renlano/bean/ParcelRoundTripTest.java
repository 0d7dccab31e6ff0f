/*
 * Writes each bean, and the dialog's checked-item array, into a Parcel and reads it back through
 * its own CREATOR, then compares every field. The shared roundTrip helper does the write, rewind
 * and read in that order. Robolectric provides a working Parcel on the JVM, so no device is
 * needed.
 */
package com.tw.renlano.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.tw.belrovio.dialogs.util.SparseBooleanArrayParcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The beans and the dialog's checked-item array survive being parcelled, as on rotation or IPC. */
@RunWith(RobolectricTestRunner.class)
public class ParcelRoundTripTest {
    /**
     * The creator must belong to the same class as source, because the fields are read back in the
     * order writeToParcel wrote them.
     */
    private static <T> T roundTrip(Parcelable source, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            source.writeToParcel(parcel, 0);
            // Rewinds to the start; without this the read would begin after the written data and
            // would not get the values back.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            // Returns the parcel to the pool even when createFromParcel throws; the copy it built
            // is already separate, so recycling afterwards does no harm.
            parcel.recycle();
        }
    }

    @Test
    public void historyItemKeepsEveryFieldAndNullStrings() {
        HistoryItem item = new HistoryItem();
        item.filePath = "/sdcard/Music/a.amr";
        item.displayName = "Meeting";
        item.duration = 61000;
        item.fileName = "a.amr";
        // 1500000000000 is larger than an int can hold (about 2.1e9), so this only survives if the
        // value is written and read as a long.
        item.timestamp = 1500000000000L;

        HistoryItem copy = roundTrip(item, HistoryItem.CREATOR);

        assertEquals(item.filePath, copy.filePath);
        assertEquals(item.displayName, copy.displayName);
        assertEquals(item.duration, copy.duration);
        assertEquals(item.fileName, copy.fileName);
        assertEquals(item.timestamp, copy.timestamp);
        // extra is never assigned, so this checks that an unset value comes back as null rather
        // than as some filled-in value.
        assertNull(copy.extra);
    }

    @Test
    public void recordingItemKeepsEveryField() {
        RecordingItem item = new RecordingItem();
        item.name = "a.amr";
        item.path = "/sdcard/Music/a.amr";
        item.type = 2;
        item.size = 4096;
        item.dateAdded = 1500000000000L;

        // The type and size values are distinct small numbers, so two fields swapped in the write
        // or read order would fail the matching assertEquals.
        RecordingItem copy = roundTrip(item, RecordingItem.CREATOR);

        assertEquals(item.name, copy.name);
        assertEquals(item.path, copy.path);
        assertEquals(item.type, copy.type);
        assertEquals(item.size, copy.size);
        assertEquals(item.dateAdded, copy.dateAdded);
    }

    @Test
    public void recordingListItemKeepsEveryField() {
        RecordingListItem item = new RecordingListItem();
        item.name = "b.wav";
        item.path = "/sdcard/Music/b.wav";
        item.type = 1;
        item.size = 8192;
        item.dateAdded = 1600000000000L;

        // RecordingListItem has its own CREATOR, so it needs its own round trip even though its
        // fields match RecordingItem's.
        RecordingListItem copy = roundTrip(item, RecordingListItem.CREATOR);

        assertEquals(item.name, copy.name);
        assertEquals(item.path, copy.path);
        assertEquals(item.type, copy.type);
        assertEquals(item.size, copy.size);
        assertEquals(item.dateAdded, copy.dateAdded);
    }

    @Test
    public void sparseBooleanArrayKeepsKeysAndValues() {
        SparseBooleanArrayParcelable checked = new SparseBooleanArrayParcelable();
        checked.put(3, true);
        // A false entry is still stored as a key, which is why the copy is expected to have size 2
        // and not 1.
        checked.put(7, false);

        SparseBooleanArrayParcelable copy = roundTrip(checked, SparseBooleanArrayParcelable.CREATOR);

        assertEquals(2, copy.size());
        assertTrue(copy.get(3));
        // The fallback is true, so this fails if key 7 was lost; it only passes when a stored
        // false comes back.
        assertFalse(copy.get(7, true));
    }
}
