/*
 * Reads a value from the application's meta-data in the manifest.
 */
package com.mitanix.support.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class XlcwUtils 
{
	// AndroidManifest.xml 中 application 的 meta-data 值；没有时为 null
	public static String getMetaDataValue(Activity activity, String name)
	{
		try
		{
			Bundle metaData = activity.getPackageManager().getApplicationInfo(
					activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// metaData is null when the application declares none, and null is returned.
			Object value = metaData == null ? null : metaData.get(name);
			// Values that are not strings come back through toString, so an integer 5 gives "5";
			// PushTest reads NOTIFY_TIME this way.
			return value == null ? null : value.toString();
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// Reached only if the package name is not found.
			return null;
		}
	}
}
