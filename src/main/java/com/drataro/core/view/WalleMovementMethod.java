/*
 * Lets ClickableSpans in a TextView react to taps, tinting the tapped span while the finger is
 * down and firing its onClick on release. ACTION_DOWN finds the span under the touch and records
 * it in mClickLinks, which ACTION_UP then reads, so the two must arrive in that order. Any other
 * action except a move clears the tint and the selection. isPassToTv tells outside code whether the last down
 * missed every link.
 */
package com.drataro.core.view;

import android.graphics.Color;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.drataro.commonsdk.R;

public class WalleMovementMethod extends BaseMovementMethod {
    private ClickableSpan[] mClickLinks;
    private BackgroundColorSpan mBgSpan;
    //textView背景色、点击的区域背景色
    private int textViewBgColor = Color.parseColor("#00000000");
    /**
     * Both colours default to fully transparent, so no tint is visible unless the two-argument
     * constructor is used.
     */
    private int clickableSpanBgClor = Color.parseColor("#00000000");
    //是否让mTextView也响应此次点击事件
    private boolean isPassToTv = true;

    public WalleMovementMethod() {
    }

    public WalleMovementMethod(int clickableSpanBgClor, int textViewBgColor) {
        this.textViewBgColor = textViewBgColor;
        this.clickableSpanBgClor = clickableSpanBgClor;
    }

    public boolean isPassToTv() {
        return isPassToTv;
    }

    private void setPassToTv(boolean passToTv) {
        isPassToTv = passToTv;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Touch coordinates become layout coordinates by subtracting padding and adding
            // scroll, and are then mapped to a line and a character offset.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            mClickLinks = buffer.getSpans(off, off, ClickableSpan.class);
            // Only the first span at that offset is used when several overlap.
            if (mClickLinks.length > 0) {
                /**点击在链接上，不将事件传递给TextView**/
                setPassToTv(false);
                /**设置选中区域背景色,必须先执行此方法,否则无效**/
                Selection.setSelection(buffer, buffer.getSpanStart(mClickLinks[0]), buffer.getSpanEnd(mClickLinks[0]));
                /**设置链接背景色**/
                mBgSpan = new BackgroundColorSpan(clickableSpanBgClor);
                buffer.setSpan(mBgSpan, buffer.getSpanStart(mClickLinks[0]), buffer.getSpanEnd(mClickLinks[0]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                /**未点击链接，将事件传递给TextView**/
                setPassToTv(true);
                // Touches that miss every link set the TextView's own background instead.
                widget.setBackgroundColor(textViewBgColor);
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if (mClickLinks.length > 0) {
                mClickLinks[0].onClick(widget);
                /**删除点击区域背景色**/
                if (mBgSpan != null) buffer.removeSpan(mBgSpan);
            }

            /**清除选中区域并恢复背景色**/
            Selection.removeSelection(buffer);
            // A release always resets the background to the transparent colour resource, whatever
            // textViewBgColor was.
            widget.setBackgroundResource(R.color.wal_color_transparent);
        } else if (action != MotionEvent.ACTION_MOVE) {
            /**删除点击区域背景色**/
            if (mBgSpan != null) buffer.removeSpan(mBgSpan);
            Selection.removeSelection(buffer);
            /**恢复背景色**/
            widget.setBackgroundResource(R.color.wal_color_transparent);
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
