package com.belreza.union;

import android.app.Activity;

/**
 * Stand-in for the game's launcher activity, whose body is the Unity player, which is not
 * rebuilt here. The notification that EventReceiver posts opens it.
 */
public class SSJPlatformFnActivity extends Activity {
}
