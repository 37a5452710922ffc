/*
 * An update prompt dialog that shows the app logo with rounded corners, a version line, scrollable
 * content text, and confirm and cancel buttons. The setters only store labels, messages and
 * listeners in fields. initData copies the text into the views during onCreate, so text must be
 * set before the dialog is first shown. The listeners, in contrast, are read when a button is
 * clicked. Neither button closes the dialog, and touching outside does not cancel it.
 */
package cn.hg.dovpn.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.hg.dovpn.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class UpdateDialog extends Dialog {

    private Button btnCancel, btnConfirm;

    private String cancelStr, confirmStr;

    private TextView tvContent, tvVersion;
    private ImageView ivLogo;

    private Activity mContext;

    public UpdateDialog(Activity context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    /**
     * A null label keeps the previous label or the layout default. The listener is always replaced,
     * and a null listener makes the button do nothing.
     */
    public void setConfirmOnclickListener(String label, onConfirmOnclickListener onConfirmOnclickListener) {
        if (label != null) {
            this.confirmStr = label;
        }
        this.onConfirmOnclickListener = onConfirmOnclickListener;
    }


    /**
     * Follows the same null rules as the confirm setter, applied to the cancel button.
     */
    public void setCancelOnclickListener(String label, onCancelOnclickListener onCancelOnclickListener) {
        if (label != null) {
            this.cancelStr = label;
        }
        this.onCancelOnclickListener = onCancelOnclickListener;
    }

    public interface onConfirmOnclickListener {
        void onConfirmOnclick();
    }


    public interface onCancelOnclickListener {
        void onCancelOnclick();
    }

    private onCancelOnclickListener onCancelOnclickListener;


    private onConfirmOnclickListener onConfirmOnclickListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);
        setCanceledOnTouchOutside(false);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        btnCancel = findViewById(R.id.btn_cancel);
        btnConfirm = findViewById(R.id.btn_confirm);
        tvVersion = findViewById(R.id.tv_version);
        tvContent = findViewById(R.id.tv_content);
        ivLogo = findViewById(R.id.iv_logo);
    }

    private void initData() {

        RequestOptions requestOptions = new RequestOptions();

        // 圆角半径
        requestOptions = requestOptions.transform(new RoundedCorners(10));

        Glide.with(mContext).load(R.mipmap.icon_app_logo).apply(requestOptions).into(ivLogo);

        // A null version or content leaves the layout's own text in place.
        if (messageStrVersion != null) {
            tvVersion.setText(messageStrVersion);
        }

        if (messageStrContent != null) {
            tvContent.setText(messageStrContent);
            // Scrolling is turned on only when content was supplied, so long release notes scroll
            // inside the TextView's bounds.
            tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        }

        if (confirmStr != null) {
            btnConfirm.setText(confirmStr);
        }

        if (cancelStr != null) {
            btnCancel.setText(cancelStr);
        }
    }

    private void initEvent() {
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onConfirmOnclickListener != null) {
                    onConfirmOnclickListener.onConfirmOnclick();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCancelOnclickListener != null) {
                    onCancelOnclickListener.onCancelOnclick();
                }
            }
        });
    }

    /**
     * Read only by initData, so setting these after the first show does not change what is on
     * screen.
     */
    private String messageStrVersion, messageStrContent;

    public void setMessageStrVersion(String messageStrVersion) {
        this.messageStrVersion = messageStrVersion;
    }

    public void setMessageStrContent(String messageStrContent) {
        this.messageStrContent = messageStrContent;
    }
}
