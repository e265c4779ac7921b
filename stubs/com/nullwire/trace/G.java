// Stand-in for the nullwire crash-report library (not served by any registry): the facts a report carries.
package com.nullwire.trace;

public class G {
    public static String FILES_PATH = null;
    public static String ANDROID_VERSION = null;
    public static String PHONE_MODEL = null;
}
