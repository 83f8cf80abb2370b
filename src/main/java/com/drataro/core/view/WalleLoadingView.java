/*
 * Draws a rounded dark box with a ring of eight short spokes and an optional text line below. It
 * spins the ring by shifting colours rather than by rotating the drawing. initColor builds one
 * colour per spoke, fading between the two end colours. A ValueAnimator counts a start index down,
 * and each change triggers a redraw in which spoke i takes colour (start index + i) mod the spoke
 * count. onMeasure fixes the sizes, text baseline and stroke width that onDraw reads,
 * setVisibility(boolean) starts or stops the animator, and leaving the window stops it too.
 */
package com.drataro.core.view;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * @description Walle loading 高级样式
 */

public class WalleLoadingView extends View {

    private final int mStartColor = Color.parseColor("#FFFFFF");
    private final int mEndColor = Color.parseColor("#9B9B9B");
    private Paint mLinePaint, mBgPaint, mTextPaint;
    private int[] mColors;
    private int mWidth, mHeight;
    /**
     * insideRadius and mLineLength are in dp and are converted on every draw, so spokes run from 9
     * dp to 16 dp out from the ring centre.
     */
    private final int insideRadius = 9; // 内部半径
    private int mLineBold; // 小线条的高度
    private int mLineLength = 7; // 小线条的长度
    private int mLineCount = 8; // 小线条的数量
    private Context mContext;
    private int mStartIndex; // 开始的角的下标
    private ValueAnimator mValueAnimator; // 动画
    private boolean isAnimationStart; // 动画是否开始
    private String mText = "";
    private int distance;

    public WalleLoadingView(Context context) {
        this(context, null);
    }

    public WalleLoadingView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public WalleLoadingView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        this.mContext = context;
        initPaint();
        initColor();
    }

    private void initColor() {
        ArgbEvaluator argbEvaluator = new ArgbEvaluator(); // 颜色计算器
        int count = mLineCount;
        mColors = new int[count];
        while (count > 0) {
            float v = (float) count / mLineCount;
            // With 8 spokes, count 8 gives fraction 1 and stores the end colour at index 0; count
            // 1 gives 0.125 and stores a colour close to the start colour at index 7.
            mColors[mLineCount - count] = (int) argbEvaluator.evaluate(v, mStartColor, mEndColor); // 计算出颜色值
            count--;
        }
    }

    private void initPaint() {
        mLinePaint = new Paint();
        mBgPaint = new Paint();
        mTextPaint = new Paint();
        mLinePaint.setAntiAlias(true); // 抗锯齿
        mLinePaint.setStrokeJoin(Paint.Join.ROUND); // 结合处平滑
        mLinePaint.setStrokeCap(Paint.Cap.ROUND); // 设置笔刷样式
        mTextPaint.setTextSize(dp2px(mContext, 14));
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTypeface(Typeface.DEFAULT);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(Color.parseColor("#eeeeee"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Text width plus 40 px of padding. When that is under 80 dp, the size used for the height
        // is taken instead, so short or empty text gives a box as wide as it is tall.
        mWidth = (int) mTextPaint.measureText(mText) + 40;
        int defaultSize = dp2px(getContext(), 80);
        if (mWidth < defaultSize) {
            mWidth = getViewSize(defaultSize, heightMeasureSpec);
        }

        // 获取屏幕宽度
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Long text is capped at the screen width; the text itself is not wrapped.
        if (mWidth > displayMetrics.widthPixels) {
            mWidth = displayMetrics.widthPixels;
        }
        mHeight = getViewSize(defaultSize, heightMeasureSpec);

        // The text baseline sits 17 dp above the bottom, e.g. at 2x density an 80 dp (160 px) box
        // puts it at 126 px.
        distance = mHeight - dp2px(getContext(), 17);
        mLineBold = dp2px(mContext, 4); // 小线条的高度
        mLinePaint.setStrokeWidth(mLineBold);
        setMeasuredDimension(mWidth, mHeight);
    }

    private int getViewSize(int size, int measureSpec) {
        int viewSize = size;
        int mode = MeasureSpec.getMode(measureSpec);
        int measureViewSize = MeasureSpec.getSize(measureSpec);
        // EXACTLY and AT_MOST both take the parent's size; only UNSPECIFIED keeps the 80 dp
        // default.
        if (mode == MeasureSpec.EXACTLY || mode == MeasureSpec.AT_MOST) {
            viewSize = measureViewSize;
        }
        return viewSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mBgPaint.setColor(Color.parseColor("#AF000000"));
        RectF rectF = new RectF(0, 0, mWidth, mHeight);
        canvas.drawRoundRect(rectF, 20, 20, mBgPaint);

        // The ring centre sits at one third of the height when text is shown and at the middle
        // when not, e.g. a 160 px height gives 53.3 px or 80 px.
        float startLineY = mHeight / 3f;
        if (!TextUtils.isEmpty(this.mText)) {
            canvas.drawText(this.mText, rectF.centerX(), distance, mTextPaint);
        } else {
            startLineY = mHeight / 2f;
        }
        // Each spoke is drawn straight down from the centre, and the canvas turns 45 degrees
        // (360/8) about the centre around every spoke, so the eight spokes are spread evenly.
        canvas.rotate(360f / mLineCount, mWidth / 2f, startLineY); // 画布先转一个角度
        for (int i = 0; i < mLineCount; i++) {
            int index = (mStartIndex + i) % mLineCount; // 这样画布不用反复转动,只是每次更换颜色
            mLinePaint.setColor(mColors[index]);
            // 线条从距中心 insideRadius 处开始，长度为 mLineLength，单位为dp, 需要换算成px
            canvas.drawLine(mWidth / 2f, startLineY + dp2px(mContext, insideRadius), mWidth / 2f,
                    startLineY + dp2px(mContext, insideRadius) + dp2px(mContext, mLineLength), mLinePaint);
            canvas.rotate(360f / mLineCount, mWidth / 2f, startLineY); // 画布再转一个角度
        }
    }

    private void startAnimation(int duration) {
        if (null == mValueAnimator) {
            // Built once and reused; a new animator is created only after detachView has cleared
            // the old one.
            mValueAnimator = mValueAnimator = ValueAnimator.ofInt(mLineCount, 0);
            mValueAnimator.setDuration(duration);
            mValueAnimator.setTarget(0);
            mValueAnimator.setRepeatCount(ValueAnimator.INFINITE); // 无限循环
            mValueAnimator.setInterpolator(new LinearInterpolator());
            mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The animated int runs from 8 down to 0 each second, so redraws happen only
                    // when it changes, about nine per cycle. Values 8 and 0 give the same colour
                    // order through the modulo.
                    if (WalleLoadingView.this.mStartIndex != (int) animation.getAnimatedValue()) {
                        // 防抖
                        WalleLoadingView.this.mStartIndex = (int) animation.getAnimatedValue();
                        invalidate();
                    }
                }
            });
        }
        mValueAnimator.start();
        isAnimationStart = true;
    }

    private void startAnimation() {
        startAnimation(1000);
    }

    private void stopAnimation() {
        if (null != mValueAnimator) {
            mValueAnimator.cancel();
            isAnimationStart = false;
        }
        // detachView also drops the animator, so the next start builds a fresh one.
        detachView();
    }

    public boolean isAnimationStart() {
        return isAnimationStart;
    }

    public static int dp2px(Context context, float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    private void detachView() {
        if (null != mValueAnimator) {
            // 断开动画和控件之间的引用
            mValueAnimator.cancel();
            mValueAnimator = null;
            isAnimationStart = false;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detachView();
    }

    public void setText(String message) {
        mText = message;
        invalidate();
    }

    /**
     * Overload of View.setVisibility that takes a boolean: true shows the view and starts the 1000
     * ms animation, false hides it and discards the animator.
     */
    public void setVisibility(boolean visible) {
        if (visible) {

            this.setVisibility(View.VISIBLE);
            startAnimation();
        } else {

            this.setVisibility(View.GONE);
            stopAnimation();
        }
    }

}
