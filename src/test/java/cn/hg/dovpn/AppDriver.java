package cn.hg.dovpn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import cn.hg.dovpn.activity.MainActivity;
import cn.hg.dovpn.activity.StartActivity;

/**
 * Drives the app under Robolectric as a phone would: the backend replacement runs, the lifecycle
 * provider that Robolectric does not install is set up, and the main looper's clock moves on while
 * the answers of the local server arrive.
 */
public final class AppDriver {

    private AppDriver() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the backend replacement and the process lifecycle, as the phone's start does. */
    public static void boot() {
        BackendServer.start();
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "cn.hg.dovpn.lifecycle-process");
    }

    /** Moves the main looper on in 100 ms steps until done holds; false after about 20 s of real time. */
    public static boolean runUntil(BooleanSupplier done) {
        for (int i = 0; i < 1000; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return done.getAsBoolean();
    }

    /** Runs the looper for the given clock time, letting local answers arrive. */
    public static void run(long millis) {
        long[] left = {millis / 100};
        runUntil(() -> left[0]-- <= 0);
    }

    /** Waits for the next activity of the given class that the app starts, and returns its intent. */
    public static Intent nextStarted(Class<? extends Activity> type) {
        Intent[] found = new Intent[1];
        runUntil(() -> {
            for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        if (found[0] == null) {
            throw new AssertionError(type.getSimpleName() + " was not started");
        }
        return found[0];
    }

    /** Launches the app from the launcher intent and returns the home screen once it shows its node. */
    public static MainActivity launchHome() {
        boot();
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Robolectric.buildActivity(StartActivity.class, launch).setup();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(MainActivity.class)).setup().get();
        // the connect button is enabled once a node is chosen
        View connect = main.findViewById(R.id.iv_vpn);
        if (!runUntil(connect::isEnabled)) {
            throw new AssertionError("the home screen chose no node");
        }
        return main;
    }

    /** Every text the view tree shows, one per line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
