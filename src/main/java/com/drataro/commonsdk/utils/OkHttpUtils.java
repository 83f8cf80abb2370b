/*
 * Sends synchronous JSON POST and query-string GET requests over OkHttp and returns the response
 * body as a string, or null on failure. Requests go through one of two lazily built shared
 * clients: a default one with 15-second timeouts, or a second one built the first time a caller
 * asks for a longer timeout. Both clients resolve host names with XDns, which bounds each lookup
 * by a timeout. After each completed call, the static fields http_status, cost and url hold
 * details of the latest request and are shared by all callers and threads. POST bodies are built
 * by merging caller values over the common fields from WalleAppData.
 */
package com.drataro.commonsdk.utils;

import com.drataro.commonsdk.data.WalleAppData;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Dns;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpUtils {
    private static final String TAG = "OkHttpUtils";

    /**
     * Default client with 15-second connect, read and write timeouts, built on first use by
     * client().
     */
    private static OkHttpClient _client = null;
    /**
     * Client for timeouts longer than the default, built on first use by client(long).
     */
    private static OkHttpClient __client = null;

    private static final long CONNECT_TIME_OUT = 15000;  //单位为毫秒
    private static final long READ_TIME_OUT = 15000;
    private static final long WRITE_TIME_OUT = 15000;
    public static final long LONG_TIMEOUT = 30000;

    /**
     * Written by every request that completes, so they only describe the most recent one across
     * all threads. url is set only by the POST path, before the call is made.
     */
    public static String http_status, cost, url;

    /**
     * Double-checked creation under the class lock; the builder runs once, and every later call
     * returns the same instance.
     */
    private static OkHttpClient client() {
        if (null == _client) {
            synchronized (OkHttpUtils.class) {
                if (null == _client) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder = enableTls12OnPreLollipop(builder);
                    _client = builder.connectTimeout(CONNECT_TIME_OUT, TimeUnit.MILLISECONDS)
                            .readTimeout(READ_TIME_OUT, TimeUnit.MILLISECONDS)
                            .writeTimeout(WRITE_TIME_OUT, TimeUnit.MILLISECONDS)
                            .dns(new XDns(PARSE_DNS_TIMEOUT))
                            .build();
                }
            }
        }
        return _client;
    }

    /**
     * The one timeout value is used for connect, read, write and DNS. Once the client exists,
     * later calls return the cached instance, so only the value passed when it was first built
     * takes effect.
     */
    private static OkHttpClient client(long timeout) {
        if (null == __client) {
            synchronized (OkHttpUtils.class) {
                if (null == __client) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder = enableTls12OnPreLollipop(builder);
                    __client = builder.connectTimeout(timeout, TimeUnit.MILLISECONDS)
                            .readTimeout(timeout, TimeUnit.MILLISECONDS)
                            .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                            .dns(new XDns(timeout))
                            .build();
                }
            }
        }
        return __client;
    }

    /**
     * 同步post请求
     */
    public static String syncPostRequest(String url, Map<String, Object> map) {
        // The map goes through getPostJsonData, so the body carries the WalleAppData fields plus
        // the caller's entries.
        return syncPostRequest(url,
                getPostJsonData(map));
    }

    /**
     * 同步post请求
     */
    public static String syncPostRequest(String url, JSONObject jsonObject) {
        // CONNECT_TIME_OUT is not greater than itself, so this overload always uses the default
        // client.
        return syncPostRequest(url, jsonObject, CONNECT_TIME_OUT);
    }

    public static String syncGetRequest(String url, String jsonObject) {
        // The JSON text is turned into a query map by WalleUtils.jsonToMap and sent with the
        // default timeout.
        return syncGetRequest(url, WalleUtils.jsonToMap(jsonObject), CONNECT_TIME_OUT);
    }

    /**
     * 同步post请求
     */
    public static String syncPostRequest(String url, JSONObject jsonObject, long timeout) {
        LogUtils.d(TAG, "syncPostRequest,url=" + url + ",data=" + jsonObject.toString());
        // Start time for cost, which spans the request, the wait for the response and the reading
        // of the body.
        long startTime = System.currentTimeMillis();
        OkHttpUtils.url = url;
        MediaType type = MediaType.parse("application/json");
        RequestBody body = null;
        body = RequestBody.create(type, jsonObject.toString().getBytes());
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        try {
            String result = null;
            Response response;
            // A timeout of LONG_TIMEOUT, 30000, exceeds 15000 and selects the long client. A value
            // of 15000 or less, even 5000, selects the default client and so still gets 15-second
            // timeouts.
            if (timeout > CONNECT_TIME_OUT) {
                response = client(timeout).newCall(request).execute();
                LogUtils.d(TAG, "timeout > CONNECT_TIME_OUT");
            } else {
                response = client().newCall(request).execute();
                LogUtils.d(TAG, "timeout <= CONNECT_TIME_OUT");
            }
            LogUtils.d(TAG, "response.code() = " + response.code());
            // A non-2xx response, or one without a body, leaves result null, but its status code
            // and cost are still recorded below.
            if (response.isSuccessful() && response.body() != null) {
                result = response.body().string();
                LogUtils.d(TAG, "isSuccessful url=" + url + ",result = " + result + ",response.code() = " + response.code());
            } else {
                LogUtils.d(TAG, "! isSuccessful");
                if (response.body() != null) {
                    response.body().close();
                }
            }
            http_status = String.valueOf(response.code());
            cost = String.valueOf(System.currentTimeMillis() - startTime);
            return result;

        } catch (Exception exception) {
            exception.printStackTrace();
            LogUtils.d(TAG, "syncPostRequest,Exception");
        }

        return null;
    }

    /**
     * 同步get请求
     */
    public static String syncGetRequest(String url, Map<String, Object> map, long timeout) {
        LogUtils.d(TAG, "syncGetRequest,url=" + url + ",data=" + map.toString());
        long startTime = System.currentTimeMillis();
        // HttpUrl.parse gives null for a string that is not an http or https URL, so url must be a
        // valid URL before the try block is reached.
        HttpUrl httpUrl = HttpUrl.parse(url).newBuilder().build();
        HttpUrl.Builder builder = httpUrl.newBuilder();
        // Every key and value is cast to String, so the map must hold only String values. Each
        // entry is appended as an encoded query parameter, after any query already in url.
        Iterator iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry mapItem = (Map.Entry) iterator.next();
            builder.addQueryParameter((String) mapItem.getKey(), (String) mapItem.getValue());
        }
        String strUrl = builder.build().toString();
        LogUtils.i("Request URL===" + strUrl);
        Request request = new Request.Builder()
                .url(strUrl)
                .get()
                .build();
        try {
            String result = null;
            Response response;
            if (timeout > CONNECT_TIME_OUT) {
                response = client(timeout).newCall(request).execute();
                LogUtils.d(TAG, "timeout > CONNECT_TIME_OUT");
            } else {
                response = client().newCall(request).execute();
                LogUtils.d(TAG, "timeout <= CONNECT_TIME_OUT");
            }
            LogUtils.d(TAG, "response.code() = " + response.code());
            // Same outcome rules as the POST path: only a successful response with a body yields a
            // non-null result.
            if (response.isSuccessful() && response.body() != null) {
                result = response.body().string();
                LogUtils.d(TAG, "isSuccessful url=" + url + ",result = " + result + ",response.code() = " + response.code());
            } else {
                LogUtils.d(TAG, "! isSuccessful");
                if (response.body() != null) {
                    response.body().close();
                }
            }
            http_status = String.valueOf(response.code());
            cost = String.valueOf(System.currentTimeMillis() - startTime);
            return result;

        } catch (Exception exception) {
            exception.printStackTrace();
            LogUtils.d(TAG, "syncGetRequest,Exception");
        }

        return null;
    }

    /**
     * 组装post必要的参数
     */
    public static JSONObject getPostJsonData(Map<String, Object> map) {
        // Starts from the object returned by WalleAppData.toJSON() and writes each caller entry
        // into it. JSONObject.put replaces an existing key, so a caller key with the same name as
        // a common field wins.
        JSONObject jsonObject = WalleAppData.toJSON();
        Iterator iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            try {
                jsonObject.put(key, map.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * DNS timeout for the default client, matching its 15-second connect timeout.
     */
    private static final long PARSE_DNS_TIMEOUT = 15 * 1000L;
    /**
     * Resolves host names through the system resolver, but bounds each lookup by the given timeout
     * so that a stalled resolver cannot block a request without limit.
     */
    private static class XDns implements Dns {
        private long timeout;
        public XDns(long timeout) {
            this.timeout = timeout;
        }

        @Override
        public List<InetAddress> lookup(final String hostname) throws UnknownHostException {
            if (hostname == null) {
                throw new UnknownHostException("hostname == null");
            }

            try {
                FutureTask<List<InetAddress>> task = new FutureTask<>(new Callable<List<InetAddress>>() {
                    @Override
                    public List<InetAddress> call() throws Exception {
                        return Arrays.asList(InetAddress.getAllByName(hostname));
                    }
                });
                // Each lookup runs on its own new thread, and the caller waits on the FutureTask
                // for at most timeout milliseconds.
                new Thread(task).start();
                return task.get(timeout, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                // Timeout, interruption and an unknown host all become an UnknownHostException
                // with the original cause attached, which is the exception type OkHttp expects
                // from Dns.lookup.
                UnknownHostException unknownHostException = new UnknownHostException("Broken system behaviour for dns lookup of " + hostname);
                unknownHostException.initCause(e);
                throw unknownHostException;
            }
        }
    }

    /**
     * Returns the platform's default X509 trust manager. It requires the factory to yield exactly
     * one manager of that type and throws IllegalStateException otherwise.
     */
    private static X509TrustManager getDefaultTrustManager() {
        TrustManagerFactory trustManagerFactory = null;
        try {
            trustManagerFactory = TrustManagerFactory.getInstance(
                    TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:"
                        + Arrays.toString(trustManagers));
            }
            return (X509TrustManager) trustManagers[0];
        } catch (GeneralSecurityException e) {
            throw new AssertionError(); // The system has no TLS. Just give up.
        }
    }

    /**
     * Returns the builder it is given with no changes, so both clients use OkHttp's default TLS
     * setup.
     */
    public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
        return client;
    }


    /**
     * Sets the preferred TLS version.
     */
    private static class Tls12SocketFactory extends SSLSocketFactory {
        /**
         * Every socket-creating method forwards to this factory and then passes the result through
         * patch, so all created sockets get the same protocol restriction.
         */
        final SSLSocketFactory delegate;
        private final static String[] TLS_SUPPORT_VERSION = {"TLSv1.2"};

        public Tls12SocketFactory(SSLSocketFactory base) {
            this.delegate = base;
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return delegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose)
                throws IOException {
            return patch(delegate.createSocket(s, host, port, autoClose));
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
            return patch(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
                throws IOException, UnknownHostException {
            return patch(delegate.createSocket(host, port, localHost, localPort));
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return patch(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress,
                                   int localPort) throws IOException {
            return patch(delegate.createSocket(address, port, localAddress, localPort));
        }

        /**
         * Only SSL sockets are changed; each one has TLSv1.2 set as its only enabled protocol.
         * Other sockets pass through untouched.
         */
        private Socket patch(Socket s) {
            if (s instanceof SSLSocket) {
                ((SSLSocket) s).setEnabledProtocols(TLS_SUPPORT_VERSION);
            }
            return s;
        }
    }
}
