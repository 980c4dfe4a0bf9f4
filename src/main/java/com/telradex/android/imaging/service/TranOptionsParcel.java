/*
 * Lets a TranOptions cross a Binder boundary for the remote convertWithOptions call. writeToParcel
 * writes the fields in a fixed order, and readFromParcel reads them back in that order into the
 * held options. Booleans travel as ints, 1 for true and 0 for false. The private constructor used
 * by CREATOR allocates the options before reading, so an unmarshalled instance never holds null
 * options.
 */
package com.telradex.android.imaging.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.telradex.android.imaging.jni.TranOptions;

public class TranOptionsParcel implements Parcelable {

    /**
     * Package-private; the remote service reads it directly.
     */
    TranOptions options;

    public TranOptionsParcel() {
        options = new TranOptions();
    }

    private TranOptionsParcel(Parcel in) {
        options = new TranOptions();
        readFromParcel(in);
    }

    /** Creator for Parcelable API */
    public static final Parcelable.Creator<TranOptionsParcel> CREATOR =
            new Parcelable.Creator<TranOptionsParcel>() {
                public TranOptionsParcel createFromParcel(Parcel in) {
                    return new TranOptionsParcel(in);
                }

                public TranOptionsParcel[] newArray(int size) {
                    return new TranOptionsParcel[size];
                }
            };

    // field order must be the same as in writeToParcel
    public void readFromParcel(Parcel in) {

        // Values are read purely by position, so this sequence must match writeToParcel exactly. A
        // mismatch shifts every later field without any error.
        options.transCommand = in.readInt();
        options.rotationDegrees = in.readInt();
        options.scale = in.readFloat(); 
        options.cropW = in.readInt();
        options.cropH = in.readInt();
        options.cropX = in.readInt();
        options.cropY = in.readInt();
        // A boolean is decoded as value == 1, so any other int reads as false.
        options.trim =     in.readInt() == 1; 
        options.grayscale =  in.readInt() == 1; 
        options.progressive =  in.readInt() == 1; 
        options.optimize =  in.readInt() == 1; 
        options.debug =  in.readInt() == 1; 
        options.verbose =  in.readInt() == 1 ; 
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int param) {

        // Same sequence readFromParcel consumes: command, rotation, scale, crop rectangle, then
        // the six flags.
        out.writeInt(options.transCommand);
        out.writeInt(options.rotationDegrees);
        out.writeFloat(options.scale);
        out.writeInt(options.cropW);
        out.writeInt(options.cropH);
        out.writeInt(options.cropX);
        out.writeInt(options.cropY);
        // Booleans are written as 1 or 0, matching the == 1 test on read.
        out.writeInt(options.trim ? 1 : 0);
        out.writeInt(options.grayscale ? 1 : 0);
        out.writeInt(options.progressive ? 1 : 0);
        out.writeInt(options.optimize ? 1 : 0);
        out.writeInt(options.debug ? 1 : 0);
        out.writeInt(options.verbose ? 1 : 0);
    }
}
