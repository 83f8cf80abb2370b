/*
 * An EditText with a clear icon in the right compound-drawable slot. The icon appears only while
 * the field has focus and holds text, and a touch-down within 20 dp to the left of the right
 * padding edge empties the field. The view is its own focus listener and TextWatcher.
 * onTextChanged also forwards the text, with every space removed, to an optional WalleTextWatcher.
 * Long-click is turned off on init and again after each touch-down that is checked against the
 * icon area.
 */
package com.dalmevia.kds.loginauth.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dalmevia.kds.core.R;
import com.drataro.commonsdk.utils.DimenUtils;

/**
 * 带删除按钮的输入框
 */
public class WalleEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

    /**
     * 删除按钮的引用
     */
    private Drawable mClearDrawable;

    /**
     * 控件是否有焦点
     */
    private boolean hasFoucs;
    private boolean touchable = false;

    private WalleTextWatcher mWalleTextWatcher;

    private final static int TOUCH_AREA_WIDTH_DP = 20;//DP

    public WalleEditText(Context context) {
        this(context, null);
    }

    public WalleEditText(Context context, AttributeSet attrs) {
        // 这里构造方法也很重要，不加这个很多属性不能再XML里面定义
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public WalleEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    private void init() {
        // Index 2 of getCompoundDrawables() is the right drawable. An icon set there in XML is
        // reused; otherwise wal_icon_close is loaded.
        mClearDrawable = getCompoundDrawables()[2];

        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.drawable.wal_icon_close);
        }

        // setCompoundDrawables uses each drawable's existing bounds, so the icon is fixed here at
        // a 10 dp square before it is ever shown.
        mClearDrawable.setBounds(0, 0, DimenUtils.dp2px(getContext(), 10f), DimenUtils.dp2px(getContext(), 10f));
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
        setLongClickable(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A non-null right slot means the icon is currently showing, that is, the field is
            // focused and holds text.
            if (getCompoundDrawables()[2] != null) {
                int touchableWidth = DimenUtils.dp2px(getContext(), TOUCH_AREA_WIDTH_DP);
                int finalX = 0;
                float x = event.getX();
                int errorX = getWidth() - getPaddingRight();
                finalX = errorX;
                // Example at density 2: width 300 px, padding right 20 px and a 40 px touch width
                // make the hit zone x in (240, 280). The flag keeps its value from the last
                // touch-down and is read by performClick.
                touchable = ((x > finalX - touchableWidth) && (x < finalX));
                if (touchable) {
                    performClick();
                }

                // This runs on every down while the icon shows, hit or miss. Clearing focus hides
                // the icon through onFocusChange, and requesting focus shows it again only if text
                // remains.
                reSetFocus();
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // performClick can be reached by other routes too. The text is cleared only when the most
        // recent touch-down fell in the icon zone.
        if (touchable) {
            WalleEditText.this.setText("");
        }
        return true;
    }


    private void reSetFocus() {
        // 控件失去焦点
        WalleEditText.this.clearFocus();
        // 设置授予获取焦点
        WalleEditText.this.setFocusable(true);
        WalleEditText.this.setFocusableInTouchMode(true);
        // 请求获得焦点
        WalleEditText.this.requestFocus();

        WalleEditText.this.setLongClickable(false);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        this.hasFoucs = hasFocus;
        if (hasFocus) {
            // On regaining focus the icon comes back only if the field still has text.
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    /**
     * 设置删除图标的显示与隐藏
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        // The left, top and bottom drawables are passed back unchanged, so only the right slot is
        // toggled.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mWalleTextWatcher != null){
            // The listener gets the text without spaces. For example, "138 0013" is delivered as
            // "1380013".
            mWalleTextWatcher.onTextChanged(s.toString().replace(" ",""));
        }
        // While unfocused, the icon stays hidden no matter how the text changes.
        if (hasFoucs) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public interface WalleTextWatcher{
        void onTextChanged(String s);
    }

    public void setWalleTextWatcher(WalleTextWatcher mWalleTextWatcher){
        this.mWalleTextWatcher = mWalleTextWatcher;
    }
}
