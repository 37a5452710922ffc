/*
 * Shows an input dialog with the soft keyboard forced open, where the confirm button passes the
 * trimmed entry to a listener only when it is exactly five characters long. Labels, starting text
 * and both listeners are stored by the setters and applied once in onCreate, so they must be set
 * before the first show. Neither button dismisses the dialog; that is left to the listeners.
 */
package cn.hg.dovpn.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;

import cn.hg.dovpn.R;

import com.solrodor.common.util.ToastUtil;

public class InputKeyboardDialog extends Dialog {
    private Context mContext;
    private Button btnConfirm;
    private Button btnCancel;
    private View view;
    private EditText etCode;
    private String messageStr;
    private String confirmStr;
    private String cancelStr;
    private onConfirmOnclickListener onConfirmOnclickListener;
    private onCancelOnclickListener onCancelOnclickListener;

    public InputKeyboardDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    public interface onConfirmOnclickListener {
        void onConfirmOnclick(String message);
    }

    public interface onCancelOnclickListener {
        void onCancelOnclick();
    }

    /**
     * A null label keeps the earlier or layout text, while the listener is always replaced, even
     * by null.
     */
    public void setConfirmOnclickListener(String label, onConfirmOnclickListener onConfirmOnclickListener) {
        if (label != null) {
            this.confirmStr = label;
        }
        this.onConfirmOnclickListener = onConfirmOnclickListener;
    }

    public void setCancelOnclickListener(String label, onCancelOnclickListener onCancelOnclickListener) {
        if (label != null) {
            this.cancelStr = label;
        }
        this.onCancelOnclickListener = onCancelOnclickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_input_keyboard);
        setCanceledOnTouchOutside(false);
        initView();
        initData();
        initEvent();
    }

    private void initView() {
        view = findViewById(R.id.view);
        btnConfirm = findViewById(R.id.btn_confirm);
        btnCancel = findViewById(R.id.btn_cancel);
        etCode = findViewById(R.id.et_code);
    }

    private void initData() {
        if (this.messageStr != null) {
            etCode.setText(this.messageStr);
        }
        if (this.confirmStr != null) {
            btnConfirm.setText(this.confirmStr);
        }
        // Without a cancel label, both the cancel button and the view with id view are hidden,
        // leaving only the confirm button.
        if (this.cancelStr != null) {
            btnCancel.setText(this.cancelStr);
        } else {
            btnCancel.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }
        etCode.setFocusable(true);
        etCode.setFocusableInTouchMode(true);
        etCode.requestFocus();
        // Focus is requested first so that the always-visible soft input mode opens the keyboard
        // on the entry field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void initEvent() {
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no confirm listener set, the click does nothing, not even the length check.
                if (onConfirmOnclickListener != null) {
                    // Leading and trailing spaces are ignored, so " ab12c " passes. "abcd" or
                    // "abcdef" shows a toast and returns without calling the listener.
                    if (etCode.getText().toString().trim().length() != 5) {
                        ToastUtil.show(mContext, "邀请码不满足条件");
                        return;
                    }
                    onConfirmOnclickListener.onConfirmOnclick(etCode.getText().toString().trim());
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

    public void setMessage(String message) {
        messageStr = message;
    }
}
