/*
 * Opened from a notification, it routes by how many activities AppManager tracks, then finishes
 * itself. With none, the app restarts from its launch intent. Otherwise it clears the reward-shown
 * flag and opens SignActivity with CLEAR_TOP, adding the "from" extra only when exactly one
 * activity is tracked.
 */
package cn.hg.dovpn.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cn.hg.dovpn.R;
import cn.hg.dovpn.view.AppManager;

import com.solrodor.common.constant.DataCenter;

/**
 * Notes: 通知栏页面，通知栏打开此页面
 */
public class NotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        // With no tracked activities the app starts fresh from its launcher intent.
        if (AppManager.getInstance().getmStack().size() == 0) {
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(intent);
            finish();
        } else if (AppManager.getInstance().getmStack().size() == 1) {
            DataCenter.getInstance(this).setHasRewardShow(false);
            Intent signIntent = new Intent(this, SignActivity.class);
            signIntent.putExtra("from", true);
            signIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(signIntent);
            finish();
        } else {
            DataCenter.getInstance(this).setHasRewardShow(false);
            Intent signIntent = new Intent(this, SignActivity.class);
            signIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(signIntent);
            finish();
        }

    }
}
