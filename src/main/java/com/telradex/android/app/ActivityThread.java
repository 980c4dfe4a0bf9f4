package com.telradex.android.app;

import android.os.Handler;
import android.os.Message;

public abstract class ActivityThread extends Thread {
	private final BaseActivity activity;
	private Handler handler;

	public ActivityThread(BaseActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}
	
	
	@Override
	public final synchronized void start() {
		// The thread is registered before it starts, so run can never unregister it before
		// registration.
		activity.addThread(this);
		super.start();
	}
	
	@Override
	public final void run() {
		doWork();
		// An interrupted thread does not deliver its result message. If doWork throws, neither the
		// message nor the unregistering happens.
		if (handler != null && !isInterrupted()) {
			Message msg = new Message();
			populateMessage(msg);
			handler.sendMessage(msg);
		}
		if (activity != null) {
			activity.removeThread(this);
		}
	}
	
	/**
	 * Override this function to populate msg with information.
	 * 
	 * @param msg
	 */
	protected void populateMessage(Message msg) {
		// no-op
	}
	
	/**
	 * The real work is done here.
	 */
	protected abstract void doWork();

}
