/*
 * Runs one MSA id request through MdidSdkHelper and receives its callback. The constructor checks
 * the CPU ABI, loads the native library on non-x86 devices and names the certificate asset after
 * the package. getDeviceIds loads that certificate, starts the SDK with this object as listener,
 * and onSupport gets the supplier. Certificate failure, an InitSdk failure and the listed error
 * codes call onSupport with a default IdSupplierImpl, so the OAID listener still hears back.
 */
package com.dalmevia.kds.core.utils;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class MSAHelper implements IIdentifierListener {
    /**
     * Static, so the constructor's <packageName>.cert.pem name is what every later call uses.
     */
    public static volatile String ASSET_FILE_NAME_CERT = "com.example.game.cert.pem";

    public static final String TAG = "MSAHelper#";

    public static final int HELPER_VERSION_CODE =  20240726;

    /**
     * Per instance, so each new helper loads the certificate again on its first request.
     */
    private boolean isCertInit = false;
    /**
     * False on x86, where onSupport skips the supplier and reports a null OAID.
     */
    private boolean isArchSupport = true;

    public boolean isSDKLogOn = true;

    /**
     * Shared by all instances and filled with System.nanoTime(), so their difference is in
     * nanoseconds.
     */
    public static long startTimeMillis;
    public static long endTimeMillis;

    /**
     * Returns the asset text with every line ending in '\n', or an empty string if it cannot be
     * read, which is then passed to InitCert.
     */
    private static String loadPemFromAssetFile(Context ctx, String assetName) {
        try (InputStream in = ctx.getAssets().open(assetName);
             BufferedReader br = new BufferedReader(new InputStreamReader(in))) {
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                builder.append(line).append('\n');
            }
            return builder.toString();
        } catch (Throwable throwable) {
            LogUtil.e(TAG, "loadPemFromAssetFile(...) called with error:" + throwable);
            return "";
        }
    }

    public MSAHelper(Context context,String libName) {
        LogUtil.d(TAG, "MSAHelper(...) Constructor Called");

        loadLibrary(libName);
        LogUtil.d(TAG, "isArchSupport = " + isArchSupport);
        LogUtil.d(TAG, "MSAHelper SDK version" + HELPER_VERSION_CODE);

        //使用包名区分证书名称
        ASSET_FILE_NAME_CERT = context.getPackageName() + ".cert.pem";
        LogUtil.d(TAG, "ASSET_FILE_NAME_CERT:" + ASSET_FILE_NAME_CERT);
    }

    public void getDeviceIds(Context context) {
        LogUtil.d(TAG, "getDeviceIds(...) called");
        // Asks for all three ids; endTimeMillis is set again here after the call, on top of the
        // set in onSupport.
        getDeviceIds(context, true, true, true);
        endTimeMillis = System.nanoTime();
    }

    public void getDeviceIds(Context context,
                             boolean isEnableOAID, boolean isEnableVAID, boolean isEnableAAID) {
        LogUtil.d(TAG, "getDeviceIds(...) called with [ " + isEnableOAID + " , " + isEnableVAID + " , " + isEnableAAID + " ]");

        //获取设备信息需要配置证书
        if (!isCertInit) {
            // A thrown error leaves isCertInit false, which sends control to the default-supplier
            // path below.
            try {
                startTimeMillis = System.nanoTime();

                isCertInit = MdidSdkHelper.InitCert(context,loadPemFromAssetFile(context,ASSET_FILE_NAME_CERT));
            } catch (Throwable e) {
                LogUtil.w(TAG, "MdidSdkHelper.InitCert(...) called with error:" + e);
            }
        }

        //默认一个实体 无法获取
        IdSupplierImpl _supplier = new IdSupplierImpl();

        // Without a certificate the SDK is never started; the default supplier still triggers the
        // callback.
        if (!isCertInit) {
            LogUtil.w(TAG, "MdidSdkHelper.InitCert Failed");
            onSupport(_supplier);
            return;
        } else {
            LogUtil.d(TAG, "MdidSdkHelper.InitCert Succeeded");
        }

        long timeout = 5000;
        try {
            // Passes 5000 ms; a failure is only logged and startup continues.
            MdidSdkHelper.setGlobalTimeout(timeout);
        } catch (Throwable ex) {
            LogUtil.w(TAG, "MdidSdkHelper.setGlobalTimeout(...) called with error:" + ex);
        }
        // Stays 0 if InitSdk throws; the default supplier is reported then, and the code falls
        // into the unknown-code branch, which only logs.
        int code = 0;
        try {
            code = MdidSdkHelper.InitSdk(context,
                    isSDKLogOn, isEnableOAID, isEnableVAID, isEnableAAID, this);
        } catch (Throwable ex) {
            LogUtil.w(TAG, "MdidSdkHelper.InitSdk(...) called with error:" + ex);
            onSupport(_supplier);
        } finally {
            // Logged in finally, so it prints even when InitSdk threw; the static end time may
            // still be from an earlier request.
            LogUtil.w(TAG, "Time Consume:" + (endTimeMillis - startTimeMillis));
        }
        // The listed error codes report the default supplier at once; per the logs, 1008614 leaves
        // the result to the SDK callback and 1008610 calls nothing here.
        LogUtil.d(TAG, "InitSdk#Code = " + code);
        // error codes fall back to the empty supplier
        if(code == 1008616){
            onSupport(_supplier);
        } else if(code == 1008612){
            onSupport(_supplier);
        } else if(code == 1008613){
            onSupport(_supplier);
        } else if(code == 1008611){
            onSupport(_supplier);
        } else if(code == 1008615){
            onSupport(_supplier);
        } else if(code == 1008614){
            // 结果会在回调中返回
            LogUtil.d(TAG, "code == InfoCode.INIT_INFO_RESULT_DELAY");
        } else if(code == 1008610){
            LogUtil.d(TAG, "code == InfoCode.INIT_INFO_RESULT_OK");
        } else {
            LogUtil.w(TAG, "getDeviceIds: unknown code: " + code);
        }
    }

    @Override
    public void onSupport(IdSupplier _supplier) {
        LogUtil.d(TAG, "onSupport(...) called");

        // A null supplier returns before the listener, so no callback happens in that case.
        if (_supplier == null) {
            LogUtil.w(TAG, "onSupport(...) called , supplier is null");
            return;
        }

        String oaid = "";

        try {
            String vaid = null;
            String aaid = null;

            boolean isSupported = false;
            boolean isLimited = false;
            // On x86 the supplier is never queried, as the native library was not loaded; all ids
            // stay null, so nothing is saved.
            if (isArchSupport) {
                isSupported = _supplier.isSupported();
                isLimited = _supplier.isLimited();

                oaid = _supplier.getOAID();
                vaid = _supplier.getVAID();
                aaid = _supplier.getAAID();
            } else {
                oaid = null;
            }

            LogUtil.d(TAG, "isSupported: " + isSupported + " , isLimited:" + isLimited);
            LogUtil.d(TAG, "oaid: " + oaid + " , vaid:" + vaid + " , aaid:" + aaid);
            //保存获取到的值
            MSADeviceIdUtil.getInstance().saveMSADeviceId(oaid, vaid, aaid);
        } catch (Throwable err) {
            // A failure while reading or saving is logged; the listener below still gets whatever
            // oaid was read.
            LogUtil.e(TAG, "onSupport(...) called with error:" + err);
        }

        endTimeMillis = System.nanoTime();

        //无论成功失败 都返回结果
        try {
            // The callback runs whether or not ids were found, and its own exceptions are dropped.
            if (MSADeviceIdUtil.getInstance().listener != null) {
                LogUtil.d(TAG, "callback OAID:" + oaid);
                MSADeviceIdUtil.getInstance().listener.onSuccess(oaid);
            }
        } catch (Throwable e) {
            //ignore
        }
    }

    /**
     * Reads ro.product.cpu.abi through SystemProperties.get by reflection, as that class is not in
     * the public SDK; the receiver passed to invoke is ignored because get is static.
     */
    private void loadLibrary(String libName) {
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method getMethod = systemPropertiesClass.getMethod("get", String.class, String.class);
            String os_arch = (String) getMethod.invoke(systemPropertiesClass, "ro.product.cpu.abi", "");

            if (os_arch != null
                    && os_arch.contains("x86")) {
                // Any ABI containing "x86", including x86_64, skips loading.
                isArchSupport = false;
            } else {
                isArchSupport = true;
                //x86架构下不加载库文件
                System.loadLibrary(libName);
            }
        } catch (Throwable e) {
            LogUtil.e(TAG, "loadLibrary(...) called with error:" + e);
            // If reflection or loading fails, the supplier is still queried later in onSupport.
            isArchSupport = true;
        }
    }
}
