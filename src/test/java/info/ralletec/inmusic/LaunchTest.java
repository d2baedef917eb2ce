package info.ralletec.inmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import info.ralletec.inmusic.utils.MyConstants;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchShowsTabScreenWithHomeInBody() throws Exception {
        MusicActivity music = AppHost.start().get();
        assertNotNull(music.findViewById(R.id.tab_layout));
        HomeActivity home = AppHost.home(music);
        assertTrue(home.getWindow().getDecorView().getParent() == music.findViewById(R.id.bodylayout));
        assertTrue(new File(MyConstants.M3U8DIR).isDirectory());
    }
}
