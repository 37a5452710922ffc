package cn.hg.dovpn.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.hg.dovpn.R;

/**
 * Dialog with an optional title, a message, a confirm button and an optional cancel button.
 * Touching outside does not cancel it, and it never dismisses itself: the listeners do that.
 */
public class ConfirmDialog extends Dialog {
    private Button btnConfirm;
    private Button btnCancel;
    private View view;
    private TextView tvTitle;
    private TextView tvMessage;
    private String titleStr;
    private String messageStr;
    private String confirmStr;
    private String cancelStr;
    private onConfirmOnclickListener onConfirmOnclickListener;
    private onCancelOnclickListener onCancelOnclickListener;

    public ConfirmDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface onConfirmOnclickListener {
        void onConfirmOnclick();
    }

    public interface onCancelOnclickListener {
        void onCancelOnclick();
    }

    /**
     * A null label keeps the earlier label, or the layout default. The listener is always
     * replaced; a null listener leaves confirm doing nothing.
     */
    public void setConfirmOnclickListener(String label, onConfirmOnclickListener onConfirmOnclickListener) {
        if (label != null) {
            this.confirmStr = label;
        }
        this.onConfirmOnclickListener = onConfirmOnclickListener;
    }

    /**
     * Same rules as the confirm setter. If no cancel label was ever set, the cancel button and the
     * view with id view are hidden on creation.
     */
    public void setCancelOnclickListener(String label, onCancelOnclickListener onCancelOnclickListener) {
        if (label != null) {
            this.cancelStr = label;
        }
        this.onCancelOnclickListener = onCancelOnclickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        setCanceledOnTouchOutside(false);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        view = findViewById(R.id.view);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnCancel = findViewById(R.id.btn_cancel);
        tvTitle = findViewById(R.id.tv_title);
        tvMessage = findViewById(R.id.tv_message);
    }

    /**
     * These fields are read once, on first creation, so the setters must be called before the
     * first show. Without a title only the message shows.
     */
    private void initData() {
        if (this.titleStr != null) {
            tvTitle.setText(this.titleStr);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        if (this.messageStr != null) {
            tvMessage.setText(this.messageStr);
        }
        if (this.confirmStr != null) {
            btnConfirm.setText(this.confirmStr);
        }
        if (this.cancelStr != null) {
            btnCancel.setText(this.cancelStr);
        } else {
            btnCancel.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }
    }

    private void initEvent() {
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onConfirmOnclickListener != null) {
                    onConfirmOnclickListener.onConfirmOnclick();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onCancelOnclickListener != null) {
                    onCancelOnclickListener.onCancelOnclick();
                }
            }
        });
    }

    /**
     * A String argument picks this overload over Dialog.setTitle(CharSequence). It only stores the
     * title for tv_title and does not set the window title.
     */
    public void setTitle(String title) {
        titleStr = title;
    }

    public void setMessage(String message) {
        messageStr = message;
    }
}
