/*
 * Holds the "other" province entry used when no province matches, and the debug type.
 */
package com.mitanix.sdk.data.util;

public class Constants 
{
	// {ID, 名称}；名称按引用比较，Tools.GetProvinceFind 找不到时返回这个对象本身
	public static final String[] PROVINCE_OTHER = {"0", "其他"};
	// PhoneUtil.setDebugType 设置，见其注释
	public static int m_debugID = 0;
}
