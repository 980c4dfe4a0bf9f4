/*
 * Lets a CropOptions cross a Binder boundary. writeToParcel flattens its fields into a fixed
 * sequence of ints and floats, and readFromParcel fills a CropOptions by reading them back in that
 * same sequence. The private constructor, reached through CREATOR, allocates the options before
 * reading, so an unmarshalled instance never holds a null options object. The remote service's
 * cropFiles unwraps these parcels into a CropOptions array for the native batch call.
 */
package com.telradex.android.imaging.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.telradex.android.imaging.jni.CropOptions;

public class CropOptionsParcel implements Parcelable{
	/**
	 * Package-private; the remote service in this package reads it directly.
	 */
	CropOptions options;

	public CropOptionsParcel() {
		options = new CropOptions();
	}

	private CropOptionsParcel(Parcel in) {
		options = new CropOptions();
		readFromParcel(in);
	}

	/** Creator for Parcelable API */
	public static final Parcelable.Creator<CropOptionsParcel> CREATOR =
			new Parcelable.Creator<CropOptionsParcel>() {
		public CropOptionsParcel createFromParcel(Parcel in) {
			return new CropOptionsParcel(in);
		}

		public CropOptionsParcel[] newArray(int size) {
			return new CropOptionsParcel[size];
		}
	};

	// field order must be the same as in writeToParcel
	public void readFromParcel(Parcel in) {

		// A Parcel stores no field names, and each read consumes the next value. Reordering,
		// adding or dropping a field on only one side shifts every later value and silently
		// assigns it to the wrong field.
		options.aX = in.readInt();
		options.aY = in.readInt();
		options.bX = in.readInt();
		options.bY = in.readInt();
		options.cX = in.readInt();
		options.cY = in.readInt();
		options.dX = in.readInt();
		options.dY = in.readInt();

		options.mapX = in.readInt();
		options.mapY = in.readInt();
		options.mapWidth = in.readInt();
		options.mapHeight = in.readInt();

		options.targetWidth = in.readInt();
		options.targetHeight = in.readInt();
		
		// These two are floats on both sides; reading them with readInt would reinterpret the
		// bits.
		options.resolutionDPI = in.readFloat();
		options.rotationDegrees = in.readFloat();

		options.filter = in.readInt();
		options.antialias = in.readInt();
		options.comprQuality = in.readInt();
		options.format = in.readInt();

		options.kFactor = in.readFloat(); 
		options.satThreshold = in.readFloat(); 
		options.kSaturation = in.readFloat();

		options.windowSize = in.readInt();
		options.colorQuant = in.readInt();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no special content flags.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int param) {

		// Writes in exactly the sequence readFromParcel consumes: corner points, map rectangle,
		// target size, then the float and int tuning values.
		out.writeInt(options.aX);
		out.writeInt(options.aY);
		out.writeInt(options.bX);
		out.writeInt(options.bY);
		out.writeInt(options.cX);
		out.writeInt(options.cY);
		out.writeInt(options.dX);
		out.writeInt(options.dY);
		
		out.writeInt(options.mapX);
		out.writeInt(options.mapY);
		out.writeInt(options.mapWidth);
		out.writeInt(options.mapHeight);
		
		out.writeInt(options.targetWidth);
		out.writeInt(options.targetHeight);
		
		out.writeFloat(options.resolutionDPI);
		out.writeFloat(options.rotationDegrees);

		out.writeInt(options.filter);
		out.writeInt(options.antialias);
		out.writeInt(options.comprQuality);
		out.writeInt(options.format);

		out.writeFloat(options.kFactor);
		out.writeFloat(options.satThreshold);
		out.writeFloat(options.kSaturation);

		out.writeInt(options.windowSize);
		out.writeInt(options.colorQuant);
	}
}
