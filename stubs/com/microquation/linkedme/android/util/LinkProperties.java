/*
 * Stand-in for the LinkedME deep-link SDK's link data, which no registry serves.
 */
package com.microquation.linkedme.android.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Carries a link's channel, link text and control parameters, and writeToParcel writes them in the
 * order that the Parcel constructor reads them back: channel, link, then the map.
 */
public class LinkProperties implements Parcelable {
    private String channel;
    private String lmLink;
    private final HashMap<String, String> controlParams = new HashMap<>();

    public LinkProperties() {
    }

    private LinkProperties(Parcel in) {
        channel = in.readString();
        lmLink = in.readString();
        in.readMap(controlParams, String.class.getClassLoader());
    }

    public String getChannel() {
        return channel;
    }

    /** The link's control parameters, which the deep-link service fills. */
    public HashMap<String, String> getControlParams() {
        return controlParams;
    }

    public String getLMLink() {
        return lmLink;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channel);
        dest.writeString(lmLink);
        dest.writeMap(controlParams);
    }

    public static final Creator<LinkProperties> CREATOR = new Creator<LinkProperties>() {
        @Override
        public LinkProperties createFromParcel(Parcel in) {
            return new LinkProperties(in);
        }

        @Override
        public LinkProperties[] newArray(int size) {
            return new LinkProperties[size];
        }
    };
}
