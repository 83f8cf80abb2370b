/*
 * Configures TLS on an OkHttpClient.Builder and returns the same builder for chaining. The builder
 * is either left unchanged, or given a socket factory whose trust comes from a given KeyStore.
 * When a client KeyStore and password are both supplied, it also presents a client certificate for
 * mutual TLS.
 */
package com.drataro.commonsdk.net;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class HttpsFactory {

    /**
     * Leaves the builder untouched, so the platform's default TLS settings apply.
     */
    public static OkHttpClient.Builder getDefaultSslConfig(OkHttpClient.Builder builder) {
        return builder;
    }

    public static OkHttpClient.Builder getCustomSslConfig(OkHttpClient.Builder builder, KeyStore trustStore, KeyStore keyStoreClient,  String passwordClient)
            throws Exception {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(trustStore);
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustManagers, new SecureRandom());
        // Assumes the first trust manager is an X509TrustManager; OkHttp needs it alongside the
        // socket factory.
        builder.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManagers[0]);
        // 提供客户端证书时启用双向认证
        if (keyStoreClient != null && passwordClient != null) {
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStoreClient, passwordClient.toCharArray());
            KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();
            // Re-initialises the same context with key managers, and the next line replaces the
            // socket factory set above.
            sslContext.init(keyManagers, trustManagers, new SecureRandom());
            builder.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManagers[0]);
        }
        return builder;
    }
}
