package com.dratalia.ebike;

/**
 * Build-wide switches.
 */
public class AppConfig {
	/** Development mode: turns on the SDKs' debug logs. */
	public static final boolean DEBUG = false;
}
