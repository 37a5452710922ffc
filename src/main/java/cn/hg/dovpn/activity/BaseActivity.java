package cn.hg.dovpn.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cn.hg.dovpn.view.AppManager;

/**
 * Base of the app's screens: each one is pushed onto the AppManager stack when created and taken
 * off when destroyed. It sets no content view; subclasses set their own after super.onCreate.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getInstance().removeActivity(this);
    }
}
