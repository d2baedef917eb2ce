/*
 * Robolectric tests of the Util helpers and of SdkView. Each test sets device state on Robolectric
 * shadows before a Util call reads it: SIM and IMSI, Wi-Fi and mobile network info, SMS, and Build
 * fields. Util then returns the IMSI, a network type, the user-agent text, or sends a data SMS.
 * Opening the order page starts OrderPageActivity, which holds an SdkView, and closing finishes
 * it. The last test checks which keys SdkView consumes and how far a finger may move before a long
 * press is dropped.
 */
package info.ralletec.inmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.cmcc.cmvsdk.main.OrderPageActivity;
import com.cmcc.cmvsdk.main.SdkView;
import com.cmcc.cmvsdk.main.Util;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class SdkViewTest {
    /**
     * The test application, used as the Context for every system service and Util call here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void imsiIsReturnedOnlyForChinaMobileSimThatIsReady() {
        // Only AppHost.CHINA_MOBILE_IMSI with a ready SIM is returned. An IMSI with other digits,
        // the four-digit 4600, and the accepted IMSI with an absent SIM all give null.
        AppHost.insertSim(app, AppHost.CHINA_MOBILE_IMSI);
        assertEquals(AppHost.CHINA_MOBILE_IMSI, Util.getIMSI(app));
        AppHost.insertSim(app, "460011234567890");
        assertNull(Util.getIMSI(app));
        AppHost.insertSim(app, "4600");
        assertNull(Util.getIMSI(app));
        AppHost.insertSim(app, AppHost.CHINA_MOBILE_IMSI);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertNull(Util.getIMSI(app));
    }

    @Test
    public void networkTypeIsWifiWapOrNet() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi connection with a network id and SSID, plus an active Wi-Fi network, gives 0.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setNetworkId(3);
        shadowOf(info).setSSID("home");
        shadowOf(wifi).setConnectionInfo(info);
        wifi.setWifiEnabled(true);
        shadowOf(connectivity).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, null));
        assertEquals(0, Util.javaGetNetworkType(app));

        // With Wi-Fi off the mobile APN decides: cmwap gives 1 and cmnet gives 2. With no mobile
        // network info at all the result is also 2.
        wifi.setWifiEnabled(false);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                network(ConnectivityManager.TYPE_MOBILE, "cmwap"));
        assertEquals(1, Util.javaGetNetworkType(app));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
                network(ConnectivityManager.TYPE_MOBILE, "cmnet"));
        assertEquals(2, Util.javaGetNetworkType(app));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        assertEquals(2, Util.javaGetNetworkType(app));
    }

    /**
     * A connected NetworkInfo of the given type whose extra info holds the APN name. apn is null
     * in the Wi-Fi case.
     */
    private static NetworkInfo network(int type, String apn) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(info).setExtraInfo(apn);
        return info;
    }

    @Test
    public void dataSmsIsSentOnlyWithNumberAndMessage() {
        // A null number sends nothing. With a number, the data message carries that destination
        // and the message text as bytes.
        Util.javaSendSMS(null, "order");
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentDataMessageParams());
        Util.javaSendSMS("10658888", "order");
        assertEquals("10658888", shadowOf(SmsManager.getDefault()).getLastSentDataMessageParams().getDestinationAddress());
        assertEquals("order", new String(shadowOf(SmsManager.getDefault()).getLastSentDataMessageParams().getData()));
    }

    @Test
    public void userAgentJoinsBrandMakerAndModel() {
        // The expected value joins brand, manufacturer and model with underscores.
        ShadowBuild.setBrand("brand");
        ShadowBuild.setManufacturer("maker");
        ShadowBuild.setModel("model");
        assertEquals("brand_maker_model", Util.javaGetUserAgent());
    }

    @Test
    public void orderPageOpensWithSdkViewAndClosesOnce() {
        // The start request is queued, so the looper is idled before the started intent is read.
        Util.javaShowOrderPage();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(OrderPageActivity.class.getName(), started.getComponent().getClassName());
        // The started intent is built into an activity here; the first child of its content root
        // is the SdkView.
        Activity page = Robolectric.buildActivity(OrderPageActivity.class, started).setup().get();
        View content = ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(content instanceof SdkView);
        // The first close finishes the page. The second close has no open page, and the test fails
        // only if it throws.
        Util.javaCloseOrderPage();
        assertTrue(page.isFinishing());
        Util.javaCloseOrderPage();
    }

    @Test
    public void sdkViewConsumesItsKeysAndLongPressNeedsAStillFinger() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final int[] sent = new int[1];
        // The override records the last keycode passed to nativesendkeyevent.
        SdkView view = new SdkView(activity) {
            @Override
            public void nativesendkeyevent(int keycode, int unicodechar, int act) {
                sent[0] = keycode;
            }
        };
        activity.setContentView(view);
        // Key downs for Back, Menu, Search and Page Up are consumed, and A is not. On key up only
        // Back is consumed.
        for (int key : new int[] { KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_SEARCH,
                KeyEvent.KEYCODE_PAGE_UP }) {
            assertTrue(view.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
        }
        assertFalse(view.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(view.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(view.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        // After a DPAD_LEFT down and a long-press repeat 600 ms later, the recorded keycode is
        // DPAD_LEFT.
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
        view.dispatchKeyEvent(down);
        view.dispatchKeyEvent(KeyEvent.changeTimeRepeat(down, down.getEventTime() + 600, 1, KeyEvent.FLAG_LONG_PRESS));
        assertEquals(KeyEvent.KEYCODE_DPAD_LEFT, sent[0]);

        final int[] longPresses = new int[1];
        view.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                longPresses[0]++;
                return true;
            }
        });
        // A move of 15 px on each axis still lets the long press fire once. A later 21 px move on
        // y cancels it, so the count stays at 1.
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 115, 85);
        waitLongPress();
        assertEquals(1, longPresses[0]);
        // UP ends the first gesture, so the next DOWN starts a new one.
        touch(view, MotionEvent.ACTION_UP, 115, 85);
        touch(view, MotionEvent.ACTION_DOWN, 100, 100);
        touch(view, MotionEvent.ACTION_MOVE, 100, 121);
        waitLongPress();
        assertEquals(1, longPresses[0]);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both the current uptime, with meta state 0.
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void waitLongPress() {
        // Advances the main looper clock 10 ms past the platform long-press timeout, so a pending
        // long press has fired by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 10));
    }
}
