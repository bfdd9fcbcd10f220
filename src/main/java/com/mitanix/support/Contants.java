/*
 * Shared settings for message push; PushTest points message_push_url at a closed port to check
 * that no alarm is then set.
 */
package com.mitanix.support;

public class Contants 
{
	// 与推送服务器共用的 XXTEA 密钥
	public static final String key = "mitanix_msg_push";
	// 推送服务器地址，由调用方设置
	public static String message_push_url = "";
}
