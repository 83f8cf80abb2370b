/*
 * Loads SDK settings from a JSON asset, or takes them ready-made through initFromZW, and hands
 * them out as an SdkConfig. A double-checked singleton holds the state. init parses the asset
 * under mLoadLock into both a raw JSONObject and a Gson-mapped SdkConfig. getSdkConfig throws
 * until one of the two init paths has run. reload clears the loaded state and calls init again
 * with the saved Context, and any load failure reaches the caller as IllegalStateException.
 */
package com.drataro.commonsdk.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.drataro.commonsdk.common.SdkConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * SDK配置文件管理，读取assets下的SDKConfig_Android.json
 */
public class SdkConfigManager {
    private static final String CONFIG_FILE_NAME = "SDKConfig_Android.json";
    /**
     * Volatile so that the double-checked lock in getInstance never hands out a reference before
     * its construction is visible to other threads.
     */
    private static volatile SdkConfigManager instance;
    private Context mContext;
    /**
     * Only the asset path fills this. initFromZW leaves it null, so a later init call still reads
     * the asset and replaces mSdkConfig.
     */
    private JSONObject mConfig;
    private SdkConfig mSdkConfig;
    private volatile boolean mIsInitialized = false;
    private volatile boolean mIsLoading = false;
    private final Object mLoadLock = new Object();

    private SdkConfigManager() {
    }

    public static SdkConfigManager getInstance() {
        if (instance == null) {
            synchronized (SdkConfigManager.class) {
                if (instance == null) {
                    instance = new SdkConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * 从zw配置文件初始化(数据)
     */
    public void initFromZW(SdkConfig config){
        // The config is stored as given, with no null check. A null here is later replaced with an
        // empty SdkConfig by getSdkConfig.
        this.mSdkConfig = config;
        mIsInitialized = true;
        Logger.i("解析zw配置文件成功!");

    }


    /**
     * 内部初始化，加载配置文件
     */
    public void init(Context context) {

        // Stored before the early return, so reload reuses the most recent Context even when
        // nothing needs loading now.
        mContext = context;
        // 双重检查锁定，避免重复加载
        if (mIsInitialized && mConfig != null) {
            return;
        }

        synchronized (mLoadLock) {
            // 二次检查
            if (mIsInitialized && mConfig != null) {
                return;
            }

            // The lock is reentrant, so only a nested init on the same thread during a load
            // reaches this check. It throws instead of loading twice.
            if (mIsLoading) {
                // 防止递归调用
                throw new IllegalStateException("Config is loading");
            }

            mIsLoading = true;
            try {
                // 已保存的context为空时使用传入context的ApplicationContext
                if (mContext == null) {
                    mContext = context.getApplicationContext();
                }

                Logger.i("开始解析配置文件");
                // Throws IOException for a missing or empty asset, and the catch below turns that
                // into IllegalStateException.
                String jsonContent = loadConfigFromAssets();
                if (TextUtils.isEmpty(jsonContent)) {
                    throw new IOException("config file is empty or not found");
                }

                mConfig = new JSONObject(jsonContent);
                // The same text is parsed twice. JSONObject rejects malformed JSON first, so Gson
                // only sees text that has already parsed.
                mSdkConfig = new Gson().fromJson(jsonContent, SdkConfig.class);
                mIsInitialized = true;  // 标记已初始化
                Logger.i("解析配置文件成功!");
            } catch (Exception e) {
                throw new IllegalStateException("Failed to initialize SDK config", e);
            } finally {
                // Cleared on success and on failure. A failed load leaves mIsInitialized
                // unchanged, so the next init tries again.
                mIsLoading = false;
            }
        }
    }

    /**
     * 从assets目录加载配置文件
     */
    private String loadConfigFromAssets() throws IOException {
        if (mContext == null) {
            throw new IllegalStateException("Context is null, please call init() first");
        }

        AssetManager assetManager = mContext.getAssets();
        InputStream inputStream = null;
        BufferedReader reader = null;

        try {
            inputStream = assetManager.open(CONFIG_FILE_NAME);
            reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));

            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[8192];
            int length;
            while ((length = reader.read(buffer)) != -1) {
                sb.append(buffer, 0, length);
            }

            String content = sb.toString();
            if (TextUtils.isEmpty(content)) {
                throw new IOException("Config file is empty");
            }
            return content;
        } catch (IOException e) {
            // This also catches the empty-file IOException thrown just above, so every read
            // failure carries the asset name.
            throw new IOException("Failed to read config from assets: " + CONFIG_FILE_NAME, e);
        } finally {
            // 确保所有资源都被关闭
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    // 忽略关闭异常
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    // 忽略关闭异常
                }
            }
        }
    }

    /**
     * 检查配置是否已初始化
     */
    public boolean isInit() {
        return mIsInitialized;
    }

    /**
     * 重置配置，允许重新加载
     */
    public void reload() throws IllegalStateException {
        // Clearing both fields under the lock makes init's checks fail, so it parses the asset
        // again. Because the lock is reentrant, init can take it a second time.
        synchronized (mLoadLock) {
            mIsInitialized = false;
            mConfig = null;
            
            // 使用保存的 Context 重新加载配置
            if (mContext == null) {
                throw new IllegalStateException("Context is null, cannot reload");
            }
            init(mContext);
        }
    }

    public SdkConfig getSdkConfig() {
        if (!mIsInitialized) {
            throw new IllegalStateException("please call init() first!");
        }
        // Reached when no config was stored, for example after initFromZW(null). An empty
        // SdkConfig is cached so this method never returns null.
        if(mSdkConfig==null){
            Logger.e("assets/SDKConfig_Android.json parse error!!!");
            mSdkConfig = new SdkConfig();
        }
        return mSdkConfig;
    }
}
