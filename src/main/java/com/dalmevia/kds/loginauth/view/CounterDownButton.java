/*
 * A button that runs a one-minute countdown, showing the remaining seconds as its text and staying
 * disabled while the count runs. start() launches the inner CountDownTimer and disables the
 * button, and each tick rewrites the label. Either onFinish or cancel() restores the
 * R.string.w_verify_code_btn label, re-enables the button, clears isRunning and calls the
 * FinishCallback if one was set. isCountingDown exposes that shared flag.
 */
package com.dalmevia.kds.loginauth.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.dalmevia.kds.core.R;

public class CounterDownButton extends Button {

    private CounterDown counterDown;
    private FinishCallback mFinishCallback;
    private boolean isRunning = false;

    public CounterDownButton(Context context) {
        super(context);
        init();
    }

    public CounterDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CounterDownButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The timer runs for 60 000 ms in total with a 1000 ms interval. It is created once per view
     * and reused by every start() call.
     */
    private void init() {
        // 初始化一个CountDownTimer
        counterDown = new CounterDown(60 * 1000, 1000);
    }

    public void start() {
        if (null != counterDown) {
            counterDown.start();
            isRunning = true;
        }

        // The button is disabled even when no timer exists. Enabling it again happens only through
        // cancel() or onFinish.
        setEnabled(false);
    }

    public void setListener(FinishCallback finishCallback){
        mFinishCallback = finishCallback;
    }

    public void cancel() {
        if (null != counterDown) {
            counterDown.cancel();
            isRunning = false;
        }

        // cancel() also resets the text size to 12 dip, a step that onFinish does not repeat.
        setText(R.string.w_verify_code_btn);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

        setEnabled(true);

        if (mFinishCallback != null){
            mFinishCallback.finish();
        }
    }

    /**
     * Every enable change reapplies the same w_selector_btn background. Its state list then draws
     * the look that matches the new enabled state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setBackground(getResources().getDrawable(R.drawable.w_selector_btn));
    }

    public boolean isCountingDown() {
        return isRunning;
    }

    public interface FinishCallback {
        void finish();
    }

    private class CounterDown extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public CounterDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            setText(R.string.w_verify_code_btn);
            setEnabled(true);
            isRunning = false;
            if (mFinishCallback != null){
                mFinishCallback.finish();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The division is integer division, so the value truncates. For example, 59 500 ms
            // left shows "59秒", and the last tick before finishing can show "0秒".
            CounterDownButton.this.setText(String.format("%s秒", millisUntilFinished / 1000));
        }
    }
}
