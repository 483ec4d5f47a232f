/*
 * A parcelable label and count, written as safe-parcel fields 1 and 2 for CountedLabelCreator to
 * read back.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** Label with a count. */
public final class CountedLabel extends AbstractSafeParcelable {

    private final String label;
    private final int count;

    public CountedLabel(String label, int count) {

        this.label = label;
        this.count = count;
    }

    public final int getCount() {
        return this.count;
    }

    public final String getLabel() {
        return this.label;
    }

    public static final Parcelable.Creator<CountedLabel> CREATOR = new CountedLabelCreator();

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The header holds the object's size, which finishObjectHeader fills in after the fields;
        // the field ids must match the ones CountedLabelCreator reads.
        int parcelSize = SafeParcelWriter.beginObjectHeader(parcel);
        // With writeNull false, a null label writes no field at all.
        SafeParcelWriter.writeString(parcel, 1, label, false);
        SafeParcelWriter.writeInt(parcel, 2, count);
        SafeParcelWriter.finishObjectHeader(parcel, parcelSize);
    }
}
