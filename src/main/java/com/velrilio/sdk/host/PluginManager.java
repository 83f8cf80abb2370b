/*
 * Loads plugin packages from local files into their own class loaders, and for full packages also
 * into asset and resource managers. It keeps the loaded plugins in one map by key and reports
 * lifecycle states to registered listeners. initAsync runs initialize, which loads the latest
 * known plugin and starts a download, and then handleInitResult, which looks up the "core" entry
 * and reports it to the caller. Native libraries for a single preferred ABI are copied out of each
 * package into that plugin's optimized directory before its class loader is built.
 */
package com.velrilio.sdk.host;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;

import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.common.function.Result;
import com.velrilio.sdk.common.logger.LogFactory;
import com.velrilio.sdk.common.scheduler.SchedulerFactory;
import com.velrilio.sdk.common.util.ReflectionUtil;
import com.velrilio.sdk.host.internal.PluginDownloader;
import com.velrilio.sdk.host.internal.HostManager;
import com.velrilio.sdk.release.PluginClassLoader;
import com.velrilio.sdk.release.VersionManager;
import com.velrilio.sdk.release.PluginInfo;
import com.velrilio.sdk.release.PluginResources;
import com.velrilio.sdk.release.CorePlugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PluginManager {
    /**
     * States 0 to 7 each map to one PluginLifecycleListener method in dispatchState; any other
     * value notifies no one.
     */
    public static final int STATE_PENDING = 0;
    public static final int STATE_DOWNLOAD_START = 1;
    public static final int STATE_DOWNLOADING = 2;
    public static final int STATE_DOWNLOAD_SUCCESS = 3;
    public static final int STATE_DOWNLOAD_FAIL = 4;
    public static final int STATE_INSTALL_START = 5;
    public static final int STATE_INSTALL_SUCCESS = 6;
    public static final int STATE_INSTALL_FAIL = 7;

    /**
     * Keys come from each loaded plugin's key: "core" is looked up by getCore, and decimal
     * platform ids by getAdapter. A second plugin with the same key replaces the first.
     */
    public final Map<String, IPlugin> plugins = new ConcurrentHashMap<>();
    /**
     * A copy-on-write list, so dispatchState can iterate it while listeners are added from another
     * thread.
     */
    public List<PluginLifecycleListener> lifecycleListeners = new CopyOnWriteArrayList<>();

    public interface PluginLifecycleListener {
        void onPending(String pluginName); // 等待中
        void onDownloadStart(String pluginName); // 开始下载
        void onDownloading(String pluginName, long progress, long total); // 正在下载
        void onDownloadSuccess(String pluginName); // 下载完成
        void onDownloadFail(String pluginName); // 下载失败
        void onInstallStart(String pluginName); // 开始安装
        void onInstallSuccess(String pluginName); // 安装成功
        void onInstallFail(String pluginName); // 安装失败
    }

    public static final class InstanceHolder {
        /**
         * Built when InstanceHolder is first touched, so the JVM's class initialization gives a
         * single lazily created instance without locking.
         */
        public static final PluginManager instance = new PluginManager();

        public static PluginManager getInstance() {
            return instance;
        }
    }

    public static PluginManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * 获取设备首选的 ABI
     * 返回支持列表中第一个 arm64-v8a 或 armeabi-v7a，否则默认 arm64-v8a
     */
    public final String getPreferredAbi() {
        // Walks the device's ABIs in order and returns the first ARM match. For example,
        // {"x86_64","arm64-v8a","armeabi-v7a"} gives arm64-v8a, {"armeabi-v7a","armeabi"} gives
        // armeabi-v7a, and {"x86"} falls through to arm64-v8a.
        String[] supportedAbis = Build.SUPPORTED_ABIS;
        if (supportedAbis != null) {
            for (String abi : supportedAbis) {
                // 匹配 64 位 ABI
                if ("arm64-v8a".equals(abi)) {
                    return abi;
                }
                // 匹配 ARM 32 位 ABI
                if ("armeabi-v7a".equals(abi)) {
                    return abi;
                }
            }
        }
        // 默认返回 arm64-v8a
        return "arm64-v8a";
    }

    public final void initialize(Context context) {
        HostManager.Holder.getInstance().init(context);

        // Only the latest recorded plugin is loaded here; when none is recorded, nothing is loaded
        // and only the download runs.
        PluginInfo latestInfo = HostManager.Holder.instance.getLatestPluginInfo();
        if (latestInfo != null) {
            boolean result = createPlugin(context, latestInfo);
            LogFactory.getLogger().i("Athena", () -> "Athena:init; createPlugin: " + result);
        }

        // 异步拉取下载
        PluginDownloader.Holder.getInstance().download();
    }

    public final void handleInitResult(Context context, Result listener) {
        // Reads the core that initialize stored in plugins, so it finds one only if it runs after
        // initialize has finished.
        ICore core = getCore();
        if (core != null) {
            LogFactory.getLogger().i("Athena", () -> "Athena:init; onSuccess: " + core);
            // The core's version is saved before the listener hears of success; the listener may
            // be null on either branch.
            VersionManager.Holder.getInstance().saveVersion(context, core.getVersion());
            if (listener != null) {
                listener.onSuccess(core);
            }
        } else {
            LogFactory.getLogger().e("Athena", () -> "Athena:init; onFail: core not found");
            if (listener != null) {
                listener.onFail(TBError.ERROR_TOBID_INIT);
            }
        }
    }

    public void initAsync(Context context, Result<ICore, WindMillError> listener) {
        SchedulerFactory.getScheduler().init(null);
        // initialize is passed as the task and handleInitResult as the follow-up action, and the
        // order matters because the second depends on the first.
        SchedulerFactory.getScheduler().execute(() -> initialize(context),
                () -> handleInitResult(context, listener));
    }

    public ICore getCore() {
        // Returns null when no "core" entry exists. An entry stored under that key that is not an
        // ICore throws ClassCastException at this cast.
        if (plugins.containsKey("core")) {
            return (ICore) plugins.get("core");
        }
        return null;
    }

    public IPlugin getPlugin(String name) {
        return plugins.get(name);
    }


    /**
     * 按平台 id 获取适配器
     *
     * @param platformId 平台 id
     * @return 对应的适配器，不存在时返回 null
     */
    public IAdapter getAdapter(int platformId) {
        // The platform id is turned into its decimal string, so id 7 looks up key "7".
        if (plugins.containsKey(platformId + "")) {
            return (IAdapter) plugins.get(platformId + "");
        }
        return null;
    }

    /**
     * 添加生命周期监听
     *
     * @param listener 监听
     */
    public void addLifecycleListener(PluginLifecycleListener listener) {
        lifecycleListeners.add(listener);

        // With plugins already loaded, each one is replayed as an install success to the new
        // listener only, so earlier listeners do not receive these events again.
        if (plugins.isEmpty()) {
            return;
        }
        // 返回当前状态
        for (IPlugin plugin : plugins.values()) {
            listener.onInstallSuccess(plugin.getName());
        }
    }

    public final void dispatchState(IPlugin plugin, int state) {
        for (PluginLifecycleListener listener : lifecycleListeners) {
            switch (state) {
                case STATE_PENDING:
                    // Only the pending state tolerates a null plugin, reporting an empty name.
                    // Every other state calls plugin.getName() directly, so the plugin must be
                    // non-null.
                    listener.onPending(plugin == null ? "" : plugin.getName());
                    break;
                case STATE_DOWNLOAD_START:
                    listener.onDownloadStart(plugin.getName());
                    break;
                case STATE_DOWNLOADING:
                    // Progress and total are always reported as 0 from this path.
                    listener.onDownloading(plugin.getName(), 0, 0);
                    break;
                case STATE_DOWNLOAD_SUCCESS:
                    listener.onDownloadSuccess(plugin.getName());
                    break;
                case STATE_DOWNLOAD_FAIL:
                    listener.onDownloadFail(plugin.getName());
                    break;
                case STATE_INSTALL_START:
                    listener.onInstallStart(plugin.getName());
                    break;
                case STATE_INSTALL_SUCCESS:
                    listener.onInstallSuccess(plugin.getName());
                    break;
                case STATE_INSTALL_FAIL:
                    listener.onInstallFail(plugin.getName());
                    break;
            }
        }
    }

    public final boolean createPlugin(Context context, PluginInfo info) {
        // The file path is derived from HostManager's plugin directory and the file name it builds
        // from info. The load event below is reported before the type is checked, so it also fires
        // for types this method does not handle.
        File file = new File(HostManager.Holder.getInstance().getPluginDir(), HostManager.Holder.instance.getPluginFileName(info));

        // 上报插件加载事件
        com.velrilio.sdk.host.internal.event.EventReporter.getInstance().report(new com.velrilio.sdk.host.internal.event.PluginEvent(com.velrilio.sdk.host.internal.event.EventType.LOAD_PLUGIN,
                file, info.version));

        // Type 0 is a full package loaded with classes, assets, resources and package metadata.
        // Type 1 loads classes only. Any other type returns false without loading anything.
        if (info.type == 0) {
            try {
                file.setReadOnly(); // 设成只读
                PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(),
                        PackageManager.GET_ACTIVITIES
                                | PackageManager.GET_RECEIVERS
                                | PackageManager.GET_SERVICES
                                | PackageManager.GET_PROVIDERS
                                | PackageManager.GET_META_DATA
                                | PackageManager.GET_PERMISSIONS);
                // A null packageInfo is only logged; loading continues and CorePlugin receives
                // null.
                if (packageInfo == null) {
                    LogFactory.getLogger().w("Athena", () -> String.format(
                            "PluginManager:loadDefault; warning: packageInfo is null: %s; %s; %s",
                            info.name, info.hash, file.getAbsolutePath()));
                }
                PluginClassLoader classLoader = createPluginClassLoader(file, context.getClassLoader());
                AssetManager assetManager = createAssetManager(context, file.getPath());
                // The plugin's resources wrap the new asset manager together with the host's own
                // Resources.
                Resources resources = context.getResources();
                PluginResources resourcesLoader = new PluginResources(assetManager, resources);
                CorePlugin corePlugin = new CorePlugin(info.name,
                        info.version,
                        info.hash,
                        file.getAbsolutePath(),
                        classLoader,
                        assetManager,
                        resourcesLoader,
                        packageInfo);
                // The plugin is added to the map and announced only after load returns. Any
                // Throwable from loading, including a failing class loader or a null asset
                // manager, makes this method return false with nothing stored.
                corePlugin.load();
                plugins.put(corePlugin.key, corePlugin);
                dispatchState(corePlugin, STATE_INSTALL_SUCCESS);
            } catch (Throwable e) {
                LogFactory.getLogger().e("Athena",
                        () -> "Athena:init; createPlugin error: " + e.getMessage());
                return false;
            }
            return true;
        } else if (info.type == 1) {
            try {
                file.setReadOnly(); // 设成只读
                PluginClassLoader classLoader = createPluginClassLoader(file, context.getClassLoader());
                com.velrilio.sdk.release.DexPlugin dexPlugin = new com.velrilio.sdk.release.DexPlugin(
                        info.name, info.version, info.hash, file.getAbsolutePath(), classLoader);
                dexPlugin.load();
                plugins.put(dexPlugin.key, dexPlugin);
                dispatchState(dexPlugin, STATE_INSTALL_SUCCESS);
            } catch (Throwable e) {
                LogFactory.getLogger().e("Athena",
                        () -> "Athena:init; createPlugin error: " + e.getMessage());
                return false;
            }
            return true;
        }

        return false;
    }

    public final PluginClassLoader createPluginClassLoader(File file, ClassLoader parent) {
        // 使用全局管理器的优化目录
        File optimizedDirectory = new File(HostManager.Holder.getInstance().getOptimizedDir(), HostManager.Holder.getInstance().getOptimizedDirName(file.getName()));
        optimizedDirectory.mkdirs();

        // 提取 native 库
        String nativeLibPath = extractNativeLibraries(file, optimizedDirectory);

        // 创建类加载器
        return new PluginClassLoader(
                file.getAbsolutePath(),
                optimizedDirectory,
                nativeLibPath,
                parent);
    }

    /**
     * 从 APK 中提取 native 库到指定目录
     */
    public final String extractNativeLibraries(File apkFile, File optimizedDirectory) {
        String preferredAbi = getPreferredAbi();
        File nativeDir = new File(optimizedDirectory, "lib");

        // Only entries under lib/<preferred ABI>/ ending in .so are copied, and the directory
        // levels are flattened. With arm64-v8a, "lib/arm64-v8a/libx.so" becomes lib/libx.so, while
        // "lib/armeabi-v7a/libx.so" is skipped.
        try (ZipFile zipFile = new ZipFile(apkFile)) {
            boolean hasNativeLib = false;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();

                // 只提取 lib/{abi}/ 下的 .so 文件
                if (!entry.isDirectory() && name.startsWith("lib/" + preferredAbi + "/") && name.endsWith(".so")) {
                    String soFileName = name.substring(name.lastIndexOf('/') + 1);
                    File soFile = new File(nativeDir, soFileName);

                    // 提取到指定目录
                    if (!soFile.exists() || soFile.length() != entry.getSize()) {
                        nativeDir.mkdirs();

                        try (InputStream is = zipFile.getInputStream(entry);
                                FileOutputStream fos = new FileOutputStream(soFile)) {

                            byte[] buffer = new byte[8192];
                            int length;
                            while ((length = is.read(buffer)) != -1) {
                                fos.write(buffer, 0, length);
                            }

                            LogFactory.getLogger().i("Athena",
                                    () -> "PluginManager: extracted so: " + soFileName);
                        }
                    }

                    // Set for every matching entry, including ones already on disk, so an earlier
                    // extraction still yields the directory path.
                    hasNativeLib = true;
                }
            }

            if (hasNativeLib) {
                return nativeDir.getAbsolutePath();
            }
        } catch (Throwable e) {
            LogFactory.getLogger().e("Athena",
                    () -> "PluginManager: extractNativeLibraries failed: " + e.getMessage());
        }
        // Returns null when no entry matched, or when opening or reading the archive threw.
        return null;
    }

    public final AssetManager createAssetManager(Context context, String assetPath) {
        try {
            // A fresh AssetManager is filled through reflection with the host APK, then any split
            // APKs, then the plugin. Lookups through it can therefore reach both host and plugin
            // assets.
            AssetManager assetManager = AssetManager.class.newInstance();
            ApplicationInfo appInfo = context.getApplicationInfo();

            // 添加主 APK 路径
            ReflectionUtil.invokeMethod(assetManager, "addAssetPath", appInfo.sourceDir);

            // 添加 split APK 路径（如 splitinstall 模式）
            if (appInfo.splitSourceDirs != null) {
                for (final String sourceDir : appInfo.splitSourceDirs) {
                    ReflectionUtil.invokeMethod(assetManager, "addAssetPath", sourceDir);
                }
            }

            // 添加插件路径
            ReflectionUtil.invokeMethod(assetManager, "addAssetPath", assetPath);
            return assetManager;
        } catch (IllegalAccessException e) {
            if (LogFactory.getDebugger().isDebug()) {
                e.printStackTrace();
            }
        } catch (InstantiationException e) {
            if (LogFactory.getDebugger().isDebug()) {
                e.printStackTrace();
            }
        }
        // Returns null only for the two reflective-creation failures caught above; the stack trace
        // is printed only in debug mode.
        return null;
    }

    /**
     * 创建资源
     */
    public final Resources createResources(AssetManager assetManager, Resources parentResources) {
        // createPlugin builds PluginResources directly instead of calling this method.
        return new PluginResources(assetManager, parentResources);
    }
}
