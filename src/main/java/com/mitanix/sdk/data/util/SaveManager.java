/*
 * Stores PhoneUtil's province name and id in a private SharedPreferences file and loads them back
 * into PhoneUtil's static fields. Apart from the key names and the file name it holds no state.
 * Both save and read open the file through PhoneUtil.m_activity under m_saveName, so init or
 * PhoneUtil.init must set these first.
 */
package com.mitanix.sdk.data.util;

import android.app.Activity;
import android.content.SharedPreferences;

public class SaveManager 
{
	private static SaveManager instance = null;
	/**
	 * Preference keys; save and read use only data_province and provinceId.
	 */
	public String data_province = "province";
	public String data_city = "city";
	public String provinceId = "provinceId";
	public static String m_saveName = "";
	
	public SaveManager()
	{
		
	}
	
	public static SaveManager getInstance() 
	{
		if (instance == null) 
		{
			instance = new SaveManager();
		}
    	return instance;
	}
	
	public static void init(Activity act,String saveName)
	{
		PhoneUtil.m_activity = act;
		m_saveName = saveName;
	}
	
    public void save()
    {
    	SharedPreferences mySharedPreferences= PhoneUtil.m_activity.getSharedPreferences(m_saveName,Activity.MODE_PRIVATE); 
		SharedPreferences.Editor editor = mySharedPreferences.edit(); 
		editor.putString(data_province,PhoneUtil.m_province); 
		editor.putString(provinceId,PhoneUtil.m_provinceId); 
		editor.commit();
    }
	
    public void read()
    {
    	SharedPreferences sharedPreferences = PhoneUtil.m_activity.getSharedPreferences(m_saveName, Activity.MODE_PRIVATE); 
        PhoneUtil.m_province = sharedPreferences.getString(data_province, "");
        // An empty cache gets the "other" id, which PhoneUtil.init treats as not usable.
        PhoneUtil.m_provinceId =sharedPreferences.getString(provinceId,Constants.PROVINCE_OTHER[0]);
    }
	
    
    
}
