/*
 * Rebuilds a CountedLabel from a safe-parcel object by reading field headers one after another and
 * handling each by its field id until the object's end. Fields may arrive in any order, and a
 * field that never arrives keeps its default: a null label or a count of 0.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads back what {@link CountedLabel#writeToParcel} wrote: field 1 the label, field 2 the count.
 */
public final class CountedLabelCreator implements Parcelable.Creator<CountedLabel> {

    @Override
    public CountedLabel createFromParcel(Parcel parcel) {
        // Reads the object header and returns the position where this object's data ends, which
        // bounds the loop below.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String label = null;
        int count = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    label = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    count = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    // An unknown id is skipped by the size in its header, so data with extra
                    // fields still reads back.
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Throws if the reads went past the end the header gave.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new CountedLabel(label, count);
    }

    @Override
    public CountedLabel[] newArray(int size) {
        return new CountedLabel[size];
    }
}
