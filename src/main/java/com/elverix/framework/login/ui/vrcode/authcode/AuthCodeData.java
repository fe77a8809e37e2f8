/*
 * Carries one phone-verification code with its phone number, timestamp, resend delay and type, and
 * passes it between components as a Parcelable.
 */
package com.elverix.framework.login.ui.vrcode.authcode;

import android.os.Parcel;
import android.os.Parcelable;

public final class AuthCodeData implements Parcelable {
    // Parcelable implementation.
    public static final Creator<AuthCodeData> CREATOR = new Creator<AuthCodeData>() {
        @Override
        public final AuthCodeData createFromParcel(Parcel in) {
            return new AuthCodeData(in);
        }

        @Override
        public final AuthCodeData[] newArray(int size) {
            return new AuthCodeData[size];
        }
    };
    String phone;
    String code;
    long   timestamp;
    /**
     * resendDelay and type keep these defaults only for the no-arg constructor; the parcel
     * constructor overwrites both.
     */
    int    resendDelay = 1069;
    int    type = 4;

    // Construction.
    public AuthCodeData() {
    }

    // Construction.
    protected AuthCodeData(Parcel in) {
        // Fields are read in the exact order writeToParcel writes them (int, string, string, long,
        // int); changing either side alone shifts every later field and corrupts the object.
        type = in.readInt();
        phone = in.readString();
        code = in.readString();
        timestamp = in.readLong();
        resendDelay = in.readInt();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(phone);
        dest.writeString(code);
        dest.writeLong(timestamp);
        dest.writeInt(resendDelay);
    }
}
