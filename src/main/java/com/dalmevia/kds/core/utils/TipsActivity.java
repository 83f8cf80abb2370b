/*
 * Shows a full-screen transparent tips screen with two buttons. The exit button just closes it.
 * The next button opens app settings through NotificationUtil, using a listener stored statically
 * by setListener. setListener must be called before the user taps next; otherwise that tap does
 * nothing and the screen stays open.
 */
package com.dalmevia.kds.core.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dalmevia.kds.core.R;

public class TipsActivity extends Activity {

    private static NotificationUtil.onSettingListener settingListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sdkds_dialog_tips_layout);
        getWindow().getDecorView().setSystemUiVisibility(
                2822
        );
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        TextView exit_btn = findViewById(R.id.exit_btn);
        TextView next_btn = findViewById(R.id.next_btn);
        exit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingListener == null)
                    return;
                NotificationUtil.openAppSettings(TipsActivity.this, settingListener);
                finish();
            }
        });


    }

    /**
     * Static, so every instance shares the listener and it stays set until replaced.
     */
    public static void setListener(NotificationUtil.onSettingListener settingListener) {
        TipsActivity.settingListener = settingListener;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Returns false without calling super, so the back key skips Activity's default
            // handling here; every other key falls through to super.
            case KeyEvent.KEYCODE_BACK:
                return false;

        }
        return super.onKeyDown(keyCode, event);
    }

}
