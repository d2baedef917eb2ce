/*
 * Shows a looping gallery of music-video entries and, when one is tapped, asks CmSdkRequestUtil to
 * authorize it; a play address returned through handlerSdk makes initPlayer build a new PEPlayer
 * on a fresh SurfaceView. The player only starts in surfaceCreated, once that surface exists, and
 * later reports through onPEPlayerEvent, whose helpers store values and post codes to handler to
 * update the seek bar, time labels and subtitles, or to stop on listed error codes. The fields
 * player, bPlayerInit, bPause and mPlayFinished carry playback state between these callbacks. A
 * gallery drag, the back key, the rate button and onResume each shut the current player down and
 * clear its reference. FPS and bitrate readouts come from runnables that repost themselves until
 * one of the stop paths removes them.
 */
package info.ralletec.inmusic;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.huawei.PEPlayerInterface.OnPEPlayerBWSwitchMonitorListener;
import com.huawei.PEPlayerInterface.OnPEPlayerEventListener;
import com.huawei.PEPlayerInterface.OnPEPlayerHttpMonitorListener;
import com.huawei.PEPlayerInterface.OnPEPlayerSegMonitorListener;
import com.huawei.PEPlayerInterface.OnPEPlayerSubtitleListener;
import com.huawei.PEPlayerInterface.PEAspectRatio;
import com.huawei.PEPlayerInterface.PEBWSwitchInfo;
import com.huawei.PEPlayerInterface.PEDisplay;
import com.huawei.PEPlayerInterface.PEError;
import com.huawei.PEPlayerInterface.PEFontStyle;
import com.huawei.PEPlayerInterface.PEHttpDownInfo;
import com.huawei.PEPlayerInterface.PELocalCache;
import com.huawei.PEPlayerInterface.PEOscilloscopeConfig;
import com.huawei.PEPlayerInterface.PEPicture;
import com.huawei.PEPlayerInterface.PEPlayer;
import com.huawei.PEPlayerInterface.PERotation;
import com.huawei.PEPlayerInterface.PEScaling;
import com.huawei.PEPlayerInterface.PESegDownInfo;
import com.huawei.PEPlayerInterface.PESpecAnalyzerConfig;
import com.huawei.PEPlayerInterface.PESubtitle;
import com.huawei.PEPlayerInterface.PESubtitleDisplayMode;
import com.huawei.PEPlayerInterface.PETranslation;
import com.huawei.PEPlayerInterface.PEVisualization;

import info.ralletec.inmusic.connectivity.GalleryAdapter;
import info.ralletec.inmusic.subtitle.CharStyle;
import info.ralletec.inmusic.subtitle.SettingPEPlay;
import info.ralletec.inmusic.subtitle.SubtitleController;
import info.ralletec.inmusic.subtitle.SubtitleView;
import info.ralletec.inmusic.utils.CmSdkRequestUtil;
import info.ralletec.inmusic.widgets.DetailGallery;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class HomeActivity extends BasePlayerActivity implements
		OnPEPlayerEventListener, OnPEPlayerSubtitleListener,
		OnPEPlayerHttpMonitorListener, SurfaceHolder.Callback,
		OnPEPlayerSegMonitorListener, OnPEPlayerBWSwitchMonitorListener,
		View.OnClickListener, Handler.Callback {

	/**
	 * Cleared before a new player is built; surfaceCreated starts the player only while this is
	 * false and then sets it. onPause and onResume set it so a later surface re-creation does not
	 * start again.
	 */
	private boolean bPlayerInit = false;

	/**
	 * True while playback is paused, whether by the user, by surface loss, or after finish or
	 * error. The buffering callbacks resume play only when it is false.
	 */
	private boolean bPause = false;

	/**
	 * Set in surfaceDestroyed when the user had already paused, so the next surfaceCreated keeps
	 * that pause instead of resuming.
	 */
	private boolean bPauseOnBack = false;

	/**
	 * Set when playback ends or stops on an error. The play/pause control then restarts with
	 * PEPlayer_Start instead of toggling, and the track and rate dialogs ignore choices.
	 */
	private boolean mPlayFinished = false;

	private boolean isNativePlay = false;

	private static final int CLEAN_STAT_TEXT = 1001;

	/**
	 * Delayed message that hides the top and bottom control bars; sent 5000 ms after they are
	 * shown.
	 */
	private static final int HIDE_FLOAT_WINDOW = 1000;

	/**
	 * Value of playModeFlg and lastPlayModeFlg after the forward button is pressed.
	 */
	private static final int PLAY_FORWARD = 2000;

	private static final int PLAY_REWIND = 2001;

	/**
	 * Current trick-play direction, 0 for normal play. Being static, it is shared by every
	 * instance and survives the activity; the playback-end path resets it to 0.
	 */
	private static int playModeFlg = 0;

	/**
	 * Direction of the previous forward/backward press, so a change of direction can reset the
	 * speed to 1 before applying the new mode.
	 */
	private static int lastPlayModeFlg = 0;

	/**
	 * Whether mTopRoot and mBotRoot are showing; showFloatWindow and hideFloatWindow act only on a
	 * change of this flag.
	 */
	private boolean isShowFloatWindow = false;

	/**
	 * Whether mFpsDecor is currently added to mFpsWindowManager; hideFpsWindow removes it only
	 * when this is true.
	 */
	private boolean isShowFpsWindow = false;

	/**
	 * Last buffering value read from the player; onBufferingUpdate turns it into a percentage of
	 * mBufferingTime.
	 */
	private int mBuffering;

	/**
	 * Scale for buffering progress: a buffering value of 750 gives 750 * 100 / 1000 = 75 percent.
	 */
	private static final int mBufferingTime = 1000;

	/**
	 * Set by the buffer-finish event and cleared at playback end; onBufferingUpdate resumes play
	 * only after it is set.
	 */
	private boolean isBufferFinish = false;

	private int orientation = 0;

	/**
	 * Media length from the player, treated as milliseconds by parseSec. While it is 0 the seek
	 * bar does not follow the position and a drag seeks to 0.
	 */
	private int duration = 0;

	/**
	 * Not assigned anywhere in this class, so they keep Java's default of 0.
	 */
	private int videoHeight;

	private int videoWidth;

	/**
	 * Number of bitrates the stream offers; the rate list and label are filled only when it is
	 * greater than 1.
	 */
	private int videoBandWidthNums = 0;

	private int audioTrackNums = 0;

	/**
	 * Number of subtitle tracks; unlike the other two counts, one track is enough to fill the list
	 * and label.
	 */
	private int subtitleNums = 0;

	/**
	 * The single live player, null when none exists. Every caller checks for null, and several
	 * shutdown paths release it and set it back to null.
	 */
	private PEPlayer player = null;

	/**
	 * Set from playerApp only when the video decoder type is 0; setHolderFormat compares it with
	 * "SKIA".
	 */
	private String videoRenderType = null;

	/**
	 * Settings file under the external-storage PE folder, bound to playerApp by settingPEPlay. It
	 * stays null until initPlayer finds or creates that folder.
	 */
	private File xmlFile = null;

	// 输出日志文件
	private static final int OUTLOG_FILE = 1;

	/**
	 * Sent to the player as 0 every time dynamicSetParam runs.
	 */
	private int flip = 0;

	/**
	 * Rotation, scaling and translation objects below are reset to identity values and sent on
	 * each dynamicSetParam call.
	 */
	private PERotation rot = new PERotation();

	private PEScaling scale = new PEScaling();

	private PETranslation trans = new PETranslation();

	/**
	 * Filled in initPlayer only when the local cache flag in playerApp is 1.
	 */
	private PELocalCache cacheParam = new PELocalCache();

	/**
	 * The visualization objects below are filled only in the branch of dynamicSetParam guarded by
	 * visType.
	 */
	private PEPicture background = new PEPicture();

	private PEVisualization visualization = new PEVisualization();

	private PESpecAnalyzerConfig specConfig = new PESpecAnalyzerConfig();

	private PEOscilloscopeConfig osciConfig = new PEOscilloscopeConfig();

	/**
	 * Filled in initPlayer and sent to the player before the URL is set.
	 */
	private PEFontStyle fontStyle = new PEFontStyle();

	// 可视化类型定义
	private static final int VIS_TYPE_NONE = 0;
	/**
	 * visType value that selects the spectrum analyser setup; any other value besides
	 * VIS_TYPE_NONE selects the oscilloscope setup.
	 */
	private static final int VIS_TYPE_SPECANALYZER = 1;

	private int lockStatus = 0;
	/**
	 * Created in InitSubtitle when playerApp's subtitle display mode is 1.
	 */
	private PESubtitleDisplayMode subtitleDisplayMode = null;
	/**
	 * Container that subtitle views are drawn into, plus its size read in InitSubtitle; the size
	 * turns pixel margins into percentages in SubtitleStyleMapping.
	 */
	private RelativeLayout rl = null;
	private int widthRL = 0;
	private int heightRL = 0;
	/**
	 * Holds the subtitle views on screen. UpdateSubtitle and CleanSubtitle use it whenever the
	 * display mode is not 0, but InitSubtitle creates it only for mode 1.
	 */
	private SubtitleController sc = null;
	/**
	 * The subtitle currently on screen; UpdateSubtitle fetches the next one when this is null or
	 * its endTS has passed.
	 */
	private PESubtitle subtitleInfo = null;
	/**
	 * Set by the player's subtitle callback and cleared in InitSubtitle; UpdateSubtitle fetches
	 * nothing until it is set.
	 */
	private boolean hasSubtitle = false;
	/**
	 * Default folder for the player's log output, local cache and subtitle font when playerApp
	 * gives no path.
	 */
	private static final String sdcardPath = Environment
			.getExternalStorageDirectory().getPath() + "/PE/";

	private AudioManager mAudioManager;
	/** 最大声音 **/
	private int mMaxVolume;
	/** 当前声音 **/
	private int mVolume = -1;
	/** 当前亮度 **/
	private float mBrightness = -1f;

	/**
	 * Dialog ids; onCreateOptionsMenu uses the same values as menu item ids, so
	 * onOptionsItemSelected can pass an item id straight to showDialog.
	 */
	private static final int MULRATE_DIALOG = 0;
	private static final int MULAUDIOTRACK_DIALOG = 1;
	private static final int MULSUBTITLE_DIALOG = 2;
	private static final int LOGLEVEL_DIALOG = 3;
	private static final int CC_DIALOG = 4;
	private static final int INIT_SDK = 1;
	private static final int RETURN_OK = 0;

	/**
	 * Reads xmlFile into playerApp and writes playerApp's settings back to it.
	 */
	private SettingPEPlay settingPEPlay = new SettingPEPlay();

	private RequestQueue mQueue;
	private GestureDetector mGestureDetector;
	/**
	 * Builders are created once in onCreate and reused by onCreateDialog for each dialog.
	 */
	private AlertDialog.Builder multiRateDlg;
	private AlertDialog.Builder multiAudioTrackDlg;
	private AlertDialog.Builder multiSubtitleDlg;
	private AlertDialog.Builder logLevelDlg;
	private AlertDialog.Builder ccDlg;

	private String playUrl;
	/**
	 * Taken from an entry's "audio" value when that entry is tapped.
	 */
	private String nodeid;
	private String nodename;
	/**
	 * Content id of the tapped entry; also the key for its saved resume position in playerApp.
	 */
	private String vid;
	private String cid;
	private String live;
	private boolean isLive;
	private String playName;
	private Context context;

	/**
	 * Application object that holds the player settings and a resume position per vid.
	 */
	private MvApplication playerApp;

	private TextView text_change;
	/**
	 * Entries built by buildGallery; gallery positions index into it after being reduced modulo
	 * its size.
	 */
	private ArrayList<HashMap<String, Object>> array_info;
	private GalleryAdapter galleryAdapter;
	private float screenDensity;
	private DisplayMetrics dm;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Replaced by a new view in each initPlayer call; the old one is removed from centerLayout
	 * first.
	 */
	private SurfaceView mSurfaceView;
	private DetailGallery gallery;
	/**
	 * Hidden whenever the selected or tapped entry has a non-empty "audio" value.
	 */
	private FrameLayout panda_layout;
	private LinearLayout videoLayout;
	private RelativeLayout centerLayout;
	private SurfaceHolder mHolder;

	private RelativeLayout mBotRoot;
	private RelativeLayout mTopRoot;

	private TextView mcurrentTimeText;
	private TextView mdurationText;

	private SeekBar mseekBar;

	private RelativeLayout mplayPauseLayout;
	private ImageButton mplayPauseButton;
	private ImageButton mforwardButton;
	private ImageButton mrewindButton;

	private Button mSwitchRate;
	private LinearLayout mSwitchRate1;
	private TextView mSwitchAudioTrack;
	private Button mSwitchSubtitle;
	private TextView mDecodeSetting;
	private TextView curFPSText;
	private TextView curRate;

	private Window mFpsWindow;
	private WindowManager mFpsWindowManager;
	private View mFpsRoot;
	private View mFpsDecor;

	private int videoBandWidthList[];
	private String audioTrackList[];
	private String subtitleList[];
	/**
	 * Last playback position in milliseconds, saved as the resume position on pause, back key and
	 * rate button.
	 */
	private int currentTime;
	private List<String> listVideo, listAudio, listSubtitle;
	private ArrayAdapter<String> adapterVideo, adapterAudio, adapterSubtitle;

	/**
	 * Static flag set by the back key and the rate button. onResume then releases any player, and
	 * onDestroy clears the flag.
	 */
	private static boolean iskeydown = false;

	/**
	 * Last error code reported by the player; onError also posts it as a message code.
	 */
	private int lastError;

	private View mVolumeBrightnessLayout;
	private ImageView mOperationBg;
	private ImageView mOperationPercent;

	/**
	 * Hides the volume and brightness overlay on any message it gets.
	 */
	private Handler mDismissHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			mVolumeBrightnessLayout.setVisibility(View.GONE);
		};
	};

	/**
	 * Runs on the main thread the gallery list built by buildGallery's worker thread: what 0
	 * carries the list and sets up the gallery, what 2 shows a load-failure toast.
	 */
	private Handler galleryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				
				@SuppressWarnings("unchecked")
				final ArrayList<HashMap<String, Object>> galleryList = (ArrayList<HashMap<String, Object>>) msg.obj;
				array_info = galleryList;
				text_change.setText(R.string.main_text_title);
				galleryAdapter = new GalleryAdapter(context, galleryList,
						R.layout.gallery_item, new String[] { "image" },
						new int[] { R.id.gallery_imageview }, screenWidth,
						screenHeight, screenDensity);

				gallery.setFadingEdgeLength(0);
				gallery.setSpacing(0);
				// Negative spacing makes neighbouring items overlap; a 320-pixel-wide screen uses
				// -60, every other width -100.
				if (screenWidth == 240) {
					gallery.setSpacing(-100);
				} else if (screenWidth == 320) {
					gallery.setSpacing(-60);
				} else {
					gallery.setSpacing(-100);
				}
				if (gallery != null) {
					gallery.setAdapter(galleryAdapter);
					gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int position, long arg3) {
							int list_count = galleryList.size();
							if (list_count > 0) {
								// Positions are reduced modulo the list size, so a gallery that
								// reports positions past the end still maps to an entry; with 6
								// entries, position 7 selects entry 1.
								position = (position % list_count);
							}
							String title = (String) array_info.get(position)
									.get("title");
							playName = title;
							text_change.setText(title);

							String audio = (String) array_info.get(position)
									.get("audio");
							if (audio != null && (!audio.equals(""))) {
								panda_layout.setVisibility(View.GONE);
							}

							// The "id" value becomes vid and the "audio" value becomes nodeid for
							// the authorization call.
							vid = (String) array_info.get(position).get("id");

							nodeid = (String) array_info.get(position).get(
									"audio");

							Log.i("my_log", "鉴权  vid=" + vid + ",nodeid="
									+ nodeid);

							// Return value 2 leads to a login request and 1 to a network toast;
							// results of the request itself arrive later as messages to
							// handlerSdk.
							int ret = CmSdkRequestUtil.doAuthDian(
									HomeActivity.this, nodeid, vid, "",
									MvApplication.key, handlerSdk);
							Log.i("my_log", "鉴权接口=" + ret);
							if (ret == 2) {
								CmSdkRequestUtil.doLogin(HomeActivity.this,
										MvApplication.key, handlerSdk);
							} else if (ret == 1) {
								Toast.makeText(HomeActivity.this, "网络异常，请稍后重试！",
										Toast.LENGTH_SHORT).show();
							}

						}
					});

					gallery.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Any touch on the gallery locks the screen back to portrait.
							setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							int list_count = galleryList.size();

							// During a drag the playing video is hidden and its player shut down,
							// so the previous MV does not keep playing behind a new selection.
							if (event.getAction() == MotionEvent.ACTION_MOVE) {
								int gallerySelectedId = (int) gallery
										.getSelectedItemId();
								if (list_count > 0) {
									gallerySelectedId = (gallerySelectedId % list_count);
								}
								String title = (String) array_info.get(
										gallerySelectedId).get("title");
								text_change.setText(title);

								String audio = (String) array_info.get(
										gallerySelectedId).get("audio");
								if (audio != null && (!audio.equals(""))) {
									panda_layout.setVisibility(View.GONE);
								}

								videoLayout.setVisibility(View.GONE);
								if (player != null) {
									player.PEPlayer_Release();
									player.PEPlayer_Stop();
									player = null;
									Log.e("test2_log",
											"关闭播放器  #######   player= " + player);
									// Cleared so that the surface of the next player built by
									// initPlayer can start it.
									bPlayerInit = false;

									mSurfaceView.setVisibility(View.GONE);
									CleanSubtitle();
									Log.i("my_log",
											"====滑动时关闭播放器===========关闭播放器");
								}
								panda_layout.setVisibility(View.GONE);
							} else if (event.getAction() == MotionEvent.ACTION_UP) {

								int galleryId = (int) gallery
										.getSelectedItemId();
								if (list_count > 0) {
									galleryId = (galleryId % list_count);
								}
								String title = (String) array_info
										.get(galleryId).get("title");
								// Entry 0 shows the default title resource instead of its own
								// title.
								if (galleryId == 0) {
									text_change.setText(R.string.main_text_title);
								} else {
									text_change.setText(title);
								}
								String audio = (String) array_info
										.get(galleryId).get("audio");
								if (audio != null && (!audio.equals(""))) {
									panda_layout.setVisibility(View.GONE);
								}
							}

							// Returning false lets the gallery still handle the touch for
							// scrolling and item clicks.
							return false;
						}
					});
				}
				break;
			case 2:
				Toast.makeText(getApplication(), R.string.main_load_failed,
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * Receives results of CmSdkRequestUtil login and authorization calls, keyed by msg.what. Code
	 * 22 carries the play address and is the only path here that builds a player; most failure
	 * codes show the same network toast.
	 */
	private Handler handlerSdk = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Log.e("my_log", "内容详细信息接口handle返回值：====" + msg.what);
			switch (msg.what) {
			/**** doLogin接口回调 ***/
			case 10:
				Log.e("my_log_handler", "需要调用登录接口");
				CmSdkRequestUtil.doLogin(HomeActivity.this,
						MvApplication.key, handlerSdk);
				break;
			case 11:/** 登录成功 */
				String userId = (String) msg.obj;
				Log.e("my_log_handle", " msg: " + msg.what + " userId "
						+ userId);
				Log.e("my_log_handler", "登录成功");
				break;
			case 12:
				Toast.makeText(HomeActivity.this, "网络异常，请稍后重试！",
						Toast.LENGTH_SHORT).show();
				Log.e("my_log_handler", "登录失败");
				break;
			case 13:
				Toast.makeText(HomeActivity.this, "网络异常，请稍后重试！",
						Toast.LENGTH_SHORT).show();
				Log.e("my_log_handler", "登录时jar包验证无效");
				break;
			/****** doAuthDian接口回调 ********/
			case 21:// 成功
				Log.i("my_log", "鉴权成功（说明节目没有订购过）"
						+ "======================================");
				Log.e("my_log", "鉴权成功（说明节目没有订购过）");

				break;
			case 22:// 直接鉴权带鉴权地址

				// msg.obj holds the play address; the fixed node name, live and cid values are set
				// before initPlayer runs, and the video area is shown afterwards.
				playUrl = (String) msg.obj;
				Log.e("my_log", " msg: " + msg.what + " playerUrl:" + playUrl);

				Log.e("my_log", "鉴权失败（说明节目已经订购）");
				Log.e("test2_log", "得到播放地址   " + playUrl);
				nodename = "首页";
				live = "1";
				cid = "1";
				Log.i("my_log", "vid=" + vid + ",playName=" + playName
						+ ",nodename=" + nodename + ",nodeid=" + live
						+ ",cid=1");
				initPlayer();
				videoLayout.setVisibility(View.VISIBLE);
				break;
			case 23:
				Log.e("my_log", "鉴权时jar包验证无效，节目参数有误");
				Toast.makeText(HomeActivity.this, "网络异常，请稍后重试！",
						Toast.LENGTH_SHORT).show();
				break;
			case 24:
				String downloadUrl = (String) msg.obj;
				Log.e("my_log", "返回了下载地址");
				break;
			// Code 31 clears bPlayerInit so a later surfaceCreated can start the player.
			case 31:
				HomeActivity.this.bPlayerInit = false;
				Log.e("my_log", "订购成功");
				break;
			case 32:
				Log.e("my_log", "订购失败");
				Toast.makeText(HomeActivity.this, "网络异常，请稍后重试！",
						Toast.LENGTH_SHORT).show();
				break;
			case 37:
				Log.e("my_log", "用户取消订购");
				Toast.makeText(HomeActivity.this, "网络异常，请稍后重试！",
						Toast.LENGTH_SHORT).show();
				break;
			case 15:
				Log.e("my_log", "异网用户需要进行显式登录");
				Toast.makeText(HomeActivity.this,
						"您没有插入移动手机卡只能观看免费节目！", Toast.LENGTH_SHORT)
						.show();
				break;
			case 71:
				String contentDetail = (String) msg.obj;
				Log.e("my_log_handle", " msg: " + msg.what + " contentDetail"
						+ contentDetail);
				Log.e("my_log", "获取内容详情成功");
				break;
			case 150:
				Log.e("my_log", "请求无响应");
				Toast.makeText(HomeActivity.this,
						"网络异常，请稍后重试！", Toast.LENGTH_SHORT)
						.show();
				break;
			case 915:
				Log.e("my_log_handler", "key参数无效");
				Toast.makeText(HomeActivity.this,
						"网络异常，请稍后重试！", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Touching the video surface toggles the control bars; when shown this way they hide again
	 * after 5000 ms.
	 */
	private View.OnTouchListener viewTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent event) {

			Log.i("my_log", "  触摸屏幕时的监听器      isShowFloatWindow="
					+ isShowFloatWindow);
			if (!isShowFloatWindow) {

				showFloatWindow(5000);
			} else {

				hideFloatWindow();
			}
			return false;
		}
	};
	/**
	 * Set to 1 once a position between 1 and 99 ms is logged, so that log line appears once per
	 * activity.
	 */
	private int startPosLogged = 0;

	/**
	 * Seek-bar percentage (0 to 100) last set by the user's drag; converted to milliseconds when
	 * the drag ends.
	 */
	private int seekProgress;

	/**
	 * Builds the screen, starts the gallery load and prepares dialog builders and audio volume
	 * data; no player exists until an entry is authorized and handlerSdk receives a play address.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen metrics are read before initUI, whose video padding depends on them.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		context = this;
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		screenDensity = dm.density;
		initUI();
		buildGallery();

		// The cast requires the application class to be MvApplication.
		playerApp = (MvApplication) getApplicationContext();
		multiRateDlg = new AlertDialog.Builder(this);
		multiAudioTrackDlg = new AlertDialog.Builder(this);
		multiSubtitleDlg = new AlertDialog.Builder(this);
		logLevelDlg = new AlertDialog.Builder(this);
		ccDlg = new AlertDialog.Builder(this);

		mOperationBg = (ImageView) findViewById(R.id.operation_bg);
		mOperationPercent = (ImageView) findViewById(R.id.operation_percent);
		mVolumeBrightnessLayout = findViewById(R.id.operation_volume_brightness);
		// 获取系统服务AudioManager对象
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// 获取最大声音
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

	}

	/**
	 * Adds the newly made SurfaceView to the player container and wires the seek bar and buttons
	 * to the shared listeners. It runs on every initPlayer call, so listeners are set again and
	 * the FPS window is made again each time.
	 */
	@SuppressWarnings("static-access")
	private void initPlayerLayout() {
		// The player controls are set up first and the FPS overlay window last, so a failure in
		// making that window leaves the controls working.
		Class<?> policyClass = null;
		try {
			centerLayout = (RelativeLayout) findViewById(R.id.player);
			centerLayout.addView(mSurfaceView);

			LayoutInflater inflate = (LayoutInflater) getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

			// 初始化显示的和用户交互的控制器
			mBotRoot = (RelativeLayout) findViewById(R.id.bot_layout);

			mcurrentTimeText = (TextView) mBotRoot
					.findViewById(R.id.float_currentTime);
			mdurationText = (TextView) mBotRoot
					.findViewById(R.id.float_totalTime);

			mseekBar = (SeekBar) mBotRoot.findViewById(R.id.float_seekBar);
			mseekBar.setFocusable(true);
			mseekBar.setOnSeekBarChangeListener(seekBarChangeListener);

			mplayPauseButton = (ImageButton) mBotRoot
					.findViewById(R.id.float_play_pause_btn);
			mplayPauseLayout = (RelativeLayout) mBotRoot
					.findViewById(R.id.float_play_pause);
			mplayPauseLayout.setOnClickListener(clickListener);

			mforwardButton = (ImageButton) mBotRoot
					.findViewById(R.id.float_forward);
			mforwardButton.setOnClickListener(clickListener);

			mrewindButton = (ImageButton) mBotRoot
					.findViewById(R.id.float_backward);
			mrewindButton.setOnClickListener(clickListener);

			curRate = (TextView) mBotRoot.findViewById(R.id.float_curRate);
			curRate.setVisibility(View.GONE);

			mTopRoot = (RelativeLayout) findViewById(R.id.top_layout);
			mSwitchRate = (Button) mTopRoot.findViewById(R.id.top_window_bps);
			mSwitchRate1 = (LinearLayout) mTopRoot.findViewById(R.id.top_window_bps1);
			mSwitchRate1.setOnClickListener(clickListener);
			mSwitchAudioTrack = (TextView) mTopRoot
					.findViewById(R.id.top_window_track);
			mSwitchAudioTrack.setText(playName);

			mSwitchSubtitle = (Button) mTopRoot
					.findViewById(R.id.top_window_subtitle);
			mSwitchSubtitle.setOnClickListener(clickListener);
			mDecodeSetting = (TextView) mTopRoot
					.findViewById(R.id.top_window_text_decoder);
			mDecodeSetting.setVisibility(View.GONE);
			// The bars start visible, so a hide is scheduled and the flag set to match.
			handler.sendEmptyMessageDelayed(HIDE_FLOAT_WINDOW, 5000);

			isShowFloatWindow = true;

			// The FPS overlay is inflated here and shown later by showFpsWindow from
			// configOrientation.
			mFpsRoot = inflate.inflate(R.layout.fps_window, null);
			curFPSText = (TextView) mFpsRoot
					.findViewById(R.id.fps_window_curFPS);

			mFpsWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

			// The window comes from an internal framework class found through reflection:
			// PolicyManager where it exists, else PhoneWindow (Android 6 and later).
			try {
				policyClass = Class.forName("com.android.internal.policy.PolicyManager");
				Method makenewwindow = policyClass.getMethod("makeNewWindow",
						Context.class);
				mFpsWindow = (Window) makenewwindow.invoke(null, this);
			} catch (ClassNotFoundException e) {
				mFpsWindow = (Window) Class.forName("com.android.internal.policy.PhoneWindow")
						.getConstructor(Context.class).newInstance(this);
			}

			// No token is given; showFpsWindow later adds the decor view with a null token as
			// well.
			mFpsWindow.setWindowManager(mFpsWindowManager, null, null);
			mFpsWindow.requestFeature(Window.FEATURE_NO_TITLE);

			mFpsDecor = mFpsWindow.getDecorView();
			mFpsDecor.setFocusable(true);
			mFpsDecor.setFocusableInTouchMode(true);
			mFpsDecor.requestFocus();

			mFpsWindow.setContentView(mFpsRoot);
			mFpsWindow.setBackgroundDrawableResource(android.R.color.transparent);


		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** 初始化界面 */
	private void initUI() {
		// The bottom padding grows with density: with density 2.0 on a narrow screen it is 196 * 2
		// / 4 + 12 = 110 pixels; with density 3.0 on a screen 720 or wider it is 392 * 3 / 4 + 12
		// = 306.
		setContentView(R.layout.home);

		gallery = (DetailGallery) findViewById(R.id.gallery);
		gallery.setVisibility(View.VISIBLE);
		text_change = (TextView) findViewById(R.id.text_change);
		panda_layout = (FrameLayout) findViewById(R.id.panda_layout);
		videoLayout = (LinearLayout) findViewById(R.id.video_layout);
		int bottomPadding;
		if (screenWidth < 720) {
			bottomPadding = (int) (196 * screenDensity / 4) + 12;
		} else {
			bottomPadding = (int) (392 * screenDensity / 4) + 12;
		}
		videoLayout.setPadding(0, 0, 0, bottomPadding);
	}

	// 创建轮播的线程
	private void buildGallery() {
		// Builds the entry list on a worker thread and hands it to galleryHandler, which builds
		// the gallery views on the main thread.
		final ArrayList<HashMap<String, Object>> galleryList = new ArrayList<HashMap<String, Object>>();
		new Thread() {
			public void run() {
				// 加载到内存中
				HashMap<String, Object> map = new HashMap<String, Object>();
				// Each entry carries "title" for the label, "image" for the gallery adapter,
				// "audio" used as nodeid and "id" used as vid.
				map.put("m3u8", "");
				map.put("title", "容祖儿单曲《飘红》官方版MV");// 飘红
				map.put("image", "http://media.example/mv/1.png");
				map.put("audio", "10623624");
				map.put("id", "602078212");// 602078212
				galleryList.add(map);
				map = new HashMap<String, Object>();
				map.put("m3u8", "");
				map.put("title", "信全新单曲《冷火》官方版MV");// 冷火
				map.put("image", "http://media.example/mv/2.png");
				map.put("audio", "10623624");
				map.put("id", "602078210");// 602078210
				galleryList.add(map);
				map = new HashMap<String, Object>();
				map.put("m3u8", "");
				map.put("title", "井柏然之《不能忘》官方版MV");// 不能忘
				map.put("image", "http://media.example/mv/3.png");
				map.put("audio", "10623624");
				map.put("id", "602078213");// 602078213
				galleryList.add(map);
				map = new HashMap<String, Object>();
				map.put("m3u8", "");
				map.put("title", "EXO主打曲MV之《CallMeBaby》");// CallMeBaby
				map.put("image", "http://media.example/mv/4.png");
				map.put("audio", "10623624");
				map.put("id", "602078208");// 602078208
				galleryList.add(map);
				map = new HashMap<String, Object>();
				map.put("m3u8", "");
				map.put("title", "2NE1《FallingInLove》官方版");// FallingInLove
				map.put("image", "http://media.example/mv/5.png");
				map.put("audio", "10623624");
				map.put("id", "602078216");// 602078216
				galleryList.add(map);
				map = new HashMap<String, Object>();
				map.put("m3u8", "");
				map.put("title", "赤褐色摇滚乐精神《当时》MV");// 当时
				map.put("image", "http://media.example/mv/6.png");
				map.put("audio", "10623624");
				map.put("id", "602078221");// 602078221
				galleryList.add(map);

				// An empty list posts code 2 (load failed); otherwise code 0 carries the list.
				if (galleryList.size() == 0) {
					galleryHandler.obtainMessage(2).sendToTarget();
				} else {

					galleryHandler.obtainMessage(0, galleryList).sendToTarget();
				}
			}
		}.start();
	}



	/**
	 * Handler.Callback with no cases; it returns false for every message.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {

		}
		return false;
	}

	/** 滑动条 */
	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		// Only user drags are recorded, so progress set by the position handler does not change
		// the seek target.
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (fromUser) {
				seekProgress = progress;
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			// Percent to milliseconds: seekProgress 25 with duration 200000 gives 50000.
			double curTime = seekProgress / 100.0 * duration;
			// The seek bar, time label and subtitles are updated when there is no player or the
			// seek returns 0; a non-zero return leaves them as they were.
			if (null == player || 0 == player.PEPlayer_SeekTo((int) curTime)) {
				if (seekBar == mseekBar) {
					mseekBar.setProgress(seekProgress);
				}
				mcurrentTimeText.setText(parseSec((int) curTime));
				CleanSubtitle();
			}
		}
	};

	/** Switch */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View view) {
			// Before finish this toggles pause; a non-zero result from the player leaves bPause
			// and the icon unchanged. After finish it resets the transform settings and restarts
			// from the start.
			if (view.getId() == R.id.float_play_pause) {
				if (!mPlayFinished) {
					if (!bPause) {
						if (null != player
								&& 0 != player.PEPlayer_Pause()) {
							return;
						}
						bPause = true;
						mplayPauseButton
								.setBackgroundResource(R.drawable.play);
					} else {
						if (null != player
								&& 0 != player.PEPlayer_Play()) {
							return;
						}
						Log.i("my_log", "btn to call play click");
						bPause = false;
						mplayPauseButton
								.setBackgroundResource(R.drawable.pause);
					}
				} else {
					mPlayFinished = false;
					bPause = false;
					if (null != player) {
						dynamicSetParam();
						Log.i("my_log", "#####################clickListener###########启动播放器###############################");
						player.PEPlayer_Start();
					}
					mplayPauseButton.setBackgroundResource(R.drawable.pause);
				}
			}
			// The rate button ends playback: pollers stop, the resume position and settings are
			// saved, and the player is shut down; iskeydown makes the next onResume release again.
			if (view.getId() == R.id.top_window_bps1) {
				iskeydown = true;
				
				// The player is released and stopped, and its reference cleared, so surfaceCreated
				// and a drag leave it alone.
				if (1 == playerApp.getCurFPS()) {
					if (null != getCurFPSHandler) {
						getCurFPSHandler.removeCallbacks(getCurFPSRunnable);
					}
				}
				if (null != getCurBitrateHandler) {
					getCurBitrateHandler.removeCallbacks(getCurBitrateRunnable);
				}
				if (0 == playerApp.getBreakPointFlg()) {
					playerApp.setBreakPointTime(vid, currentTime);
				}
				if (null != xmlFile) {
					settingPEPlay.saveConfigSetting(xmlFile, playerApp);
				}
				if (null != player) {
					player.PEPlayer_Release();
					player.PEPlayer_Stop();
					player = null;
				}
				
			}
			if (view.getId() == R.id.float_forward
					|| view.getId() == R.id.float_backward) {
				if (!mPlayFinished) {
					// A repeated press while already in a mode adds 1 to a non-zero speed.
					// Changing direction then resets the speed to 1: speed 1, forward twice gives
					// 2, then backward gives 3 and is reset to 1.
					if (0 != playModeFlg) {
						float curSpeed = playerApp.getPlaySpeed();
						if (0 != curSpeed) {
							playerApp.setPlaySpeed(curSpeed + 1);
						}
					}
					if (view.getId() == R.id.float_forward) {
						if (PLAY_REWIND == lastPlayModeFlg) {
							playerApp.setPlaySpeed(1);
						}
						playModeFlg = PLAY_FORWARD;
						lastPlayModeFlg = PLAY_FORWARD;
					} else {
						if (PLAY_FORWARD == lastPlayModeFlg) {
							playerApp.setPlaySpeed(1);
						}
						playModeFlg = PLAY_REWIND;
						lastPlayModeFlg = PLAY_REWIND;
					}
					// Sends the speed now stored in playerApp together with the direction in
					// playModeFlg.
					setPEPlaySpeed();
				}
			}
		}
	};

	/** 从类似秒计数的字符串转换为分：秒 */
	private static StringBuilder mFormatBuilder = new StringBuilder();
	/**
	 * Shared static buffer for parseSec; it is cleared on each call, so calls must not overlap
	 * across threads.
	 */
	private static Formatter mFormatter = new Formatter(mFormatBuilder,
			Locale.getDefault());

	/**
	 * Milliseconds to clock text: 65000 gives 01:05 and 3725000 gives 01:02:05; the hours field
	 * appears only when hours is above 0.
	 */
	private String parseSec(int time) {

		int totalSeconds = time / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = (totalSeconds / 3600);
		mFormatBuilder.setLength(0);

		if (hours > 0) {
			return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds)
					.toString();
		} else {
			return mFormatter.format("%02d:%02d", minutes, seconds).toString();
		}
	}

	/**
	 * Portrait hides the bars and FPS window, leaves fullscreen and lets the surface wrap its
	 * height; landscape goes fullscreen with a full-size surface. Both re-add the FPS window and
	 * redraw the current frame.
	 */
	@Override
	protected void configOrientation(Configuration newConfig) {
		super.configOrientation(newConfig);

		if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {
			orientation = 1;
			if (isShowFloatWindow) {
				hideFloatWindow();
			}
			if (isShowFpsWindow) {
				hideFpsWindow();
			}
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (null != mSurfaceView) {
				mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
				Log.i("my_log", "===*****==============width==="
						+ mSurfaceView.getWidth() + ",height="
						+ mSurfaceView.getWidth());
				Log.d("my_log",
						"Configuration.ORIENTATION_PORTRAIT:getHeight="
								+ mSurfaceView.getHeight() + ",width="
								+ mSurfaceView.getWidth());
			}

			// The window was removed above, so re-adding it here does not repeat an add; in
			// landscape it is not removed first, and a failed add is only logged by showFpsWindow.
			showFpsWindow();
		} else if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
			orientation = 1;
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			if (null != mSurfaceView) {
				mSurfaceView
						.setLayoutParams(new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.MATCH_PARENT));
				Log.i("my_log", "===*****==============width==="
						+ mSurfaceView.getWidth() + ",height="
						+ mSurfaceView.getWidth());
				Log.d("my_log",
						"Configuration.ORIENTATION_LANDSCAPE:getHeight="
								+ mSurfaceView.getHeight() + ",width="
								+ mSurfaceView.getWidth());
			}

			showFpsWindow();
		}
		if(player != null){
			player.PEPlayer_RedrawFrame();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		configOrientation(newConfig);
	}

	/**
	 * Tells the player the drawing area from the surface frame, e.g. a frame of (0,0)-(1080,608)
	 * gives width 1080 and height 608, and sets a 1:1 aspect mode before redrawing.
	 */
	private void setConfigInfo() {

		Rect rect = mHolder.getSurfaceFrame();
		mHolder.setKeepScreenOn(true);
		PEDisplay display = new PEDisplay();
		// The pixel format is set only for decoder type 0; otherwise the PEDisplay default is
		// sent.
		if (playerApp.getVideoDecoderType() == 0) {
			display.pixFormat = 474268352;
		}

		display.x = 0;
		display.y = 0;
		display.width = rect.right - rect.left;
		display.height = rect.bottom - rect.top;
		display.horDPI = display.verDPI = getResources().getDisplayMetrics().densityDpi;
		Log.d("my_log", "=====pixFormat = " + display.pixFormat + " width = "
				+ display.width + " height = " + display.height + " horDPI = "
				+ display.horDPI + " verDPI = " + display.verDPI);
		if (null != player) {
			player.PEPlayer_SetParam(239982230, display);
		}
		PEAspectRatio aspect = new PEAspectRatio();
		aspect.mode = 0;
		aspect.widthRatio = 1;
		aspect.heightRatio = 1;
		if (null != player) {
			player.PEPlayer_SetParam(192259021, aspect);

			player.PEPlayer_RedrawFrame();
		}
	}

	/**
	 * Hands the Surface to the player; surfaceCreated calls this before the player starts.
	 */
	private void setWindow() {
		if (null != player) {
			player.PEPlayer_SetParam(558728097,
					mHolder.getSurface());
		}
	}

	/**
	 * Both branches use RGBA_8888; decoder type 0 with SKIA rendering also sets the GPU surface
	 * type.
	 */
	private void setHolderFormat() {
		if (playerApp.getVideoDecoderType() == 0
				&& "SKIA".equals(videoRenderType)) {
			mHolder.setFormat(PixelFormat.RGBA_8888);
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
		} else {
			mHolder.setFormat(PixelFormat.RGBA_8888);
		}
	}

	/**
	 * Starts a newly built player once its surface exists, in the order format, surface, display
	 * size, start. With no player it does nothing, and on a later re-creation it may resume
	 * playback that surfaceDestroyed paused.
	 */
	public void surfaceCreated(SurfaceHolder holder) {


		Log.e("test2_log", "进入####启动播放器  #######    ");

		Log.i("my_log",
				"################################=====进入启动播放器========surfaceCreated===="
						+ "bPlayerInit=" + bPlayerInit);

		
		if (null == player) {
			Log.i("my_log", "#####################surfaceCreated###########启动播放器#######player=null########################");

		} else {
			setHolderFormat();

			setWindow();

			if (!bPlayerInit) {

				Log.e("test2_log", "启动播放器  #######    ");
				setConfigInfo();

				Log.i("my_log", "#####################surfaceCreated###########启动播放器###############################");
				player.PEPlayer_Start();
				Log.i("my_log", nodename);
				Log.i("my_log", "==启动播放器=7=");

				bPlayerInit = true;
			}

			// Resumes only a pause caused by surface loss; a pause the user chose (bPauseOnBack)
			// is kept, but the frame is redrawn in both cases.
			if (isAppOnForeground() && bPause) {
				if (!bPauseOnBack) {
					player.PEPlayer_Play();
					bPause = false;
					mplayPauseButton.setBackgroundResource(R.drawable.pause);
				}
				player.PEPlayer_RedrawFrame();
				bPauseOnBack = false;
			}
		}
	}

	/**
	 * A size or format change re-sends the display size so the picture fits the new surface.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if (player != null) {
			setConfigInfo();
			player.PEPlayer_RedrawFrame();
		}

	}

	/**
	 * Pauses the player while the surface is gone. A pause the user had chosen is recorded in
	 * bPauseOnBack before bPause is forced true.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d("test2_log", "======销毁播放视频========1   surfaceDestroyed="
				+ isAppOnForeground() + ",player=" + (player != null));

		if (player != null) {
			if (bPause) {
				bPauseOnBack = true;
			}
			player.PEPlayer_Pause();

			bPause = true;
			mplayPauseButton.setBackgroundResource(R.drawable.play);
		}

		if (isShowFloatWindow) {

			hideFloatWindow();
		}
		if (isShowFpsWindow) {

			hideFpsWindow();
		}
	}

	@Override
	protected void onResume() {
		// Settings are saved on every resume, and after the back key or rate button any player
		// left is released while bPlayerInit is set so no surface callback starts one.
		super.onResume();
		if (xmlFile != null) {
			settingPEPlay.saveConfigSetting(xmlFile, playerApp);
		}
		if(iskeydown){
			bPlayerInit = true;
			
			Log.i("my_log", "关掉播放器player=" + ((player!=null)));
			if (null != player ) {
				player.PEPlayer_Release();
				player.PEPlayer_Stop();
				player = null;
			}	
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Set so that a surfaceCreated after returning does not call PEPlayer_Start again on the
		// same player.
		bPlayerInit = true;
		if (1 == playerApp.getCurFPS()) {
			if (null != getCurFPSHandler) {
				getCurFPSHandler.removeCallbacks(getCurFPSRunnable);
			}
		}
		// A position of 0 is not saved here, so an unstarted video keeps its earlier resume point.
		if (0 == playerApp.getBreakPointFlg() && 0 != currentTime) {
			playerApp.setBreakPointTime(vid, currentTime);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Reset because the flag is static and would otherwise affect the next instance.
		iskeydown = false;
		// Whatever way the screen ends, the pollers stop and a player still left is released.
		getCurBitrateHandler.removeCallbacks(getCurBitrateRunnable);
		getCurFPSHandler.removeCallbacks(getCurFPSRunnable);
		if (null != player) {
			player.PEPlayer_Release();
			player = null;
		}
	}

	// 设置播放速度
	public void setPEPlaySpeed() {
		// Proceeds only when the player reports a positive value for this info id; forward and
		// rewind use different switch ids, and mode 0 sends nothing.
		if (player != null && 0 < (Integer) player.PEPlayer_GetInfo(323012696)) {
			if (null != playerApp) {

				
				if (PLAY_FORWARD == playModeFlg) {
					player.PEPlayer_Switch(510751772, playerApp.getPlaySpeed());
				}
				if (PLAY_REWIND == playModeFlg) {
					player.PEPlayer_Switch(510752545, playerApp.getPlaySpeed());
				}
				
			}
		}

	}

	/**
	 * Copies the current subtitle's style into CharStyle. Alignment codes are remapped (horizontal
	 * 0, 1, 2 to 2, 1, 3; vertical 0, 1, 2 to 4, 1, 5) and other values keep CharStyle's own.
	 * Margins end up as percentages: a percent margin of 0.05 gives 5, and a pixel margin of 54 in
	 * a 1080-wide container gives 54 * 100 / 1080 = 5.
	 */
	private void SubtitleStyleMapping(CharStyle chs) {
		if (subtitleInfo != null) {
			chs.fgColor = Color.WHITE;
			chs.bold = (subtitleInfo.bold > 0) ? 1 : 0;
			chs.italic = (subtitleInfo.italic > 0) ? 1 : 0;
			chs.underline = subtitleInfo.underline;
			chs.strikethrough = subtitleInfo.strikeout;
			// Relative size is the product of both scales, so scaleX 1.5 and scaleY 2 give 3.
			chs.relativeSize = subtitleInfo.scaleX * subtitleInfo.scaleY;
			switch (subtitleInfo.horAlign) {
			case 0:
				chs.align.horizontal = 2;
				break;
			case 1:
				chs.align.horizontal = 1;
				break;
			case 2:
				chs.align.horizontal = 3;
				break;
			default:
				break;
			}
			switch (subtitleInfo.verAlign) {
			case 0:
				chs.align.vertical = 4;
				break;
			case 1:
				chs.align.vertical = 1;
				break;
			case 2:
				chs.align.vertical = 5;
				break;
			default:
				break;
			}
			chs.typeface = Typeface.BOLD_ITALIC;
			chs.leftMargin = (int) ((subtitleInfo.horMarginIsPercent == 1) ? (subtitleInfo.marginLeft * 100)
					: ((subtitleInfo.marginLeft * 100) / widthRL));
			chs.topMargin = (int) ((subtitleInfo.verMarginIsPercent == 1) ? (subtitleInfo.marginTop * 100)
					: ((subtitleInfo.marginTop * 100) / heightRL));
		}
	}

	@Override
	public void onPEPlayerSegMonitor(PESegDownInfo arg0) {

	}

	@Override
	public void onPEPlayerHttpMonitor(PEHttpDownInfo arg0) {

	}

	@Override
	public void onPEPlayerBWSwitchMonitor(PEBWSwitchInfo arg0) {

	}

	/**
	 * Marks that subtitles are available; UpdateSubtitle fetches none until this has been called.
	 */
	@Override
	public void onPEPlayerSubtitle() {
		hasSubtitle = true;
	}

	/**
	 * Turns player events into helper calls; the helpers store values and post codes to handler,
	 * which changes the views.
	 */
	@Override
	public void onPEPlayerEvent(int event) {
		switch (event) {
		case 205587672:
			onBufferFinish();
			break;
		case 205649550:
			onBufferingUpdate();
			break;
		case 221570014:
			onCCDetected();
			break;
		case 259114588:
			// The error code is posted to handler, where codes in its stop list end playback and
			// other codes are ignored.
			PEError error = (PEError) player.PEPlayer_GetLastError();
			onError(error.code);
			Log.e("my_log", "player error: code = " + error.code + " spec = "
					+ error.spec);
			break;
		case 442041560:
			onPlaybackFinish();
			break;
		case 443610766:
			duration = (Integer) player.PEPlayer_GetInfo(243122910);
			onPrepared();
			break;
		case 443864209:
			// A position of -1 is skipped, but duration is read again and its label updated on
			// each position event.
			Integer time = (Integer) player.PEPlayer_GetInfo(442120087);
			if (time.intValue() != -1) {
				onPlayposChange(time);
			}
			duration = (Integer) player.PEPlayer_GetInfo(243122910);
			handler.sendEmptyMessage(443610767);
			break;
		case 477451467:
			onRenderSkia();
			break;
		default:
			break;
		}
	}

	/**
	 * @return true if the current running application is foreground, false
	 *         otherwise.
	 */
	private boolean isAppOnForeground() {
		// True only when a running process has this package's name at foreground importance; a
		// null process list gives false.
		boolean result = false;
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = manager
				.getRunningAppProcesses();
		if (appProcesses != null) {
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(packageName)
						&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Only display mode 1 turns on subtitle delivery and creates the controller. The container
	 * size is read at this moment, so it is 0 if the layout has not been measured yet.
	 */
	private void InitSubtitle() {
		// init subtitle info
		if (playerApp.getSubtlDisplayMode() == 1) {
			subtitleDisplayMode = new PESubtitleDisplayMode();
			subtitleDisplayMode.enable = 1;
			subtitleDisplayMode.notify = null;
			subtitleDisplayMode.param = null;
			player.PEPlayer_SetParam(494715799,
					subtitleDisplayMode);
			rl = centerLayout;
			widthRL = rl.getWidth();
			heightRL = rl.getHeight();
			sc = new SubtitleController();
			hasSubtitle = false;
		}
	}

	/**
	 * Moves the controller's clock to the position and fetches the next subtitle when none is held
	 * or the current one has ended, e.g. endTS 5000 at tick 5200.
	 */
	private void UpdateSubtitle(int tick) {
		if (playerApp.getSubtlDisplayMode() != 0) {
			if (hasSubtitle) {
				sc.setCurrTS(tick);
				if (subtitleInfo == null || subtitleInfo.endTS <= tick) {
					GetSubtitle();
				}
			}
		}
	}

	/**
	 * Clears shown subtitles and the held one, so the next position update fetches afresh.
	 */
	private void CleanSubtitle() {
		if (playerApp.getSubtlDisplayMode() != 0) {
			sc.Clean();
			subtitleInfo = null;
		}
	}

	/**
	 * Each fetched subtitle becomes a SubtitleView in rl with its start and end times, styled by
	 * SubtitleStyleMapping, and is handed to the controller.
	 */
	private void GetSubtitle() {
		if (player != null) {
			subtitleInfo = (PESubtitle) player
					.PEPlayer_GetInfo(292942622);
			if (subtitleInfo != null) {
				CharStyle chs = new CharStyle();
				SubtitleStyleMapping(chs);
				SubtitleView sv = new SubtitleView();
				sv.Create(HomeActivity.this, rl);
				sv.setStartTS(subtitleInfo.startTS);
				sv.setEndTS(subtitleInfo.endTS);

				sv.AddText(subtitleInfo.subtitle, chs);
				sc.AddView(sv);
			}
		}
	}

	/**
	 * Lets the player draw into the holder when it asks for a Skia render.
	 */
	private void onRenderSkia() {
		if (player != null) {
			player.PEPlayer_Do(492159960, mHolder);
		}
	}

	private void onError(int errorCode) {
		lastError = errorCode;
		// The error code itself is the message code, which handler matches against its stop list.
		handler.sendEmptyMessage(lastError);
	}

	private void onPlayposChange(int mPlayingTime) {
		currentTime = mPlayingTime;
		// Positions are in milliseconds, so this logs only a first position under 100 ms.
		if(currentTime>0 && currentTime<100 && startPosLogged==0){
			Log.i("test_log","*************************  "+currentTime);
			startPosLogged=1;
			
			Log.i("test_log","********计数***************** startPosLogged= "+startPosLogged);
		}
		handler.sendEmptyMessage(443864209);
	}

	private void onBufferFinish() {
		Log.d("my_log", "onBufferFinish");
		isBufferFinish = true;
		
		// Resumes unless the user paused or the player is in state 4 or 5.
		if (!bPause && null != player && 4 != player.PEPlayer_GetState() && 5 != player.PEPlayer_GetState()) {
			player.PEPlayer_Play();
			handler.sendEmptyMessage(CLEAN_STAT_TEXT);
		}

	}

	private void onBufferingUpdate() {
		// Buffering value to percent for updateBufferingHandler: 1200 gives 120 and lets it resume
		// play.
		mBuffering = (Integer) player.PEPlayer_GetInfo(209520535);
		
		if (!bPause && isBufferFinish && 5 != player.PEPlayer_GetState()) {
			player.PEPlayer_Play();

			handler.sendEmptyMessage(CLEAN_STAT_TEXT);
		}

		if (mBuffering >= 0) {
			int j = mBuffering * 100 / mBufferingTime;

			updateBufferingHandler.sendEmptyMessage(j);

		}
	}

	private void onPrepared() {

		// Track counts are read only for network streams; each list is read only when its count
		// passes the threshold that handler and the dialogs also use.
		if (!isNativePlay && player != null) {

			videoBandWidthNums = (Integer) player.PEPlayer_GetInfo(210077655);
			if (videoBandWidthNums > 1) {
				videoBandWidthList = (int[]) player.PEPlayer_GetInfo(210069342);
			}

			audioTrackNums = (Integer) player.PEPlayer_GetInfo(192514007);
			if (audioTrackNums > 1) {
				audioTrackList = (String[]) player.PEPlayer_GetInfo(192505694);
			}

			subtitleNums = (Integer) player.PEPlayer_GetInfo(494716439);
			if (subtitleNums >= 1) {
				subtitleList = (String[]) player.PEPlayer_GetInfo(494716318);
			}
			handler.sendEmptyMessage(443610766);
		}
		// The duration label is posted only once a positive duration is known.
		if (duration > 0) {
			handler.sendEmptyMessage(443610767);
		}
	}

	private void onPlaybackFinish() {
		// Cleared so buffering updates after finish do not resume play.
		isBufferFinish = false;
		handler.sendEmptyMessage(442041560);
	}

	private void onCCDetected() {
		handler.sendEmptyMessage(221570014);
	}

	/**
	 * Resumes play when buffering reaches at least 100 percent and the raw value is above
	 * mBufferingTime: 1000 gives 100 percent but fails the strict check.
	 */
	private Handler updateBufferingHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what >= 100 && !bPause && mBuffering > mBufferingTime
					&& null != player && 5 != player.PEPlayer_GetState() && 4 != player.PEPlayer_GetState()) {
				player.PEPlayer_Play();
			}
		}
	};

	/**
	 * Main-thread handler for player results; codes match the player event or error ids that
	 * posted them. The listed error codes stop playback through errorToStop.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 238868259:
			case 260695000:
			case 325182424:
			case 325386966:
			case 325429021:
			case 325445081:
			case 439207759:
			case 526452190:
				errorToStop();
				break;
			// Playback end: the player stops, the FPS poller stops, the static trick-play modes
			// reset and the seek bar is filled when duration is known.
			case 442041560:
			
				if (null != player) {
					player.PEPlayer_Stop();
				}
				if (1 == playerApp.getCurFPS()) {
					if (null != getCurFPSHandler) {
						getCurFPSHandler.removeCallbacks(getCurFPSRunnable);
					}
				}
				bPause = true;
				mPlayFinished = true;
				playModeFlg = 0;
				lastPlayModeFlg = 0;
				if (0 != duration) {
					mseekBar.setProgress(100);
				}

				mplayPauseButton.setEnabled(true);
				mplayPauseButton.setBackgroundResource(R.drawable.play);

				CleanSubtitle();
				break;
			case HIDE_FLOAT_WINDOW:
				hideFloatWindow();
				break;
			case 443864209:
				int curPlayingTime;
				if (duration > 0) {
					// Position as percent of duration: 30000 of 120000 gives 25.
					curPlayingTime = (int) ((double) currentTime / duration * 100.0);
					mseekBar.setProgress(curPlayingTime);
				}
				mcurrentTimeText.setText(parseSec(currentTime));
				UpdateSubtitle(currentTime);
				break;
			// Labels show the first rate, audio track and subtitle once the track lists are known.
			case 443610766:

				if (videoBandWidthNums > 1) {
					mSwitchRate.setText("auto");
				}

				if (audioTrackNums > 1) {
					mSwitchAudioTrack.setText(audioTrackList[0]);
				}

				if (subtitleNums >= 1) {

					mSwitchSubtitle.setText(subtitleList[0]);
				}
				break;
			case 443610767:
				mdurationText.setText(parseSec(duration));
				break;
			case 221570014:
				mSwitchSubtitle.setText("cc");
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Reads frame, demux, segment-length and last-frame values and shows them in the FPS overlay.
	 * The segment length is parsed from its text, so a non-numeric value throws
	 * NumberFormatException.
	 */
	private Handler getCurFPSHandler = new Handler() {
		public void handleMessage(Message message) {
			if(null != player){
				int dispFrm = (Integer) player.PEPlayer_GetInfo(540346013);
				int demuxFPS = (Integer) player.PEPlayer_GetInfo(541918877);
				Object ob = player.PEPlayer_GetInfo(240768228);
				long segTotalLen = Long.valueOf(String.valueOf(ob));
				int lastNum = (Integer) player.PEPlayer_GetInfo(540608279);
				if (null != curFPSText) {
					curFPSText.setText(dispFrm + "/" + demuxFPS + "fps"
							+ "\n" + segTotalLen + "B\n" + lastNum + "f");
				}
			}
			
		}
	};

	/**
	 * Reposts itself every second. Each dynamicSetParam call with FPS enabled posts another run,
	 * and removeCallbacks drops every pending post of it.
	 */
	private Runnable getCurFPSRunnable = new Runnable() {
		@Override
		public void run() {
			Message message = new Message();
			getCurFPSHandler.sendMessage(message);
			getCurFPSHandler.postDelayed(this, 1000);
		}
	};

	/**
	 * Shows the player's current bitrate; it reads nothing for local files or without a player.
	 */
	@SuppressLint("HandlerLeak")
	private Handler getCurBitrateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (!isNativePlay && null != player) {
				int bitrate = (Integer) player.PEPlayer_GetInfo(442118926);
				if (null != curRate) {
					curRate.setText(bitrate + "/bps");
				}
			}
		}
	};

	/**
	 * Reposts itself every two seconds until a stop path removes it.
	 */
	private Runnable getCurBitrateRunnable = new Runnable() {
		@Override
		public void run() {

			Message msg = new Message();
			getCurBitrateHandler.sendMessage(msg);
			getCurBitrateHandler.postDelayed(this, 2000);
		}
	};

	// 初始播放器
	private void initPlayer() {
		// The surface and the player of the MV played before are taken out and shut down, as a
		// drag does; the new player starts once its own surface is created.
		if (null != mSurfaceView) {
			centerLayout.removeView(mSurfaceView);
		}
		if (null != player) {
			player.PEPlayer_Release();
			player.PEPlayer_Stop();
			CleanSubtitle();
		}
		// Cleared so the new surface's surfaceCreated starts the new player.
		bPlayerInit = false;
		mSurfaceView = new SurfaceView(this);
		mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		mSurfaceView.setOnTouchListener(viewTouchListener);

		mHolder = mSurfaceView.getHolder();
		mHolder.addCallback(this);

		// Adds the new surface to the container and re-wires the controls.
		initPlayerLayout();
		if (1 == playerApp.getLogcatFlag()) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("MMdd");
			Date curDate = new Date(System.currentTimeMillis());
			String date = dateFormat.format(curDate);
		}

		configOrientation(getResources().getConfiguration());
		Log.i("my_log", "  ###########订购成功后   得到的播放地址为=====" + playUrl);
		if (null == playUrl || playUrl.startsWith("http://")
				|| playUrl.startsWith("rtsp://") || playUrl.startsWith("https://")
				|| playUrl.startsWith("rtp://") || playUrl.startsWith("udp://") ) {
			isNativePlay = false;
		} else {
			isNativePlay = true;
			playUrl = "file://" + playUrl;
		}

		// An existing settings file is read into playerApp; if the folder is missing it is created
		// with an empty file. A failure there is swallowed and xmlFile may stay null.
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "PE");
		if (dir.exists()) {
			xmlFile = new File(dir + File.separator + "setConfig.xml");
			if (xmlFile.exists()) {

				settingPEPlay.readXMLConfig(xmlFile, playerApp);
			}
		} else {
			// 新建目录并创建内部配置文件
			try {
				if (dir.mkdirs()) {
					xmlFile = new File(dir + File.separator + "setConfig.xml");
					if (xmlFile.exists()) {

						settingPEPlay.readXMLConfig(xmlFile, playerApp);
					} else {
						xmlFile.createNewFile();
						settingPEPlay.readXMLConfig(xmlFile, playerApp);
					}
				}
			} catch (Exception e) {
			}
		}
		player = new PEPlayer();
		Log.e("test2_log", "创建播放器    " + player);
		if (null != player) {
			// Settings below are applied only when initialization returns 0; otherwise the object
			// is kept but receives no URL.
			if (0 == player.PEPlayer_Init(this, this)) {

				if (OUTLOG_FILE == playerApp.getOutlogType()) {
					if (!"".equals(playerApp.getOutlogPath())) {
						player.PEPlayer_SetParam(375722908, playerApp.getOutlogPath());
					} else {
						player.PEPlayer_SetParam(375722908, sdcardPath);
					}
				}
				if (1 == playerApp.getCpuMonitor()) {
					player.PEPlayer_SetParam(225048025, 1);
				}
				// Decoder type 0 picks the renderer by substring of the configured type; type 1
				// uses push-buffer surfaces and its own renderer settings.
				if (0 == playerApp.getVideoDecoderType()) {
					videoRenderType = playerApp.getVideoRenderType();
					if (videoRenderType.contains("OPENGLES")) {
						player.PEPlayer_SetParam(540639959, "OPENGLES");
					} else if (videoRenderType.contains("SKIA")) {
						player.PEPlayer_SetParam(540639959, "SKIA");
						player.PEPlayer_SetParam(544580557, "SKIA");
					}

				} else if (1 == playerApp.getVideoDecoderType()) {
					mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
					player.PEPlayer_SetParam(540639959, "STAGEFRIGHT");
					player.PEPlayer_SetParam(541725389, 1);
				}
				// Both branches send the audio render type; only the non-zero decoder type also
				// sends the extra flag.
				if (0 == playerApp.getAudioDecoderType()) {
					player.PEPlayer_SetParam(188318423,
							playerApp.getAudioRenderType());
				} else {
					player.PEPlayer_SetParam(188318423,
							playerApp.getAudioRenderType());
					player.PEPlayer_SetParam(189403853, 1);
				}

				player.PEPlayer_SetParam(442045340, ".");
				// 设置字体样式
				fontStyle.fontName = "DroidSan_lans_thin";
				fontStyle.fontPath = sdcardPath + "/DroidSan_lans_thin.ttf";
				fontStyle.fontSize = 16;
				fontStyle.backgroundColor = 0;/* ARGB */
				fontStyle.foregroundColor = 0xFFFFFFFF;/* ARGB */
				fontStyle.scaleX = 1.0f;
				fontStyle.scaleY = 1.0f;
				fontStyle.italic = 0;
				fontStyle.roll = 0.0f;
				fontStyle.bold = 0;
				fontStyle.underline = 0;
				fontStyle.strikeout = 0;
				fontStyle.stroke = 1.0f;
				fontStyle.shadow = 1.0f;
				player.PEPlayer_SetParam(
						490837534, fontStyle);

				Log.i("my_log", " ###########  订购成功后   把播放地址放入  播放器中     playUrl="
						+ playUrl);
				player.PEPlayer_SetUrl(playUrl);

				if (playerApp.getLocalCacheFlg() == 1) {
					player.PEPlayer_SetParam(372552530, 1);
					// A cache length of 0 falls back to 40.
					if (0 == playerApp.getLocalCacheTimeLength()) {
						cacheParam.cacheTime = 40;
					} else {
						cacheParam.cacheTime = playerApp.getLocalCacheTimeLength();
					}
					if (!"".equals(playerApp.getLocalCachePath())) {
						cacheParam.cacheDir = playerApp.getLocalCachePath();
					} else {
						cacheParam.cacheDir = sdcardPath;
					}
					player.PEPlayer_SetParam(372613852, cacheParam);
				}
				if (0 != playerApp.getTrackBufferTime()) {
					player.PEPlayer_SetParam(490595102,
							playerApp.getTrackBufferTime());
				}

				Log.i("my_log", "   通过内容id=" + vid + "  去拿时间=");
				Log.i("my_log", "   通过内容id=" + vid + "  去拿时间="+ playerApp.getBreakPointTime(vid) + "");
				// When the break-point flag is 0, playback starts at the position saved for this
				// vid.
				if (0 == playerApp.getBreakPointFlg()) {
					player.PEPlayer_SetParam(208754334, playerApp.getBreakPointTime(vid));
				}

				player.SetPEPlayerSetHttpMonitorListener(this);
				player.SetPEPlayerSetSegMonitorListener(this);
				player.SetPEPlayerSetBWSwitchMonitorListener(this);
				player.PEPlayer_SetParam(309978775, 1);
				player.PEPlayer_SetParam(490542999, 1);
				player.PEPlayer_SetParam(210098263, 1);
				// Runs last, so the transform reset, pollers and subtitle setup follow the URL and
				// other settings.
				dynamicSetParam();
			}
		}
	}

	/**
	 * Error stop: like playback end it stops the player and FPS poller and marks playback
	 * finished, but it also stops the bitrate poller and leaves the seek bar and trick-play modes
	 * as they are.
	 */
	private void errorToStop() {
		if (null != player) {
			player.PEPlayer_Stop();
		}
		if (1 == playerApp.getCurFPS()) {
			if (null != getCurFPSHandler) {
				getCurFPSHandler.removeCallbacks(getCurFPSRunnable);
			}
		}
		if (null != getCurBitrateHandler) {
			getCurBitrateHandler.removeCallbacks(getCurBitrateRunnable);
		}
		bPause = true;
		mPlayFinished = true;

		mplayPauseButton.setEnabled(true);
		mplayPauseButton.setBackgroundResource(R.drawable.play);

		CleanSubtitle();
	}

	/**
	 * No ids are handled here; the controls use clickListener.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * Requires a non-null player; called from initPlayer and when restarting after finish. It
	 * resets the picture transforms, starts the FPS and bitrate pollers after one second and
	 * applies the CC and maximum bitrate settings.
	 */
	void dynamicSetParam() {
		flip = 0;
		player.PEPlayer_SetParam(541156570, flip);
		rot.rotZ = 0;
		player.PEPlayer_SetParam(544315275, rot);
		scale.scaleX = 1.0;
		scale.scaleY = 1.0;
		player.PEPlayer_SetParam(544527062, scale);
		trans.transX = 0;
		trans.transY = 0;
		player.PEPlayer_SetParam(544850648, trans);
		if (1 == playerApp.getCurFPS()) {
			player.PEPlayer_SetParam(543802960, 1);
			getCurFPSHandler.postDelayed(getCurFPSRunnable, 1000);
		}
		if (1 == playerApp.getCCFlg()) {
			player.PEPlayer_SetParam(490595149, 1);
		}
		if (0 != playerApp.getMaximumBitrate()) {
			player.PEPlayer_SetParam(388899617, playerApp.getMaximumBitrate());
		}
		getCurBitrateHandler.postDelayed(getCurBitrateRunnable, 1000);
		int visType = VIS_TYPE_NONE;
		// The visualization settings are built and sent only when visType differs from
		// VIS_TYPE_NONE; the spectrum analyser type selects its preset, any other type the
		// oscilloscope preset.
		if (visType != VIS_TYPE_NONE) {
			// 设置背景
			background.pixel = null;
			background.size = 0;
			background.pixFormat = 409306048;
			background.width = 0;
			background.height = 0;

			// 设置可视化数据
			visualization.enabled = true;
			visualization.fullRange = true;
			visualization.interval = 40;
			visualization.color = new int[9];
			visualization.color[0] = 0xFF000000; // 黑色
			visualization.color[1] = 0xF0FF8000; // 橙色
			visualization.color[2] = 0xF000FFFF; // 青色
			visualization.color[3] = 0xF04000FF; // 蓝紫
			visualization.color[4] = 0xF0FFFFFF; // 白色
			visualization.color[5] = 0xF000FFFF; // 青色
			visualization.color[6] = 0xF04000FF; // 蓝紫
			visualization.color[7] = 0xF0FF8000; // 橙色
			visualization.color[8] = 0xF0FFFFFF; // 白色
			visualization.numColor = 5;
			visualization.bgUpdated = false;
			visualization.background = null;
			// 根据设置，设置可视化对象类型以及其他扩展参数
			if (visType == VIS_TYPE_SPECANALYZER) {
				specConfig.attenuation = 0.9;
				specConfig.cutoffFreq = 16000;
				visualization.extParam = specConfig;
				player.PEPlayer_Select("Spec - Rainbow");
			} else {
				osciConfig.attenuation = 0.02;
				visualization.extParam = osciConfig;
				player.PEPlayer_Select("Osci - Rainbow");
			}
			player.PEPlayer_SetParam(541972438,
					visualization);
		}
		// Runs last, once the other parameters are set.
		InitSubtitle();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key stops the pollers, shuts the player down and saves the resume position and
		// settings before the default handling closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			iskeydown = true;
			if (1 == playerApp.getCurFPS()) {
				if (null != getCurFPSHandler) {
					getCurFPSHandler.removeCallbacks(getCurFPSRunnable);
				}
			}
			if (null != getCurBitrateHandler) {
				getCurBitrateHandler.removeCallbacks(getCurBitrateRunnable);
			}

			// Release without Stop, unlike the other shutdown paths; the reference is cleared.
			if (null != player) {
				player.PEPlayer_Release();
				player = null;
			}
			// Unlike onPause, a position of 0 is saved here too.
			if (0 == playerApp.getBreakPointFlg()) {
				playerApp.setBreakPointTime(vid, currentTime);
			}

			if (null != xmlFile) {
				settingPEPlay.saveConfigSetting(xmlFile, playerApp);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shows both bars and schedules a hide after showTime ms. Pending hides from earlier calls are
	 * not removed, so the bars can hide sooner.
	 */
	private void showFloatWindow(int showTime) {
		try {
			Log.i("my_log", "===进入===showFloatWindow==========isShowFloatWindow=="
					+ isShowFloatWindow);
			if (!isShowFloatWindow) {

				mBotRoot.setVisibility(View.VISIBLE);
				mTopRoot.setVisibility(View.VISIBLE);
				
				handler.sendEmptyMessageDelayed(HIDE_FLOAT_WINDOW, showTime);
				isShowFloatWindow = true;
				Log.i("my_log",
						"==处理====showFloatWindow==========isShowFloatWindow=="
								+ isShowFloatWindow);
			}

		} catch (Exception e) {
			Log.d("my_log", e.toString());
		}
	}

	/**
	 * Hides both bars once; the catch only logs an IllegalArgumentException.
	 */
	private void hideFloatWindow() {

		Log.i("my_log", "==进入====hideFloatWindow==========isShowFloatWindow=="
				+ isShowFloatWindow);
		try {
			if (isShowFloatWindow) {
				isShowFloatWindow = false;
				Log.i("my_log",
						"===处理===hideFloatWindow==========isShowFloatWindow=="
								+ isShowFloatWindow);
				mBotRoot.setVisibility(View.GONE);
				mTopRoot.setVisibility(View.GONE);
			}
		} catch (IllegalArgumentException e) {
			Log.d("my_log", "already remove ");
		}
	}

	/**
	 * Adds the FPS overlay at (40, 90) from the top left as a panel that takes no focus and lets
	 * touches outside reach windows behind it. Adding it while already added throws, and the
	 * exception is only logged.
	 */
	private void showFpsWindow() {
		try {

			WindowManager.LayoutParams wp = new WindowManager.LayoutParams();
			wp.gravity = Gravity.LEFT | Gravity.TOP;

			wp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			wp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			Log.i("my_log", "==================width=" + wp.width + "=====height="
					+ wp.height);
			wp.format = PixelFormat.TRANSLUCENT;
			wp.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
			wp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;

			wp.x = 40;
			wp.y = 90;
			wp.token = null;
			wp.windowAnimations = 0;
			mFpsWindowManager.addView(mFpsDecor, wp);
			isShowFpsWindow = true;
		} catch (Exception e) {
			Log.d("my_log", e.toString());
		}
	}

	/**
	 * Removes the overlay only when it is recorded as added; a removal that fails is logged.
	 */
	private void hideFpsWindow() {
		try {
			if (isShowFpsWindow) {
				mFpsWindowManager.removeView(mFpsDecor);
				isShowFpsWindow = false;
			}
		} catch (IllegalArgumentException e) {
			Log.d("my_log", "already remove ");
		}
	}

	/**
	 * Item ids equal the dialog ids, and the order value sets their menu position.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MULRATE_DIALOG, 0, R.string.video);
		menu.add(0, MULAUDIOTRACK_DIALOG, 1, R.string.audio);
		menu.add(0, MULSUBTITLE_DIALOG, 2, R.string.subtitle);
		menu.add(0, LOGLEVEL_DIALOG, 3, R.string.setLogLevel);
		menu.add(0, CC_DIALOG, 4, R.string.cc);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each menu item id is the id of the dialog it opens.
		showDialog(item.getItemId());
		return true;
	}

	/**
	 * Builds the dialog for a menu id from the track data held at that moment. Activity keeps and
	 * reuses a dialog created through showDialog, so later data changes do not refill it.
	 */
	@Override
	public Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		if (MULRATE_DIALOG == id) {
			listVideo = new ArrayList<String>();

			// "auto" comes first, so list item i maps to videoBandWidthList[i - 1].
			if (videoBandWidthNums > 1) {
				listVideo.add("auto");
				for (int i = 0; i < videoBandWidthNums; i++) {
					listVideo.add(videoBandWidthList[i] + "");
				}
			}
			adapterVideo = new ArrayAdapter<String>(this, R.layout.dialog,
					R.id.textView, listVideo);
			multiRateDlg.setAdapter(adapterVideo, multiRateDlgListener);
			multiRateDlg.setTitle(R.string.video);
			dialog = multiRateDlg.create();
		} else if (MULAUDIOTRACK_DIALOG == id) {

			listAudio = new ArrayList<String>();
			if (audioTrackNums > 1) {
				for (int i = 0; i < audioTrackNums; i++) {
					listAudio.add(audioTrackList[i]);
				}
			}
			adapterAudio = new ArrayAdapter<String>(this, R.layout.dialog,
					R.id.textView, listAudio);
			multiAudioTrackDlg
					.setAdapter(adapterAudio, multiAudioTrackDlgListener);
			multiAudioTrackDlg.setTitle(R.string.audio);
			dialog = multiAudioTrackDlg.create();
		} else if (MULSUBTITLE_DIALOG == id) {

			listSubtitle = new ArrayList<String>();
			// A closing entry follows the track names at index subtitleNums; without tracks a
			// single notice entry is shown.
			if (subtitleNums >= 1) {
				for (int i = 0; i < subtitleNums; i++) {
					listSubtitle.add(subtitleList[i]);
				}
				listSubtitle.add("关闭");
			} else {
				listSubtitle.add("不是多字幕片源");
			}
			adapterSubtitle = new ArrayAdapter<String>(this, R.layout.dialog,
					R.id.textView, listSubtitle);
			multiSubtitleDlg
					.setAdapter(adapterSubtitle, multiSubtitleDlgListener);
			multiSubtitleDlg.setTitle(R.string.subtitle);
			dialog = multiSubtitleDlg.create();
		} else if (LOGLEVEL_DIALOG == id) {
			logLevelDlg.setTitle(R.string.setLogLevel);
			logLevelDlg.setSingleChoiceItems(R.array.logLevel,
					playerApp.getLogLevel(), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							playerApp.setLogLevel(which);
							// The chosen level 0 to 4 is sent to the player as 15, 14, 12, 8 or 0.
							switch (which) {
							case 0:
								player.PEPlayer_SetParam(375723424, 15);
								break;
							case 1:
								player.PEPlayer_SetParam(375723424, 14);
								break;
							case 2:
								player.PEPlayer_SetParam(375723424, 12);
								break;
							case 3:
								player.PEPlayer_SetParam(375723424, 8);
								break;
							case 4:
								player.PEPlayer_SetParam(375723424, 0);
								break;
							default:
								break;
							}
						}
					});
			dialog = logLevelDlg.create();
		} else if (CC_DIALOG == id) {
			ccDlg.setTitle(R.string.cc);
			ccDlg.setSingleChoiceItems(R.array.selector,
					playerApp.getCCFlg(), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The choice is stored, sent to the player and saved when the settings
							// file exists; choosing 0 also clears subtitles and the subtitle
							// label.
							playerApp.setCCFlg(which);

							player.PEPlayer_SetParam(490595149, which);
							if (0 == which) {

								CleanSubtitle();
								mSwitchSubtitle.setText("");
							}

							if (null != xmlFile && xmlFile.exists()) {

								Log.d("my_log", "saveConfigSetting 1");
								settingPEPlay.saveConfigSetting(xmlFile, playerApp);
							}
						}
					});

			dialog = ccDlg.create();
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	private AlertDialog.OnClickListener multiRateDlgListener = new AlertDialog.OnClickListener() {

		// Item 0 turns adaptive switching back on; item 2, say, turns it off and switches to
		// videoBandWidthList[1].
		public void onClick(DialogInterface dialoginterface, int id) {
			if (videoBandWidthNums > 1 && !mPlayFinished && null != player) {
				if (0 == id) {
					player.PEPlayer_SetParam(210073166, 0);
					mSwitchRate.setText("auto");
				} else {
					player.PEPlayer_SetParam(210073166, 1);
					player.PEPlayer_Switch(204309409,
							videoBandWidthList[id - 1]);
					mSwitchRate.setText(videoBandWidthList[id - 1] + "");
				}
			}
		}
	};

	private AlertDialog.OnClickListener multiAudioTrackDlgListener = new AlertDialog.OnClickListener() {

		// The item index selects the audio track name directly, since that list has no extra
		// entries.
		public void onClick(DialogInterface dialoginterface, int id) {
			if (audioTrackNums > 1 && !mPlayFinished && null != player) {
				player.PEPlayer_Switch(192735132, audioTrackList[id]);
				mSwitchAudioTrack.setText(audioTrackList[id]);
			}
		}
	};

	private AlertDialog.OnClickListener multiSubtitleDlgListener = new AlertDialog.OnClickListener() {

		public void onClick(DialogInterface dialoginterface, int id) {
			if (subtitleNums >= 1 && !mPlayFinished && null != player) {
				// An index at or past subtitleNums is the closing entry, so an empty name is sent.
				if (id >= subtitleNums) {
					player.PEPlayer_Switch(494716828, "");
					mSwitchSubtitle.setText("关闭");
				} else {
					player.PEPlayer_Switch(494716828, subtitleList[id]);
					mSwitchSubtitle.setText(subtitleList[id]);
				}
			}
			// Subtitles are cleared after every choice, even one that switched nothing.
			CleanSubtitle();
		}
	};

}
