/*
 * Maps province names found in lookup replies onto the table of 34 provinces. GetProvinceFind
 * picks a name out of free text, GetFinalProvince turns a service's name into the Chinese short
 * name, and getIdByProvince gives the two-digit ID; find does the table lookup for the last two.
 */
package com.mitanix.sdk.data.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Tools 
{
	// {ID（行政区划代码前两位）, 简称, 拼音}
	static final String[][] PROVINCES = {
		{"11", "北京", "Beijing"}, {"12", "天津", "Tianjin"}, {"13", "河北", "Hebei"},
		{"14", "山西", "Shanxi"}, {"15", "内蒙古", "Inner Mongolia"}, {"21", "辽宁", "Liaoning"},
		{"22", "吉林", "Jilin"}, {"23", "黑龙江", "Heilongjiang"}, {"31", "上海", "Shanghai"},
		{"32", "江苏", "Jiangsu"}, {"33", "浙江", "Zhejiang"}, {"34", "安徽", "Anhui"},
		{"35", "福建", "Fujian"}, {"36", "江西", "Jiangxi"}, {"37", "山东", "Shandong"},
		{"41", "河南", "Henan"}, {"42", "湖北", "Hubei"}, {"43", "湖南", "Hunan"},
		{"44", "广东", "Guangdong"}, {"45", "广西", "Guangxi"}, {"46", "海南", "Hainan"},
		{"50", "重庆", "Chongqing"}, {"51", "四川", "Sichuan"}, {"52", "贵州", "Guizhou"},
		{"53", "云南", "Yunnan"}, {"54", "西藏", "Tibet"}, {"61", "陕西", "Shaanxi"},
		{"62", "甘肃", "Gansu"}, {"63", "青海", "Qinghai"}, {"64", "宁夏", "Ningxia"},
		{"65", "新疆", "Xinjiang"}, {"71", "台湾", "Taiwan"}, {"81", "香港", "Hong Kong"},
		{"82", "澳门", "Macau"}
	};
	
	// 在接口返回的文字中找省份：mode 3 (ip.cn) 找拼音，mode 4 (chinaz) 找中文；
	// 取最先出现的一个，找不到时返回 Constants.PROVINCE_OTHER[1] 本身
	public static String GetProvinceFind(String text, int mode)
	{
		// Any mode other than 3 searches the Chinese column.
		int column = mode == 3 ? 2 : 1;
		String found = Constants.PROVINCE_OTHER[1];
		// Starting from the text length lets any match count; an empty text matches nothing and
		// gets the "other" name. Because the test is strict, a tie keeps the earlier table row.
		// Example: in "IP 来自 广东省深圳市 与 香港 相邻", 广东 sits at a lower index than 香港, so 广东 is returned.
		int first = text.length();
		for (String[] row : PROVINCES) 
		{
			int index = text.indexOf(row[column]);
			if (index >= 0 && index < first) 
			{
				first = index;
				found = row[column];
			}
		}
		return found;
	}
	
	// 统一成中文简称；mode 2 (新浪) 的名称是 \\uXXXX 转义，先还原
	public static String GetFinalProvince(String name, int mode)
	{
		if (mode == 2) 
		{
			// Matches a backslash, "u" and four hex digits, and replaces each match with the
			// single char of that code; quoteReplacement stops a resulting backslash or "$" from
			// being read as replacement syntax.
			Matcher m = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(name);
			StringBuffer sb = new StringBuffer();
			while (m.find())
				m.appendReplacement(sb, Matcher.quoteReplacement("" + (char) Integer.parseInt(m.group(1), 16)));
			m.appendTail(sb);
			name = sb.toString();
		}
		String[] row = find(name);
		// A name not in the table is returned unchanged, as "Tokyo" is.
		return row == null ? name : row[1];
	}
	
	// 中文（可带“省”“市”等后缀）或拼音名称的 ID，其他名称为 PROVINCE_OTHER 的 ID
	public static String getIdByProvince(String name)
	{
		String[] row = find(name);
		// A null or unknown name gets the ID of PROVINCE_OTHER.
		return row == null ? Constants.PROVINCE_OTHER[0] : row[0];
	}
	
	static String[] find(String name)
	{
		for (String[] row : PROVINCES) 
		{
			// startsWith lets "广东省" match 广东, while the pinyin has to match whole, ignoring case,
			// which keeps "Shanxi" (14) and "Shaanxi" (61) apart. Rows are tried in table order
			// and the first hit wins; a null name never matches.
			if (name != null && (name.startsWith(row[1]) || name.equalsIgnoreCase(row[2])))
				return row;
		}
		return null;
	}
}
