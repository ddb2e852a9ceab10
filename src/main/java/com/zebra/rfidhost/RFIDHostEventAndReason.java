/*
 * Carries an int key and a string value between processes as a Parcelable. writeToParcel and the
 * Parcel constructor must keep the same order, int first then string, or each field is read from
 * the wrong position.
 */
package com.zebra.rfidhost;

import android.os.Parcel;
import android.os.Parcelable;

public class RFIDHostEventAndReason implements Parcelable {
    private final String value;
    private final int key;

    public RFIDHostEventAndReason(int key, String value) {
        this.key = key;
        this.value = value;
    }

    protected RFIDHostEventAndReason(Parcel in) {
        key = in.readInt();
        value = in.readString();
    }

    /**
     * The framework uses this to rebuild instances from a parcel, which is why the field must be
     * public, static and named CREATOR.
     */
    public static final Creator<RFIDHostEventAndReason> CREATOR = new Creator<RFIDHostEventAndReason>() {
        @Override
        public RFIDHostEventAndReason createFromParcel(Parcel in) {
            return new RFIDHostEventAndReason(in);
        }

        @Override
        public RFIDHostEventAndReason[] newArray(int size) {
            return new RFIDHostEventAndReason[size];
        }
    };

    @Override
    public java.lang.String toString() {
        return "RFIDHostEventAndReason{" +
                "key=" + key +
                ", value='" + value + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(key);
        dest.writeString(value);
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    public int getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
