/*
 * Decides whether a consent dialog must be shown, shows it on the UI thread and spreads the
 * outcome. Consent is read from shared preferences and AppUtil flags, and static volatile booleans
 * cache them: once a cached value is true, storage is no longer read. Each entry point first asks
 * checkIfShowGDPRPolicyDialog. When consent is already on record it reports agreement at once.
 * Otherwise it opens a dialog whose buttons notify the registered IAgreeListeners and the caller's
 * listener, and agreement saves the shown flag. Further helpers read the SIM country code and
 * locale, and can replace the app-wide locale.
 */
package com.dalmevia.kds.gdpr.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dalmevia.kds.core.BiReportUtil;
import com.drataro.commonsdk.utils.sp.SharePreferenceHelper;
import com.dalmevia.kds.core.utils.AppUtil;
import com.dalmevia.kds.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GDPRController {

    /**
     * Set by showGDPRDialog(Activity, String). doReport builds its JSON message only when this is
     * non-empty.
     */
    public static String mMsgReceiverName = "";
    /**
     * Cache for checkIfGDPRAgreed. A true value stays for the life of the process, while a false
     * value makes the next call read storage again.
     */
    private static volatile boolean bUserAgreed = false;
    /**
     * Cache for getNotEuHasShowDialog. setNotEuHasShowDialog writes only the preference, so a
     * stored true reaches this field on the next read.
     */
    private static volatile boolean bNotEuHasShowDialog = false;
    /**
     * Cache for checkIfUploadData, with the same one-way rule: once true it is never recomputed.
     */
    private static volatile boolean bGdprEnable = false;
    private static volatile boolean bIsOldUser = false;

    private static volatile boolean bUserAgreedPolicyUpdates = false;
    private static volatile boolean bUserAgreedAdStayInformedUpdates = false;

    /**
     * Set by init. Every method that needs it calls init with its own argument while it is still
     * null, so the first context passed fixes it.
     */
    public static Context sContext = null;
    private static GDPRController mInst = null;
    /**
     * One field per dialog type. Each show method dismisses a still-showing dialog before
     * replacing it, so at most one of each type is visible.
     */
    private static PolicyDialog mPolicyDialog = null;
    private static GDPRPolicyDialog mGDPRPolicyDialog = null;
    private static GDPRCancelDialog mGDPRCancelDialog = null;

    /**
     * Passed as the state to the dialog constructors. Every flow in this class passes FROM_SPLASH.
     */
    public final static int FROM_SPLASH = 1, FROM_MAIN_PAGE = 2,FROM_SETTING = 3;

    /**
     * Duplicates are kept, so a listener registered twice hears each outcome twice; only
     * showGDPRDialog's listener variant removes its own listener again.
     */
    private static List<IAgreeListener> mListeners = new ArrayList<IAgreeListener> ();

    public static void setReport(IReport report){
        mUserReporter = report;
    }

    /**
     * Calls every registered listener in insertion order and skips null entries, which
     * addAgreeListener accepts.
     */
    public static void callbackAgreeListener(boolean agree){
        for(IAgreeListener l : mListeners){
            if(l != null) l.onGDPRAgreed(agree);
        }
    }

    public static void addAgreeListener(IAgreeListener listener){
        mListeners.add(listener);
    }

    public static void init(Context context){
        // Keeps the application context, not the given one, so a passed Activity is not held by
        // this static field.
        sContext = context.getApplicationContext();
    }

    public static void setNotEuHasShowDialog(Context context, boolean hasshow){
        if(sContext == null){
            init(context);
        }

        // Only the stored preference changes; the context argument matters only for init.
        SharePreferenceHelper.setBoolean("not_eu_have_show_dialog", hasshow);
    }

    public static boolean getNotEuHasShowDialog(Context context){
        // A cached true returns at once. Otherwise the preference is read, default false, and the
        // cache is updated.
        if(bNotEuHasShowDialog) return true;

        if(sContext == null) init(context);

        bNotEuHasShowDialog = SharePreferenceHelper.getBoolean("not_eu_have_show_dialog", false);

        return bNotEuHasShowDialog;
    }

    public static boolean checkIfGDPRAgreed(Context context){
        if(bUserAgreed) return true;

        if(sContext == null) init(context);

        // Agreed only when both AppUtil flags are true. For example, policy true and ad false
        // gives false, and the next call reads both flags again.
        bUserAgreed = (AppUtil.GetIfGDPRAgreedPolicyUpdates() && AppUtil.GetIfGDPRAgreedAdStayInformed());

        return bUserAgreed;
    }

    /**
     * Sets both flags that checkIfGDPRAgreed requires, so its next call returns true and fills the
     * cache.
     */
    public static void setGDPRAgreed(Context context) {
        AppUtil.SetIfGDPRAgreedPolicyUpdates(true);
        AppUtil.SetIfGDPRAgreedAdStayInformed(true);
    }

    /**
     * Saves the policy consent under the flag that CpsSdk.showGdpr and
     * checkIfShowGDPRPolicyDialog read, so an agreed player is not asked again.
     */
    public static void setPolicyAgreed(Context context) {
        AppUtil.SetIfGDPRAgreedPolicyUpdates(true);
    }

    public static boolean checkIfShowGDPRPolicyDialog(Context context) {
        // The dialog is skipped only when stored policy-update consent and the shown flag are both
        // true. If consent is stored but the flag was never saved, the dialog still shows.
        if(AppUtil.GetIfGDPRAgreedPolicyUpdates() && getNotEuHasShowDialog(context)) {
            LogUtil.d("gdpr", "checkIfShowGDPRPolicyDialog  Not CN has gdpr consent");
            return false;
        }

        return true;
    }

    public static boolean checkIfUploadData(Context context) {
        // Once true the value is kept. While false it is recomputed from checkIfGDPRAgreed on
        // every call.
        if(bGdprEnable) return bGdprEnable;
        bGdprEnable = checkIfGDPRAgreed(context);
        return bGdprEnable;
    }

    /**
     * Dismisses and clears each dialog that is currently showing. A dialog that exists but is not
     * showing keeps its reference.
     */
    public void releaseGDPRDialogs() {
        if(mPolicyDialog != null && mPolicyDialog.isShowing()) {
            mPolicyDialog.dismiss();
            mPolicyDialog = null;
        }
        if(mGDPRPolicyDialog != null && mGDPRPolicyDialog.isShowing()) {
            mGDPRPolicyDialog.dismiss();
            mGDPRPolicyDialog = null;
        }
        if(mGDPRCancelDialog != null && mGDPRCancelDialog.isShowing()) {
            mGDPRCancelDialog.dismiss();
            mGDPRCancelDialog = null;
        }
    }

    /**
     * Dismisses a showing dialog of this type, then builds a fresh one. Touches outside the new
     * dialog do not close it, so the answer arrives through the listener's buttons. Showing a
     * dialog requires the UI thread, which the entry points ensure with runOnUiThread.
     */
    public static void showGDPRPolicyAndAdStayInformedDialog(Activity activity, final IGDPRDialogListener dialogListener, int state) {
        if(mGDPRPolicyDialog != null && mGDPRPolicyDialog.isShowing()) {
            mGDPRPolicyDialog.dismiss();
        }
        mGDPRPolicyDialog = new GDPRPolicyDialog(activity, state);
        mGDPRPolicyDialog.setDialogListener(dialogListener);
        mGDPRPolicyDialog.setCanceledOnTouchOutside(false);
        mGDPRPolicyDialog.show();
    }

    public static void showPolicyDialog(Activity activity, final IGDPRDialogListener dialogListener, int state) {
        if(mPolicyDialog != null && mPolicyDialog.isShowing()) {
            mPolicyDialog.dismiss();
        }
        mPolicyDialog = new PolicyDialog(activity, state);
        mPolicyDialog.setDialogListener(dialogListener);
        mPolicyDialog.setCanceledOnTouchOutside(false);
        mPolicyDialog.show();
    }

    /**
     * Repeats the steps of showGDPRPolicyAndAdStayInformedDialog on the same field, so each
     * replaces a dialog shown by the other.
     */
    public static void showGDPRAdStayInformedDialog(Activity activity, final IGDPRDialogListener dialogListener, int state) {
        if(mGDPRPolicyDialog != null && mGDPRPolicyDialog.isShowing()) {
            mGDPRPolicyDialog.dismiss();
        }
        mGDPRPolicyDialog = new GDPRPolicyDialog(activity, state);
        mGDPRPolicyDialog.setDialogListener(dialogListener);
        mGDPRPolicyDialog.setCanceledOnTouchOutside(false);
        mGDPRPolicyDialog.show();
    }

    /**
     * Kept in its own field, so it can sit alongside a policy dialog rather than replacing it.
     */
    public static void showGDPRCancelDialog(Activity activity, final IGDPRDialogListener dialogListener, int state) {
        if(mGDPRCancelDialog != null && mGDPRCancelDialog.isShowing()) {
            mGDPRCancelDialog.dismiss();
        }
        mGDPRCancelDialog = new GDPRCancelDialog(activity, state);
        mGDPRCancelDialog.setDialogListener(dialogListener);
        mGDPRCancelDialog.setCanceledOnTouchOutside(false);
        mGDPRCancelDialog.show();
    }

    /**
     * With consent on record it reports agreement synchronously on the calling thread, with no
     * dialog. Otherwise it posts the dialog to the UI thread and returns before the user answers.
     * A null activity returns without any callback.
     */
    public static void UnityshowGDPRDialog(final Activity activity, final IGDPRDialogListener listener) {
        if(activity == null) return;

        if(sContext == null) init(activity);

        if(!checkIfShowGDPRPolicyDialog(activity)) {
            TextUtils.isEmpty(mMsgReceiverName);

            callbackAgreeListener(true);
            setDoReport(true);
            if(listener != null) {
                listener.onPositiveClick();
            }

            return;
        }

        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        GDPRController.showGDPRPolicyAndAdStayInformedDialog(activity, new IGDPRDialogListener() {
                            @Override
                            public void onPositiveClick() {
                                TextUtils.isEmpty(mMsgReceiverName);

                                callbackAgreeListener(true);
                                setDoReport(true);
                                // Only the positive path saves the shown flag, so after a refusal
                                // the next call shows the dialog again.
                                setNotEuHasShowDialog(sContext, true);
                                // Only this flow sets the BI flag. The privacy and showGDPRDialog
                                // flows leave it untouched.
                                BiReportUtil.getInstance().reportPrivacyTermsAgreed = true;

                                if(listener != null) {
                                    listener.onPositiveClick();
                                }
                            }
                            @Override
                            public void onNegativeClick() {
                                TextUtils.isEmpty(mMsgReceiverName);

                                callbackAgreeListener(false);
                                setDoReport(false);
                                if(listener != null) {
                                    listener.onNegativeClick();
                                }
                            }
                        }, FROM_SPLASH);
                    }
                }
        );
    }

    /**
     * There is no stored-consent check here, so a non-null activity always gets the privacy
     * dialog. Agreeing still saves the same shown flag that checkIfShowGDPRPolicyDialog reads.
     */
    public static void UnityShowPrivacyDialog(final Activity activity, final IGDPRDialogListener listener) {
        if(activity == null) return;

        if(sContext == null) init(activity);

        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        GDPRController.showPolicyDialog(activity, new IGDPRDialogListener() {
                            @Override
                            public void onPositiveClick() {
                                TextUtils.isEmpty(mMsgReceiverName);

                                callbackAgreeListener(true);
                                setDoReport(true);
                                setNotEuHasShowDialog(sContext, true);

                                if(listener != null) {
                                    listener.onPositiveClick();
                                }
                            }
                            @Override
                            public void onNegativeClick() {
                                TextUtils.isEmpty(mMsgReceiverName);

                                callbackAgreeListener(false);
                                setDoReport(false);
                                if(listener != null) {
                                    listener.onNegativeClick();
                                }
                            }
                        }, FROM_SPLASH);
                    }
                }
        );
    }

    /**
     * Stores objName for doReport first, then follows UnityshowGDPRDialog's flow with no caller
     * listener. The outcome reaches only the registered IAgreeListeners.
     */
    public static void showGDPRDialog(final Activity activity, final String objName) {
        if(activity == null) return;

        if(sContext == null) init(activity);

        mMsgReceiverName = objName;

        if(!checkIfShowGDPRPolicyDialog(activity)) {
            TextUtils.isEmpty(mMsgReceiverName);

            callbackAgreeListener(true);
            setDoReport(true);

            return;
        }

        activity.runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    GDPRController.showGDPRPolicyAndAdStayInformedDialog(activity, new IGDPRDialogListener() {
                        @Override
                        public void onPositiveClick() {
                            TextUtils.isEmpty(mMsgReceiverName);

                            callbackAgreeListener(true);
                            setDoReport(true);
                            setNotEuHasShowDialog(sContext, true);
                        }
                        @Override
                        public void onNegativeClick() {
                            TextUtils.isEmpty(mMsgReceiverName);

                            callbackAgreeListener(false);
                            setDoReport(false);
                        }
                    }, FROM_SPLASH);
                }
            }
        );
    }

    /**
     * Registers the listener before the check, so it hears the immediate agreement too, and
     * removes it once it has heard this call's answer. This variant shows the dialog without
     * runOnUiThread, so it must be called on the UI thread.
     */
    public static void showGDPRDialog(final Activity activity, final IAgreeListener listener) {
        if(activity == null) return;

        if(sContext == null) init(activity);

        addAgreeListener(listener);

        if(!checkIfShowGDPRPolicyDialog(activity)) {
            callbackAgreeListener(true);
            mListeners.remove(listener);
            setDoReport(true);

            return;
        }

        showGDPRPolicyAndAdStayInformedDialog(activity, new IGDPRDialogListener() {
            @Override
            public void onPositiveClick() {
                callbackAgreeListener(true);
                mListeners.remove(listener);
                setDoReport(true);
                setNotEuHasShowDialog(sContext, true);
            }

            @Override
            public void onNegativeClick() {
                callbackAgreeListener(false);
                mListeners.remove(listener);
                setDoReport(false);
            }
        }, FROM_SPLASH);
    }

    // Intentionally does nothing.
    public static void setDoReport(boolean isAgree) {
    }

    public static IReport mUserReporter = null;
    /**
     * Logs each report and forwards it to the reporter set by setReport, if any.
     */
    public static IReport mReport = new IReport() {
        @Override
        public void doReport(String tableName, String data) {
            LogUtil.d("gdpr","tableName:" + tableName + "   data:" + data);

            if(!TextUtils.isEmpty(mMsgReceiverName)){
                JSONObject msg = new JSONObject();
                try {
                    msg.put("tableName", tableName);
                    msg.put("data", data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if(mUserReporter != null) {
                mUserReporter.doReport(tableName, data);
            }
        }
    };

    public static String getMCC(Context context) {
        if(context == null) return null;

        TelephonyManager telephonyManager =  (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator returns the mobile country code followed by the network code. The first
        // three characters are the country code, and any shorter string gives null.
        String imsi = telephonyManager.getSimOperator();
        if(imsi != null && imsi.length() >= 3) {
            return imsi.substring(0, 3);
        }

        return null;
    }

    public static int getMCCInt(Context context) {
        String mcc = getMCC(context);

        // -1 means no code: a null context, a missing or short operator string, or non-numeric
        // digits all return it.
        if(TextUtils.isEmpty(mcc)) return -1;
        int mccInt = -1;
        try{
            mccInt = Integer.parseInt(mcc);
        } catch(NumberFormatException e) {

        }

        return mccInt;
    }

    public static String getLanguage(Context context) {
        if(context == null || context.getResources() == null) return null;
        if(context.getResources().getConfiguration() == null) return null;
        // Reads the current resource configuration, which setLanguage can overwrite through the
        // application context.
        Locale locale = context.getResources().getConfiguration().locale;

        if(locale != null) return locale.getLanguage();
        return null;
    }

    public static String getCountry(Context context) {
        if(context == null || context.getResources() == null) return null;
        if(context.getResources().getConfiguration() == null) return null;
        Locale locale = context.getResources().getConfiguration().locale;

        if(locale != null) return locale.getCountry();
        return null;
    }

    /**
     * Only stored and returned; no other method in this class reads it.
     */
    private static boolean DEBUG = false;

    public static void setDebug(boolean isDebug) {
        DEBUG = isDebug;
    }

    public static boolean isDebug() {
        return DEBUG;
    }

    /**
     * Replaces the locale on the application context's resources, so later lookups through
     * sContext use it. For example, ("de", "AT") gives the locale de_AT. It returns quietly if the
     * resources or configuration are null.
     */
    public static void setLanguage(Context context, String language, String country){
        LogUtil.d("gdpr","setLanguage   language:" + language + "    country:" + country);

        if(sContext == null) init(context);

        Resources resources = sContext.getResources();
        if(resources == null) return;
        Configuration configuration = resources.getConfiguration();
        if(configuration == null) return;

        configuration.locale = new Locale(language, country);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Implemented by mReport, and by the reporter that setReport installs, which mReport forwards
     * to.
     */
    public interface IReport{
        void doReport(String tableName, String data);
    }

    /**
     * Called by callbackAgreeListener with true on agreement and false on refusal.
     */
    public interface IAgreeListener{
        void onGDPRAgreed(boolean isAgree);
    }
}
