/*
 * Defines a Binder IPC contract for an image-conversion service with six calls: status,
 * configuration, single-image conversion, cropping, conversion with an options parcel, and batch
 * conversion. On the client side, `Proxy` writes each call's arguments into a `Parcel` in a fixed
 * order and sends it under a numeric transaction code. On the service side, `Stub.onTransact`
 * reads the arguments back in that same order and calls the abstract method that an implementation
 * supplies. Both sides identify the interface by `DESCRIPTOR`. For any code, changing the write
 * order in `Proxy` without changing the read order in `onTransact` corrupts every later argument.
 */
package com.telradex.android.imaging.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ImageConversionService extends IInterface {

	/**
	 * Service implementations extend this class and supply the abstract methods. `asInterface`
	 * gives callers in the same process the implementation itself and gives remote callers a
	 * `Proxy`.
	 */
	public static abstract class Stub extends Binder implements
			ImageConversionService {

		/**
		 * Each method obtains two parcels and writes the interface token and then the arguments.
		 * It calls `transact` with flags 0 and waits for the reply. `readException` rethrows any
		 * exception reported by the service before the result is read, and both parcels are
		 * recycled in `finally` even when the call fails.
		 */
		private static class Proxy implements ImageConversionService {

			private IBinder remote;

			Proxy(IBinder binder) {
				remote = binder;
			}

			public IBinder asBinder() {
				return remote;
			}

			/**
			 * Sent as transaction 4: the paths array, the output directory, the typed crop-options
			 * array, then `type`, which the service receives as its `flags` argument.
			 */
			public int cropFiles(String paths[], String outDir, CropOptionsParcel[] op, int type)
				throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStringArray(paths);
					data.writeString(outDir);
					// Flag 0 writes each element with its own `writeToParcel`; case 4 rebuilds the
					// array with `CropOptionsParcel.CREATOR`.
					data.writeTypedArray(op, 0);
					data.writeInt(type);
					remote.transact(4, data, reply, 0);
					reply.readException();
					result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			public int convertWithOptions(String inPath, String outPath, TranOptionsParcel options)
				throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(inPath);
					data.writeString(outPath);
					// A leading int marks presence: 1 is followed by the options' own fields, 0
					// stands for null. Case 5 reads this int first to decide whether to unparcel
					// anything.
					if (options != null) {
						data.writeInt(1);
						options.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					remote.transact(5, data, reply, 0);
					reply.readException();
					result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			public int convertFiles(String infiles[], String outdir) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStringArray(infiles);
					data.writeString(outdir);
					remote.transact(6, data, reply, 0);
					reply.readException();
					result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			/**
			 * Transaction 2 returns no value, but `readException` is still called so that a
			 * failure in the service reaches the caller.
			 */
			public void configure(int poolSize, long idleTimeOut, boolean notification,
					float quality, double processorPercent, String keyPrefix)
				throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(poolSize);
					data.writeLong(idleTimeOut);
					// The boolean travels as an int; the receiving side treats any nonzero value
					// as true.
					data.writeInt(notification ? 1 : 0);
					data.writeFloat(quality);
					data.writeDouble(processorPercent);
					data.writeString(keyPrefix);
					remote.transact(2, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * Transaction 3 writes all 27 arguments in declaration order, mixing ints and floats.
			 * For example, `marLeft`/`marRight` are floats but `marTop`/`marBot` are ints, so each
			 * write type must match the corresponding read in case 3 exactly.
			 */
			public int convertImage(String inPath, String outPath, int rotation,
					int pdfBorder, int pdfDensity, int resize, int textMode,
					int compression, int colorMode, int jpegQuality, int pdfCount,
					int pdfLandscape, int pdfOrientation, int pdfPages, int pdfSingle,
					int mrcLevel, float marLeft, float marRight, int marTop, int marBot, int marColor,
					int marLocFlag, float mPer, float overScale, int nomX, int nomY, float quality)
			throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(inPath);
					data.writeString(outPath);
					data.writeInt(rotation);
					data.writeInt(pdfBorder);
					data.writeInt(pdfDensity);
					data.writeInt(resize);
					data.writeInt(textMode);
					data.writeInt(compression);
					data.writeInt(colorMode);
					data.writeInt(jpegQuality);
					data.writeInt(pdfCount);
					data.writeInt(pdfLandscape);
					data.writeInt(pdfOrientation);
					data.writeInt(pdfPages);
					data.writeInt(pdfSingle);
					data.writeInt(mrcLevel);
					data.writeFloat(marLeft);
					data.writeFloat(marRight);
					data.writeInt(marTop);
					data.writeInt(marBot);
					data.writeInt(marColor);
					data.writeInt(marLocFlag);
					data.writeFloat(mPer);
					data.writeFloat(overScale);
					data.writeInt(nomX);
					data.writeInt(nomY);
					data.writeFloat(quality);
					remote.transact(3, data, reply, 0);
					reply.readException();
					result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}

			/**
			 * Transaction 1 carries only the interface token.
			 */
			public int getStatus() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				int result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(1, data, reply, 0);
					reply.readException();
					result = reply.readInt();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return result;
			}
		}

		/**
		 * The same string is written as the token by `Proxy`, checked by `enforceInterface`,
		 * registered by `attachInterface` and looked up by `queryLocalInterface`, so all four uses
		 * must agree.
		 */
		private static final String DESCRIPTOR = "com.telradex.android.imaging.service.IImageConversionService";

		public Stub() {
			// Registering the stub under the descriptor lets `queryLocalInterface` return it
			// directly to callers in the same process.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Returns null for a null binder. It returns the local object when the binder lives in
		 * this process and implements this interface, and otherwise wraps the binder in a `Proxy`.
		 */
		public static ImageConversionService asInterface(IBinder binder) {
			
			if (binder == null)
				return null;
			
			IInterface intf = binder.queryLocalInterface(DESCRIPTOR);
			if (intf != null && intf instanceof ImageConversionService)
				return (ImageConversionService) intf;
			else
				return new Proxy(binder);
			
		}

		public IBinder asBinder() {
			return this;
		}

		/**
		 * Each case checks the token and reads arguments in the order `Proxy` wrote them. It then
		 * calls the implementation and writes a no-exception header before any result, which is
		 * what the proxy's `readException` consumes before `readInt`.
		 */
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			boolean ret;
			switch (code) {

			case 1: {
				// Rejects the call when the token written by the caller differs from `DESCRIPTOR`.
				data.enforceInterface(DESCRIPTOR);
				int result = getStatus();
				reply.writeNoException();
				reply.writeInt(result);
				ret = true;
				break;
			}

			case 2: {
				data.enforceInterface(DESCRIPTOR);
				int poolSize = data.readInt();
				long idleTimeOut = data.readLong();
				boolean notification = data.readInt() != 0;
				float quality = data.readFloat();
				double processorPercent = data.readDouble();
				String keyPrefix = data.readString();
				configure(poolSize, idleTimeOut, notification, quality, processorPercent, keyPrefix);
				reply.writeNoException();
				ret = true;
				break;
			}

			case 3: {
				data.enforceInterface(DESCRIPTOR);
				String inPath = data.readString();
				String outPath = data.readString();
				int rotation = data.readInt();
				int pdfBorder = data.readInt();
				int pdfDensity = data.readInt();
				int resize = data.readInt();
				int textMode = data.readInt();
				int compression = data.readInt();
				int colorMode =  data.readInt();
				int jpegQuality = data.readInt();
				int pdfCount = data.readInt();
				int pdfLandscape = data.readInt();
				int pdfOrientation = data.readInt();
				int pdfPages = data.readInt();
				int pdfSingle = data.readInt();
				int mrcLevel = data.readInt();
				float marLeft = data.readFloat();
				float marRight  = data.readFloat();
				int marTop = data.readInt();
				int marBot = data.readInt();
				int marColor = data.readInt();
				int marLocFlag = data.readInt();
				float mPer = data.readFloat();
				float overScale = data.readFloat();
				int nomX = data.readInt();
				int nomY = data.readInt();
				float quality = data.readFloat();
				int result = convertImage(inPath, outPath,
						rotation, pdfBorder, pdfDensity, resize, textMode, compression, colorMode, jpegQuality, pdfCount, pdfLandscape,
						pdfOrientation, pdfPages, pdfSingle, mrcLevel,
						marLeft, marRight, marTop, marBot, marColor, marLocFlag,
						mPer, overScale, nomX, nomY, quality);
				reply.writeNoException();
				reply.writeInt(result);
				ret = true;
				break;
			}

			case 4: {
				data.enforceInterface(DESCRIPTOR);
				String[] inF = data.createStringArray();
				String outD = data.readString();
				// Mirrors `writeTypedArray` on the proxy side.
				CropOptionsParcel[] op = data.createTypedArray(CropOptionsParcel.CREATOR);
				int type = data.readInt();
				int result5 = cropFiles(inF, outD, op, type);
				reply.writeNoException();
				reply.writeInt(result5);
				ret = true;
				break;
			}

			case 5: {
				data.enforceInterface(DESCRIPTOR);
				String inPath = data.readString();
				String outPath = data.readString();
				TranOptionsParcel options;
				if (data.readInt() != 0)
					options = TranOptionsParcel.CREATOR.createFromParcel(data);
				else
					options = null;
				int result5 = convertWithOptions(inPath, outPath, options);
				reply.writeNoException();
				reply.writeInt(result5);
				ret = true;
				break;
			}

			case 6: {
				data.enforceInterface(DESCRIPTOR);
				String infiles[] = data.createStringArray();
				String outdir = data.readString();
				int result6 = convertFiles(infiles, outdir);
				reply.writeNoException();
				reply.writeInt(result6);
				ret = true;
				break;
			}

			// Answers with the descriptor string alone; no token is checked and no no-exception
			// header is written.
			case 1598968902:
				reply.writeString(DESCRIPTOR);
				ret = true;
				break;

			default:
				// Codes this class does not handle fall through to the default `Binder` behaviour.
				ret = super.onTransact(code, data, reply, flags);
				break;
			}
			return ret;
		}

	}

	public abstract int convertImage(String inPath, String outPath, int rotation, int pdfBorder, int pdfDensity, int resize,
			int textMode, int compression, int colorMode, int jpegQuality, int pdfCount, int pdfLandscape,
			int pdfOrientation, int pdfPages, int pdfSingle, int mrcLevel, float marLeft, float marRight,
			int marTop, int marBot, int marColor, int marLocFlag, float mPer, float overScale, int nomX, int nomY,
			float quality)
		throws RemoteException;

	/**
	 * The fourth argument arrives here under the name `flags`; the proxy sends it from its `type`
	 * parameter.
	 */
	public abstract int cropFiles(String paths[], String outDir, CropOptionsParcel[] op, int flags)
		throws RemoteException;

	public abstract int convertWithOptions(String inPath, String outPath, TranOptionsParcel op)
		throws RemoteException;

	public abstract int convertFiles(String infiles[], String outdir) throws RemoteException;

	public abstract void configure(int poolSize, long idleTimeOut, boolean notification, float quality,
			double processorPercent, String keyPrefix)
		throws RemoteException;

	public abstract int getStatus() throws RemoteException;
}
