/*
 * A FIFO queue of record strings, with every method synchronized on the single instance so the
 * game thread and the write thread can share it.
 */
package com.mitanix.sdk.dataAnalyse.DataManage;

import java.util.LinkedList;

// 内存中的记录缓存，游戏线程写入，写盘线程取出
public class BuffDataManage 
{
	private static BuffDataManage instance = null;
	private final LinkedList<String> m_buff = new LinkedList<String>();
	
	public static synchronized BuffDataManage getInstance() 
	{
		if (instance == null) 
		{
			instance = new BuffDataManage();
		}
		return instance;
	}
	
	public synchronized void insertData(String data)
	{
		m_buff.add(data);
	}
	
	public synchronized boolean isHaveData()
	{
		return !m_buff.isEmpty();
	}
	
	// 本次写盘的条数：不超过最后一个文件还能放下的条数
	public synchronized int getBuffWriteFileNumber()
	{
		DiskFileConfigManage config = DiskFileConfigManage.getInstance();
		// Example: with 25 records buffered and 7 in the last file, this gives min(25, 10 - 7) =
		// 3.
		return Math.min(m_buff.size(), DiskFileConfigManage.m_maxFileDataNumber - config.m_endFileDataNumber);
	}
	
	// 最早的一条，写盘后由 deleBuffData 删除
	public synchronized String getBuffData()
	{
		// null when the buffer is empty. peek leaves the record in place, so it stays buffered
		// until deleBuffData is called.
		return m_buff.peek();
	}
	
	public synchronized void deleBuffData()
	{
		// poll on an empty buffer does nothing.
		m_buff.poll();
	}
}
