/*
 * Adds signing headers to every outgoing OkHttp request that has a body. It reads the body bytes,
 * turns them into a hex string, and stamps app, channel, timestamp, nonce and session headers. A
 * non-empty body also gets an HMAC signature built by sign. Bootstrap calls carry the raw body as
 * hex instead of its SHA-256 digest. When the FF_SDK_VERSION_CODE meta-data is empty or absent,
 * bootstrap calls also carry a proof header from proof, which hashes, shuffles and XORs
 * identifying values. The session key and id in ApiUtils feed the signature and session header,
 * and the request proceeds with a body rebuilt from the bytes that were hashed.
 */
package com.drataro.commonsdk.net.interceptor;

import android.text.TextUtils;
import android.util.Base64;

import com.drataro.commonsdk.common.DataEncoders;
import com.drataro.commonsdk.common.UUIDUtils;
import com.drataro.commonsdk.net.ApiUtils;
import com.drataro.commonsdk.utils.AppUtils;
import com.drataro.commonsdk.utils.Logger;
import com.drataro.commonsdk.utils.MetaDataUtils;
import com.drataro.commonsdk.utils.SdkConfigManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

/**
 * 请求头拦截器
 */
public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept( Chain chain) throws IOException {
        //获取请求内容
        Request request = chain.request();
        RequestBody body = request.body();
        String url = request.url().toString();
        // Requests without a body, such as a plain GET, pass through with no SDK headers at all.
        if (body==null){
            return chain.proceed(request);
        }
        byte[] rawBytes = getBodyBytes(body);
        String hexBody;
        // Bootstrap URLs use the whole body as hex, and all others use the hex SHA-256 digest. If
        // the digest fails, hexBody is left empty and the signature is still computed over it.
        if (url.contains("auth/bootstrap")){
            hexBody = DataEncoders.bytesToHexString(rawBytes);
        }else {
            try {
                hexBody = DataEncoders.bytesToHexString(MessageDigest.getInstance("SHA-256").digest(rawBytes));
            } catch (Throwable throwable) {
                Logger.e("请求头body加密异常： " + throwable.getMessage());
                hexBody = "";
            }
        }
        //时间戳
        final String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        //随机数
        final String nonce = UUIDUtils.createTheRandomUUID(AppUtils.getApp());
        String gameId = SdkConfigManager.getInstance().getSdkConfig().getGameConfig().getGameId();
        Request.Builder builder = request.newBuilder()
                .addHeader("X-SDK-AppId", gameId)
                .addHeader("X-SDK-ChannelId", SdkConfigManager.getInstance().getSdkConfig().getGameConfig().getChannelId())
                .addHeader("X-SDK-Timestamp", timestamp).addHeader("X-SDK-Nonce", nonce).addHeader("X-SDK-KeyId", "");
        String versionCode = MetaDataUtils.getAppMetaDataString(MetaDataUtils.FF_SDK_VERSION_CODE);
        // The proof is added only when the version meta-data is missing or empty, because
        // getAppMetaDataString returns "" in both cases, and only for bootstrap URLs.
        if (TextUtils.equals(versionCode,"")){
            if (url.contains("auth/bootstrap")){
                String  proof= proof(gameId,timestamp,nonce,SdkConfigManager.getInstance().getSdkConfig().getPubKey());
                builder.addHeader("X-Proof",proof);
                builder.addHeader("X-Proof-Version","1");
            }
        }

        //非空时再签名
        if (rawBytes.length != 0) {
            builder.addHeader("X-SDK-Signature",  sign("POST", timestamp,
                    nonce, hexBody));
        }
        if (!TextUtils.isEmpty(ApiUtils.getSessionId())) {
            builder.addHeader("X-SDK-SessionId", ApiUtils.getSessionId());
        }
        // Rebuilding the body from rawBytes makes the bytes sent the same bytes that were hashed.
        // With no content type, the original body object is kept.
        MediaType mediaType = body.contentType();
        if (mediaType!=null){
            builder.method(request.method(), RequestBody.create(mediaType , rawBytes));
        }
        return chain.proceed(builder.build());
    }

    /**
     * 签名生成
     * @param method    POST
     * @param timestamp 时间戳
     * @param nonce     随机数
     * @param content   请求体摘要
     * @return
     */
    private String sign( String method,String timestamp,String nonce,String content) {
        // Without a session key, this exception is caught below, so the header carries an encoded
        // empty value instead of failing the request.
        try {
            if (TextUtils.isEmpty(ApiUtils.getSessionKey())) {
                throw new IllegalArgumentException("invalid secret key");
            }
            // The signed text is four newline-terminated lines: method, timestamp, nonce and body
            // hex.
            String signData = method + "\n" + timestamp + "\n" + nonce + "\n" + content+ "\n";
            Mac mac = Mac.getInstance("HmacSHA256");
            SecretKeySpec secretKeySpec = new SecretKeySpec(ApiUtils.getSessionKey().getBytes(StandardCharsets.UTF_8), "HmacSHA256");
            mac.init(secretKeySpec);
            byte[] b = mac.doFinal(signData.getBytes(StandardCharsets.UTF_8));
            return DataEncoders.base64Encode(b);
        } catch (Throwable throwable) {
            return DataEncoders.base64Encode("".getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * 签名参数
     * @param appId 游戏ID
     * @param timestamp 时间搓
     * @param nonce uuid 随机值
     * @param publicKey 公钥
     * @return
     */
    private String proof(String appId,String timestamp,String nonce,String publicKey){
        //拼接字符串
        String data = appId +"|"+ timestamp +"|"+ nonce +"|"+
                UUIDUtils.getDeviceUUID(AppUtils.getApp()) +"|"+
                publicKey;
        //SHA-256 摘要，得到32字节的数组
        byte[] in1 = sha256(data.getBytes(StandardCharsets.UTF_8));
        //计算出 rot
        int r = in1[0] & 0xFF;
        int rot =  r;
        //打乱摘要字节
        byte[] in2 =  shuffleBytes(in1, rot);
        //与 appId 循环异或
        byte[] xorOut = xorCycle(in2, appId.getBytes(StandardCharsets.UTF_8));
        // The XORed bytes are hashed again and Base64 encoded without padding or line breaks,
        // which gives 43 characters for the 32-byte digest.
        byte[] out = sha256(xorOut);
        String proof = Base64.encodeToString(out,Base64.NO_PADDING|Base64.NO_WRAP);
        String proofNoLine = proof.replaceAll("", "");
        Logger.i("生成的签名：" + proofNoLine);
        return proofNoLine;
    }


    //获取请求体内容
    private byte[] getBodyBytes( RequestBody body) throws IOException {
        // Writes the body into an in-memory buffer and returns its bytes, so the whole body is
        // held in memory.
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        return buffer.readByteArray();
    }


    private byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            Logger.e("SHA-256 not available");
        }
        // Returns null when SHA-256 cannot be obtained.
        return null;
    }

    private byte[] shuffleBytes(byte[] in,int rot){
        byte[] out = Arrays.copyOf(in,in.length);//新生成一个数组
        int n = out.length;
        for (int i = 0; i < n; i++) {
            // Each position i swaps with a partner index derived from i and rot. With rot=200 and
            // n=32, i=0 gives 200%32=8, so out[0] and out[8] swap; i=1 gives 220%32=28.
            int j = (i * 7 + rot + i * i * 13) & 0xFF;
            j = j % n;
            byte tmp = out[i];
            out[i] = out[j];
            out[j] = tmp;
        }
        return out;
    }

    /**
     * The key repeats over the data through i % m, so it must be non-empty.
     */
    private byte[] xorCycle(byte[] rawData,byte[] key){
        byte[] result = new byte[rawData.length];
        int m = key.length;
        for (int i = 0; i < rawData.length; i++) {
            result[i] = (byte) (rawData[i] ^ key[i % m]);
        }
        return result;
    }

}
