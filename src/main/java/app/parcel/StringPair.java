/*
 * A parcelable pair of strings, written as safe-parcel fields 1 and 2 for StringPairCreator to
 * read back.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Typed Pair.
 */
public final class StringPair extends AbstractSafeParcelable {

    private final String first;
    private final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public static final Parcelable.Creator<StringPair> CREATOR = new StringPairCreator();

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The size written into the header is completed by finishObjectHeader, so every field must
        // be written between the two calls.
        int parcelSize = SafeParcelWriter.beginObjectHeader(parcel);
        // As with the first string, a null value is left out of the parcel, not written as null.
        SafeParcelWriter.writeString(parcel, 1, first, false);
        SafeParcelWriter.writeString(parcel, 2, second, false);
        SafeParcelWriter.finishObjectHeader(parcel, parcelSize);
    }
}
