package com.ssj.ssjsdklib;

/** Stand-in for the game SDK's debug logger: writes each message to android.util.Log. */
public class SDKDebug {

	public static void Log(String msg) {
		android.util.Log.d("SDKDebug", msg);
	}
}
