/*
 * Dialog offering WeChat Pay and Alipay for one product. initViews fills in the price and
 * description and connects three buttons to onClick. onClick ignores clicks that come within 1.5 s
 * of the last accepted one, starts the chosen payment bridge, and closes the dialog whichever
 * button was pressed. Back and outside taps are disabled, so the buttons are the only way to close
 * it.
 */
package com.dalmevia.kds.platform;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalmevia.kds.core.bridges.AliPayPluginBridge;
import com.dalmevia.kds.core.bridges.WXPayPluginBridge;
import com.dalmevia.kds.core.payment.FFProduct;
import com.dalmevia.kds.core.utils.LogUtil;
import com.dalmevia.kds.loginauth.LoginContainerActivity;
import com.dalmevia.kds.loginauth.utils.GetResUtils;
import com.drataro.commonsdk.common.widget.dialog.BaseDialog;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * KDS自定义支付弹出框
 * 提供了微信及支付宝两种第三方交易方式
 */
public class OtherPayDialog extends BaseDialog implements View.OnClickListener {

    private static final String TAG = "OtherPayDialog";
    private ImageView btn_close; //关闭弹出框
    private RelativeLayout btn_pay_wechat; //唤起微信支付
    private RelativeLayout btn_pay_alipay; //唤起支付宝支付

    private final Activity mActivity;
    private final FFProduct product;

    public OtherPayDialog(Activity mActivity, FFProduct product) {
        super(mActivity);
        this.mActivity = mActivity;
        this.product = product;
        // If a LoginContainerActivity instance exists, the dialog is registered with it through
        // setDialog.
        LoginContainerActivity loginActivity = LoginContainerActivity.getInstance();
        if (loginActivity != null) {
            loginActivity.setDialog(OtherPayDialog.this);
        }
    }

    @Override
    protected void initViews() {
        float priceInRmb = 0.0f; //RMB
        if (!TextUtils.isEmpty(product.getPrice())) {
            try {
                // The price is read as hundredths, so "600" becomes 6.0 and is shown in the China
                // locale currency format. An empty or non-numeric price shows as 0.
                priceInRmb = Float.parseFloat(product.getPrice()) / 100.0f;
            } catch (Throwable e) {
                priceInRmb = 0.0f;
            }
        }
        //其他支付显示RMB金额
        ((TextView) findViewById(GetResUtils.getId(mActivity, "other_pay_price_text"))).setText(NumberFormat.getCurrencyInstance(Locale.CHINA).format(priceInRmb));
        ((TextView) findViewById(GetResUtils.getId(mActivity, "other_pay_desc_text"))).setText(product.getDescription());

        btn_close = findViewById(GetResUtils.getId(mActivity, "btn_close"));
        btn_close.setOnClickListener(this);

        btn_pay_wechat = findViewById(GetResUtils.getId(mActivity, "btn_pay_wechat"));
        btn_pay_wechat.setOnClickListener(this);

        btn_pay_alipay = findViewById(GetResUtils.getId(mActivity, "btn_pay_alipay"));
        btn_pay_alipay.setOnClickListener(this);

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        if (isClickingTooFast()) return;

        // The close button only logs; like the other two buttons, it then reaches closeTheDialogUI
        // below.
        if (v == btn_close) {
            //关闭弹出框
            LogUtil.w(TAG, "pay cancelled");
        } else if (v == btn_pay_wechat) {
            //唤起微信和支付流程
            WXPayPluginBridge.getInstance().pay(mActivity, product);
        } else if (v == btn_pay_alipay) {
            //唤起支付宝和支付流程
            AliPayPluginBridge.getInstance().pay(mActivity, product);
        }
        closeTheDialogUI();
    }

    private void closeTheDialogUI() {
        try {
            cancel();
        } catch (Throwable e) {
            // do nothing
        }
    }


    private volatile long lastClickingTimestamp = 0L;

    /**
     * Accepts a click only when more than 1500 ms have passed since the last accepted one, and
     * rejected clicks do not move the timestamp. With clicks at 10000, 11000 and 11600 ms, the
     * first is accepted, the second ignored (1000 ms gap) and the third accepted (1600 ms gap).
     * The initial 0 lets the first click through.
     */
    public boolean isClickingTooFast() {
        long now = System.currentTimeMillis();
        if (now - lastClickingTimestamp > 1500L) { //1.5s后才可以再次点击
            lastClickingTimestamp = now;
            return false;
        }
        return true;
    }

    //弹出框布局名
    @Override
    protected String currentContentViewLayoutName() {
        return "ff_other_pay_dialog";
    }

}
