/*
 * Base of the SDK's dialogs. A subclass names its layout through currentContentViewLayoutName and
 * binds its views in initViews; both run in onCreate, that is on the first show, so constructors
 * only store what the views will show. Layouts and views are looked up by resource name.
 */
package com.drataro.commonsdk.common.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.drataro.commonsdk.common.AndroidResIDUtils;
import com.drataro.commonsdk.common.R;

public abstract class BaseDialog extends Dialog {
    protected Context mContext;

    public BaseDialog(Activity activity) {
        super(activity, R.style.wal_common_base_dialog_style);
        this.mContext = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AndroidResIDUtils.getLayoutId(mContext, currentContentViewLayoutName()));
        initViews();
    }

    /**
     * The id of the view named name in the current layout, 0 when there is none.
     */
    protected int getViewIdValue(String name) {
        return AndroidResIDUtils.getIdId(mContext, name);
    }

    /**
     * The name of the layout resource this dialog shows, e.g. "wal_common_base_choices_dialog".
     */
    protected abstract String currentContentViewLayoutName();

    protected abstract void initViews();
}
