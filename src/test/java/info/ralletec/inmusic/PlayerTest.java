/*
 * Robolectric tests of the MV player inside HomeActivity. Most tests register fake media with
 * PEPlayer.describe, giving its length and its bitrate, audio and subtitle lists. They then launch
 * the app, tap a bought carousel item through play, and move time by idling the main looper. The
 * checks read the control views and the values the player reports through PEPlayer_GetInfo, with
 * the player taken from HomeActivity's field. The static play helper marks the item bought, clicks
 * the gallery, creates the surface of the newest SurfaceView and runs the queued work, so a player
 * is available once it returns. Player settings live in a file under external storage that
 * SettingPEPlay writes and reads. Tests that need particular settings write that file before
 * start, so the app reads it at launch.
 */
package info.ralletec.inmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cmcc.cmvsdk.main.MvSdkJar;
import com.huawei.PEPlayerInterface.PEPlayer;
import com.huawei.PEPlayerInterface.PESubtitle;

import info.ralletec.inmusic.subtitle.CharStyle;
import info.ralletec.inmusic.subtitle.SettingPEPlay;
import info.ralletec.inmusic.subtitle.SubtitleView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Content ids, indexed by gallery position. play marks IDS[item] bought, and saved positions
     * are looked up by the same id.
     */
    static final String[] IDS = { "602078212", "602078210", "602078213", "602078208", "602078216", "602078221" };
    /**
     * NO_BITRATES and NONE are empty lists for describe calls whose media has no choices of that
     * kind.
     */
    static final int[] NO_BITRATES = new int[0];
    static final String[] NONE = new String[0];

    /**
     * Set by start and read by every helper below. A second start in the same test replaces it
     * with the newly launched home screen.
     */
    private HomeActivity home;

    private void start() throws Exception {
        home = AppHost.home(AppHost.start().get());
    }

    /** Taps a bought MV in the carousel; the host then creates its surface. */
    private void play(int item, String url) throws Exception {
        play(home, item, url);
    }

    static void play(HomeActivity home, int item, String url) throws Exception {
        // The id is marked bought for this url before the click, so the tap plays that url.
        MvSdkJar.markBought(IDS[item], url);
        ((Gallery) home.findViewById(R.id.gallery)).performItemClick(null, item, item);
        // Runs the work queued by the click, which adds the SurfaceView to the player layout.
        run(0);
        ViewGroup layout = (ViewGroup) home.findViewById(R.id.player);
        // The search starts from the last child, so the most recently added SurfaceView gets the
        // surface; break stops it after the first match.
        for (int i = layout.getChildCount() - 1; i >= 0; i--) {
            if (layout.getChildAt(i) instanceof SurfaceView) {
                AppHost.createSurface((SurfaceView) layout.getChildAt(i));
                break;
            }
        }
        // Runs the work queued by the surface creation, after which the player exists.
        run(0);
    }

    /**
     * Reads the activity's player field through AppHost.field. It is null after the bps button
     * stops playback.
     */
    private PEPlayer player() throws Exception {
        return AppHost.field(home, "player");
    }

    private static void run(long ms) {
        // idleFor moves the main looper clock forward by ms and runs every task due by then.
        // run(0) only runs tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View view(int id) {
        return home.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static int background(View view) {
        // The resource id the background drawable was built from, so the play and pause icons can
        // be told apart.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** The user drags the seek bar to a percentage of the media and lets go. */
    private SeekBar seek(int percent) {
        SeekBar seekBar = (SeekBar) view(R.id.float_seekBar);
        // Calls the seek bar's listener directly, with fromUser true, and then ends tracking, as a
        // finger lifted after a drag would.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, percent, true);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        return seekBar;
    }

    private static File settingsFile() {
        // The settings file the app keeps, PE/setConfig.xml under the external storage root.
        return new File(Environment.getExternalStorageDirectory(), "PE/setConfig.xml");
    }

    /** Writes a settings file the way the app keeps it, from another application object. */
    private static void writeSettings(MvApplication settings) {
        // Creates the PE folder so that the first write has somewhere to go. The values come from
        // the MvApplication passed in, not from the running app.
        settingsFile().getParentFile().mkdirs();
        new SettingPEPlay().saveConfigSetting(settingsFile(), settings);
    }

    @Test
    public void touchShowsControlsThatHideAfterFiveSeconds() throws Exception {
        start();
        play(0, "http://media.example/j5/controls");
        View bottom = view(R.id.bot_layout);
        // Once playback starts the bottom bar is hidden. A down touch on the surface shows the top
        // and bottom bars, and after 5000 ms of looper time both are hidden again.
        assertEquals(View.GONE, bottom.getVisibility());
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
        // 200000 ms of media shows as 03:20. After 2000 ms of looper time the current label reads
        // 00:02.
        PEPlayer.describe("http://media.example/j5/seek", 200000, NO_BITRATES, NONE, NONE);
        start();
        play(1, "http://media.example/j5/seek");
        assertEquals("03:20", text(R.id.float_totalTime));
        run(2000);
        assertEquals("00:02", text(R.id.float_currentTime));
        // The first click pauses, and the position stays at 2000 through two more idle seconds.
        // The second click resumes before the seek.
        view(R.id.float_play_pause).performClick();
        assertEquals(4, player().PEPlayer_GetState());
        assertEquals(R.drawable.play, background(view(R.id.float_play_pause_btn)));
        run(2000);
        assertEquals(2000, player().PEPlayer_GetInfo(442120087));
        view(R.id.float_play_pause).performClick();
        assertEquals(R.drawable.pause, background(view(R.id.float_play_pause_btn)));
        // 25 percent of 200000 ms is 50000 ms, shown as 00:50. Playback is running, so one more
        // second gives 51000, and the bar keeps 25.
        SeekBar seekBar = seek(25);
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
        // After one forward and one backward click the value read is 1.0; a second backward click
        // makes it 2.0.
        view(R.id.float_forward).performClick();
        view(R.id.float_backward).performClick();
        assertEquals(1.0f, player().PEPlayer_GetInfo(510752545));
        view(R.id.float_backward).performClick();
        assertEquals(2.0f, player().PEPlayer_GetInfo(510752545));
        int before = (Integer) player().PEPlayer_GetInfo(442120087);
        run(500);
        // Half a second of rewind moves the position back by 1000 ms, clamped at 0. If the
        // position is still 0, the expected value is max(0, -1000) = 0.
        assertEquals(Math.max(0, before - 1000), player().PEPlayer_GetInfo(442120087));
    }

    @Test
    public void bpsStopsKeepsPositionAndNextMvStillPlays() throws Exception {
        PEPlayer.describe("http://media.example/j5/bps", 200000, NO_BITRATES, NONE, NONE);
        PEPlayer.describe("http://media.example/j5/next", 100000, NO_BITRATES, NONE, NONE);
        start();
        // After 3 s of play the bps button in the top window stops the player, clears the field,
        // and keeps 3000 ms as the saved position for IDS[4].
        play(4, "http://media.example/j5/bps");
        run(3000);
        PEPlayer first = player();
        view(R.id.top_window_bps1).performClick();
        assertEquals(-1, first.PEPlayer_GetState());
        assertNull(player());
        MvApplication app = (MvApplication) home.getApplication();
        assertEquals(3000, app.getBreakPointTime(IDS[4]));
        // A move on the gallery comes before the next play. That MV then starts at 0 with its own
        // length of 100000 ms, shown as 01:40.
        CarouselTest.touch(view(R.id.gallery), MotionEvent.ACTION_MOVE);
        play(5, "http://media.example/j5/next");
        assertEquals("01:40", text(R.id.float_totalTime));
        run(1000);
        assertEquals(1000, player().PEPlayer_GetInfo(442120087));
    }

    // A tap on another MV without a drag first
    @Test
    public void nextTapReleasesThePlayingMvAndPlaysTheNew() throws Exception {
        PEPlayer.describe("http://media.example/j4/first", 200000, NO_BITRATES, NONE, NONE);
        PEPlayer.describe("http://media.example/j4/next", 100000, NO_BITRATES, NONE, NONE);
        start();
        play(0, "http://media.example/j4/first");
        PEPlayer first = player();
        play(1, "http://media.example/j4/next");
        // The new tap stops the first player, and the player layout is left with one child, not a
        // stale surface next to the new one.
        assertEquals(-1, first.PEPlayer_GetState());
        assertEquals(1, ((ViewGroup) view(R.id.player)).getChildCount());
        run(1000);
        assertEquals(1000, player().PEPlayer_GetInfo(442120087));
    }

    @Test
    public void endOfMediaResetsControlsAndErrorStops() throws Exception {
        // The media is 2000 ms long, so after 2500 ms playback has ended: the bar shows 100 and
        // the button shows play.
        PEPlayer.describe("http://media.example/j5/end", 2000, NO_BITRATES, NONE, NONE);
        start();
        play(0, "http://media.example/j5/end");
        run(2500);
        assertEquals(5, player().PEPlayer_GetState());
        assertEquals(100, ((SeekBar) view(R.id.float_seekBar)).getProgress());
        assertEquals(R.drawable.play, background(view(R.id.float_play_pause_btn)));
        // Play after the end starts again from 0, so one second later the position is 1000.
        view(R.id.float_play_pause).performClick();
        run(1000);
        assertEquals(1000, player().PEPlayer_GetInfo(442120087));
        // fail raises a player error. After the queued work runs, the state and the button match
        // those at the end of the media.
        player().fail(238868259, "network lost");
        run(0);
        assertEquals(5, player().PEPlayer_GetState());
        assertEquals(R.drawable.play, background(view(R.id.float_play_pause_btn)));
    }

    @Test
    public void menuOpensEachDialogAndChoicesReachPlayerAndTopBar() throws Exception {
        // Two bitrates, two audio tracks and two subtitle languages, so every dialog has a real
        // choice.
        PEPlayer.describe("http://media.example/j6", 200000, new int[] { 800000, 1500000 },
                new String[] { "国语", "粤语" }, new String[] { "中文", "English" });
        ActivityController<MusicActivity> controller = AppHost.start();
        home = AppHost.home(controller.get());
        play(2, "http://media.example/j6");
        // Menu goes to MusicActivity first; nothing is asserted for it. The options menu is then
        // built on home itself with a RoboMenu.
        controller.get().onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        int[] titles = { R.string.video, R.string.audio, R.string.subtitle, R.string.setLogLevel, R.string.cc };
        RoboMenu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        assertEquals(titles.length, menu.size());
        // Item ids run 0 to 4 in the order of titles. Selecting each one shows an AlertDialog
        // whose title matches the item.
        for (int id = 0; id < titles.length; id++) {
            assertEquals(home.getString(titles[id]), menu.findItem(id).getTitle().toString());
            assertTrue(home.onOptionsItemSelected(menu.findItem(id)));
            assertEquals(home.getString(titles[id]), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        }
        // Dialog ids equal the menu ids. In the bitrate dialog, index 2 gives the second listed
        // bitrate, 1500000, so one entry comes before the list. Audio index 1 and subtitle index 1
        // give the second entries, and subtitle index 2 turns subtitles off: an empty value, and
        // the top bar shows the off label.
        shadowOf((AlertDialog) shadowOf(home).getDialogById(0)).clickOnItem(2);
        assertEquals(1500000, player().PEPlayer_GetInfo(442118926));
        assertEquals("1500000", text(R.id.top_window_bps));
        shadowOf((AlertDialog) shadowOf(home).getDialogById(1)).clickOnItem(1);
        assertEquals("粤语", player().PEPlayer_GetInfo(192735132));
        assertEquals("粤语", text(R.id.top_window_track));
        shadowOf((AlertDialog) shadowOf(home).getDialogById(2)).clickOnItem(1);
        assertEquals("English", player().PEPlayer_GetInfo(494716828));
        assertEquals("English", text(R.id.top_window_subtitle));
        shadowOf((AlertDialog) shadowOf(home).getDialogById(2)).clickOnItem(2);
        assertEquals("", player().PEPlayer_GetInfo(494716828));
        assertEquals("关闭", text(R.id.top_window_subtitle));
    }

    @Test
    public void firstPlayMakesSettingsFileAndChoicesAreSaved() throws Exception {
        start();
        // No settings file exists until the first play, and that play creates it.
        assertFalse(settingsFile().exists());
        play(0, "http://media.example/j7/first");
        assertTrue(settingsFile().exists());
        // A RoboMenu item with id 4 opens the cc dialog. Item 1 sets 1 on the player, and the
        // saved file holds the same value when read into a fresh MvApplication.
        home.onOptionsItemSelected(new RoboMenu(home).add(0, 4, 0, R.string.cc));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, player().PEPlayer_GetInfo(490595149));
        MvApplication saved = new MvApplication();
        new SettingPEPlay().readXMLConfig(settingsFile(), saved);
        assertEquals(1, saved.getCCFlg());
    }

    @Test
    public void settingsFromFileReachPlayerParameters() throws Exception {
        // The values are written to the file before start, so the app loads them at launch and
        // hands them to the player on play.
        MvApplication settings = new MvApplication();
        settings.setVideoRenderID(1);
        settings.setAudioRenderID(1);
        settings.setOutlogType(1);
        settings.setOutlogPath("/sdcard/PE/log/");
        settings.setCpuMonitor(1);
        settings.setLocalCacheFlg(1);
        settings.setLocalCacheTimeLength(60);
        settings.setMaximumBitrate(900000);
        settings.setTrackBufferTime(3000);
        settings.setBreakPointFlg(1);
        writeSettings(settings);
        start();
        play(0, "http://media.example/j7/params");
        PEPlayer player = player();
        // Render id 1 gives SKIA for the first two keys and AUDIOTRACK for the third. The last key
        // reads 0 here, while the restart test reads 10000 under it after a saved position.
        assertEquals("SKIA", player.PEPlayer_GetInfo(540639959));
        assertEquals("SKIA", player.PEPlayer_GetInfo(544580557));
        assertEquals("AUDIOTRACK", player.PEPlayer_GetInfo(188318423));
        assertEquals("/sdcard/PE/log/", player.PEPlayer_GetInfo(375722908));
        assertEquals(1, player.PEPlayer_GetInfo(225048025));
        // The local-cache entry is an object, and its cacheTime carries the 60 from the settings.
        assertEquals(60, ((com.huawei.PEPlayerInterface.PELocalCache) player.PEPlayer_GetInfo(372613852)).cacheTime);
        assertEquals(900000, player.PEPlayer_GetInfo(388899617));
        assertEquals(3000, player.PEPlayer_GetInfo(490595102));
        assertEquals(0, player.PEPlayer_GetInfo(208754334));
    }

    @Test
    public void positionKeptOnBackIsResumedAlsoAfterRestart() throws Exception {
        PEPlayer.describe("http://media.example/j8", 200000, NO_BITRATES, NONE, NONE);
        start();
        play(4, "http://media.example/j8");
        run(10000);
        // Only the down event is dispatched, and it is enough for home to keep the 10000 ms
        // position. The second start and play resume there.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        start();
        play(4, "http://media.example/j8");
        assertEquals(10000, player().PEPlayer_GetInfo(208754334));
        assertEquals(10000, player().PEPlayer_GetInfo(442120087));
        MvApplication restarted = new MvApplication();
        // The kept position also reaches the settings file, so a fresh MvApplication read from it
        // gets 10000 for IDS[4].
        new SettingPEPlay().readXMLConfig(settingsFile(), restarted);
        assertEquals(10000, restarted.getBreakPointTime(IDS[4]));
    }

    @Test
    public void subtitleLineShowsInsideItsSpanAndSeekCleansIt() throws Exception {
        MvApplication settings = new MvApplication();
        // Display mode 1 is written before start. The subtitle lines then appear as TextViews in
        // the player layout, where subtitle() can find them.
        settings.setSubtlDisplayMode(1);
        writeSettings(settings);
        // The first line spans 1000 to 3000 ms and is bold; the second spans 5000 to 7000 ms.
        PESubtitle first = line("第一句", 1000, 3000);
        first.bold = 1;
        PEPlayer.describe("http://media.example/j9", 200000, NO_BITRATES, NONE, new String[] { "中文" },
                first, line("第二句", 5000, 7000));
        start();
        play(1, "http://media.example/j9");
        // At 2000 ms the first line is inside its span. It is visible and carries a bold StyleSpan
        // over its three characters.
        run(2000);
        TextView shown = subtitle("第一句");
        assertEquals(View.VISIBLE, shown.getVisibility());
        StyleSpan[] styles = ((Spanned) shown.getText()).getSpans(0, 3, StyleSpan.class);
        assertEquals(android.graphics.Typeface.BOLD, styles[0].getStyle());
        // At 3500 ms the first line is removed, and the second already exists but is GONE. At 5000
        // ms it shows, and a seek to 25 percent (50000 ms) removes it.
        run(1500);
        assertEquals(null, subtitle("第一句"));
        assertEquals(View.GONE, subtitle("第二句").getVisibility());
        run(1500);
        assertEquals(View.VISIBLE, subtitle("第二句").getVisibility());
        seek(25);
        assertEquals(null, subtitle("第二句"));

        // a later piece of a line with another alignment moves the whole line
        SubtitleView view = new SubtitleView();
        // A separate SubtitleView on the same player layout. Both pieces end up in one TextView
        // with the text 上下; its rules have the centre entries at 0 and the left and bottom entries
        // set to TRUE.
        view.Create(home, (RelativeLayout) view(R.id.player));
        CharStyle centered = new CharStyle();
        centered.align.horizontal = 1;
        centered.align.vertical = 1;
        view.AddText("上", centered);
        CharStyle leftBottom = new CharStyle();
        leftBottom.align.horizontal = 2;
        leftBottom.align.vertical = 5;
        view.AddText("下", leftBottom);
        int[] rules = ((RelativeLayout.LayoutParams) subtitle("上下").getLayoutParams()).getRules();
        assertEquals(0, rules[RelativeLayout.CENTER_HORIZONTAL]);
        assertEquals(0, rules[RelativeLayout.CENTER_VERTICAL]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_LEFT]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
    }

    /**
     * Builds one subtitle line with its times in milliseconds. verAlign is 2 for every line made
     * here.
     */
    private static PESubtitle line(String text, int start, int end) {
        PESubtitle line = new PESubtitle();
        line.subtitle = text;
        line.startTS = start;
        line.endTS = end;
        line.verAlign = 2;
        return line;
    }

    /**
     * Returns the first TextView in the player layout whose whole text equals text, or null. The
     * match is exact, so a merged line needs its full text.
     */
    private TextView subtitle(String text) {
        ViewGroup layout = (ViewGroup) view(R.id.player);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
                return (TextView) child;
            }
        }
        return null;
    }

    @Test
    public void fpsWindowShowsChangingCounters() throws Exception {
        // FPS display is turned on in the file before start, and the media lists one bitrate.
        MvApplication settings = new MvApplication();
        settings.setCurFPS(1);
        writeSettings(settings);
        PEPlayer.describe("http://media.example/j10", 200000, new int[] { 1000000 }, NONE, NONE);
        start();
        play(5, "http://media.example/j10");
        // mFpsDecor is the root view of a separate window, and it must be attached once play
        // starts.
        View window = AppHost.field(home, "mFpsDecor");
        assertTrue(window.isAttachedToWindow());
        TextView counters = (TextView) window.findViewById(R.id.fps_window_curFPS);
        run(1000);
        String first = counters.getText().toString();
        // The counters contain fps after one second and read differently a second later, so the
        // window is refreshed while playing.
        assertTrue(first, first.contains("fps"));
        run(1000);
        assertNotEquals(first, counters.getText().toString());
    }
}
