/*
 * A four-box code entry view. It inflates its layout by name through GetResUtils and keeps the
 * four EditTexts in tvList. Focus moves forward as each box receives one character and back when a
 * box is emptied. When the fourth box gets its character, the view hides the soft keyboard, joins
 * the trimmed text of all boxes into strPassword and calls the listener's inputFinish. The text
 * watchers are attached only in setOnFinishInput, so none of this happens until it is called, and
 * getStrPassword returns null until the first completion.
 */
package com.dalmevia.kds.loginauth.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dalmevia.kds.loginauth.utils.GetResUtils;

import java.util.HashMap;

public class PassView extends LinearLayout implements View.OnClickListener {

    private Context context;
    private View view;
    private String strPassword;
    private EditText[] tvList;
    private OnPasswordInputFinish pass;
    private HashMap<Integer, String> keymap = new HashMap<Integer, String>();

    public PassView(Context context) {
        super(context);
        init(context);
    }

    public PassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PassView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        view = View.inflate(context, GetResUtils.getLayoutId(context, "ff_verificationcode_item_code"), null);

        // There are exactly four slots. The loops and the finalI checks below hard-code indices 0
        // to 3 to match this size.
        tvList = new EditText[4];
        tvList[0] = view.findViewById(GetResUtils.getId(context, "text_box1"));
        tvList[1] = view.findViewById(GetResUtils.getId(context, "text_box2"));
        tvList[2] = view.findViewById(GetResUtils.getId(context, "text_box3"));
        tvList[3] = view.findViewById(GetResUtils.getId(context, "text_box4"));
        for (int i = 0; i <=3; i++) {
            tvList[i].setOnClickListener(this);
        }
        addView(view);
        tvList[0].requestFocus();
    }

    public void setOnFinishInput(final OnPasswordInputFinish pass) {
        this.pass = pass;
        int size = tvList.length;
        for (int i = 0; i < size; i++) {
            // finalI captures this box's index, so each watcher knows which neighbour to focus.
            final int finalI = i;
            tvList[i].addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // A length of exactly 1 means the box was just filled. For example, typing
                    // into index 1 moves focus to index 2, while filling index 3 completes the
                    // code.
                    if (s.toString().length() == 1) {
                        if (finalI < 3) {
                            tvList[finalI + 1].requestFocus();
                        } else {
                            // 最后一个输入完成了,拼接密码
                            hideSoftKeyBoard(PassView.this);
                            // Resetting before concatenating means a second completion builds a
                            // fresh code instead of appending to the previous one.
                            strPassword = "";
                            for (int j = 0; j <= 3; j++) {
                                strPassword += tvList[j].getText().toString().trim();
                            }
                            pass.inputFinish();
                        }
                    } else if (s.toString().length() < 1) {
                        if (finalI > 0) {
                            tvList[finalI - 1].requestFocus();
                        }
                    }
                }
            });
        }
    }

    /**
     * 清空内容
     */
    public void clearAll() {
        // With watchers attached, each setText("") fires afterTextChanged with length 0, which
        // moves focus back a box. The requestFocus after each clear leaves focus on the first box
        // at the end.
        for (EditText aTvList : tvList) {
            aTvList.setText("");
            tvList[0].requestFocus();
        }
    }

    public String getStrPassword() {
        return strPassword;
    }


    @Override
    public void onClick(View view) {

    }

    //隐藏系统键盘

    private void hideSoftKeyBoard(View view) {
        if (view != null) {
            // The keyboard is hidden using the window token of the view passed in, which here is
            // the PassView itself.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
