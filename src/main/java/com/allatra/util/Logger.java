/*
 * Writes timestamped lines to a file opened at construction. If the file can't be opened, both
 * streams stay null and every later call returns at once.
 */
package com.allatra.util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Logger
{
	/**
	 * Logging starts disabled, so log writes nothing unless this static flag is cleared for all
	 * instances.
	 */
	static boolean sDisableLogging = true; 
	FileOutputStream log = null;
	PrintStream logStream = null;
	DateFormat dateFormat;
	
	public Logger(String fileName)
	{
    	try
    	{
			log = new FileOutputStream(fileName);
			logStream = new PrintStream(log);
		} catch (FileNotFoundException e)
		{
			 log = null;
			 logStream = null;
		}
    	dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	}

	public void log(String text)
	{
		if (log == null || logStream == null)
			return;
		try
		{
			if (!sDisableLogging)
			{
				// Each line is the current time as year/month/day hours:minutes:seconds, then a
				// colon, then the text, flushed at once.
				logStream.print(dateFormat.format(Calendar.getInstance().getTime()));
				logStream.print(":");
				logStream.println(text);
				logStream.flush();
			}
		}
		catch (NullPointerException e)
		{
		}
	}
	
	public void close()
	{
		if (log == null || logStream == null)
			return;
		try
		{
			logStream.flush();
			log.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}				
	}
}
