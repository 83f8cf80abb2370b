/*
 * Shows a dialog holding one text, swapping the layout's text for the given displayInfo when it is
 * usable, and closes the dialog through cancel() when its button is tapped. The dialog is created
 * with the launching Activity, which is also stored as mContext.
 */
package com.dalmevia.kds.antiaddict.ui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalmevia.kds.core.R;
import com.drataro.commonsdk.common.widget.dialog.BaseDialog;

public class AgeRelatedDetailsDialog extends BaseDialog {
    private final String displayInfo;

    public AgeRelatedDetailsDialog(Activity mActivity, String displayInfo) {
        super(mActivity);
        this.mContext = mActivity;
        this.displayInfo = displayInfo;
    }


    @Override
    protected String currentContentViewLayoutName() {
        return "zwcn_anti_age_related_details_dialog";
    }

    @Override
    protected void initViews() {
        TextView tvInfo = findViewById(R.id.agetips_tvinfo);
        // A null, empty or single-character displayInfo leaves the layout's own text in place;
        // only text of two or more characters replaces it.
        if (displayInfo != null && !TextUtils.isEmpty(displayInfo) && displayInfo.length() > 1) {
            tvInfo.setText(displayInfo);
        }
        findViewById(R.id.agetips_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
    }
}
