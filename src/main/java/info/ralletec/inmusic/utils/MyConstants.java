package info.ralletec.inmusic.utils;

import android.os.Environment;

/**
 * 存储目录常量
 *
 */
public class MyConstants {
	/** 缓存根目录 */
	public static final String ROOTDIR = Environment.getExternalStorageDirectory().getPath() + "/inmusic/";
	/** m3u8文件目录 */
	public static final String M3U8DIR = ROOTDIR + "m3u8/";
}
