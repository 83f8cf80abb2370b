/*
 * A checkbox paired with a text label whose text can carry clickable spans, inflated from
 * w_view_checkbox. A tap on the text toggles the checkbox unless the movement method reports that
 * the tap was not passed to the text. After each layout the checkbox is moved vertically through
 * translationY so that its centre lines up with the centre of the text's first line. If the
 * TextView has no Layout yet, the alignment retries every 10 ms until it does.
 */
package com.dalmevia.kds.loginauth.view;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmevia.kds.core.R;
import com.drataro.commonsdk.utils.Logger;
import com.drataro.core.view.WalleMovementMethod;

public class WalleCheckBoxView extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    private CheckBox checkBox;
    private TextView textView;

    public WalleCheckBoxView(Context context) {
        super(context);
        init(context, null);
    }

    public WalleCheckBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public WalleCheckBoxView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.w_view_checkbox, this, true);

        checkBox = view.findViewById(R.id.w_view_checkbox_check);
        textView = view.findViewById(R.id.w_view_checkbox_textview);

        checkBox.setChecked(false);

        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果点击了span手动回调该方法，忽略点击事件
                if (!agreementMovementMethod.isPassToTv()) {
                    return;
                }
                Logger.i("点击了文字区域，勾选复选框");
                checkBox.toggle();
            }
        });
    }

    @Override
    public void onGlobalLayout() {
        Logger.i("WalleCheckBoxView onGlobalLayout");
        alignCheckBoxToFirstLine();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // 在布局完成后对齐CheckBox和第一行文字
        Logger.i("WalleCheckBoxView onLayout");
        // The alignment is posted so that it runs after the current layout pass has finished and
        // the children's top positions are final.
        post(new Runnable() {
            @Override
            public void run() {
                alignCheckBoxToFirstLine();
            }
        });
    }

    private void alignCheckBoxToFirstLine() {

        if (checkBox == null || textView == null) return;

        Logger.i("WalleCheckBoxView alignCheckBoxToFirstLine");
        // 获取TextView的第一行文字
        Layout layout = textView.getLayout();
        // getLayout() is null before the TextView has been laid out. Polling every 10 ms waits for
        // it instead of reading line metrics that do not exist yet.
        if (layout == null || layout.getLineCount() ==0){
            postDelayed(this::alignCheckBoxToFirstLine, 10);
            return;
        }

        // 获取第一行文字的顶部和底部位置
        int lineTop = layout.getLineTop(0);
        int lineBaseline = layout.getLineBaseline(0);
        int lineBottom = layout.getLineBottom(0);

        int lineCenterY = (lineTop + lineBottom) / 2;

        int checkboxHeight = checkBox.getHeight();
        int checkboxCenterY = checkboxHeight / 2;

        // Worked example: textView top 0, padding top 4, first line spanning 0 to 40 (centre 20),
        // checkbox top 0 and height 24 (centre 12). That gives offset = 0 + 4 + 20 - (0 + 12) =
        // 12, which moves the box down 12 px. getTop ignores translationY, so repeated runs
        // compute the same offset instead of adding to it.
        int offset = textView.getTop() + textView.getPaddingTop() + lineCenterY - (checkBox.getTop() + checkboxCenterY);

        if (offset != checkBox.getTranslationY()) {
            // Translation changes only where the box is drawn and does not request a new layout,
            // so this call does not trigger onLayout again.
            checkBox.setTranslationY(offset);
        }
    }

    public void setText(SpannableStringBuilder ssb){
        // The SPANNABLE buffer type and the movement method together let spans in the text receive
        // taps.
        textView.setText(ssb, TextView.BufferType.SPANNABLE);
        textView.setMovementMethod(agreementMovementMethod);
    }

    /**
     * As a field initialiser, this runs before any constructor body calls init, so the click
     * listener set up there always sees a non-null instance.
     */
    private final WalleMovementMethod agreementMovementMethod = new WalleMovementMethod();

    public boolean isChecked(){
        return checkBox.isChecked();
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener){
        checkBox.setOnCheckedChangeListener(listener);
    }

    private final Runnable alignRunnable = new Runnable() {
        @Override
        public void run() {
            alignCheckBoxToFirstLine();
        }
    };
}
