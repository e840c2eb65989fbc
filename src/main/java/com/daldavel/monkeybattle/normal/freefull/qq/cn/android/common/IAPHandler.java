/*
 * Main-thread handler that shows the purchase SDK's result texts as long toasts for the three
 * codes it knows.
 */
package com.daldavel.monkeybattle.normal.freefull.qq.cn.android.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * Shows the purchase SDK's results that IAPListener sends: 10000 init, 10001 billing, 10002 query.
 */
public class IAPHandler extends Handler {

	public static final int INIT_FINISH = 10000;
	public static final int BILL_FINISH = 10001;
	public static final int QUERY_FINISH = 10002;

	private Context context;

	public IAPHandler(Context context) {
		// Bound to the main looper, so messages sent from any thread show their toast on the UI
		// thread.
		super(Looper.getMainLooper());
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case INIT_FINISH:
		case BILL_FINISH:
		case QUERY_FINISH:
			// msg.obj is cast to String, so any other object type throws ClassCastException here.
			Toast.makeText(context, (String) msg.obj, Toast.LENGTH_LONG).show();
			break;
		default:
			// Other codes go to Handler's default, which does nothing.
			super.handleMessage(msg);
			break;
		}
	}
}
