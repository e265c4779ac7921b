/*
 * Takes a source tag and text for error logging but discards both.
 */
package com.allatra.util;

public class Log
{
	public static void e(String from, String text)
	{
	}
}
