/*
 * Keeps an in-memory list of recent log messages, each stamped with its time and the file and line
 * of the caller, and writes them out on demand. log() also sends every message to the platform log
 * and reuses the oldest entry once the list is full. appendLog() writes a header, the current time
 * and heap figures, then the stored entries from oldest to newest. All state is static and shared
 * by the whole process.
 */
package com.allatra.android.logger;

import android.os.Debug;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;

public class AppLog
{
    /**
     * The loop in log() trims the list to this size before adding, so the list holds at most
     * maxEntries + 1 entries (101 by default).
     */
    static int maxEntries = 100;
    static Date d = new Date();
    
    static class LogInfo
    {
        long date;
        String file;
        String msg;
        int line;
    }
    
    /**
     * New entries go on the tail and old ones come off the head, so iterating gives oldest first.
     */
    private static LinkedList<LogInfo> log = new LinkedList<LogInfo>();
    
    static void reset()
    {
        log.clear();
    }
    
    public static void log(String msg)
    {    
        Log.e("appLoc",msg);
        LogInfo info = null;
        // Only the last removed entry is kept for reuse; any others go to the garbage collector.
        while(log.size()>maxEntries)
            info = log.remove();
        if(info==null) info = new LogInfo();
        info.date = System.currentTimeMillis();
        info.msg = msg;
        // The frame at index 3 is recorded as the calling site.
        StackTraceElement[] el = Thread.currentThread().getStackTrace();
        info.line = el[3].getLineNumber();
        info.file = el[3].getFileName();
        log.add(info);
    }

    public static void appendLog(BufferedWriter sb) throws IOException
    {
        sb.append("-- Log Info--\n");
        sb.append("Current Time:" + DateFormat.format("h:mm:ss", System.currentTimeMillis()) + "\n");
        
        sb.append("Native Heap Free :" + Debug.getNativeHeapFreeSize() + " Global Heap free:" + Debug.getGlobalFreedSize() + "\n");

        // Each entry becomes one line of time, file:line and message.
        for(LogInfo info :log)
        {
            sb.append(DateFormat.format("h:mm:ss",info.date));
            sb.append(" " + info.file + ":" + info.line + " ");
            sb.append(info.msg);
            sb.append("\n");
        }
        
    }

}
