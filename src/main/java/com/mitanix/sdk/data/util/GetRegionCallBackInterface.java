/*
 * Callback through which the province lookup hands over the province name and its ID.
 */
package com.mitanix.sdk.data.util;

// 省份查询结果回调
public interface GetRegionCallBackInterface 
{
	void GetRegionCallBack(String province, String provinceId);
}
