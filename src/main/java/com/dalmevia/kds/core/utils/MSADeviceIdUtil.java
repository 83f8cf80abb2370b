/*
 * Holds process-wide state for the MSA ids OAID, VAID and AAID. initMSA loads the native library
 * and records the Application. getDeviceIds hands that Application to a new MSAHelper, whose
 * callback stores results through saveMSADeviceId. initMSA must run first, since the other calls
 * do nothing or return empty values while application is null.
 */
package com.dalmevia.kds.core.utils;

import android.app.Application;
import android.text.TextUtils;

import com.drataro.commonsdk.utils.sp.SharePreferenceHelper;

import java.util.HashMap;

public class MSADeviceIdUtil {
    private static final String TAG = "MSADeviceIdUtil#";
    private static final String mLib = "msaoaidsec";

    /**
     * These serve as preference keys and as the keys of the map getMSADeviceId returns.
     */
    public static final String OAID = "MSA_OAID";
    public static final String VAID = "MSA_VAID";
    public static final String AAID = "MSA_AAID";

    private static volatile MSADeviceIdUtil instance;
    /**
     * Set only after a successful load, so a failed load is tried again on the next initMSA.
     */
    private static volatile boolean mLibLoadedSuccessfully;

    private static volatile Application application;

    public volatile onOAIDListener listener;

    public static synchronized MSADeviceIdUtil getInstance() {
        if (instance == null) {
            instance = new MSADeviceIdUtil();
        }
        return instance;
    }

    /**
     * 初始化MSA SDK
     */
    public static void initMSA(Application app) {
        LogUtil.d(TAG, "initMSA(...) called");

        //load only success once
        if (mLibLoadedSuccessfully) {
            LogUtil.w(TAG, "already successfully loaded msaoaidsec so library before");
            return;
        }
        try {
            System.loadLibrary(mLib);
            LogUtil.d(TAG, "successfully loaded " + mLib + " so library");
            mLibLoadedSuccessfully = true;
        } catch (Throwable e) {
            LogUtil.e(TAG, "initMSA(...) called with error:" + e);
        }
        // Reached on the first successful load or a failed one; after an earlier success the early
        // return keeps the previous Application.
        application = app;
    }

    public void getDeviceIds() {
        LogUtil.d(TAG, "getDeviceIds() called");

        if (application == null) {
            LogUtil.e(TAG, "getDeviceIds() called with error: Application instance is null");
            return;
        }

        // A new helper per call, so certificate setup runs again every time.
        MSAHelper msaHelper = new MSAHelper(application, mLib);
        msaHelper.getDeviceIds(application);
    }

    public synchronized void saveMSADeviceId(String oaid, String vaid, String aaid) {
        LogUtil.d(TAG, "saveMSADeviceId() called");

        if (application == null) {
            return; // Can't proceed without valid context
        }

        // Save OAID if not empty
        if (!TextUtils.isEmpty(oaid)) {
            FFDevice.setOAID(oaid);
            SharePreferenceHelper.setString(OAID, oaid);
        }
        // Save VAID if not empty
        if (!TextUtils.isEmpty(vaid)) {
            SharePreferenceHelper.setString(VAID, vaid);
        }
        // Save AAID if not empty
        if (!TextUtils.isEmpty(aaid)) {
            SharePreferenceHelper.setString(AAID, aaid);
        }
    }


    public synchronized HashMap<String, String> getMSADeviceId() {
        HashMap<String, String> params = new HashMap<>();
        String oaid = "";
        String vaid = "";
        String aaid = "";

        // Without initMSA, all three entries come back as empty strings.
        if (application != null) {
            oaid = SharePreferenceHelper.getString(OAID, "");
            vaid = SharePreferenceHelper.getString(VAID, "");
            aaid = SharePreferenceHelper.getString(AAID, "");
        }

        params.put(OAID, oaid);
        params.put(VAID, vaid);
        params.put(AAID, aaid);
        return params;
    }

    public void setOAIDListener(onOAIDListener listener) {
        this.listener = listener;
    }

    public interface onOAIDListener {
        void onSuccess(String id);
    }
}
