/*
 * Rebuilds a BitmapTeleporter from a Parcel by reading tagged fields until the data position
 * reaches the end value from a.E. Field id 1 fills the first int constructor argument, id 2 fills
 * the ParcelFileDescriptor via its CREATOR, and id 3 fills the last int. Any other id is handed to
 * a.D. Fields absent from the parcel stay 0 or null.
 */
package com.dalnolin.fitkit.parcel;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.dalnolin.fitkit.k6.a;
import com.google.android.gms.common.data.BitmapTeleporter;

public final class BitmapTeleporterCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = a.E(parcel);
        int i = 0;
        ParcelFileDescriptor parcelFileDescriptor = null;
        int i2 = 0;
        while (parcel.dataPosition() < end) {
            int header = a.y(parcel);
            int fieldId = a.u(header);
            if (fieldId == 1) {
                i2 = a.A(parcel, header);
            } else if (fieldId != 2) {
                if (fieldId != 3) {
                    a.D(parcel, header);
                } else {
                    i = a.A(parcel, header);
                }
            } else {
                parcelFileDescriptor = a.n(parcel, header, ParcelFileDescriptor.CREATOR);
            }
        }
        a.t(parcel, end);
        return new BitmapTeleporter(i2, parcelFileDescriptor, i);
    }

    @Override
    public final Object[] newArray(int i) {
        return new BitmapTeleporter[i];
    }
}
