/*
 * Checks the column tab end to end. After a full start, tapping it should put ChannelsActivity's
 * window into the body and list the same six titles as the carousel, with the tab backgrounds
 * swapped, and tapping the main tab should bring the home window back. It also checks that no
 * titles appear when the app starts without a network, and that a content detail request answers
 * the caller's handler on the main looper.
 */
package info.ralletec.inmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import info.ralletec.inmusic.utils.CmSdkRequestUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
    @Test
    public void columnTabListsTitlesAndMainTabBringsCarouselBack() throws Exception {
        // A full start means the key is already set, so the column list request can succeed.
        MusicActivity music = AppHost.start().get();
        ViewGroup body = (ViewGroup) music.findViewById(R.id.bodylayout);
        View tabMain = music.findViewById(R.id.tab_main_layout);
        View tabColumn = music.findViewById(R.id.tab_column_layout);
        tabColumn.performClick();
        // Idling the main looper delivers the list message to ChannelsActivity's handler before
        // the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ChannelsActivity channels = (ChannelsActivity) music.getLocalActivityManager().getActivity("indexColumn");
        // The tab shows an activity by placing its decor view as the first child of the body
        // layout.
        assertSame(channels.getWindow().getDecorView(), body.getChildAt(0));
        ListView list = list(channels);
        // Six rows, whose order must match the carousel's titles.
        assertEquals(6, list.getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            assertEquals(CarouselTest.TITLES[i], list.getAdapter().getItem(i));
        }
        // The shown tab gets its pressed background and the other tab its unpressed one.
        assertEquals(R.drawable.column_pressed, shadowOf(tabColumn.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.main_unpressed, shadowOf(tabMain.getBackground()).getCreatedFromResId());

        // No looper idle is needed here: the test expects the switch back to the home window to
        // happen within performClick itself.
        tabMain.performClick();
        assertSame(AppHost.home(music).getWindow().getDecorView(), body.getChildAt(0));
        assertEquals(R.drawable.main_pressed, shadowOf(tabMain.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.column_unpressed, shadowOf(tabColumn.getBackground()).getCreatedFromResId());
    }

    private static ListView list(ChannelsActivity channels) {
        return (ListView) ((ViewGroup) channels.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void withoutKeyTheListStaysEmpty() throws Exception {
        // Only the SD card is prepared, with no SIM and no key server, and the static state is
        // reset so no earlier key carries over.
        AppHost.mountSdCard();
        AppHost.freshProcess();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network is reported, which isNetWorkConnected in BaseActionActivity treats as
        // disconnected.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class).setup().get();
        music.findViewById(R.id.tab_column_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ChannelsActivity channels = (ChannelsActivity) music.getLocalActivityManager().getActivity("indexColumn");
        // The expected result is that the list request never fills the adapter.
        assertEquals(0, list(channels).getAdapter().getCount());
    }

    @Test
    public void contentDetailReachesCallersHandler() throws Exception {
        final Message[] answer = new Message[1];
        Handler caller = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) takes a copy because the looper recycles the original once
                // handleMessage returns.
                answer[0] = Message.obtain(msg);
            }
        };
        CmSdkRequestUtil.getContentDetail(RuntimeEnvironment.getApplication(), "10623624", "602078216",
                "a-key", caller);
        shadowOf(Looper.getMainLooper()).idle();
        // Detail answers arrive with code 71, and obj is a JSON object string for the requested
        // content.
        assertEquals(71, answer[0].what);
        JSONObject detail = new JSONObject((String) answer[0].obj);
        assertEquals("602078216", detail.getString("id"));
        assertEquals(CarouselTest.TITLES[4], detail.getString("title"));
    }
}
