/*
 * Shows a loading spinner with either a level-and-sign panel, an invite panel, or neither. The
 * choice is made again on every onStart from three stored boolean flags, with a random pick when
 * the flags do not settle it. The invite text is built once in onCreate from a stored reward
 * amount.
 */
package cn.hg.dovpn.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.hg.dovpn.R;
import cn.hg.dovpn.util.Utils;

import com.solrodor.common.util.PreferencesUtils;

public class LoadingRewardDialog extends Dialog {
    private Context mContext;
    private ImageView ivNetLoading;
    private ConstraintLayout clLevelSign;
    private LinearLayout llInvite;
    private TextView tvInvite;
    private android.view.animation.Animation rotateAnimation;

    public LoadingRewardDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rewrad_loading);
        setCanceledOnTouchOutside(false);
        ivNetLoading = findViewById(R.id.iv_net_loading);
        clLevelSign = findViewById(R.id.cl_level_sign);
        llInvite = findViewById(R.id.ll_invite);
        tvInvite = findViewById(R.id.tv_invite);
        // When no reward is stored, 3072 is used before it is formatted with
        // Utils.flowFormatMbDouble.
        long rewardInvite = PreferencesUtils.getInstance(mContext).getLong("SP_KEY_FRIEND_INVITATION_REWARD", 3072);
        tvInvite.setText(mContext.getString(R.string.main_014, Utils.flowFormatMbDouble(rewardInvite)));
        rotateAnimation = AnimationUtils.loadAnimation(this.mContext, R.anim.anim_circle_rotate);
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void onStop() {
        super.onStop();
        ivNetLoading.clearAnimation();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ivNetLoading.startAnimation(rotateAnimation);
        // This branch is taken when the LEVEL and SIGN flags are both true or the INVITE flag is
        // true; otherwise the random pick below decides.
        if (PreferencesUtils.getInstance(mContext).getBoolean("SP_KEY_LEVEL_INTO") && PreferencesUtils.getInstance(mContext).getBoolean("SP_KEY_SIGN_INTO")
                || PreferencesUtils.getInstance(mContext).getBoolean("SP_KEY_INVITE_INTO")) {
            // Reaching here with INVITE false means LEVEL and SIGN are both true, so only the
            // invite panel shows.
            if (!PreferencesUtils.getInstance(mContext).getBoolean("SP_KEY_INVITE_INTO")) {
                clLevelSign.setVisibility(View.GONE);
                llInvite.setVisibility(View.VISIBLE);
            } else if (PreferencesUtils.getInstance(mContext).getBoolean("SP_KEY_LEVEL_INTO") && PreferencesUtils.getInstance(mContext).getBoolean("SP_KEY_SIGN_INTO")) {
                clLevelSign.setVisibility(View.GONE);
                llInvite.setVisibility(View.GONE);
            } else {
                clLevelSign.setVisibility(View.VISIBLE);
                llInvite.setVisibility(View.GONE);
            }
        } else {
            // A result of 1 shows the level-and-sign panel; any other result shows the invite
            // panel.
            int random = Utils.random(2);
            if (random == 1) {
                clLevelSign.setVisibility(View.VISIBLE);
                llInvite.setVisibility(View.GONE);
            } else {
                clLevelSign.setVisibility(View.GONE);
                llInvite.setVisibility(View.VISIBLE);
            }
        }
    }
}
