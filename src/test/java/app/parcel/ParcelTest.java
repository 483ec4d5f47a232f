/*
 * Checks that two Parcelable types survive a write to and a read from a Robolectric Parcel.
 * roundTrip writes a value, rewinds, and rebuilds it with the type's creator. bytes returns the
 * marshalled form, so an original and its copy can be compared byte for byte.
 */
package app.parcel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    private static <T extends Parcelable> T roundTrip(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data; without the rewind the creator would
        // read past it.
        parcel.setDataPosition(0);
        T read = creator.createFromParcel(parcel);
        parcel.recycle();
        return read;
    }

    private static byte[] bytes(Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    @Test
    public void countedLabelAndStringPairReadBackEqual() {
        CountedLabel label = roundTrip(new CountedLabel("apples", 7), CountedLabel.CREATOR);
        assertEquals("apples", label.getLabel());
        assertEquals(7, label.getCount());

        StringPair pair = new StringPair("key", null);
        assertArrayEquals(bytes(pair), bytes(roundTrip(pair, StringPair.CREATOR)));
    }
}
