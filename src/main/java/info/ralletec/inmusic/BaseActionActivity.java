/*
 * Checks whether a network is connected: it asks ConnectivityManager for the active network and
 * reports whether that network is connected.
 */
package info.ralletec.inmusic;

import android.app.ActivityGroup;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 承载各个tab界面的基类
 *
 */
public class BaseActionActivity extends ActivityGroup {
	/**
	 * 判断网络是否连接
	 */
	public boolean isNetWorkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, so the null check
		// also makes that case count as not connected.
		return info != null && info.isConnected();
	}
}
