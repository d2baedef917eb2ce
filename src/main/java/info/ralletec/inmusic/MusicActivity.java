/*
 * Hosts the app's main tabbed screen. On create it requests a key from the server in the
 * background and builds an exit dialog. Only when external storage is present and writable does it
 * create the cache folders, inflate the tab layout and embed HomeActivity's window in the body
 * area through the local activity manager. Tab clicks swap the body between the embedded home and
 * channel activities, and current tracks which one is shown. When the key reply arrives it is
 * stored in MvApplication.key and passed to a login call whose result messages reach handler,
 * while a background thread deletes old files from the root cache folder.
 */
package info.ralletec.inmusic;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import info.ralletec.inmusic.models.Constant;
import info.ralletec.inmusic.models.KeyData;
import info.ralletec.inmusic.utils.CmSdkRequestUtil;
import info.ralletec.inmusic.utils.HttpUtil;
import info.ralletec.inmusic.utils.MyConstants;
import info.ralletec.inmusic.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class MusicActivity extends BaseActionActivity {
	/**
	 * 数据库
	 */
	public static SQLiteDatabase download = null;
	private LinearLayout ad_layout;
	/** 主体内容布局 */
	private LinearLayout bodylayout;
	/**
	 * Holds the id of the shown tab's layout. It starts at 1, which is not a generated resource
	 * id, so even the first home-tab click reloads home although onCreate already shows it.
	 */
	private int current = 1;

	/**
	 * Tab backgrounds are loaded once in initUI, and the tab listeners swap them to mark the
	 * selected tab.
	 */
	private Drawable main_unpressed;
	private Drawable column_unpressed;
	private Drawable main_pressed;


	private Drawable column_pressed;

	private Drawable more_pressed;
	private LinearLayout.LayoutParams linearLayoutParams;

	/** tab选项 */
	private LinearLayout tabMain, tabColumn,  tab_layout;
	/**
	 * root view
	 */
	private RelativeLayout root;
	/**
	 * 管理当前view对象
	 */
	private View viewHome, viewColumn;
	/**
	 * Built in onCreate, shown on the back key and dismissed in onDestroy.
	 */
	private Dialog quitDialog = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the device sensor turn the screen, which is the change that onConfigurationChanged
		// reacts to by hiding or showing the tab bar and ad area.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		// The key request starts before the storage checks, so login is attempted even when no UI
		// gets built.
		requestData();
		// The positive button finishes the activity; the negative button does nothing beyond
		// closing the dialog.
		quitDialog = new AlertDialog.Builder(MusicActivity.this)
				.setTitle(R.string.music_exit)
				.setMessage(R.string.music_sure_exit)
				.setPositiveButton(R.string.music_positive_btn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
                                                int which) {
								MusicActivity.this.finish();
							}
						})
				.setNegativeButton(R.string.music_negative_btn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
                                                int which) {
							}
						}).create();
		if (!StorageUtils.isSDCardPresent()) {
			Toast.makeText(this, R.string.miss_sdcard, Toast.LENGTH_LONG).show();
		} else {
			if (!StorageUtils.isSdCardWritable()) {
				Toast.makeText(this, R.string.sdcard_can_write, Toast.LENGTH_LONG).show();
			} else {
				try {
					StorageUtils.mkdir();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Both folders are created if absent, and mkdirs also makes any missing parent
				// folders.
				File f = new File(MyConstants.ROOTDIR);
				File m3 = new File(MyConstants.M3U8DIR);
				if(!f.exists()){
					f.mkdirs();
				}
				if (!m3.exists()) {
					m3.mkdirs();
				}
				// initUI must run first because it assigns bodylayout and the tab views used
				// below.
				initUI();
				linearLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				bodylayout.setGravity(Gravity.CENTER_HORIZONTAL);
				bodylayout.removeAllViews();
				// Starting under the id indexHome returns the embedded activity's window, and its
				// decor view becomes the body content.
				viewHome = getLocalActivityManager().startActivity(
						"indexHome",
						new Intent(MusicActivity.this,	HomeActivity.class)
								.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();
				bodylayout.addView(viewHome, linearLayoutParams);
				// Cleanup lists and may delete many files, so it runs off the UI thread.
				new Thread() {
					@Override
					public void run() {
						clearCache();
					}
				}.start();
			}
		}
	}


	/**
	 * 请求key接口
	 */
	private void requestData() {
		// Without a network only a toast is shown; the key keeps its current value and nothing
		// here retries the request.
		boolean isConnected = isNetWorkConnected(this);
		if(isConnected){
			new RequestKeyTask().execute(Constant.requestKey);
		}else{
			Toast.makeText(this, "请检查您的网络环境", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// ad_layout is set only by initUI: without a writable SD card there is no UI and no
		// embedded screen to turn.
		if (ad_layout == null) {
			return;
		}
		// The change is forwarded to the embedded activity in front so it can rearrange its own
		// views.
		getLocalActivityManager().getCurrentActivity().onConfigurationChanged(newConfig);
		tab_layout = (LinearLayout) findViewById(R.id.tab_layout);
		// Landscape hides the tab bar and ad area to give the body the full screen, and portrait
		// shows them again.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			tab_layout.setVisibility(View.GONE);
			ad_layout.setVisibility(View.GONE);
		}else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			tab_layout.setVisibility(View.VISIBLE);
			ad_layout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Receives the login result codes from CmSdkRequestUtil.doLogin, which is given this handler;
	 * apart from logging, no case changes any state of the activity.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.e("my_log", "登陆得到的    handler="+msg.what);
			String data = null;
			switch (msg.what) {
			case 11: // 登录成功
				data = (String)msg.obj;
				Log.e("my_log", "登录成功");
				break;
			case 12: // 登录失败
				Log.e("my_log", "登录失败");
				break;
			case 13:
				Log.e("my_log", "jar包验证无效");
				break;
			case 15:// 异网用户
				Log.e("my_log", "异网用户");
				break;
			case 150: // 网络异常
				Log.e("my_log", "网络异常");
				break;
			}
			super.handleMessage(msg);
		};
	};
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key is passed to the embedded activity on top, since that activity owns the
			// options menu; without a writable SD card none was started.
			if (getLocalActivityManager().getCurrentActivity() != null) {
				getLocalActivityManager().getCurrentActivity().openOptionsMenu();
			}
			return super.onKeyDown(keyCode, event);
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always opens the exit dialog, and returning true marks the event as consumed,
			// so the default back handling does not run.
			quitDialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 初始化UI函数
	 */
	private void initUI(){
		// Setting the content view here means every findViewById in this class depends on
		// R.layout.tab.
		setContentView(R.layout.tab);
		ad_layout = (LinearLayout) findViewById(R.id.ad_layout);
		root = (RelativeLayout) findViewById(R.id.roots);
		root.setBackgroundResource(R.drawable.default2x);
		Resources resource = getResources();
		main_unpressed = resource.getDrawable(R.drawable.main_unpressed);
		column_unpressed = resource.getDrawable(R.drawable.column_unpressed);
		main_pressed = resource.getDrawable(R.drawable.main_pressed);
		column_pressed = resource.getDrawable(R.drawable.column_pressed);
		more_pressed = resource.getDrawable(R.drawable.more_pressed);

		bodylayout = (LinearLayout) findViewById(R.id.bodylayout);
		tabMain = (LinearLayout) findViewById(R.id.tab_main_layout);
		tabColumn = (LinearLayout) findViewById(R.id.tab_column_layout);
		tabMain.setOnClickListener(new OnTabMainClickListener());
		tabColumn.setOnClickListener(new OnTabColumnClickListener());
	}

	/**
	 * clear expired cache files
	 *清除缓存函数
	 */
	private void clearCache() {
		// Ages are counted in whole minutes. Files ending in _png expire after 30*24*60 = 43200
		// minutes and others after 1440. Example: a file last modified 1500 minutes ago is
		// deleted, but the same age with the _png suffix is kept.
		File[] files = new File(MyConstants.ROOTDIR).listFiles();
		// listFiles returns null when the folder is missing or cannot be read.
		if (files == null) {
			System.out.println("no cache");
		} else {
			for (File f : files) {
				long date = f.lastModified();
				Date now = new Date();
				long min = (now.getTime() - date) / (1000 * 60);
				long deadTime;
				if (f.getName().endsWith("_png")) {
					deadTime = 30 * 24 * 60;
				} else{
					deadTime = 24 * 60;
				}
				if (min >= deadTime) {
					f.delete();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// The dialog is dismissed before the window goes away, and the shared database is closed
		// when it was set.
		if (quitDialog != null) {
			quitDialog.dismiss();
		}
		if (null != MusicActivity.download) {
			Log.e("", "close download");
			MusicActivity.download.close();
		}
		super.onDestroy();
	}
	/**
	 * 主界面
	 */
	private class OnTabMainClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Acts only when home is not already shown; REORDER_TO_FRONT brings an existing
			// embedded home activity forward under the same id.
			if (current != R.id.tab_main_layout) {
				viewHome = getLocalActivityManager().startActivity(
						"indexHome",
						new Intent(MusicActivity.this, HomeActivity.class)
								.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
						.getDecorView();
				current = R.id.tab_main_layout;
				bodylayout.removeAllViews();
				bodylayout.addView(viewHome);
				tabMain.setBackgroundDrawable(main_pressed);
				tabColumn.setBackgroundDrawable(column_unpressed);
			}
		}
	}

	/**
	 * 点播界面
	 */
	private class OnTabColumnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Unlike the home tab, the channels activity is started before the current check, so
			// it is started or brought forward on every click, even when it is already shown.
			viewColumn = getLocalActivityManager().startActivity(
					"indexColumn",
					new Intent(MusicActivity.this, ChannelsActivity.class)
							.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT))
					.getDecorView();
			if (current != R.id.tab_column_layout) {
				current = R.id.tab_column_layout;
				bodylayout.removeAllViews();
				bodylayout.addView(viewColumn);
				tabMain.setBackgroundDrawable(main_unpressed);
				tabColumn.setBackgroundDrawable(column_pressed);
			}
		}
	}
	/**
	 * 请求key,返回有消息
	 *
	 */
	class RequestKeyTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread; params[0] is the key URL, and the raw reply, possibly null,
			// goes to onPostExecute.
			Log.i("my_log","key json="+params[0]);
			String json = HttpUtil.getMsgFromServer(params[0],	null);
			if(json!=null){
				Log.i("my_log","key json length="+json.length());
			}
			return json;
		}

		@Override
		protected void onPostExecute(String json) {
			super.onPostExecute(json);
			// Only a non-empty reply is parsed; a null or empty response, or one that is no key
			// object, leaves the key untouched and skips login.
			KeyData data = null;
			if (json != null && json.length() > 0) {
				Gson gson = new Gson();
				try {
					data = gson.fromJson(json, KeyData.class);
				} catch (JsonSyntaxException e) {
					Log.e("my_log", "key json invalid", e);
				}
			}
			if (data != null) {
				// The key is kept in the static MvApplication.key, where any class can read it,
				// before login uses it.
				MvApplication.key = data.getKey();
				Log.e("my_log","key received");
				// Login results arrive later as messages on handler; the returned islogin value is
				// only logged.
				int islogin = CmSdkRequestUtil.doLogin(MusicActivity.this,MvApplication.key,handler);
				Log.i("my_log","登陆接口=   "+islogin);
			}

		}
	}

}
