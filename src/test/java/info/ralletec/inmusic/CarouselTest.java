/*
 * Runs the app through a full start under Robolectric and checks the home screen carousel. It
 * covers the six-item loop and how the title text follows selection, drag and tap. It also covers
 * image loading with its cache and placeholder, the video padding derived from screen density, and
 * what tapping does for content that is not bought and content that is. Each test begins with
 * AppHost.start, which returns only once the key is set and the gallery has its adapter, so views
 * and adapter exist when the asserts run.
 */
package info.ralletec.inmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.cmvsdk.main.MvSdkJar;
import com.huawei.PEPlayerInterface.PEPlayer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CarouselTest {
    /**
     * Expected titles in list order. ChannelsTest reuses them to check the column list and the
     * content detail.
     */
    static final String[] TITLES = { "容祖儿单曲《飘红》官方版MV", "信全新单曲《冷火》官方版MV",
            "井柏然之《不能忘》官方版MV", "EXO主打曲MV之《CallMeBaby》", "2NE1《FallingInLove》官方版",
            "赤褐色摇滚乐精神《当时》MV" };

    @Test
    public void carouselListsSixMvsAndTitleFollowsSelectionAndDrag() throws Exception {
        HomeActivity home = AppHost.home(AppHost.start().get());
        Gallery gallery = (Gallery) home.findViewById(R.id.gallery);
        TextView title = (TextView) home.findViewById(R.id.text_change);
        assertEquals(home.getString(R.string.main_text_title), title.getText().toString());
        for (int i = 0; i < TITLES.length; i++) {
            assertEquals(TITLES[i], ((HashMap<?, ?>) gallery.getAdapter().getItem(i)).get("title"));
            // The adapter loops, so position i + 6 must return the same item as position i.
            assertEquals(TITLES[i], ((HashMap<?, ?>) gallery.getAdapter().getItem(i + 6)).get("title"));
        }
        // Position 9 with six items is item 3. A move event while it is selected should show
        // TITLES[3] in the title view.
        gallery.setSelection(9);
        touch(gallery, MotionEvent.ACTION_MOVE);
        assertEquals(TITLES[3], title.getText().toString());
        gallery.setSelection(12);
        // Position 12 is item 0, but the test expects the release of the touch to restore the
        // default title text rather than show an item's title.
        touch(gallery, MotionEvent.ACTION_UP);
        assertEquals(home.getString(R.string.main_text_title), title.getText().toString());
        // A tap at position 7 is item 1, so its title shows.
        gallery.performItemClick(null, 7, 7);
        assertEquals(TITLES[1], title.getText().toString());
    }

    static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the event lands at (10, 10) with no meta
        // state. That is enough for the gallery's touch handling to see the action.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    @Test
    public void itemImageIsFetchedCachedAndPlaceholderStaysOnFailure() throws Exception {
        final AtomicInteger requests = new AtomicInteger();
        final byte[] png = png(7, 5);
        // Port 0 lets the system choose a free port. The base URL below reads the real port back.
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // Only /mv/1.png is served. Every other path gets a 404 with length -1, which
                // sends no body.
                boolean found = exchange.getRequestURI().getPath().equals("/mv/1.png");
                exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
                if (found) {
                    exchange.getResponseBody().write(png);
                }
                exchange.close();
                // The counter rises only after the exchange is closed, so two counts mean both
                // requests have finished.
                requests.incrementAndGet();
            }
        });
        images.start();
        String base = "http://127.0.0.1:" + images.getAddress().getPort();
        try {
            HomeActivity home = AppHost.home(AppHost.start().get());
            Gallery gallery = (Gallery) home.findViewById(R.id.gallery);
            ((HashMap<String, Object>) gallery.getAdapter().getItem(0)).put("image", base + "/mv/1.png");
            ((HashMap<String, Object>) gallery.getAdapter().getItem(1)).put("image", base + "/mv/missing.png");
            // getView with a null convertView inflates a new view, which starts the download for
            // the URL just put into the item.
            final ImageView first = image(gallery, 0);
            ImageView second = image(gallery, 1);
            // Right after binding, the cache is still empty, so the view shows the placeholder
            // resource.
            assertEquals(R.drawable.gallery_default, shadowOf(first.getDrawable()).getCreatedFromResId());
            // Waiting idles the main looper, which lets the posted bitmap reach the view. The PNG
            // is 7 pixels wide, so width 7 means it was drawn.
            AppHost.await(new Callable<Boolean>() {
                public Boolean call() {
                    return requests.get() == 2 && width(first) == 7;
                }
            });
            // The 404 makes the download yield null, so the second view keeps the placeholder.
            assertEquals(R.drawable.gallery_default, shadowOf(second.getDrawable()).getCreatedFromResId());
            images.stop(0);
            // With the server stopped, position 6 maps to item 0 and its URL. Width 7 can then
            // only come from the memory cache.
            assertEquals(7, width(image(gallery, 6)));
        } finally {
            images.stop(0);
        }
    }

    private static ImageView image(Gallery gallery, int position) {
        View item = gallery.getAdapter().getView(position, null, gallery);
        return (ImageView) item.findViewById(R.id.gallery_imageview);
    }

    private static int width(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An empty RGB image of the given size encoded as PNG. Only its size matters to the test.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void videoPaddingFollowsMeasuredScreen() throws Exception {
        HomeActivity home = AppHost.home(AppHost.start().get());
        // The expected value uses the 196 base, which means a screen narrower than 720 pixels. At
        // xhdpi density 2.0 that gives 196 * 2.0 / 4 = 98, plus the fixed 12 this test expects,
        // 110.
        assertEquals((int) (196 * 2.0f / 4) + 12, home.findViewById(R.id.video_layout).getPaddingBottom());
    }

    @Test
    public void tapChecksPurchaseAfterLoggingIn() throws Exception {
        // Starts with an IMSI other than AppHost's default, so a tap is expected to be refused
        // with a toast that only free programs can be watched.
        HomeActivity home = AppHost.home(AppHost.start("460011234567890").get());
        Gallery gallery = (Gallery) home.findViewById(R.id.gallery);
        gallery.performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您没有插入移动手机卡只能观看免费节目！", ShadowToast.getTextOfLatestToast());

        // With the default IMSI in place, the first tap is expected to log a successful login.
        AppHost.insertSim(home, AppHost.CHINA_MOBILE_IMSI);
        gallery.performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LaunchTest.logged("my_log_handler", "登录成功"));
        // The second tap is expected to log a purchase check that passes but shows the program was
        // never ordered. No player is built and the video area stays hidden.
        gallery.performItemClick(null, 3, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(LaunchTest.logged("my_log", "鉴权成功（说明节目没有订购过）"));
        assertEquals(View.GONE, home.findViewById(R.id.video_layout).getVisibility());
        assertEquals(0, ((android.view.ViewGroup) home.findViewById(R.id.player)).getChildCount());
    }

    @Test
    public void boughtMvBuildsPlayerThatStartsWithItsSurface() throws Exception {
        // Describes the stream the player will see. 200000 matches the expected total time of
        // 03:20 when read as milliseconds (200 s).
        PEPlayer.describe("http://media.example/play/602078213.m3u8", 200000, new int[0], new String[0],
                new String[0]);
        // Marks this content as bought with its play URL, so a tap on it should build a player
        // instead of stopping at the purchase check.
        MvSdkJar.markBought("602078213", "http://media.example/play/602078213.m3u8");
        HomeActivity home = AppHost.home(AppHost.start().get());
        Gallery gallery = (Gallery) home.findViewById(R.id.gallery);
        gallery.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.video_layout).getVisibility());
        android.view.SurfaceView surface = (android.view.SurfaceView)
                ((android.view.ViewGroup) home.findViewById(R.id.player)).getChildAt(0);
        assertNotNull(surface);
        // Firing surfaceCreated on every registered callback is the step that lets the player
        // start. Before it, no total time is shown.
        AppHost.createSurface(surface);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("03:20", ((TextView) home.findViewById(R.id.float_totalTime)).getText().toString());
        // Portrait gives the player 16:9 of the short screen side
        android.util.DisplayMetrics dm = home.getResources().getDisplayMetrics();
        // Example: in portrait with a short side of 640 pixels, the player layout should be 640 *
        // 9 / 16 = 360 pixels high.
        assertEquals(Math.min(dm.widthPixels, dm.heightPixels) * 9 / 16,
                home.findViewById(R.id.player_layout).getLayoutParams().height);
        // A drag releases the running player
        com.huawei.PEPlayerInterface.PEPlayer player = AppHost.field(home, "player");
        // A drag on the carousel is expected to release the running player, which then reports
        // state -1, and to hide the video area again.
        touch(gallery, MotionEvent.ACTION_MOVE);
        assertEquals(-1, player.PEPlayer_GetState());
        assertEquals(View.GONE, home.findViewById(R.id.video_layout).getVisibility());
    }
}
