/*
 * Looks up the running app's PackageInfo with no extra flags and returns null when the package
 * manager throws NameNotFoundException.
 */
package info.ralletec.inmusic.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 获取包信息 工具类
 * 
 */
public class PackageInfoUtil {
	/***
	 * 获取 软件版本号包名等信息
	 * 
	 * @return
	 */
	public static PackageInfo getPackageInfo(Context context) {
		PackageInfo info=null;
		 try {
			info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		 return info;
	}

}
