/*
 * Shows a dialog whose text is a string resource filled with two formatted amounts and rendered as
 * HTML. It closes only through its close icon. The amounts must be set through setMessage before
 * the dialog is first shown, because onCreate reads them once.
 */
package cn.hg.dovpn.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.hg.dovpn.R;
import cn.hg.dovpn.util.Utils;

public class DescriptionDialog extends Dialog {
    private Context mContext;
    private ImageView ivClose;
    private TextView tvContent;
    /**
     * Both amounts default to 3072.0 and are used as they are when setMessage is never called.
     */
    private Double taskComplete = 3072.0;
    private Double taskReward = 3072.0;

    public DescriptionDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_description);
        setCanceledOnTouchOutside(false);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        ivClose = findViewById(R.id.iv_close);
        tvContent = findViewById(R.id.tv_content);
    }

    private void initData() {
        // Each amount is formatted with Utils.flowFormatMbDouble before it is inserted into the
        // resource string, and Html.fromHtml then turns any markup in the result into styled text.
        tvContent.setText(Html.fromHtml(mContext.getString(R.string.invite_013,
                Utils.flowFormatMbDouble(taskComplete), Utils.flowFormatMbDouble(taskReward))));
    }


    private void initEvent() {
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    public void setMessage(Double complete, Double reward) {
        taskComplete = complete;
        taskReward = reward;
    }
}
