package com.game.core;

import android.os.Environment;
import android.os.StatFs;

/**
 * Storage queries for Lua; sizes of the external storage in MB.
 */
public class ApiForCocos2d {

	private static ApiForCocos2d install;

	public static ApiForCocos2d getInstance(){
		if(install == null){
			install = new ApiForCocos2d();
		}
		return install;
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
