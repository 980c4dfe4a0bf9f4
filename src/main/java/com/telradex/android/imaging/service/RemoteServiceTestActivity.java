package com.telradex.android.imaging.service;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.telradex.logging.FxLog;
import com.telradex.logging.LogFactory;

import java.util.ArrayList;

/**
 * Test screen: it takes up most free heap, then binds the remote service, so conversions have to
 * run with the remote process's memory.
 */
public class RemoteServiceTestActivity extends Activity {

	private byte[] buffer;

	private static FxLog log = LogFactory.getLogger(RemoteServiceTestActivity.class);
	private ServiceConnection connection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			
			RemoteServiceTestActivity.this.service = ImageConversionService.Stub.asInterface(service);
			log.info("Service has been connected successfully");
			// Call methods of the remote service ...
			try {
				RemoteServiceTestActivity.this.service.configure(1,2,true, 4.0f, 5,"6");
			} catch (RemoteException e) {
				log.warn("",e);
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			log.error("Service has unexpectedly disconnected");
			service = null;
		}
	};
	ImageConversionService service;

	
	public RemoteServiceTestActivity() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		measureMemory("RemoteServiceTest");
		// hold all but 2 MB of the measured free memory
		buffer = new byte[(measureMemory("RemoteServiceTest")-2)*1024*1024];
		// Explicit intent: from targetSdk 21 on, binding a service by an implicit intent throws.
		bindService(new Intent(this, ImageConversionRemoteService.class), connection , Context.BIND_AUTO_CREATE);
		log.info("bindService called");
	}

	/**
	 * Counts whole 1 MB blocks allocated until OutOfMemoryError. The list is dropped on return, so
	 * the memory becomes collectable again.
	 */
	public static int measureMemory(String tag) {
		int memory = 0;
		try {
			Runtime rt = Runtime.getRuntime();
			ArrayList<byte[]> buffer = new ArrayList<byte[]>();
			while (true) {
				buffer.add(new byte[1024*1024]);
				rt.gc();
				memory++;
			}
		} catch (OutOfMemoryError e) {
			log.info(tag+" memory available "+memory+"MB");
		}
		return memory;
	}
}
