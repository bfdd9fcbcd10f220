/*
 * Turns a JSON object reply into a flat map of field names to text values.
 */
package com.mitanix.sdk.data.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil 
{
	// JSON 对象的各字段，值一律转成字符串
	public static Map<String, String> getMapParamsByString(String str) throws JSONException
	{
		// A HashMap is used, so iterating the result does not follow the field order of the reply.
		Map<String, String> map = new HashMap<String, String>();
		JSONObject json = new JSONObject(str);
		Iterator<String> keys = json.keys();
		while (keys.hasNext())
		{
			String key = keys.next();
			// getString gives numbers and nested objects as their text; a reply that is not a JSON
			// object makes the constructor throw JSONException.
			map.put(key, json.getString(key));
		}
		return map;
	}
}
