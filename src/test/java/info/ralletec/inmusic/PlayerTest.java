package info.ralletec.inmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cmcc.cmvsdk.main.MvSdkJar;
import com.huawei.PEPlayerInterface.PEPlayer;
import com.huawei.PEPlayerInterface.PESubtitle;

import info.ralletec.inmusic.subtitle.SettingPEPlay;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    static final String[] IDS = { "602078212", "602078210", "602078213", "602078208", "602078216", "602078221" };
    static final int[] NO_BITRATES = new int[0];
    static final String[] NONE = new String[0];

    private HomeActivity home;

    private void start() throws Exception {
        home = AppHost.home(AppHost.start().get());
    }

    /** Taps a bought MV in the carousel; the host then creates its surface. */
    private void play(int item, String url) throws Exception {
        MvSdkJar.markBought(IDS[item], url);
        ((Gallery) home.findViewById(R.id.gallery)).performItemClick(null, item, item);
        run(0);
        ViewGroup layout = (ViewGroup) home.findViewById(R.id.player);
        for (int i = layout.getChildCount() - 1; i >= 0; i--) {
            if (layout.getChildAt(i) instanceof SurfaceView) {
                AppHost.createSurface((SurfaceView) layout.getChildAt(i));
                break;
            }
        }
        run(0);
    }

    private PEPlayer player() throws Exception {
        return AppHost.field(home, "player");
    }

    private static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View view(int id) {
        return home.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private static File settingsFile() {
        return new File(Environment.getExternalStorageDirectory(), "PE/setConfig.xml");
    }

    /** Writes a settings file the way the app keeps it, from another application object. */
    private static void writeSettings(MvApplication settings) {
        settingsFile().getParentFile().mkdirs();
        new SettingPEPlay().saveConfigSetting(settingsFile(), settings);
    }

    // J5
    @Test
    public void touchShowsControlsThatHideAfterFiveSeconds() throws Exception {
        start();
        play(0, "http://media.example/j5/controls");
        View bottom = view(R.id.bot_layout);
        assertEquals(View.GONE, bottom.getVisibility());
        AppHost.field(home, "mSurfaceView");
        SurfaceView surface = AppHost.field(home, "mSurfaceView");
        CarouselTest.touch(surface, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.top_layout).getVisibility());
        run(5000);
        assertEquals(View.GONE, bottom.getVisibility());
        assertEquals(View.GONE, view(R.id.top_layout).getVisibility());
    }

    @Test
    public void playPauseSeekAndTimeLabels() throws Exception {
        PEPlayer.describe("http://media.example/j5/seek", 200000, NO_BITRATES, NONE, NONE);
        start();
        play(1, "http://media.example/j5/seek");
        assertEquals("03:20", text(R.id.float_totalTime));
        run(2000);
        assertEquals("00:02", text(R.id.float_currentTime));
        view(R.id.float_play_pause).performClick();
        assertEquals(4, player().PEPlayer_GetState());
        assertEquals(R.drawable.play, background(view(R.id.float_play_pause_btn)));
        run(2000);
        assertEquals(2000, player().PEPlayer_GetInfo(442120087));
        view(R.id.float_play_pause).performClick();
        assertEquals(R.drawable.pause, background(view(R.id.float_play_pause_btn)));
        SeekBar seekBar = (SeekBar) view(R.id.float_seekBar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 25, true);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals("00:50", text(R.id.float_currentTime));
        assertEquals(50000, player().PEPlayer_GetInfo(442120087));
        run(1000);
        assertEquals(51000, player().PEPlayer_GetInfo(442120087));
        assertEquals(25, seekBar.getProgress());
    }

    @Test
    public void forwardAndRewindHandTheComputedSpeeds() throws Exception {
        PEPlayer.describe("http://media.example/j5/trick", 200000, NO_BITRATES, NONE, NONE);
        start();
        play(1, "http://media.example/j5/trick");
        view(R.id.float_forward).performClick();
        view(R.id.float_backward).performClick();
        assertEquals(1.0f, player().PEPlayer_GetInfo(510752545));
        view(R.id.float_backward).performClick();
        assertEquals(2.0f, player().PEPlayer_GetInfo(510752545));
        int before = (Integer) player().PEPlayer_GetInfo(442120087);
        run(500);
        assertEquals(Math.max(0, before - 1000), player().PEPlayer_GetInfo(442120087));
    }

    @Test
    public void bpsStopsKeepsPositionAndNextMvStillPlays() throws Exception {
        PEPlayer.describe("http://media.example/j5/bps", 200000, NO_BITRATES, NONE, NONE);
        PEPlayer.describe("http://media.example/j5/next", 100000, NO_BITRATES, NONE, NONE);
        start();
        play(4, "http://media.example/j5/bps");
        run(3000);
        PEPlayer first = player();
        view(R.id.top_window_bps1).performClick();
        assertEquals(-1, first.PEPlayer_GetState());
        MvApplication app = (MvApplication) home.getApplication();
        assertEquals(3000, app.getBreakPointTime(IDS[4]));
        CarouselTest.touch(view(R.id.gallery), MotionEvent.ACTION_MOVE);
        play(5, "http://media.example/j5/next");
        assertEquals("01:40", text(R.id.float_totalTime));
        run(1000);
        assertEquals(1000, player().PEPlayer_GetInfo(442120087));
    }

    @Test
    public void endOfMediaResetsControlsAndErrorStops() throws Exception {
        PEPlayer.describe("http://media.example/j5/end", 2000, NO_BITRATES, NONE, NONE);
        start();
        play(0, "http://media.example/j5/end");
        run(2500);
        assertEquals(5, player().PEPlayer_GetState());
        assertEquals(100, ((SeekBar) view(R.id.float_seekBar)).getProgress());
        assertEquals(R.drawable.play, background(view(R.id.float_play_pause_btn)));
        view(R.id.float_play_pause).performClick();
        run(1000);
        assertEquals(1000, player().PEPlayer_GetInfo(442120087));
        player().fail(238868259, "network lost");
        run(0);
        assertEquals(5, player().PEPlayer_GetState());
        assertEquals(R.drawable.play, background(view(R.id.float_play_pause_btn)));
    }
}
