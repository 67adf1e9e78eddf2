/*
 * Reports the external storage size in whole megabytes. Each call builds a fresh StatFs on the
 * external storage path and divides its byte count by 1024 * 1024, so the value is rounded down
 * (1.9 MB gives 1).
 */
package com.game.core;

import android.os.Environment;
import android.os.StatFs;

/**
 * Storage queries for Lua; sizes of the external storage in MB.
 */
public class ApiForCocos2d {

	private static ApiForCocos2d instance;

	public static ApiForCocos2d getInstance(){
		if(instance == null){
			instance = new ApiForCocos2d();
		}
		return instance;
	}

	public long freeSpace(){
		return stat().getAvailableBytes() / (1024 * 1024);
	}

	public long totalSpace(){
		return stat().getTotalBytes() / (1024 * 1024);
	}

	private StatFs stat(){
		return new StatFs(Environment.getExternalStorageDirectory().getPath());
	}
}
