/*
 * Parcelable creator that rebuilds Quaternion objects from a Parcel; the untyped createFromParcel
 * and newArray delegate to the typed helpers, so arrays come back as Quaternion[] of the requested
 * size, filled with nulls.
 */
package com.aldero.dataprovider;

import android.os.Parcel;
import android.os.Parcelable;

class QuaternionCreator implements Parcelable.Creator {

    public Quaternion createQuaternion(Parcel source) {
        return new Quaternion(source);
    }

    public Quaternion[] newQuaternionArray(int size) {
        return new Quaternion[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return createQuaternion(source);
    }

    @Override
    public Object[] newArray(int size) {
        return newQuaternionArray(size);
    }
}
