/*
 * Stand-in for the MSA device-id SDK's com.bun.miitmdid.core.MdidSdkHelper: InitCert accepts a
 * valid X.509 PEM certificate; InitSdk then answers the listener at once with ids made once per
 * install and kept in the app's SharedPreferences, and returns INIT_INFO_RESULT_OK (1008610), or
 * INIT_ERROR_CERT_ERROR (1008616) without a certificate.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.pojo.IdSupplierImpl;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.UUID;

public class MdidSdkHelper {
    private static final int INIT_INFO_RESULT_OK = 1008610;
    private static final int INIT_ERROR_CERT_ERROR = 1008616;

    private static volatile boolean certOk;

    public static boolean InitCert(Context context, String pem) {
        try {
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
            cert.checkValidity();
            certOk = true;
        } catch (Exception e) {
            certOk = false;
        }
        return certOk;
    }

    /** InitSdk answers before returning, so no request can outlast the timeout. */
    public static void setGlobalTimeout(long timeout) {
    }

    public static int InitSdk(Context context, boolean isLogOn, boolean oaid, boolean vaid, boolean aaid,
                              IIdentifierListener listener) {
        if (!certOk) {
            return INIT_ERROR_CERT_ERROR;
        }
        SharedPreferences sp = context.getSharedPreferences("miitmdid_ids", Context.MODE_PRIVATE);
        IdSupplierImpl supplier = new IdSupplierImpl(true, false,
                oaid ? id(sp, "oaid") : "", vaid ? id(sp, "vaid") : "", aaid ? id(sp, "aaid") : "");
        listener.onSupport(supplier);
        return INIT_INFO_RESULT_OK;
    }

    private static synchronized String id(SharedPreferences sp, String key) {
        String value = sp.getString(key, null);
        if (value == null) {
            value = UUID.randomUUID().toString();
            sp.edit().putString(key, value).commit();
        }
        return value;
    }
}
