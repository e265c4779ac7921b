package com.allatra.spades_ads;

public final class BuildConfig
{
	public final static boolean DEBUG = false;
}
