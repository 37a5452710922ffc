package cn.hg.dovpn;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.MobileAds;
import com.solrodor.common.constant.DataCenter;

import org.junit.After;

import java.lang.reflect.Field;
import java.util.Timer;

import cn.hg.dovpn.util.Utils;
import cn.hg.dovpn.view.AppManager;
import de.blinkt.openvpn.core.OpenVPNThread;

/**
 * Base of the app tests. Robolectric gives each test a new Application and new preferences but
 * keeps static state; after each test this puts back what a new process would have, so the next
 * test starts as the app does on a phone.
 */
public abstract class AppTestBase {

    @After
    public void newProcess() throws Exception {
        OpenVPNThread.stop();
        MobileAds.failLoadsForTesting = false;
        // Screens are not destroyed (the home screen's onDestroy ends the process), so their
        // java.util.Timer threads, which outlive the test, are cancelled here.
        for (Object screen : AppManager.getInstance().getmStack()) {
            for (Field f : screen.getClass().getDeclaredFields()) {
                if (f.getType() == Timer.class) {
                    f.setAccessible(true);
                    if (f.get(screen) != null) {
                        ((Timer) f.get(screen)).cancel();
                    }
                }
            }
        }
        AppManager.getInstance().getmStack().clear();
        // a new process has a new broadcast manager: receivers of leftover screens hear nothing more
        set(LocalBroadcastManager.class, null, "mInstance", null);
        set(DataCenter.class, null, "dataCenter", null);
        set(Utils.class, null, "lastClickTime", 0L);
        Object owner = ProcessLifecycleOwner.get();
        set(ProcessLifecycleOwner.class, owner, "mRegistry", new LifecycleRegistry((ProcessLifecycleOwner) owner));
        set(ProcessLifecycleOwner.class, owner, "mStartedCounter", 0);
        set(ProcessLifecycleOwner.class, owner, "mResumedCounter", 0);
        set(ProcessLifecycleOwner.class, owner, "mPauseSent", true);
        set(ProcessLifecycleOwner.class, owner, "mStopSent", true);
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }
}
