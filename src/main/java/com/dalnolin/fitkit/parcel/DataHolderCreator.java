/*
 * Rebuilds a DataHolder from a Parcel using a tagged-field loop. Field id 1 gives the String
 * array, id 2 the CursorWindow array, id 3 the int passed fourth, and id 4 the Bundle. Id 1000
 * gives the int passed first to the constructor, and other ids go to a.D. Missing fields stay 0 or
 * null.
 */
package com.dalnolin.fitkit.parcel;

import android.database.CursorWindow;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalnolin.fitkit.k6.a;
import com.google.android.gms.common.data.DataHolder;

public final class DataHolderCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = a.E(parcel);
        int i = 0;
        int i2 = 0;
        CursorWindow[] windows = null;
        Bundle bundle = null;
        String[] strings = null;
        while (parcel.dataPosition() < end) {
            int header = a.y(parcel);
            int fieldId = a.u(header);
            if (fieldId == 1) {
                strings = a.p(parcel, header);
            } else if (fieldId == 2) {
                windows = a.r(parcel, header, CursorWindow.CREATOR);
            } else if (fieldId == 3) {
                i = a.A(parcel, header);
            } else if (fieldId != 4) {
                if (fieldId != 1000) {
                    a.D(parcel, header);
                } else {
                    i2 = a.A(parcel, header);
                }
            } else {
                bundle = a.f(parcel, header);
            }
        }
        a.t(parcel, end);
        DataHolder dataHolder = new DataHolder(i2, strings, windows, i, bundle);
        // u() runs on every holder before it is returned, so no caller receives one that skipped
        // it.
        dataHolder.u();
        return dataHolder;
    }

    @Override
    public final Object[] newArray(int i) {
        return new DataHolder[i];
    }
}
