/*
 * Stand-in for the LinkedME deep-link SDK's shared content object, which no registry serves.
 */
package com.microquation.linkedme.android.indexing;

import android.os.Parcel;
import android.os.Parcelable;

public class LMUniversalObject implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes no fields, so unparceling loses all content, unlike the SDK's object.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<LMUniversalObject> CREATOR = new Creator<LMUniversalObject>() {
        @Override
        public LMUniversalObject createFromParcel(Parcel in) {
            return new LMUniversalObject();
        }

        @Override
        public LMUniversalObject[] newArray(int size) {
            return new LMUniversalObject[size];
        }
    };
}
