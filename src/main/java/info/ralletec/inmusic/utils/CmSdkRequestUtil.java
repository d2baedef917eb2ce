/*
 * Static wrappers around MvSdkJar calls. Each one passes the caller's context, key and Handler,
 * along with Constant.channelID, Constant.appID and the running app's package name. Each logs the
 * int the SDK returns and hands it back unchanged.
 */
package info.ralletec.inmusic.utils;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.cmcc.cmvsdk.main.MvSdkJar;

import info.ralletec.inmusic.models.Constant;

/**
 * 此类是CMSDK sdk接口的统一调用类
 * 
 *
 */
public class CmSdkRequestUtil {
	
    /**
     * 登录接口
     * @param context
     * @return
     */
	public static int doLogin(Context context , String key,Handler handler) {
		// The package name is looked up through PackageInfoUtil on every call, so each wrapper
		// needs a Context for the running app.
		int returnValueDoLogin = MvSdkJar.doLogin(context, Constant.channelID, Constant.appID, PackageInfoUtil.getPackageInfo(context).packageName, key, handler);
		Log.e("my_log", "======登录接口 调用后的返回值哦   ================doLogin:"+returnValueDoLogin);
		return returnValueDoLogin;
	}
	/**
	 * 父节点列表-子节点内容列表
	 * @param nodeID
	 * @param pageIdx 分页
	 * @return
	 */
	public static int getContentList( Context context, String nodeID,int pageIdx,String key,Handler handler){
		// pageIdx is passed through, and the literal 9 after it goes to the SDK as written.
		int returnValueGetContentList = MvSdkJar.getContentList(context, nodeID, Constant.channelID, Constant.appID, PackageInfoUtil.getPackageInfo(context).packageName, pageIdx, 9, key, handler);
		Log.e("my_log", "getContentList:"+returnValueGetContentList+",nodeID="+nodeID);
		return returnValueGetContentList;
	}
	/**
	 * 获取内容详情接口:节点详情
	 * @param nodeID 父节点ID
	 * @param contentId
	 * @param key
	 * @param handler
	 * @return
	 */
	public static int getContentDetail(Context context,String nodeID,String contentId,String key,Handler handler){
		int returnValueGetContentDetail = MvSdkJar.getContentDetail(context, nodeID, contentId, Constant.channelID, Constant.appID, PackageInfoUtil.getPackageInfo(context).packageName, key, handler);
		// The log line looks up the package info a second time, apart from the SDK call.
		Log.e("my_log", "=============getContentDetail:"+returnValueGetContentDetail+",nodeID="+nodeID+",contentId="+contentId+",channelID="+Constant.channelID+",appID="+Constant.appID+",packageName="+PackageInfoUtil.getPackageInfo(context).packageName+",key="+key);
		return returnValueGetContentDetail;
	}
	
	
	/**点播接口
	 * @param context
	 * @param nodeID
	 * @param contentId
	 * @param liveId
	 * @param key
	 * @param handler
	 * @return
	 */
	public static int doAuthDian(Context context, String nodeID, String contentId,String liveId,String key ,Handler handler){
		Log.i("my_log", "MvSdkJar.doAuth  nodeID="+nodeID+",contentId="+contentId+",liveId="+liveId+",key="+key+",Constant.channelID="+Constant.channelID+",Constant.appID="+Constant.appID+","+PackageInfoUtil.getPackageInfo(context).packageName);
		// liveId and the fixed arguments 3, "5" and 1 go to doAuth unchanged; the returned int is
		// logged under its own tag and then returned.
		int returnValueDoAuth = MvSdkJar.doAuth(context, nodeID, contentId, liveId, 3 , "5", Constant.channelID, Constant.appID, PackageInfoUtil.getPackageInfo(context).packageName, 1, key , handler);
		Log.i("my_doAuthDian", returnValueDoAuth+"");
		return returnValueDoAuth;
	}
	
}
