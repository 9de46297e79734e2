/*
 * Holds face-lift levels in a sparse array, keyed by each FaceLiftType's ordinal, and carries them
 * across a Parcel. The array is created only by the first setLiftValue call, so an instance made
 * with the no-arg constructor holds null until then, and isEmpty reports that as empty.
 */
package com.renvozo.library.camera.component.ar;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.renvozo.makeup.render.MakeupRealTimeRenderer;

final class FaceLiftParams implements Parcelable {

    public static final Parcelable.Creator<FaceLiftParams> CREATOR = new Parcelable.Creator<FaceLiftParams>() {
        @Override
        public FaceLiftParams createFromParcel(Parcel source) {
            return new FaceLiftParams(source);
        }

        @Override
        public FaceLiftParams[] newArray(int size) {
            return new FaceLiftParams[size];
        }
    };

    SparseArray<Float> liftValues;

    public FaceLiftParams() {
    }

    protected FaceLiftParams(Parcel in) {
        this.liftValues = in.readSparseArray(MakeupRealTimeRenderer.FaceLiftType.class.getClassLoader());
    }

    public void setLiftValue(MakeupRealTimeRenderer.FaceLiftType type, float level) {
        if (liftValues == null) {
            liftValues = new SparseArray<>(9);
        }
        // Keys are ordinals, so what a key means follows the enum's declaration order. Setting the
        // same type again overwrites its earlier level.
        liftValues.put(type.ordinal(), level);
    }

    public boolean isEmpty() {
        return (liftValues == null || liftValues.size() == 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (liftValues == null) {
            dest.writeSparseArray(null);
        } else {
            // A clone of the array is written. A null array is written as a null entry rather than
            // as an empty array.
            SparseArray<Float> v = liftValues.clone();
            dest.writeSparseArray(v);
        }
    }
}
