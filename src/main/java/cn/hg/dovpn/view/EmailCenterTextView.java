/*
 * Draws a text view so that its text and a single left or right compound drawable sit centred
 * together, by shifting the canvas before the normal draw. Each onDraw also resets the gravity
 * according to which drawables are present.
 */
package cn.hg.dovpn.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

public class EmailCenterTextView extends androidx.appcompat.widget.AppCompatTextView {
    public EmailCenterTextView(Context context) {
        super(context);
    }

    public EmailCenterTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmailCenterTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        Drawable[] drawables = getCompoundDrawables();
        if (drawables != null) {
            Drawable leftDrawable = drawables[0];
            Drawable rightDrawable = drawables[2];
            float textWidth = getPaint().measureText(getText().toString());
            if (leftDrawable != null) {
                setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                // The block's width is the text plus the drawable padding plus the drawable width.
                // With content starting at the left, the canvas moves right by half the space left
                // after both paddings; for example, width 300, block 200 and paddings of 10 each
                // give (300-200-20)/2 = 40.
                float bodyWidth = textWidth + getCompoundDrawablePadding() + leftDrawable.getIntrinsicWidth();
                if (getWidth() - bodyWidth > 0) {
                    canvas.translate((getWidth() - bodyWidth - getPaddingRight() - getPaddingLeft()) / 2, 0);
                }
            }
            if (rightDrawable != null) {
                // Mirrors the left case: content is pushed to the end and the canvas moves left by
                // the same half gap. When both drawables exist, both shifts apply and END gravity
                // is the one left set.
                setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                float bodyWidth = textWidth + getCompoundDrawablePadding() + rightDrawable.getIntrinsicWidth();
                if (getWidth() - bodyWidth > 0) {
                    canvas.translate(-(getWidth() - bodyWidth - getPaddingRight() - getPaddingLeft()) / 2, 0);
                }
            }
            if (rightDrawable == null && leftDrawable == null) {
                setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            }
        }
        super.onDraw(canvas);
    }
}
