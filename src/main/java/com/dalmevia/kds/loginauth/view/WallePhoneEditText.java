/*
 * Has the same clear-icon, focus and space-stripped forwarding behaviour as WalleEditText, plus
 * phone-number formatting. afterTextChanged strips whitespace, cuts the number to 11 digits and
 * reinserts spaces before the 4th and 8th digits, then puts the cursor back after the same digit
 * it followed. A custom delete-key handler removes a separator together with the digit before it.
 * The isFormatting flag stops the re-entrant afterTextChanged calls that rewriting the Editable
 * triggers.
 */
package com.dalmevia.kds.loginauth.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dalmevia.kds.core.R;
import com.drataro.commonsdk.utils.DimenUtils;

/**
 * 带删除按钮的输入框
 */
public class WallePhoneEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

    /**
     * 删除按钮的引用
     */
    private Drawable mClearDrawable;

    /**
     * 控件是否有焦点
     */
    private boolean hasFoucs;
    /** 是否可点击 */
    private boolean touchable = false;

    private WallePhoneEditText.WalleTextWatcher mWalleTextWatcher;

    private final static int TOUCH_AREA_WIDTH_DP = 20;//DP

    public WallePhoneEditText(Context context) {
        this(context, null);
    }

    public WallePhoneEditText(Context context, AttributeSet attrs) {
        // 这里构造方法也很重要，不加这个很多属性不能再XML里面定义
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public WallePhoneEditText(Context context, AttributeSet attrs, int defStyle) {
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
        mClearDrawable = getCompoundDrawables()[2];

        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.drawable.wal_icon_close);
        }

        mClearDrawable.setBounds(0, 0, DimenUtils.dp2px(getContext(), 10f), DimenUtils.dp2px(getContext(), 10f));
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
        setLongClickable(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCompoundDrawables()[2] != null) {
                int touchableWidth = DimenUtils.dp2px(getContext(), TOUCH_AREA_WIDTH_DP);
                int finalX = 0;
                float x = event.getX();
                int errorX = getWidth() - getPaddingRight();
                finalX = errorX;
                // Uses the same hit zone as WalleEditText: strictly between 20 dp left of the
                // right padding edge and that edge.
                touchable = ((x > finalX - touchableWidth) && (x < finalX));
                if (touchable) {
                    performClick();
                }

                // The field refocuses on every touch-down while the icon shows, so the icon
                // reappears only if text remains.
                reSetFocus();
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (touchable) {
            WallePhoneEditText.this.setText("");
        }
        return true;
    }


    private void reSetFocus() {
        // 控件失去焦点
        WallePhoneEditText.this.clearFocus();
        // 设置授予获取焦点
        WallePhoneEditText.this.setFocusable(true);
        WallePhoneEditText.this.setFocusableInTouchMode(true);
        // 请求获得焦点
        WallePhoneEditText.this.requestFocus();

        WallePhoneEditText.this.setLongClickable(false);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        this.hasFoucs = hasFocus;
        if (hasFocus) {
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
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (mWalleTextWatcher != null){
            // The listener gets bare digits. For example, "138 0013 8000" is delivered as
            // "13800138000".
            mWalleTextWatcher.onTextChanged(s.toString().replace(" ",""));
        }
        if (hasFoucs) {
            setClearIconVisible(s.length() > 0);
        }
    }

    /**
     * This flag is set while afterTextChanged rewrites the Editable. The nested calls that
     * s.clear() and s.append() cause return at once.
     */
    private boolean isFormatting = false;
    private static final int MAX_PHONE_LENGTH = 11;

    @Override
    public void afterTextChanged(Editable s) {
        if (isFormatting) {
            return;
        }

        isFormatting = true;
        String oldText = s.toString();
        // \\s removes every whitespace character, not just spaces, so pasted tabs or line breaks
        // are dropped too.
        String rawNumber = oldText.replaceAll("\\s", "");

        // 长度限制
        if (rawNumber.length() > MAX_PHONE_LENGTH) {
            // For example, pasting 12 digits keeps only the first 11.
            rawNumber = rawNumber.substring(0, MAX_PHONE_LENGTH);
        }

        // 格式化新文本
        String formatted = formatPhoneNumber(rawNumber);

        // 仅当格式变化时更新
        if (!formatted.equals(oldText)) {
            // The cursor is read before s.clear(), which would otherwise lose it.
            int cursorPos = getSelectionStart();
            s.clear();
            s.append(formatted);
            // 光标位置优化
            cursorPos = adjustSelection(cursorPos, oldText, formatted);
            // Math.min keeps the selection within the new text.
            setSelection(Math.min(cursorPos, formatted.length()));
        }

        isFormatting = false;
    }

    // 调整光标位置（关键优化）
    private int adjustSelection(int oldPos, String oldRaw, String newFormatted) {
        // Worked example: old text "1381" with the cursor at 4 gives digitCount 4. In "138 1" the
        // 4th non-space character sits at index 4, so the new cursor is 5, after the digit and
        // past the inserted space.
        if (oldPos == 0) return 0;

        // 计算旧光标前的数字个数
        int digitCount = 0;
        for (int i = 0; i < oldPos && i < oldRaw.length(); i++) {
            if (oldRaw.charAt(i) != ' ') {
                digitCount++;
            }
        }

        // 在新字符串中定位相同数字的位置，找不到时放到末尾
        int newPos = newFormatted.length();
        int currentDigit = 0;
        for (int i = 0; i < newFormatted.length(); i++) {
            if (newFormatted.charAt(i) != ' ') {
                currentDigit++;
                if (currentDigit == digitCount) {
                    newPos = i + 1; // 光标在数字后
                    break;
                }
            }
        }
        return newPos;
    }

    // 手机号格式化核心逻辑
    private String formatPhoneNumber(String rawNumber) {
        // Null or empty input returns "", which clears the field when every digit has been
        // removed.
        if (rawNumber == null || rawNumber.isEmpty()) return "";

        StringBuilder formatted = new StringBuilder();
        int len = rawNumber.length();

        for (int i = 0; i < len; i++) {
            // 在3和7位置插入空格（0-based索引）
            if (i == 3 || i == 7) {
                formatted.append(' ');
            }
            formatted.append(rawNumber.charAt(i));
        }
        return formatted.toString();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public interface WalleTextWatcher{
        void onTextChanged(String s);
    }

    public void setWalleTextWatcher(WallePhoneEditText.WalleTextWatcher mWalleTextWatcher){
        this.mWalleTextWatcher = mWalleTextWatcher;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This applies only when a KEYCODE_DEL key-down event actually reaches the view.
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            int pos = getSelectionStart();

            // 选中文本时按默认逻辑删除
            if (pos != getSelectionEnd()) {
                return false;
            }

            String text = getText().toString();

            // 在开头时不处理
            if (pos == 0) {
                // At position 0 there is nothing to delete, so the key is consumed.
                return true;
            }

            // Deleting the digit reruns afterTextChanged, and the selection is then clamped to the
            // reformatted text. Example: "138 0" with the cursor at 5 becomes "138 ", which
            // reformats to "138", and the cursor lands at min(4, 3) = 3.
            if (text.charAt(pos-1) != ' ') {
                getText().delete(pos - 1, pos);
                if (text.charAt(pos-1) != ' ') {
                    setSelection(Math.min(pos-1, getText().length()));
                }
                return true;
            }
            // 光标前是空格时连同前一位一起删除
            if (pos >= 2) {
                // Example: "138 0013" with the cursor at 4 removes "8 ", leaving "130013", which
                // reformats to "130 013".
                getText().delete(pos - 2, pos);
                return true;
            }
        }
        // Other keys, and a space at position 1, fall through to EditText's normal handling.
        return super.onKeyDown(keyCode, event);
    }
}
