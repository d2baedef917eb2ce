/*
 * Holds player settings shared across the app and initialises the video SDK when the application
 * is created. Most fields are plain getter and setter pairs; setting a render id also updates the
 * matching render type name, and the static key carries the login key that MusicActivity sets.
 * Resume points are kept as a list of one-entry maps from a media name to a time, replaced on each
 * set and looked up by name.
 */
package info.ralletec.inmusic;

import android.app.Application;
import android.util.Log;

import com.cmcc.cmvsdk.main.MvSdkJar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 自定义application
 * 
 *
 */
public class MvApplication extends Application {

	/** 用户鉴权码 */
	public static String key="";
	
	/** 是否是第一次启动*/
	private boolean isFirstCall = true;

	/** 视频解码*/
	private int videoDecoderType = 0;

	/** 音频解码*/
	private int audioDecoderType = 0;

	/** 输出日志类型*/
	private int outLogType = OUTLOG_CONSOLE;
	/**
	 * A static constant, so the outLogType initializer above can use it even though it is declared
	 * later.
	 */
	private static final int OUTLOG_CONSOLE = 0;

	/** 日志文件路径*/
	private String outlogPath = "";

	/** 跟踪CPU 占用率*/
	private int cpuMonitorFlag = 0;

	/** 视频渲染绘制*/
	private String videoRenderType = "OPENGLES"; 

	/** 音频渲染绘制*/
	private String audioRenderType = "OPENSLES"; 
	
	/** 视频渲染绘制ID*/
	private int videoRenderID = 0;

	/** 音频渲染绘制ID*/
	private int audioRenderID = 0;
	
	/** 实时帧率*/
	private int curFPSFlg = 0;
	
	/**字幕开关*/
	private int ccFlg = 0;
	
	/**本地缓存开关*/
	private int localCache = 0;
	
	/** 缓存本地时长*/
	private int localCacheTimeLength = 0;
	
	/** 本地缓存的PATH*/
	private String localCachePath = "";
	
	/** 设置最大码率*/
	private int maxBitrate = 0;
	
	/** 字幕显示模式*/
	private int subtlDisMode = 0;
	
	/** log日志级别*/
	private int logLevel = 0;

	/** track缓冲时长*/
	private int trackBufferTime = 0;
	
	/** logcat*/
	private int logcatFlag = 1;
	
	/** 播放速度*/
	private float playSpeed = 0;
	
	/** 断点续传开关*/
	private int breakPointFlag = 0;

	/**
	 * Each element is a map with one name-to-time pair, and setBreakPointTime keeps at most one
	 * element per name.
	 */
	private List<Map<String, Integer>> breakPointList = new ArrayList<Map<String, Integer>>(); 
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The SDK is initialised in Application.onCreate, before any activity is created; its
		// result code is only logged.
		initMvSdk();
	}
	
	private void initMvSdk() {
		int returnValue = MvSdkJar.init(getApplicationContext(),
				1, null);
		Log.i("my_log","MvSdkJar.init:"+returnValue);
	}
	
	/**
	 * Starts true and changes only through setCallStatus.
	 */
	public boolean getCallStatus() {
		return isFirstCall;
	}
	
	public void setCallStatus(boolean status) {
		this.isFirstCall = status; 
		}
	
	public int getVideoDecoderType() {
		return videoDecoderType;
	}

	public void setVideoDecoderType(int videoDecoderType) {
		this.videoDecoderType = videoDecoderType;
	}

	public int getAudioDecoderType() {
		return audioDecoderType;
	}

	public void setAudioDecoderType(int audioDecoderType) {
		this.audioDecoderType = audioDecoderType;
	}
	
	public String getVideoRenderType() {
		return videoRenderType;
	}

	public String getAudioRenderType() {
		return audioRenderType;
	}
	
	public int getVideoRenderID() {
		return videoRenderID;
	}

	/**
	 * Keeps the type name in step with the id: 0 gives OPENGLES, 1 gives SKIA, and any other id
	 * leaves the previous name.
	 */
	public void setVideoRenderID(int videoRenderID) {
		this.videoRenderID = videoRenderID;
		if (this.videoRenderID == 0) {
			this.videoRenderType = "OPENGLES";
		} else if (1 == this.videoRenderID) {
			this.videoRenderType = "SKIA";
		}
	}

	public int getAudioRenderID() {
		return audioRenderID;
	}

	/**
	 * 0 gives OPENSLES, 1 gives AUDIOTRACK, and any other id leaves the previous name.
	 */
	public void setAudioRenderID(int audioRenderID) {
		this.audioRenderID = audioRenderID;
		if (this.audioRenderID == 0) {
			this.audioRenderType = "OPENSLES";
		} else if (1 == this.audioRenderID) {
			this.audioRenderType = "AUDIOTRACK";
		}
	}

	public void setOutlogType(int value) {
		this.outLogType = value;
	}

	public int getOutlogType() {
		return outLogType;
	}

	public void setOutlogPath(String value) {
		this.outlogPath = value;
	}

	public String getOutlogPath() {
		return outlogPath;
	}
	
	public void setCpuMonitor(int value) {
		this.cpuMonitorFlag = value;
	}

	public int getCpuMonitor() {
		return cpuMonitorFlag;
	}

	public void setCurFPS(int value) {
		this.curFPSFlg = value;
	}

	public int getCurFPS() {
		return curFPSFlg;
	}

	public void setCCFlg(int value) {
		this.ccFlg = value;
	}

	public int getCCFlg() {
		return ccFlg;
	}
	
	public void setLocalCacheFlg(int value) {
		this.localCache = value;
	}

	public int getLocalCacheFlg() {
		return localCache;
	}

	public void setLocalCacheTimeLength(int value) {
		this.localCacheTimeLength = value;
	}

	public int getLocalCacheTimeLength() {
		return localCacheTimeLength;
	}
	
	public void setLocalCachePath(String value) {
		this.localCachePath = value;
	}

	public String getLocalCachePath() {
		return localCachePath;
	}
	
	public void setMaximumBitrate(int value) {
		this.maxBitrate = value;
	}

	public int getMaximumBitrate() {
		return maxBitrate;
	}

	public void setSubtlDisplayMode(int value) {
		this.subtlDisMode = value;
	}

	public int getSubtlDisplayMode() {
		return subtlDisMode;
	}	
	
	public void setLogLevel(int value) {
		this.logLevel = value;
	}

	public int getLogLevel() {
		return logLevel;
	}
	
	public void setTrackBufferTime(int value) {
		this.trackBufferTime = value;
	}

	public int getTrackBufferTime() {
		return trackBufferTime;
	}	

	public void setLogcatFlag(int value) {
		this.logcatFlag = value;
	}

	public int getLogcatFlag() {
		return logcatFlag;
	}
	
	public void setPlaySpeed(float value) {
		this.playSpeed = value;
	}

	public float getPlaySpeed() {
		return playSpeed;
	}

	public void setBreakPointFlg(int value) {
		this.breakPointFlag = value;
	}

	public int getBreakPointFlg() {
		return breakPointFlag;
	}
	
	/**
	 * Removes every element keyed by mmsName, then appends a new one, so an updated name moves to
	 * the end. Example: [{a=5},{b=7}] with a set to 9 becomes [{b=7},{a=9}]. A null name removes
	 * nothing and adds nothing.
	 */
	public void setBreakPointTime(String mmsName, int breakPointTime) {
		if (breakPointList != null) {
			Map<String, Integer> breakPointItem = null;
			// Matches are collected first and removed after the loop, because removing during
			// iteration would throw ConcurrentModificationException.
			List<Map<String, Integer>> tempList = new ArrayList<Map<String, Integer>>();
			for (Map<String, Integer> list : breakPointList) {
				for (String item : list.keySet()) {
					if (item != null && mmsName != null) {
						if (item.equals(mmsName)) {
							tempList.add(list);
						}
					}
				}
			}
			breakPointList.removeAll(tempList);
			if (mmsName != null) {
				breakPointItem = new HashMap<String, Integer>();
				breakPointItem.put(mmsName, breakPointTime);
				breakPointList.add(breakPointItem);
			}
		}
	}

	/**
	 * Returns the time of the first element keyed by mmsName, or 0 when none matches, so a stored
	 * 0 looks the same as no entry.
	 */
	public int getBreakPointTime(String mmsName) {
		int breakPointTime = 0;
		if (breakPointList != null) {
			if (breakPointList.size() != 0) {
				for (Map<String, Integer> list : breakPointList) {
					for (String item : list.keySet()) {
						if (item.equals(mmsName)) {
							return list.get(item).intValue();
						}
					}
				}
			}
		}
		return breakPointTime;
	}
	
	public int getBreakPointListSize() {
		return breakPointList.size();
	}
	
	/**
	 * index must lie between 0 and getBreakPointListSize() - 1; otherwise List.get throws
	 * IndexOutOfBoundsException.
	 */
	public Map<String, Integer> getBreakPointListItem(int index) {
		if (breakPointList != null) {
			return breakPointList.get(index);
		}
		return null;
	}

}
