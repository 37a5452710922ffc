/*
 * Lists the launcher apps on the device, except this app, each with a check box, and stores the
 * user's choice as a preference. The preference "SP_KEY_APP_SHUNT" holds a JSON array of the
 * package names that are unchecked. An app shows as checked only when its name is absent from that
 * array. A background thread loads the apps and the stored array, then sends the local
 * "listUpdate" broadcast. The receiver for that broadcast closes the loading dialog and sets each
 * check box. The "all" box and the taps on list rows then rewrite the preference directly.
 */
package cn.hg.dovpn.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.hg.dovpn.R;
import cn.hg.dovpn.adapter.AppAdapter;
import cn.hg.dovpn.util.AppUtils;
import cn.hg.dovpn.view.LoadingDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.solrodor.common.bean.AppInfo;
import com.solrodor.common.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jsoup.helper.StringUtil;

public class AppListActivity extends BaseActivity implements View.OnClickListener {

    private CheckBox cbAllApp;
    private ListView lvApp;
    private TextView tvCheckedApp;

    private List<AppInfo> appInfoList;
    /**
     * Package names of the unchecked apps, in step with the stored preference; it stays null until
     * the loader thread creates it.
     */
    private List<String> appShuntList;
    private AppAdapter appAdapter;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_list);

        cbAllApp = findViewById(R.id.cb_all_app);
        lvApp = findViewById(R.id.lv_app);
        tvCheckedApp = findViewById(R.id.tv_checked_app);

        findViewById(R.id.iv_back).setOnClickListener(this);

        // This runs before the listener below is attached, so setting the initial state does not
        // delete the stored preference.
        cbAllApp.setChecked(true);

        appInfoList = new ArrayList<>();

        loadingDialog = new LoadingDialog(this, R.style.ConfirmDialog);
        loadingDialog.setCancelable(false);

        // The adapter is given appInfoList itself, so later additions and setChecked calls show up
        // after notifyDataSetChanged.
        appAdapter =  new AppAdapter(this, R.layout.adapter_app, appInfoList);
        lvApp.setAdapter(appAdapter);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("listUpdate");
        // The receiver is registered here and unregistered in onDestroy, so it only lives as long
        // as this screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter);

        loadingDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread on a list of its own, handed to the adapter's list on
                // the main thread. The non-cancelable loading dialog stays up until the
                // listUpdate broadcast dismisses it.
                List<AppInfo> apps = new ArrayList<>(AppUtils.getAllLauncherIconPackages(AppListActivity.this));
                Iterator<AppInfo> appInfoIterator = apps.iterator();
                while (appInfoIterator.hasNext()) {
                    // This drops this app's own package, so the app can never appear in its own
                    // list.
                    if (appInfoIterator.next().getPackageName().equals(getApplication().getPackageName())) {
                        appInfoIterator.remove();
                    }
                }

                String appShuntStr = PreferencesUtils.getInstance(AppListActivity.this).getString("SP_KEY_APP_SHUNT");
                appShuntList = new ArrayList<>();
                // A missing or blank preference leaves the list empty, so every app starts out
                // checked.
                if (!StringUtil.isBlank(appShuntStr)) {
                    appShuntList.addAll(JSONArray.parseArray(appShuntStr, String.class));
                }

                // The list add is posted to the main thread before the broadcast goes out, so the
                // receiver counts a filled list.
                runOnUiThread(() -> appInfoList.addAll(apps));
                Intent intent = new Intent("listUpdate");
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        }).start();

        cbAllApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking "all" deletes the key, which later reads back as an empty list.
                // Unchecking it stores every package name. For example, with 4 apps the stored
                // array has 4 names and the label reads (0).
                if (isChecked) {
                    PreferencesUtils.getInstance(AppListActivity.this).removeKey("SP_KEY_APP_SHUNT");
                    for (AppInfo appInfo : appInfoList) {
                        appInfo.setChecked(true);
                    }
                    tvCheckedApp.setText(getResources().getString(R.string.filter_002) + "(" + appInfoList.size() + ")");
                } else {
                    appShuntList.clear();
                    for (AppInfo appInfo : appInfoList) {
                        appInfo.setChecked(false);
                        appShuntList.add(appInfo.getPackageName());
                    }
                    tvCheckedApp.setText(getResources().getString(R.string.filter_002) + "(0)");
                    PreferencesUtils.getInstance(AppListActivity.this).putString("SP_KEY_APP_SHUNT", JSON.toJSONString(appShuntList));
                }
                appAdapter.notifyDataSetChanged();
            }
        });

        lvApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The stored array is read again on each tap, so the preference, not the in-memory
                // list, decides the toggle.
                String appShuntStr = PreferencesUtils.getInstance(AppListActivity.this).getString("SP_KEY_APP_SHUNT");
                appShuntList.clear();
                if (!StringUtil.isBlank(appShuntStr)) {
                    appShuntList.addAll(JSONArray.parseArray(appShuntStr, String.class));
                }
                // A listed name becomes checked and is removed; an unlisted one becomes unchecked
                // and is added. For example, with 5 apps and ["a"] stored, tapping "b" stores
                // ["a","b"] and the label shows 5 - 2 = 3.
                if (appShuntList.contains(appInfoList.get(position).getPackageName())) {
                    appInfoList.get(position).setChecked(true);
                    appShuntList.remove(appInfoList.get(position).getPackageName());
                } else {
                    appInfoList.get(position).setChecked(false);
                    appShuntList.add(appInfoList.get(position).getPackageName());
                }
                tvCheckedApp.setText(getResources().getString(R.string.filter_002) + "(" + (appInfoList.size() - appShuntList.size()) + ")");
                PreferencesUtils.getInstance(AppListActivity.this).putString("SP_KEY_APP_SHUNT", JSON.toJSONString(appShuntList));
                appAdapter.notifyDataSetChanged();
            }
        });
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "listUpdate" action is handled; any other action is ignored.
            switch (intent.getAction()) {
                case "listUpdate":
                    loadingDialog.dismiss();

                    int checkedCount = 0;
                    // The apps not on the stored list are the checked ones.
                    for (AppInfo appInfo : appInfoList) {
                        if (appShuntList.contains(appInfo.getPackageName())) {
                            appInfo.setChecked(false);
                        } else {
                            checkedCount++;
                            appInfo.setChecked(true);
                        }
                    }
                    tvCheckedApp.setText(getResources().getString(R.string.filter_002) + "(" + checkedCount + ")");
                    appAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // This undoes the registration made in onCreate, before the activity is torn down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }
}
