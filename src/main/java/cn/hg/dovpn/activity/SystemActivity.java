/*
 * Settings screen with two checkboxes that switch the flow and sign-in notifications. The
 * preferences store "not notify" flags, so each box shows the inverse of its flag and writes the
 * inverse back whenever the user changes it.
 */
package cn.hg.dovpn.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.hg.dovpn.R;

import com.solrodor.common.util.PreferencesUtils;

public class SystemActivity extends BaseActivity implements View.OnClickListener {
    private CheckBox cbFlowNotify,cbSignNotify;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system);
        cbFlowNotify = findViewById(R.id.cb_flow_notify);
        cbSignNotify = findViewById(R.id.cb_sign_notify);
        findViewById(R.id.iv_back).setOnClickListener(this);
        // Checked means notifications are on, which is the opposite of the stored flag.
        cbFlowNotify.setChecked(!PreferencesUtils.getInstance(this).getBoolean("SP_KEY_FLOW_NOT_NOTIFICATION"));
        cbSignNotify.setChecked(!PreferencesUtils.getInstance(this).getBoolean("SP_KEY_SIGN_NOT_NOTIFICATION"));

        cbFlowNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Written on every change, so the setting takes effect without any save step.
                PreferencesUtils.getInstance(SystemActivity.this).putBoolean("SP_KEY_FLOW_NOT_NOTIFICATION",!isChecked);
            }
        });
        cbSignNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesUtils.getInstance(SystemActivity.this).putBoolean("SP_KEY_SIGN_NOT_NOTIFICATION",!isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The back icon is the only view registered to this listener.
        if (viewId == R.id.iv_back) {
            finish();
        }
    }
}
