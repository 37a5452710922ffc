/*
 * Turns a "vpnHeart" broadcast carrying a JSON heartbeat into level-change handling. The JSON is
 * parsed into a VpnHeartResponse. If its level beats the locally stored one, the new level and
 * reward flow are saved, a "mainLevelUpdate" local broadcast is sent and an upgrade dialog is
 * shown on the top activity. Every heartbeat that parses to a non-null object is then forwarded
 * unchanged as a "levelUpdate" local broadcast.
 */
package cn.hg.dovpn.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.hg.dovpn.R;
import cn.hg.dovpn.view.AppManager;
import cn.hg.dovpn.view.RewardDialog;

import com.alibaba.fastjson.JSONObject;
import com.solrodor.common.constant.DataCenter;
import com.solrodor.common.http.HttpResponse.VpnHeartResponse;
import com.solrodor.common.util.PreferencesUtils;

public class LevelUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the "vpnHeart" action is handled; any other action falls through and nothing is
        // sent.
        if (intent.getAction().equals("vpnHeart")) {
            String jsonData = intent.getStringExtra("jsonData");
            VpnHeartResponse vpnHeartResponse = JSONObject.parseObject(jsonData, VpnHeartResponse.class);
            if (vpnHeartResponse != null) {
                // The upgrade path runs only when a non-zero level is already stored, the
                // heartbeat carries a level, and that level is strictly higher. For example,
                // stored 2 with heartbeat 3 upgrades, while heartbeat 2 or a null level does not.
                // A stored 0 skips this branch, and this receiver never writes the first level
                // itself.
                if (PreferencesUtils.getInstance(context).getInt("SP_KEY_USER_LEVEL") != 0 && vpnHeartResponse.getLevel() != null && vpnHeartResponse.getLevel() > PreferencesUtils.getInstance(context).getInt("SP_KEY_USER_LEVEL")) {
                    PreferencesUtils.getInstance(context).putInt("SP_KEY_USER_LEVEL", vpnHeartResponse.getLevel());
                    //升级后刷新流量看广告、激励视频可获取流量
                    DataCenter.getInstance(context).setRewardFlows(vpnHeartResponse.getLevelRewardResource() * 1024L);
                    Intent mainLevelIntent = new Intent("mainLevelUpdate");
                    mainLevelIntent.putExtra("jsonData", jsonData);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(mainLevelIntent);
                    // The dialog is attached to the activity AppManager reports as topmost rather
                    // than to the receiver's context. Because it is not cancelable, it closes only
                    // through its confirm button.
                    RewardDialog rewardDialog = new RewardDialog(AppManager.getInstance().getTopActivity(), R.style.ConfirmDialog);
                    rewardDialog.setCancelable(false);
                    rewardDialog.setMessage(context.getString(R.string.upgrade_level_dialog_002) + vpnHeartResponse.getLevel());
                    rewardDialog.setTitle(context.getString(R.string.upgrade_level_dialog_001));
                    rewardDialog.setConfirmOnclickListener(context.getString(R.string.upgrade_level_dialog_003), new RewardDialog.onConfirmOnclickListener() {
                        @Override
                        public void onConfirmOnclick() {
                            rewardDialog.dismiss();
                        }
                    });
                    rewardDialog.show();
                }
                // Sent after the upgrade check for every parsed heartbeat, so listeners get it
                // whether or not the level rose.
                Intent levelIntent = new Intent("levelUpdate");
                levelIntent.putExtra("jsonData", jsonData);
                LocalBroadcastManager.getInstance(context).sendBroadcast(levelIntent);
            }
        }
    }
}
