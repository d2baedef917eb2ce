/*
 * Sizes the player view for the screen's orientation: configOrientation looks up the player layout
 * on each call, then in portrait sets its height to a 16:9 height based on the shorter screen
 * side, and in landscape lets it fill the parent.
 */
package info.ralletec.inmusic;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

/**
 * 播放相关的界面基类, 负责横竖屏切换时调整播放器布局
 *
 */
public class BasePlayerActivity extends Activity{
	/** 播放界面外的其它布局,结合实际情况而定 */
	private View other_layout;
	/** 播放器layout */
	private View player_layout;
	/**初始化view的方法,加载播放层布局*/
	private void init(){
		player_layout = findViewById(R.id.player_layout);
	}
	/**
	 * 配置横竖屏变化
	 */
	protected void configOrientation(Configuration newConfig){
		init();
		if (Configuration.ORIENTATION_PORTRAIT == newConfig.orientation) {// 竖屏
			player_layout.getLayoutParams().height = getVideoHeight();
		} else if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {// 横屏
			player_layout.getLayoutParams().height = LayoutParams.FILL_PARENT;
		}
	}
	/**
	 * 获取视频控件高度
	 *
	 * @return 高度值
	 */
	public int getVideoHeight() {
		// Integer division rounds down. Example: a 1080x1920 display gives width 1080 and height
		// 1080*9/16 = 607.
		return getVideoWidth() * 9 / 16;
	}
	/**
	 * 获取视频控件宽度
	 *
	 * @return 宽度值
	 */
	public int getVideoWidth() {
		return Math.min(getResources().getDisplayMetrics().widthPixels,getResources().getDisplayMetrics().heightPixels);
	}
}
