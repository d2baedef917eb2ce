/*
 * Starts the app through AppHost and waits until its filtered log shows one of two texts. It then
 * prints the window's visible texts, the first six carousel titles, the toast count and the app
 * log lines, and saves the window as a PNG under target/screens. log() filters Robolectric's
 * captured log to tags starting with my_, and printTexts walks the view tree depth first.
 */
package info.ralletec.inmusic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The start: runs the app in its host, prints what the screen shows and saves a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        MusicActivity music = AppHost.start().get();
        AppHost.await(new Callable<Boolean>() {
            public Boolean call() {
                // log() rebuilds the filtered text on every call, so each check sees lines logged
                // since the previous one.
                return log().contains("登录成功") || log().contains("异网用户");
            }
        });
        HomeActivity home = AppHost.home(music);
        View screen = music.getWindow().getDecorView();
        System.out.println("== Screen texts ==");
        printTexts(screen);
        System.out.println("== Carousel ==");
        Gallery gallery = (Gallery) home.findViewById(R.id.gallery);
        // Reads indexes 0 to 5 without checking getCount(), and the cast fails for any item that
        // is not a HashMap.
        for (int i = 0; i < 6; i++) {
            System.out.println("  " + ((HashMap<?, ?>) gallery.getAdapter().getItem(i)).get("title"));
        }
        System.out.println("== Toasts ==");
        // Nothing is printed when no toast was shown, and otherwise only the count and the latest
        // text are printed.
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("  " + ShadowToast.shownToastCount() + " shown, the latest: "
                    + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("== App log ==");
        System.out.print(log());

        // Uses the decor view's laid-out size, so a zero width or height makes createBitmap throw;
        // NATIVE graphics mode lets draw render real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screens/start.png");
        // The result of mkdirs is ignored, so a directory that cannot be made surfaces as an
        // exception from FileOutputStream.
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        // The quality argument has no effect for PNG, which is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== Screenshot: " + png.getAbsolutePath() + " ==");
    }

    private static String log() {
        StringBuilder lines = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Null tags are skipped before startsWith is called, and each kept line is indented
            // and ends in a newline.
            if (item.tag != null && item.tag.startsWith("my_")) {
                lines.append("  ").append(item.tag).append(": ").append(item.msg).append('\n');
            }
        }
        return lines.toString();
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped, and TextView subclasses such as buttons print as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
