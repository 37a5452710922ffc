/*
 * Shows a modal message dialog with a title, a scrollable message and one confirm button whose
 * click goes to a listener. Title, message and label are stored by setters and copied into the
 * views once in onCreate, so they must be set before the first show. Fields left null keep the
 * layout's own text. The confirm button does not dismiss the dialog itself.
 */
package cn.hg.dovpn.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.hg.dovpn.R;

public class RewardDialog extends Dialog {

    private Button btnConfirm;
    private TextView tvMessage;
    private TextView tvTitle;
    private String messageStr;
    private String titleStr;
    private String confirmStr;
    private onConfirmOnclickListener onConfirmOnclickListener;

    public RewardDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface onConfirmOnclickListener {
        void onConfirmOnclick();
    }

    /**
     * A null label leaves the button text unchanged, but the listener is always replaced,
     * including with null.
     */
    public void setConfirmOnclickListener(String label,
                                          RewardDialog.onConfirmOnclickListener onConfirmOnclickListener) {
        if (label != null) {
            this.confirmStr = label;
        }
        this.onConfirmOnclickListener = onConfirmOnclickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_reward);
        setCanceledOnTouchOutside(false);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        btnConfirm = findViewById(R.id.btn_confirm);
        tvMessage = findViewById(R.id.tv_message);
        tvTitle = findViewById(R.id.tv_title);
    }

    private void initData() {
        if (this.messageStr != null) {
            tvMessage.setText(this.messageStr);
            // The scrolling movement method lets the message scroll inside the text view when it
            // is taller than the view.
            tvMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
        }
        if (this.titleStr != null) {
            tvTitle.setText(this.titleStr);
        }
        if (this.confirmStr != null) {
            btnConfirm.setText(this.confirmStr);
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
    }

    public void setMessage(String message) {
        messageStr = message;
    }

    /**
     * A call with a String argument resolves to this overload rather than
     * Dialog.setTitle(CharSequence), so it only stores the title for onCreate and does not set the
     * window title.
     */
    public void setTitle(String title) {
        titleStr = title;
    }
}
