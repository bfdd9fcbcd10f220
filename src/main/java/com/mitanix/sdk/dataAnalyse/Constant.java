/*
 * Shared global settings, plus the key-value pairs of the login record. Other classes fill in the
 * value slot of each pair in place, and it is read when a record is built.
 */
package com.mitanix.sdk.dataAnalyse;

public class Constant 
{
	// true 时不启动写盘、上传线程，也不记录登录，只输出日志
	public static boolean isDebug = false;
	// 数据上传地址，由 DataAnalyseManage.setHttpAddress 设置
	public static String sendHttpAddress = "";
	
	// 每条记录的字段 {键, 值}
	public static String[] data_appId = {"appId", ""};
	/**
	 * Each array is shared: GatherDataManage.getLoginData puts these same arrays into its field
	 * list, so a value set here before a record is built appears in that record.
	 */
	public static String[] data_channel = {"channel", ""};
	public static String[] data_v = {"v", ""};
	public static String[] data_flag = {"flag", ""};
	public static String[] data_uid = {"uid", ""};
	public static String[] data_mac = {"mac", ""};
	public static String[] data_time = {"time", ""};
	public static String[] data_osVer = {"osVer", ""};
	public static String[] data_device = {"device", ""};
	public static String[] data_resolution = {"resolution", ""};
	public static String[] data_imei = {"imei", ""};
	public static String[] data_imsi = {"imsi", ""};
	/**
	 * RegionTest shows the province lookup writing the found Chinese name here.
	 */
	public static String[] data_province = {"province", ""};
}
