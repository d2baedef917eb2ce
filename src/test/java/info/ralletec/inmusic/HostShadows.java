package info.ralletec.inmusic;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/** Patches to the Robolectric host where it falls short of a device (see the README). */
public class HostShadows {
    /** LocalActivityManager on SDK 35 asks this with a null system context; no intent is a sandbox's. */
    @Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
    public static class SandboxActivityAuthority {
        /**
         * Answering false for every intent lets LocalActivityManager start the embedded screens as
         * ordinary activities. The context is never read, so the null one is harmless.
         */
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    /** A device's SurfaceHolder reports the surface's frame; Robolectric's fake one gives null. */
    @Implements(SurfaceView.class)
    public static class SurfaceViewWithFrame extends ShadowSurfaceView {
        @RealObject
        SurfaceView view;

        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Rect getSurfaceFrame() {
                // Built on each call from the view's current size, so it follows later layouts.
                // Before the first layout it is an empty 0x0 rect.
                return new Rect(0, 0, view.getWidth(), view.getHeight());
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            // getHolder and getFakeSurfaceHolder return one instance. Callbacks the activity adds
            // through getHolder are then the ones fired when the fake holder's surface is created.
            return holder;
        }

        @Override
        public FakeSurfaceHolder getFakeSurfaceHolder() {
            return holder;
        }
    }
}
