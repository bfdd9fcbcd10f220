/*
 * Tracks which numbered data files hold unsent records and how full the last one is. The write
 * path calls getWriteFileName for each record and then checkFileIsFull; the upload path sends from
 * m_startFileIndex and calls deleteSendFile. writeConfig and readConfig keep the three counters as
 * "start,end,count". The full flag is not among them.
 */
package com.mitanix.sdk.dataAnalyse.DataManage;

// 待上传的数据文件编号从 m_startFileIndex 到 m_endFileIndex，写入总是在最后一个文件；
// 这些编号保存在配置文件中，重启后未发送的文件照样上传
public class DiskFileConfigManage 
{
	private static DiskFileConfigManage instance = null;
	/**
	 * BuffDataManage uses this to cap each write batch.
	 */
	public static final int m_maxFileDataNumber = 10;						// 每个文件的记录数
	static final String CONFIG_NAME = "analyse_config";
	
	public int m_startFileIndex = 0;
	public int m_endFileIndex = 0;
	public int m_endFileDataNumber = 0;										// 最后一个文件的记录数
	/**
	 * Set by checkFileIsFull and used up by the next getWriteFileName; it is not saved in the
	 * config.
	 */
	boolean m_isEndFileFull = false;
	
	public static synchronized DiskFileConfigManage getInstance() 
	{
		if (instance == null) 
		{
			instance = new DiskFileConfigManage();
		}
		return instance;
	}
	
	public synchronized boolean isEndFileFull()
	{
		return m_isEndFileFull;
	}
	
	public synchronized void setEndFileFull(boolean full)
	{
		m_isEndFileFull = full;
	}
	
	public synchronized void checkFileIsFull()
	{
		// Example: the tenth record brings the count to 10 and sets the flag, so the next
		// getWriteFileName moves on to a new file.
		if (m_endFileDataNumber >= m_maxFileDataNumber)
			m_isEndFileFull = true;
	}
	
	// 写入一条记录的文件；最后一个文件已满时换到下一个
	public synchronized String getWriteFileName()
	{
		if (m_isEndFileFull)
		{
			// Example: end 0 holding 10 records and marked full becomes end 1 with count 1, and
			// "analyse_1" is returned.
			m_endFileIndex++;
			m_endFileDataNumber = 0;
			m_isEndFileFull = false;
		}
		m_endFileDataNumber++;
		return getFileName(m_endFileIndex);
	}
	
	public String getFileName(int index)
	{
		return "analyse_" + index;
	}
	
	public synchronized int getFileNumber()
	{
		// Example: start 0 and end 1 give 2; the last file is counted even when it is empty.
		return m_endFileIndex - m_startFileIndex + 1;
	}
	
	// 有记录待上传
	public synchronized boolean isCanNeedServer()
	{
		// start equal to end with count 0 means only an empty last file, so nothing is pending.
		return m_startFileIndex < m_endFileIndex || m_endFileDataNumber > 0;
	}
	
	// 删除最早的文件；最后一个文件也删除时，从下一个编号的空文件开始写
	public synchronized void deleteSendFile()
	{
		DiskData.deleteFile(getFileName(m_startFileIndex));
		m_startFileIndex++;
		// Example: start = end = 1; deleting file 1 gives start 2, which is past end, so end
		// becomes 2 with count 0 and writing resumes in "analyse_2".
		if (m_startFileIndex > m_endFileIndex)
		{
			m_endFileIndex = m_startFileIndex;
			m_endFileDataNumber = 0;
		}
	}
	
	public synchronized void readConfig()
	{
		// trim drops the newline DiskData adds. A missing file reads as "", which splits into one
		// element and leaves the counters unchanged. A part that is not an integer makes parseInt
		// throw NumberFormatException.
		String[] values = DiskData.readBuffDataToDisk(CONFIG_NAME).trim().split(",");
		if (values.length == 3)
		{
			m_startFileIndex = Integer.parseInt(values[0]);
			m_endFileIndex = Integer.parseInt(values[1]);
			m_endFileDataNumber = Integer.parseInt(values[2]);
		}
	}
	
	public synchronized void writeConfig()
	{
		// Overwrites the file with, for example, "0,1,2" for two files with two records in the
		// last one.
		DiskData.writeBuffDataToDisk(CONFIG_NAME, m_startFileIndex + "," + m_endFileIndex + "," + m_endFileDataNumber, false);
	}
}
