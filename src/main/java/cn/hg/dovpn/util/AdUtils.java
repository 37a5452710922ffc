/*
 * Throttles ad loading with a click counter and a deadline kept in preferences, and tracks
 * reward-cache fills in a sliding time window. setAdClickDate counts clicks in a window that opens
 * at the first click. getCanLoadAd reads the same counter and deadline to allow or block the next
 * load. updateRewardCache records timestamps until enough fall within one cycle, then sets a flag
 * that stops further tracking.
 */
package cn.hg.dovpn.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.solrodor.common.enums.AccessBehaviorEnum;
import com.solrodor.common.http.sender.DotSender;
import com.solrodor.common.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.helper.StringUtil;

public class AdUtils {
    public static void setAdClickDate(Context context) {
        int adClickCount = PreferencesUtils.getInstance(context).getInt("SP_KEY_AD_CLICK_CURRENT_COUNT");
        // A new window starts when the deadline has passed or no click is counted. The count
        // resets to 1 and the deadline becomes now plus SP_KEY_AD_CLICK_CD seconds (3600 by
        // default), converted to milliseconds.
        if (System.currentTimeMillis() > PreferencesUtils.getInstance(context).getLong("SP_KEY_AD_CLICK_TIMEOUT_CD") || adClickCount == 0) {
            PreferencesUtils.getInstance(context).putInt("SP_KEY_AD_CLICK_CURRENT_COUNT", 1);
            PreferencesUtils.getInstance(context).putLong("SP_KEY_AD_CLICK_TIMEOUT_CD", System.currentTimeMillis() + PreferencesUtils.getInstance(context).getLong("SP_KEY_AD_CLICK_CD", 3600L) * 1000);

        } else {
            PreferencesUtils.getInstance(context).putInt("SP_KEY_AD_CLICK_CURRENT_COUNT", adClickCount + 1);
        }
        //临界值超限报送日志
        if (PreferencesUtils.getInstance(context).getInt("SP_KEY_AD_CLICK_CURRENT_COUNT") == PreferencesUtils.getInstance(context).getInt("SP_KEY_AD_CLICK_MAX_COUNT", 1) && System.currentTimeMillis() < PreferencesUtils.getInstance(context).getLong("SP_KEY_AD_CLICK_TIMEOUT_CD")) {
            DotSender.dotAccess(context, AccessBehaviorEnum.AD_LIMIT.getType(), null, null, "广告请求受限", (long) PreferencesUtils.getInstance(context).getInt("SP_KEY_AD_CLICK_MAX_COUNT", 1), null);
        }
    }

    public static boolean getCanLoadAd(Context context) {
        // Loading is allowed while the count is under the maximum (default 1) or once the deadline
        // has passed. With maximum 3 and clicks at 0, 5 and 10 minutes, loading stays blocked
        // until 60 minutes after the first click.
        return PreferencesUtils.getInstance(context).getInt("SP_KEY_AD_CLICK_CURRENT_COUNT") < PreferencesUtils.getInstance(context).getInt("SP_KEY_AD_CLICK_MAX_COUNT", 1) || System.currentTimeMillis() >= PreferencesUtils.getInstance(context).getLong("SP_KEY_AD_CLICK_TIMEOUT_CD");
    }

    public static void updateRewardCache(Context context) {
        // Once the complete flag is set, every later call returns here and the stored list no
        // longer changes.
        if (PreferencesUtils.getInstance(context).getBoolean("SP_KEY_REWARD_CACHE_COMPLETE")) return;
        String timestampListJson = PreferencesUtils.getInstance(context).getString("SP_KEY_REWARD_CACHE_TIMESTAMP_LIST");
        List<Long> currentRewardCacheTimestampList;
        if (!StringUtil.isBlank(timestampListJson)) {
            currentRewardCacheTimestampList = JSONObject.parseArray(timestampListJson, Long.class);
            // Walks backwards so removing an index never shifts entries not yet checked. Entries
            // older than SP_KEY_REWARD_CACHE_CYCLE seconds (default 3600) are dropped.
            for (int i = currentRewardCacheTimestampList.size() - 1; i >= 0; i--) {
                if (System.currentTimeMillis() - currentRewardCacheTimestampList.get(i) > PreferencesUtils.getInstance(context).getLong("SP_KEY_REWARD_CACHE_CYCLE", 3600L) * 1000) {
                    currentRewardCacheTimestampList.remove(i);
                }
            }
        } else {
            currentRewardCacheTimestampList = new ArrayList<>();
        }
        currentRewardCacheTimestampList.add(System.currentTimeMillis());
        // Completion needs exactly SP_KEY_REWARD_CACHE_CYCLE_NUM timestamps (default 3) inside one
        // cycle. Calls at 0, 10 and 20 minutes complete it, while calls at 0 and 70 minutes leave
        // one entry after pruning.
        if (currentRewardCacheTimestampList.size() == PreferencesUtils.getInstance(context).getLong("SP_KEY_REWARD_CACHE_CYCLE_NUM", 3L)) {
            PreferencesUtils.getInstance(context).putBoolean("SP_KEY_REWARD_CACHE_COMPLETE", true);
        }
        PreferencesUtils.getInstance(context).putString("SP_KEY_REWARD_CACHE_TIMESTAMP_LIST", JSON.toJSONString(currentRewardCacheTimestampList));
    }
}
