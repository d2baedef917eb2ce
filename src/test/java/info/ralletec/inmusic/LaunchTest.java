/*
 * Robolectric tests of app launch. Each test builds MusicActivity, either through AppHost.start or
 * directly with Robolectric, and checks what the start leaves behind: the tab screen hosting
 * HomeActivity, storage and network toasts, cache cleanup, the stored key, the exit dialog and
 * layout per orientation. AppHost.start returns the ActivityController, so tests can deliver
 * configuration changes to the same activity. AppHost.await is given a condition for effects that
 * appear only some time after launch. The static MvApplication.key is read by several tests and
 * set by one, so that test assigns it before building the activity.
 */
package info.ralletec.inmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import info.ralletec.inmusic.utils.MyConstants;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Milliseconds in one day, used to backdate files. Because 24L makes DAY a long, a product
     * such as 31 * DAY (2,678,400,000) stays exact; in int arithmetic it would overflow past
     * 2,147,483,647.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void launchShowsTabScreenWithHomeInBody() throws Exception {
        MusicActivity music = AppHost.start().get();
        HomeActivity home = AppHost.home(music);
        // assertSame compares identity, so this passes only if the home window's decor view was
        // added directly under the bodylayout view.
        assertSame(music.findViewById(R.id.bodylayout), home.getWindow().getDecorView().getParent());
        assertTrue(music.findViewById(R.id.tab_layout).isShown());
        // With the card mounted by AppHost, launch leaves the M3U8 directory in place on it.
        assertTrue(new File(MyConstants.M3U8DIR).isDirectory());
    }

    @Test
    public void withoutWritableSdCardOnlyToastShows() {
        // The storage state is set before the activity is built so that onCreate sees it. The
        // toast is the only visible result, and no tab layout is inflated.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ActivityController<MusicActivity> controller = Robolectric.buildActivity(MusicActivity.class).setup();
        MusicActivity music = controller.get();
        assertEquals(music.getString(R.string.miss_sdcard), ShadowToast.getTextOfLatestToast());
        assertNull(music.findViewById(R.id.tab_layout));
        // turning the device and the Menu key find no screen to act on
        RuntimeEnvironment.setQualifiers("+land");
        // No assertion follows these two calls; the test fails here only if either of them throws.
        controller.configurationChange(music.getResources().getConfiguration());
        music.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));

        // A read-only card gives a different toast text than a removed one, and it still leaves no
        // tab layout.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        music = Robolectric.buildActivity(MusicActivity.class).setup().get();
        assertEquals(music.getString(R.string.sdcard_can_write), ShadowToast.getTextOfLatestToast());
        assertNull(music.findViewById(R.id.tab_layout));
    }

    @Test
    public void expiredCacheFilesAreClearedOnLaunch() throws Exception {
        // The _png files are 31 and 2 days old and the m3u8 files 2 days and half a day old. Only
        // the older file of each pair should go, so the two name groups are kept for different
        // spans.
        long now = System.currentTimeMillis();
        // createNewFile in touch throws if ROOTDIR is missing, so the folder is made first.
        new File(MyConstants.ROOTDIR).mkdirs();
        final File oldPng = touch("cover_png", now - 31 * DAY);
        File keptPng = touch("logo_png", now - 2 * DAY);
        final File oldOther = touch("list.m3u8", now - 2 * DAY);
        File keptOther = touch("new.m3u8", now - DAY / 2);
        // The cleanup finishes some time after start returns, so the test waits for both old files
        // to vanish before it checks the kept ones.
        AppHost.start();
        AppHost.await(new Callable<Boolean>() {
            public Boolean call() {
                return !oldPng.exists() && !oldOther.exists();
            }
        });
        assertTrue(keptPng.exists());
        assertTrue(keptOther.exists());
    }

    /**
     * Creates an empty file in ROOTDIR and backdates it. createNewFile leaves an existing file as
     * it is, and setLastModified then resets its time either way.
     */
    private static File touch(String name, long modified) throws Exception {
        File file = new File(MyConstants.ROOTDIR, name);
        file.createNewFile();
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void keyFromServerIsKeptAndLoginAnswerReachesHandler() throws Exception {
        AppHost.start();
        // Only the length of the stored key is checked (36 characters), not its content.
        assertEquals(36, MvApplication.key.length());
        // The login answer reaches the handler later, so the test waits until a my_log line
        // contains that text.
        AppHost.await(new Callable<Boolean>() {
            public Boolean call() {
                return logged("my_log", "登陆得到的    handler=11");
            }
        });
    }

    @Test
    public void keyReplyThatIsNoKeyObjectKeepsTheKey() throws Exception {
        MusicActivity music = AppHost.start().get();
        String key = MvApplication.key;
        // onPostExecute is called directly with two replies that carry no key object: an HTML page
        // and the literal text null. After both, the key must be unchanged.
        music.new RequestKeyTask().onPostExecute("<html>busy</html>");
        music.new RequestKeyTask().onPostExecute("null");
        assertEquals(key, MvApplication.key);
    }

    @Test
    public void offlineLaunchAsksForNetworkAndRequestsNoKey() throws Exception {
        // With the card mounted and the key cleared, the missing network is the only thing that
        // differs from a normal launch.
        AppHost.mountSdCard();
        MvApplication.key = "";
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MusicActivity.class).setup();
        // The sleep and the looper idle let work queued by the launch run before the toast and the
        // log are checked.
        Thread.sleep(200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("请检查您的网络环境", ShadowToast.getTextOfLatestToast());
        // No key json line in my_log means no key request was made, and the key stays empty.
        assertFalse(logged("my_log", "key json="));
        assertEquals("", MvApplication.key);
    }

    /**
     * Returns true when any message logged under the tag contains the text. It matches substrings,
     * so a part of a longer line is enough.
     */
    static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(message)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void backAsksBeforeExitAndYesFinishes() throws Exception {
        MusicActivity music = AppHost.start().get();
        // A full press, down then up, is dispatched to the activity; the dialog is looked up only
        // after the up event.
        music.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        music.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(music.getString(R.string.music_exit), shadowOf(dialog).getTitle());
        // Showing the dialog must not finish the activity. Only the positive click does, once the
        // main looper has run the work it posts.
        assertFalse(music.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(music.isFinishing());
    }

    @Test
    public void landscapeHidesTabBarAndPlayerFillsScreen() throws Exception {
        ActivityController<MusicActivity> controller = AppHost.start();
        MusicActivity music = controller.get();
        // setQualifiers changes the resources, but the activity sees the change only when
        // configurationChange delivers the new Configuration.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(music.getResources().getConfiguration());
        assertEquals(View.GONE, music.findViewById(R.id.tab_layout).getVisibility());
        assertEquals(View.GONE, music.findViewById(R.id.ad_layout).getVisibility());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(music.getResources().getConfiguration());
        assertEquals(View.VISIBLE, music.findViewById(R.id.tab_layout).getVisibility());
        assertEquals(View.VISIBLE, music.findViewById(R.id.ad_layout).getVisibility());

        // With an MV playing, landscape stretches the player layout and the surface to
        // MATCH_PARENT and sets FLAG_FULLSCREEN on the home window. Portrait takes both away
        // again.
        HomeActivity home = AppHost.home(music);
        PlayerTest.play(home, 0, "http://media.example/j12/rotate");
        View surface = AppHost.field(home, "mSurfaceView");
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(music.getResources().getConfiguration());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, home.findViewById(R.id.player_layout).getLayoutParams().height);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, surface.getLayoutParams().height);
        assertTrue((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(music.getResources().getConfiguration());
        // The expected portrait height is a 16:9 box across a 320-wide screen: 320 * 9 / 16 = 180.
        assertEquals(320 * 9 / 16, home.findViewById(R.id.player_layout).getLayoutParams().height);
        assertFalse((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }
}
