/*
 * Shows a modal confirm/cancel dialog whose title, message, button labels, colours and click
 * listener are stored on the instance by the nested Builder before it is shown. Nothing reads
 * those fields until onCreate, which Android runs on the first show. onCreate inflates the layout,
 * sizes the window, finds the views and copies the stored values into them. Each button calls the
 * listener and then dismisses the dialog, and back presses and outside taps never close it.
 */
package com.drataro.core.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drataro.commonsdk.R;

/**
 * 通用对话框,默认不可取消
 *
 */
public class CommonDialog extends Dialog {

    private String title, message, confirmText, cancelText;
    private TextView dialogCancel, dialogConfirm, dialogTitle, dialogMessage;
    private View centerLine;
    private OnDialogClickListener listener;
    /**
     * -1 means no colour was set, so the default colour resource is used. Any other value is
     * passed to ContextCompat.getColor, so it must be a colour resource id, not an ARGB value.
     */
    private int confirmTextColor = -1, cancelTextColor = -1;

    public CommonDialog(Context context) {
        super(context, R.style.WalleCommonDialogTheme);
        // Called here because the window feature has to be requested before onCreate sets the
        // content view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, since findViewById searches the content view
        // and would return null otherwise.
        setContentView(R.layout.w_common_dialog);
        initWindow();
        initViews();
        // Fields set through the Builder after the first show are not copied into the views,
        // because setData only runs here.
        setData();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * 初始化window
     */
    private void initWindow() {
        Window window = getWindow();
        if (null != window) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            // The dialog takes 70% of the screen width, e.g. a 1080 px screen gives 756 px; the
            // cast drops any fraction.
            attributes.width = (int) (displayMetrics.widthPixels * 0.7);
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;//高度自适应
            window.setAttributes(attributes);
            // A transparent window background keeps the default dialog background from showing
            // behind the layout.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    private void initViews() {
        dialogCancel = findViewById(R.id.w_dialog_cancel);
        dialogConfirm = findViewById(R.id.w_dialog_confirm);
        dialogTitle = findViewById(R.id.w_dialog_title);
        dialogMessage = findViewById(R.id.w_dialog_message);
        centerLine = findViewById(R.id.w_dialog_line);
    }

    private void setData() {
        // An empty or null title or message leaves whatever text the layout defines.
        if (!TextUtils.isEmpty(title)) {
            dialogTitle.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            dialogMessage.setText(message);
        }

        // A missing label hides that button and the divider, so the divider is shown only when
        // both labels are set.
        if (TextUtils.isEmpty(confirmText)) {
            centerLine.setVisibility(View.GONE);
            dialogConfirm.setVisibility(View.GONE);
        } else {
            dialogConfirm.setText(confirmText);
            dialogConfirm.setTextColor(ContextCompat.getColor(getContext(), confirmTextColor == -1 ? R.color.wal_tv_black : confirmTextColor));
            dialogConfirm.setOnClickListener(v -> {
                if (null != listener) {
                    listener.onConfirm();
                }
                // Dismissal always follows the callback, even when no listener was set.
                dismiss();
            });
        }

        if (TextUtils.isEmpty(cancelText)) {
            centerLine.setVisibility(View.GONE);
            dialogCancel.setVisibility(View.GONE);
        } else {
            dialogCancel.setText(cancelText);
            dialogCancel.setTextColor(ContextCompat.getColor(getContext(), cancelTextColor == -1 ? R.color.wal_tv_black : cancelTextColor));
            dialogCancel.setOnClickListener(v -> {
                if (null != listener) {
                    listener.onCancel();
                }
                dismiss();
            });
        }
    }

    /**
     * Both methods have empty defaults, so a caller can implement only the one it needs.
     */
    public interface OnDialogClickListener {
        default void onConfirm() {
        }

        default void onCancel() {
        }
    }

    public static class Builder {
        private CommonDialog dialog;

        /**
         * The dialog is created at once, and each setter writes straight into its fields. Repeated
         * build calls return that same instance.
         */
        public Builder(Context context) {
            dialog = new CommonDialog(context);
        }

        public Builder setOnDialogClickListener(OnDialogClickListener listener) {
            dialog.listener = listener;
            return this;
        }

        public CommonDialog build() {
            return dialog;
        }

        public CommonDialog show() {
            CommonDialog build = build();
            build.show();
            return build;
        }

        public Builder setTitle(String str) {
            this.dialog.title = str;
            return this;
        }

        public Builder setTitle(int resId) {
            this.dialog.title = this.dialog.getContext().getString(resId);
            return this;
        }

        public Builder setMessage(String str) {
            this.dialog.message = str;
            return this;
        }

        public Builder setMessage(int resId) {
            this.dialog.message = this.dialog.getContext().getString(resId);
            return this;
        }

        public Builder setConfirmText(String str) {
            this.dialog.confirmText = str;
            return this;
        }

        public Builder setCancelText(String str) {
            this.dialog.cancelText = str;
            return this;
        }

        public Builder setConfirmTextColor(int color) {
            this.dialog.confirmTextColor = color;
            return this;
        }

        public Builder setCancelTextColor(int color) {
            this.dialog.cancelTextColor = color;
            return this;
        }
    }
}
