/*
 * Forwards info messages unchanged to android.util.Log.i.
 */
package com.mitanix.support.utils;

import android.util.Log;

public class XLog 
{
	public static void i(String tag, String msg)
	{
		Log.i(tag, msg);
	}
}
