/*
 * Reads, writes and deletes named files in the app's private files directory, which init sets. I/O
 * errors are caught, never thrown.
 */
package com.mitanix.sdk.dataAnalyse.DataManage;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

// 应用 files 目录下的数据文件，每次写入一行
public class DiskData 
{
	static File m_dir;
	
	public static void init(Activity act)
	{
		// Must run before the other methods so that names resolve inside the files directory.
		m_dir = act.getFilesDir();
	}
	
	public static void writeBuffDataToDisk(String name, String data, boolean append)
	{
		try
		{
			// append true adds the line at the end; false replaces the whole file, which is how
			// the config is written.
			FileOutputStream out = new FileOutputStream(new File(m_dir, name), append);
			try
			{
				out.write((data + "\n").getBytes("UTF-8"));
			}
			finally
			{
				// Closing in finally releases the file even when the write fails.
				out.close();
			}
		}
		catch(IOException e)
		{
			// The error is only printed, and the line is not written.
			e.printStackTrace();
		}
	}
	
	// 文件不存在或读不出时为 ""
	public static String readBuffDataToDisk(String name)
	{
		try
		{
			FileInputStream in = new FileInputStream(new File(m_dir, name));
			try
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				// read returns -1 at the end; the output grows for files larger than 4096 bytes.
				for (int n; (n = in.read(buf)) > 0;)
					out.write(buf, 0, n);
				return out.toString("UTF-8");
			}
			finally
			{
				in.close();
			}
		}
		catch(IOException e)
		{
			return "";
		}
	}
	
	public static void deleteFile(String name)
	{
		// The delete result is ignored, so a missing file is a no-op.
		new File(m_dir, name).delete();
	}
}
