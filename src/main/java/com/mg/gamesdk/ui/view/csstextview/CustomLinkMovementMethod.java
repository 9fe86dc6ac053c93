/*
 * Routes taps on clickable spans in a TextView and reports them to the view. On press it
 * highlights the span under the finger, and on release it fires that span's click. When a span is
 * hit on a CSSTextView it sets the view's isClickSpan flag. One shared instance is handed out by
 * getInstance.
 */
package com.mg.gamesdk.ui.view.csstextview;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 处理ClickableSpan的点击，并标记CSSTextView的点击状态
 */
public class CustomLinkMovementMethod extends LinkMovementMethod {

    private static CustomLinkMovementMethod sInstance;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        // Only press and release are handled here; moves, cancels and other actions go straight to
        // the default link handling.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts the touch point from view coordinates to layout coordinates: padding is
            // removed and scroll is added, so a tap 50px from the left with 10px padding and 20px
            // scroll maps to x = 60.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);

            // A zero-length range returns every ClickableSpan covering that character; only the
            // first is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                } else {
                    // On press the span's text range is selected so it shows as highlighted until
                    // release.
                    Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                }

                // Lets the CSSTextView tell that this touch landed on a span and was consumed
                // here.
                if (widget instanceof CSSTextView) {
                    ((CSSTextView) widget).isClickSpan = true;
                }
                return true;
            } else {
                // Any earlier highlight is cleared, and false is returned so the view's own touch
                // handling still sees the event.
                Selection.removeSelection(buffer);
                super.onTouchEvent(widget, buffer, event);
                return false;
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }

    /**
     * Built on first call and reused afterwards, so every caller shares one instance.
     */
    public static CustomLinkMovementMethod getInstance() {
        if (sInstance == null)
            sInstance = new CustomLinkMovementMethod();

        return sInstance;
    }
}
