package com.ssjjsy.utils.common.log;

import android.util.Log;

/** Stand-in for the game SDK's error logger: writes the exception and its stack trace to android.util.Log. */
public class ErrorLogger {

	public static void printLog(Exception e) {
		Log.e("ErrorLogger", String.valueOf(e.getMessage()), e);
	}
}
