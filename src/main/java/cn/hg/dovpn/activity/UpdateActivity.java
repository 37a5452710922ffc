package cn.hg.dovpn.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cn.hg.dovpn.R;
import cn.hg.dovpn.view.UpdateDialog;

import com.solrodor.common.util.ToastUtil;

/**
 * Shows the update prompt for the extras "version", "isForced" and "content", the same way
 * MainActivity does. It has no layout of its own. Confirm opens the store page; cancel closes
 * this screen, or every screen of the app when the update is forced.
 */
public class UpdateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isForced = getIntent().getBooleanExtra("isForced", false);

        UpdateDialog dialog = new UpdateDialog(this, R.style.ConfirmDialog);
        dialog.setCancelable(false);
        dialog.setMessageStrVersion(getIntent().getStringExtra("version"));
        dialog.setMessageStrContent(getIntent().getStringExtra("content"));
        dialog.setConfirmOnclickListener(getResources().getString(R.string.update_dialog_002), new UpdateDialog.onConfirmOnclickListener() {
            @Override
            public void onConfirmOnclick() {
                try {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.setPackage("com.android.vending");
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtil.show(UpdateActivity.this, getResources().getString(R.string.common_007));
                }
            }
        });
        dialog.setCancelOnclickListener(isForced ? getResources().getString(R.string.update_dialog_004) : getResources().getString(R.string.update_dialog_003), new UpdateDialog.onCancelOnclickListener() {
            @Override
            public void onCancelOnclick() {
                dialog.dismiss();
                if (isForced) {
                    finishAffinity();
                } else {
                    finish();
                }
            }
        });
        dialog.show();
    }
}
