package com.mg.gamesdk.ui.view.csstextview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 可为指定文字设置颜色和点击事件的TextView
 */
public class CSSTextView extends TextView {

    /**
     * 本次触摸是否被ClickableSpan处理，由CustomLinkMovementMethod设置
     */
    public boolean isClickSpan;

    public CSSTextView(Context context) {
        super(context);
    }

    public CSSTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CSSTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        isClickSpan = false;
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        // 点击的是span时，不再触发自身的点击事件
        if (isClickSpan) {
            return true;
        }
        return super.performClick();
    }

    /**
     * 将当前文本中所有text着色并设置点击事件，保留之前设置的span
     */
    public void setTextArrColor(final String text, final int color, final OnClickSpan onClickSpan) {
        SpannableStringBuilder builder = new SpannableStringBuilder(getText());
        String content = builder.toString();
        int index = content.indexOf(text);
        while (index >= 0) {
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    onClickSpan.onClick(text);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(color);
                    ds.setUnderlineText(false);
                }
            }, index, index + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = content.indexOf(text, index + text.length());
        }
        setText(builder);
        setMovementMethod(CustomLinkMovementMethod.getInstance());
    }

    public interface OnClickSpan {
        void onClick(String text);
    }
}
