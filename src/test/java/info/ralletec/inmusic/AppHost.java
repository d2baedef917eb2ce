package info.ralletec.inmusic;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import info.ralletec.inmusic.models.Constant;

import java.net.BindException;
import java.util.concurrent.Callable;

import keyserver.KeyServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;

/** Sets up the device the way the app expects it and drives the main looper. */
final class AppHost {
    static final String CHINA_MOBILE_IMSI = "460001234567890";

    static void mountSdCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Each context has its own TelephonyManager here. */
    static void insertSim(Context context, String imsi) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Sets both a ready SIM state and a subscriber id on the shadowed service.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSubscriberId(imsi);
    }

    /** Opens the key server once per JVM; another sandbox of the same run may have opened it. */
    static void openKeyServer() throws Exception {
        try {
            // Binds the address in Constant.requestKey, so the app's key request reaches this
            // server.
            KeyServer.start(Constant.requestKey);
        } catch (BindException alreadyOpen) {
            // served by the server an earlier sandbox opened
        }
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    static void await(Callable<Boolean> condition) throws Exception {
        // Wall-clock limit, since the looper is idled by hand while worker threads run meanwhile.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs posted main-thread work, such as handler replies and GalleryAdapter's bitmap
            // posts.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            // Gives background threads time to post their results.
            Thread.sleep(10);
        }
    }

    /** The whole start: SD card, SIM and key server ready, MusicActivity up, key and carousel in. */
    static ActivityController<MusicActivity> start() throws Exception {
        return start(CHINA_MOBILE_IMSI);
    }

    static ActivityController<MusicActivity> start(String imsi) throws Exception {
        mountSdCard();
        insertSim(RuntimeEnvironment.getApplication(), imsi);
        openKeyServer();
        // Statics are reset before the activity is built, so onCreate sees an empty key.
        freshProcess();
        ActivityController<MusicActivity> controller = Robolectric.buildActivity(MusicActivity.class).setup();
        final HomeActivity home = home(controller.get());
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Tests rely on all three: the key, a shown gallery and its adapter.
                return MvApplication.key.length() > 0 && home.findViewById(R.id.gallery).isShown()
                        && ((android.widget.Gallery) home.findViewById(R.id.gallery)).getAdapter() != null;
            }
        });
        return controller;
    }

    /** Each test is a new process for the app: its static state starts over. */
    static void freshProcess() throws Exception {
        // Static fields outlive a test in the same JVM unless reset here.
        MvApplication.key = "";
        for (String name : new String[] { "iskeydown", "playModeFlg", "lastPlayModeFlg" }) {
            // A renamed field throws NoSuchFieldException here, failing every test that starts the
            // app.
            java.lang.reflect.Field field = HomeActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            // Boolean fields go back to false, all others to 0.
            field.set(null, field.getType() == boolean.class ? (Object) false : (Object) 0);
        }
    }

    static HomeActivity home(MusicActivity music) {
        // "indexHome" is the id HomeActivity runs under inside MusicActivity.
        return (HomeActivity) music.getLocalActivityManager().getActivity("indexHome");
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object target, String name) throws Exception {
        java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        // Unchecked: a wrong T surfaces as ClassCastException at the caller.
        return (T) field.get(target);
    }

    /** The host creates the player's surface, as a device does once the view shows. */
    static void createSurface(SurfaceView surfaceView) {
        // Needs HostShadows.SurfaceViewWithFrame to be the active SurfaceView shadow.
        HostShadows.SurfaceViewWithFrame shadow = Shadow.extract(surfaceView);
        for (SurfaceHolder.Callback callback : shadow.getFakeSurfaceHolder().getCallbacks()) {
            // Callbacks run synchronously on the test thread.
            callback.surfaceCreated(shadow.getFakeSurfaceHolder());
        }
    }
}
