/*
 * Stand-in host: Robolectric plays the Android device. The README's start command runs this: it
 * starts the stand-in server, launches the launcher activity that the manifest names and opens
 * each activity that the app starts, printing each screen it reaches (for a web view, the URL it
 * loaded). The tests reach the app's screens the same way.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.work.impl.WorkManagerImpl;

import com.soltavo.R;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static final long SCREEN_WAIT_MILLIS = 10_000;

    @Test
    public void start() throws Exception {
        AppServer.start();
        Activity screen = launch();
        while (screen != null) {
            System.out.println("Screen: " + describe(screen));
            Activity next = next(screen);
            if (next == null) {
                System.out.println("Stays at: " + describe(screen));
            }
            screen = next;
        }
    }

    /**
     * Launches the launcher activity that the manifest names, in a fresh process: WorkManager, which
     * outlives Robolectric's application between tests, starts anew on this one.
     */
    public static Activity launch() throws ClassNotFoundException {
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        Context app = RuntimeEnvironment.getApplication();
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Opens the activity that an intent names, as the device would. */
    public static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the next activity that the screen starts, or gives null if it starts none in time. */
    public static Activity next(Activity screen) throws ClassNotFoundException {
        ShadowActivity shadow = shadowOf(screen);
        if (!waitFor(() -> shadow.peekNextStartedActivity() != null)) {
            return null;
        }
        return open(shadow.getNextStartedActivity());
    }

    /** Runs the main looper until the condition holds; false if it does not in time. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + SCREEN_WAIT_MILLIS;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    private static String describe(Activity screen) {
        String text = screen.getClass().getSimpleName() + (screen.isFinishing() ? " (finishing)" : "");
        WebView webView = screen.findViewById(R.id.soltavo_web_view);
        if (webView != null) {
            text += ", web view loaded " + shadowOf(webView).getLastLoadedUrl();
        }
        View refresh = screen.findViewById(R.id.refresh);
        if (refresh != null && refresh.getVisibility() == View.VISIBLE) {
            text += ", refresh button shown";
        }
        return text;
    }
}
