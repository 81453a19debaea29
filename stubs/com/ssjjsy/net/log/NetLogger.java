package com.ssjjsy.net.log;

import android.util.Log;

/** Stand-in for the game SDK's network logger: writes each message to android.util.Log. */
public class NetLogger {

	public static void log(String msg) {
		Log.i("NetLogger", String.valueOf(msg));
	}
}
