package cn.hg.dovpn.view;

import android.app.Activity;

import java.util.Stack;

/**
 * Process-wide stack of the live BaseActivity screens, the most recently created on top.
 */
public class AppManager {

    private static final AppManager INSTANCE = new AppManager();

    private Stack<Activity> mStack = new Stack<>();

    private AppManager() {
    }

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public Stack<Activity> getmStack() {
        return mStack;
    }

    public void addActivity(Activity activity) {
        mStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        mStack.remove(activity);
    }

    /**
     * Throws EmptyStackException when no screen is alive.
     */
    public Activity getTopActivity() {
        return mStack.peek();
    }
}
