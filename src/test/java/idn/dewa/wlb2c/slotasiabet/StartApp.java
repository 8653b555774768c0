/*
 * Starts the activity that the manifest marks as the launcher, under Robolectric with the local
 * portal server running. It then prints the screen's class name and the text and hint of every
 * visible text view. The test asserts nothing; its output shows what the user first sees.
 */
package idn.dewa.wlb2c.slotasiabet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.PortalServer;

/** The app's start: the launcher activity from the manifest, in Robolectric, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        PortalServer portal = PortalServer.startAsProxy();
        try {
            Context context = RuntimeEnvironment.getApplication();
            // The launcher is looked up from the package manager rather than named, so it follows
            // whatever the manifest declares.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            print(activity.getWindow().getDecorView());
        } finally {
            // The server is stopped even when the launch throws.
            portal.stop();
        }
    }

    private static void print(View view) {
        // A view that is not visible hides its whole subtree, so returning here also skips its
        // children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and edit texts extend TextView, so their text and hint are printed too.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + ": text=\"" + text.getText()
                    + "\" hint=\"" + (text.getHint() == null ? "" : text.getHint()) + "\"");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
