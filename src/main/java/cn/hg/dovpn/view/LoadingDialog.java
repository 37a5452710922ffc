/*
 * Shows a modal spinner whose image rotates while the dialog is visible. The animation is loaded
 * in onCreate, started in onStart and cleared in onStop, so each show restarts it and each hide
 * stops it.
 */
package cn.hg.dovpn.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import cn.hg.dovpn.R;

public class LoadingDialog extends Dialog {
    private Context mContext;
    private ImageView ivNetLoading;
    private android.view.animation.Animation rotateAnimation;

    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
        ivNetLoading = findViewById(R.id.iv_net_loading);
        rotateAnimation = AnimationUtils.loadAnimation(this.mContext, R.anim.anim_circle_rotate);
        // Setting the interpolator in code overrides whatever the animation resource declares,
        // which keeps the rotation speed constant.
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
    }
}
