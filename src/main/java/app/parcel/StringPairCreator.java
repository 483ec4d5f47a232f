/*
 * Rebuilds a StringPair from a safe-parcel object by reading field headers until the end position
 * given by the object header, and storing fields 1 and 2 by id. Unknown ids are skipped by their
 * size, and a string whose field is absent stays null.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads back what {@link StringPair#writeToParcel} wrote: fields 1 and 2, the two strings.
 */
public final class StringPairCreator implements Parcelable.Creator<StringPair> {

    @Override
    public StringPair createFromParcel(Parcel parcel) {
        // The returned end position stops the loop, so reads never run into data that follows this
        // object.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String first = null;
        String second = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    first = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    second = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Throws if the position went past that end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new StringPair(first, second);
    }

    @Override
    public StringPair[] newArray(int size) {
        return new StringPair[size];
    }
}
