/*
 * Parcelable holder for four floats, filled by getPredictedQuaternion and sent to clients; all
 * zeros means no device data.
 */
package com.aldero.dataprovider;

import android.os.Parcel;
import android.os.Parcelable;

//四元数
public class Quaternion implements Parcelable {
    private float[] values = {0F, 0F, 0F, 0F};

    public Quaternion() {
    }

    public Quaternion(Parcel in) {
        // Reads into the existing four-element array; Parcel.readFloatArray throws if the written
        // length differs.
        in.readFloatArray(values);
    }

    public static final Creator CREATOR = new QuaternionCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the internal array, so changes made by the caller alter this object.
     */
    public float[] getValue() {
        return values;
    }

    public boolean isDeviceUsed() {
        if (0F == values[0] && 0F == values[1] && 0F == values[2] && 0F == values[3]) {
            return false;
        }

        return true;
    }

    public void setValue(float[] value) {
        // Copies element by element: fewer than four values leave the rest unchanged, and more
        // than four throw.
        for (int i = 0; i < value.length; i++) {
            values[i] = value[i];
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloatArray(values);
    }
}
