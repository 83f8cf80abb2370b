/*
 * Shows a dialog with a title, a content text and up to two buttons, hiding each one whose text is
 * null or empty. The constructors only store texts, flags and listeners. initViews binds them to
 * views found by name in the layout that currentContentViewLayoutName names. onClick then sends a
 * button press to its listener and may cancel the dialog afterwards.
 */
package com.drataro.commonsdk.common.widget.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drataro.commonsdk.common.StringUtils;

/**
 * 两个选项的Dialog
 * 可以隐藏title，content，两个选择按键
 */
public class ChoicesDialog extends BaseDialog implements View.OnClickListener {
    private final String title;
    private final String content;
    private final String leftBtnText;
    /**
     * Set in initViews, and onClick finds the pressed button by comparing the clicked view with
     * this reference, so clicks are only recognised after initViews has run.
     */
    private Button leftBtn;

    private final String rightBtnText;
    private Button rightBtn;
    /**
     * When true, a press on the matching button cancels the dialog after that button's listener
     * has run.
     */
    private final boolean cancelledWhenLeftBtnClicked;
    private final boolean cancelledWhenRightBtnClicked;

    /**
     * Either listener may be null, and onClick then only applies the cancel flag for that button.
     */
    private final ButtonClickedListener leftButtonClickedListener;
    private final ButtonClickedListener rightButtonClickedListener;

    public ChoicesDialog(Activity activity,
                         String title,
                         String content,
                         String leftBtnText,
                         String rightBtnText,
                         boolean cancelledWhenLeftBtnClicked,
                         boolean cancelledWhenRightBtnClicked,
                         ButtonClickedListener leftButtonClickedListener,
                         ButtonClickedListener rightButtonClickedListener) {
        super(activity);
        this.title = title;
        this.content = content;
        this.leftBtnText = leftBtnText;
        this.rightBtnText = rightBtnText;
        this.cancelledWhenLeftBtnClicked = cancelledWhenLeftBtnClicked;
        this.cancelledWhenRightBtnClicked = cancelledWhenRightBtnClicked;
        this.leftButtonClickedListener = leftButtonClickedListener;
        this.rightButtonClickedListener = rightButtonClickedListener;
    }
    public ChoicesDialog(Activity activity,
                         String title,
                         String content,
                         String rightBtnText,
                         boolean cancelledWhenRightBtnClicked,
                         ButtonClickedListener rightButtonClickedListener) {
        // The empty left text makes initViews hide and disable the left button and never attach a
        // listener to it, so this builds a single-button dialog and the true left cancel flag
        // never takes effect.
        this(activity, title, content, "", rightBtnText,true, cancelledWhenRightBtnClicked,
                null,rightButtonClickedListener);
    }

    @Override
    public void initViews() {
        // Views are resolved by resource name through getViewIdValue, so the layout must contain
        // title_tv, content_tv, left_btn and right_btn.
        TextView titleV = findViewById(getViewIdValue("title_tv"));
        if (StringUtils.isNotNullAndNotEmpty(title)) {
            titleV.setText(title);
        } else {
            titleV.setVisibility(View.GONE);
        }

        TextView contentV = findViewById(getViewIdValue("content_tv"));
        if (StringUtils.isNotNullAndNotEmpty(content)) {
            contentV.setText(content);
        } else {
            contentV.setVisibility(View.GONE);
        }

        leftBtn =  findViewById(getViewIdValue("left_btn"));
        if (StringUtils.isNotNullAndNotEmpty(leftBtnText)) {
            leftBtn.setText(leftBtnText);
            leftBtn.setVisibility(View.VISIBLE);
            leftBtn.setOnClickListener(this);
        } else {
            // A button without a label is cleared, disabled and gone, and it never gets this
            // dialog as its click listener, so onClick is not reached from it.
            leftBtn.setText("");
            leftBtn.setEnabled(false);
            leftBtn.setVisibility(View.GONE);
        }

        rightBtn = findViewById(getViewIdValue("right_btn"));
        if (StringUtils.isNotNullAndNotEmpty(rightBtnText)) {
            rightBtn.setText(rightBtnText);
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setOnClickListener(this);
        } else {
            rightBtn.setText("");
            rightBtn.setEnabled(false);
            rightBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // The listener is called before cancel, so it runs while the dialog is still showing.
        if (v == leftBtn) {
            if (leftButtonClickedListener != null)
                leftButtonClickedListener.onClicked();
            if (cancelledWhenLeftBtnClicked) {
                try {
                    // Any throwable from cancel is swallowed, so a failed dismissal never escapes
                    // the click handler.
                    this.cancel();
                } catch (Throwable ignore) {
                }

            }
        }
        if (v == rightBtn) {
            if (rightButtonClickedListener != null)
                rightButtonClickedListener.onClicked();
            if (cancelledWhenRightBtnClicked) {
                try {
                    this.cancel();
                } catch (Throwable ignore) {
                }
            }
        }
    }

    @Override
    public String currentContentViewLayoutName() {
        return "wal_common_base_choices_dialog";
    }

    public interface ButtonClickedListener {
        void onClicked();
    }
}
