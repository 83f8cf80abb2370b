/*
 * Gathers static Android helpers: a persistent device id, store and review launching, permission
 * requests, image download with downsampling, saving images into an app-private share folder,
 * manifest meta-data lookup, JSON-to-map conversion and touch-area expansion. Only the id helpers
 * share state. getDeviceUUID reads through loadDeviceUUIDCompat, which tries a file under
 * getFileDirectory and then SharedPreferences. Any new or restored value is written back by
 * saveDeviceUUID to both places. Image download runs returnBitMap, which opens the request via
 * getHttpURLConnection, reads only the bounds, picks a sample size with getBitmapSampleSize, then
 * decodes again from the same rewound stream.
 */
package com.dalmevia.kds.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.TouchDelegate;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.dalmevia.kds.core.bridges.GpstorePluginBridge;
import com.dalmevia.kds.core.listener.IReviewListener;
import com.drataro.commonsdk.utils.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FFUtils {
    private final static String TAG = "FFUtils";
    /**
     * SharedPreferences file name, used by the save path and both read paths so they all see the
     * same store.
     */
    private final static String CPS_DEVICE_PREFS = "com.dalmevia.kds";
    /**
     * Used both as the preference key and as the on-disk file name, so the two copies of the id
     * are keyed alike.
     */
    private final static String CPS_DEVICE_UUID = "cps_device_uuid";

    /**
     * Returns a fresh random UUID string; every id below is derived from one of these, so each
     * call gives a new value.
     */
    private static String createUuid(){
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    /**
     * Returns a new id on every call and stores nothing, unlike getDeviceUUID; getNewDeviceUUID
     * computes the same thing.
     */
    public static String generateUniqueId() {
        String uuid = createUuid();
        return Utils.md5(uuid);
    }

    /**
     * Loads the persisted id and creates and saves a new one only when the load gives null or
     * empty text, so repeat calls return the same value until refreshDeviceUUID or setDeviceUuid
     * overwrite it.
     */
    public static String getDeviceUUID(Context context) {
        String deviceUuid = loadDeviceUUIDCompat(context);
        if (TextUtils.isEmpty(deviceUuid)) {
            deviceUuid = Utils.md5(createUuid());
            saveDeviceUUID(context, deviceUuid);
        }
        return deviceUuid;
    }

    /**
     * Not saved, so a later getDeviceUUID still returns the stored id rather than this one.
     */
    public static String getNewDeviceUUID() {
        return Utils.md5(createUuid());
    }

    /**
     * Unconditionally replaces the stored id in preferences (and in the file when allowed), so
     * every later getDeviceUUID returns this value.
     */
    public static String refreshDeviceUUID(Context context) {
        String deviceUuid = Utils.md5(createUuid());
        saveDeviceUUID(context, deviceUuid);
        return deviceUuid;
    }

    /**
     * Persists the caller's value through the same two-store write; an empty value keeps the
     * stored id.
     */
    public static void setDeviceUuid(Context context, String deviceUuid){
        if (TextUtils.isEmpty(deviceUuid)) return;
        saveDeviceUUID(context, deviceUuid);
    }

    /**
     * Save device unique id string.
     */
    private static void saveDeviceUUID(Context context, String data) {
        // The file copy is written only below Android Q or while legacy external storage is still
        // granted; otherwise only SharedPreferences is updated.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Environment.isExternalStorageLegacy()) {
            // Without write permission the file is skipped silently, but the preference write
            // below still runs.
            if (Utils.checkSelfPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                try {
                    // Lands in the same Android/data/ folder that loadDeviceUUIDCompat reads,
                    // replacing any earlier contents.
                    File file = new File(getFileDirectory(context), CPS_DEVICE_UUID);
                    FileOutputStream writer = new FileOutputStream(file);
                    writer.write(data.getBytes());
                    writer.flush();
                    writer.close();
                } catch (Exception e) {
                    // An I/O failure is only printed; the id still reaches SharedPreferences
                    // below, so it is not lost.
                    e.printStackTrace();
                }
            }
        }
        //save to shared preference
        context.getSharedPreferences(CPS_DEVICE_PREFS, Context.MODE_PRIVATE).edit().putString(CPS_DEVICE_UUID,
                data).apply();
    }

    /**
     * Load unique device id string.
     */
    private static String loadDeviceUUIDCompat(Context context) {
        // Stays null when neither store holds a value, which getDeviceUUID takes as the cue to
        // create one.
        String uuid = null;
        // With read permission the file is the primary source and preferences the fallback;
        // without it only preferences are read.
        if (Utils.checkSelfPermission(context, "android.permission.READ_EXTERNAL_STORAGE")) {
            //read from emulated path
            try {
                File storedFile = new File(getFileDirectory(context), CPS_DEVICE_UUID);
                // When the file is missing on legacy storage, an older copy in the external
                // storage root is moved into the Android/data/ folder once.
                if (!storedFile.exists()) {
                    // fall back to the file in the external storage root
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Environment.isExternalStorageLegacy()) {
                        File oldFile = new File(Environment.getExternalStorageDirectory(), CPS_DEVICE_UUID);
                        //move to new data folder
                        if (oldFile.exists()) {
                            oldFile.renameTo(storedFile);
                            oldFile.delete();
                        }
                    }
                }
                // Opened whether or not a move happened; if no file exists, the open throws and
                // the catch leaves uuid null so preferences are tried.
                RandomAccessFile file = new RandomAccessFile(storedFile, "r");
                // The whole file is taken as the id, since saveDeviceUUID writes nothing but the
                // id text.
                byte[] bytes = new byte[(int) file.length()];
                file.readFully(bytes);
                file.close();
                // Decoded with the default charset, matching the plain getBytes() used when
                // saving.
                uuid = new String(bytes);
            } catch (Exception e) {
                // Every failure, including a missing file, only logs here and leaves uuid null.
                LogUtil.d(TAG,"FileNotFoundException: /storage/emulated/0/Android/data/"+ CPS_DEVICE_UUID+".");
            }
            LogUtil.d(TAG,"loadDeviceUUIDCompat uuid 01= "+uuid);
            // Empty file content counts as missing, so preferences decide the result.
            if (TextUtils.isEmpty(uuid)) {
                //get from shared preferences
                uuid = context.getSharedPreferences(CPS_DEVICE_PREFS, Context.MODE_PRIVATE)
                        .getString(CPS_DEVICE_UUID, null);
                // Writing the preference value back restores a deleted file so later reads hit the
                // primary store again; the preference itself is rewritten with the same value.
                if(!TextUtils.isEmpty(uuid)){
                    //re-save in public file
                    saveDeviceUUID(context, uuid);
                }
                LogUtil.d(TAG,"loadDeviceUUIDCompat uuid  02= "+uuid);
            }
        } else {
            //get from shared preferences
            uuid = context.getSharedPreferences(CPS_DEVICE_PREFS, Context.MODE_PRIVATE)
                    .getString(CPS_DEVICE_UUID, null);
            LogUtil.d(TAG,"loadDeviceUUIDCompat uuid  03= "+uuid);
        }
        return uuid;
    }

    //get the private and public file directory
    private static String getFileDirectory(Context context) {
        //get the root dir
        String rootPath;
        // Same storage condition as saveDeviceUUID, so reads and writes agree on the folder:
        // external storage root on legacy storage, else an Android/data/ folder inside the app's
        // private files directory.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || Environment.isExternalStorageLegacy()) {
            rootPath = Environment.getExternalStorageDirectory() + "/Android/data/";
        } else {
            rootPath = context.getFilesDir().getAbsolutePath() + "/Android/data/";
        }
        File root = new File(rootPath);
        // Created on demand; the mkdirs result is not checked, so a failure only shows up later
        // when the file is opened.
        if (!root.isDirectory()) {
            root.mkdirs();
        }
        // Ends with a slash; callers join the name with new File(dir, name).
        return rootPath;
    }

    /**
     * Requests an in-app review through GpstorePluginBridge on the activity held by ActivityUtil;
     * the listener does nothing, so the caller never learns the outcome.
     */
    public static void storeReview(final Activity activity){
        GpstorePluginBridge.getInstance().requestReview(ActivityUtil.getInstance().getAct(), new IReviewListener(){
            @Override
            public void OnReviewCompleteListener(boolean isSuccess) {

            }
        });
    }

    /**
     * 跳转到应用商店指定应用详情页
     */
    public static void storeDetails(Activity activity) {
        // Any failure, even when no app can open the web URL, is swallowed, so the caller gets no
        // signal.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Points at the store details page for this app's own package.
            intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
            if (Utils.isPackageInstalled(activity, "com.android.vending")) {
                intent.setPackage("com.android.vending");
            }
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            } else {
                //有些手机没安装应用商店，只能跳转到官网了
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                activity.startActivity(intent);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * A null permission is ignored; the fixed request code 10000 is what the activity's
     * permission-result callback receives.
     */
    public static void requestPermissions(Activity activity, String permission) {
        if (permission != null) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, 10000);
        }
    }

    /**
     * The authority is packageName + ".FileProvider" and must match the provider declared in the
     * manifest, or getUriForFile throws IllegalArgumentException.
     */
    public static Uri getImageContentUri(Context context, File imageFile) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", imageFile);
    }

    /**
     * Downloads on the calling thread, so it cannot run on the main thread; filesize is a budget
     * in megabytes (0 means full size), and the result is null on a non-200 status or any error.
     */
    public static Bitmap returnBitMap(String url, int filesize) {
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        try {
            conn = getHttpURLConnection(url);
            conn.connect();

            //响应码200表示响应成功
            // Any other status skips decoding but still disconnects, returning null.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                //获取输入流
                InputStream is = conn.getInputStream();
                // Buffered so the stream can be marked and rewound between the bounds pass and the
                // real decode.
                BufferedInputStream bis = new BufferedInputStream(is);

                //仅解码图片边界
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;

                //Mark with limit
                bis.mark(Integer.MAX_VALUE);
                // This first pass only fills outWidth and outHeight; no pixels are allocated.
                BitmapFactory.decodeStream(bis, null, options);
                // Rewinds to the mark so the second decode starts again at the image header; the
                // Integer.MAX_VALUE mark limit lets the buffer hold the whole body.
                bis.reset();

                // 根据期望的尺寸计算采样率
                options.inSampleSize = getBitmapSampleSize(options, filesize);
                // 现在将其解码形成您想要的Bitmap
                options.inJustDecodeBounds = false;

                //Decode
                bitmap = BitmapFactory.decodeStream(bis, null, options);

                //关闭输入流
                bis.close();
                is.close();
            }

        } catch (Exception e) {
            // Errors only print; the method returns whatever bitmap was assigned so far, usually
            // null.
            e.printStackTrace();
        } finally {
            //关闭http连接
            if (conn != null) {
                conn.disconnect();
            }
        }

        return bitmap;
    }

    /**
     * Estimates decoded bytes as width × height × bytes per pixel and takes the square root of its
     * ratio to the budget, since sampling shrinks both sides, rounded up. Example: 4000×3000 at 4
     * bytes is 48,000,000; filesize 2 gives a budget of 2,097,152; 48,000,000 / 2,097,152 ≈ 22.9;
     * sqrt(22.9) ≈ 4.78, rounded up to 5.
     */
    private static int getBitmapSampleSize(BitmapFactory.Options options, int filesize) {

        // A zero budget means no downsampling; 1 decodes at full size.
        if (filesize*1024*1024 == 0) { //0:No compression
            return 1;
        }

        // Returned unchanged when the estimate fits the budget, so such images decode at full
        // size; e.g. 1000×1000 at 4 bytes with filesize 5 gives 1.
        int sampleSize = 1;
        final int outWidth = options.outWidth;
        final int outHeight = options.outHeight;
        final int mb = 1024*1024;
        int PixSize=1;

        //计算单位像素大小
        Bitmap.Config config = options.inPreferredConfig;
        // 1 byte for ALPHA_8, 4 for ARGB_8888, 2 otherwise; returnBitMap never sets
        // inPreferredConfig, so the default ARGB_8888 gives 4.
        if (config == Bitmap.Config.ALPHA_8) {
            PixSize = 1;
        } else if (config == Bitmap.Config.ARGB_8888) {
            PixSize = 4;
        } else {
            PixSize = 2;
        }
        int filePixSize = outWidth * outHeight * PixSize; //实际文件大小

        // The ratio is above 1 inside this branch, so the result is at least 2.
        if(filePixSize > filesize * mb)
            sampleSize=(int) Math.ceil(Math.sqrt((double) filePixSize / (filesize * mb)));
        LogUtil.i(TAG,outWidth + "*" + outHeight
                + "\n单位像素大小：" + PixSize
                + "\n实际文件大小(kb):" + filePixSize/1000 + "kb (" + filePixSize/mb +"MB)"
                + "\nsampleSize:" +sampleSize);

        return sampleSize;
    }


    /**
     * Builds the GET request without connecting it; only a 10-second connect timeout is set here.
     */
    private static HttpURLConnection getHttpURLConnection(String picUrl) throws Exception {

        HttpURLConnection conn;

        URL url = new URL(picUrl);
        conn = (HttpURLConnection) url.openConnection();

        conn.setConnectTimeout(10000);
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.9");
        conn.setRequestProperty("Accept", "*/*");
        return conn;
    }

    /**
     * Shares the class lock with bytesToImageFile, so the two never write the share/ folder at the
     * same time. Returns null for a null bitmap or when the folder can't be made; I/O errors reach
     * the caller. The file is always JPEG at quality 80, whatever the name's extension, and
     * replaces any file of that name.
     */
    public static synchronized File saveFile(Context context, Bitmap bitmap, String filename) throws IOException {

        if (bitmap == null) {
            return null;
        }

        String strFile = context.getFilesDir() + "/share/";
        File fileDir = new File(strFile);
        if (!fileDir.exists()) {
            // mkdir creates only the last level, which suffices because getFilesDir() already
            // exists.
            boolean result = fileDir.mkdir();
            if(!result){
                return null;
            }
        }

        strFile = strFile + filename;

        File file = new File(strFile);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        bos.flush();
        bos.close();

        return file;
    }

    /**
     * Writes the bytes unchanged to the fixed name share/1.png, so each call replaces the last
     * file. Returns that File even if the write failed, and null only when the folder can't be
     * made.
     */
    public static synchronized File bytesToImageFile(Context context, byte[] data) {
        File file = null;
        try {
            String strFile = context.getFilesDir() + "/share/";
            File fileDir = new File(strFile);
            if (!fileDir.exists()) {
                boolean result = fileDir.mkdir();
                if (!result) {
                    return null;
                }
            }
            strFile = strFile + "1" + ".png";
            file = new File(strFile);
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(data, 0, data.length);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }


    /**
     * 通过系统分享面板分享图片，type为"image/*"
     */
    public static void sharePhotoByIns(Activity activity, Uri uri) {

        //创建intent
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        //设置文件类型
        shareIntent.setType("image/*");

        // Uri 为图片地址
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

        //开始分享 第二个参数标题，会显示在分享面板中
        activity.startActivity(Intent.createChooser(shareIntent, "Share to"));
    }

    /**
     * Reads a meta-data entry from this app's manifest as text, e.g. an integer 5 becomes "5";
     * gives an empty string when the key is missing, its value is null, or the lookup fails.
     */
    public static String getMateData(Context context, String key){

        String value = "";

        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (ai.metaData != null && ai.metaData.containsKey(key)) {
                final Object result = ai.metaData.get(key);
                if (result != null) {
                    value = String.valueOf(result);
                } else {
                    LogUtil.w(TAG,"failed to find the meta-data#" + key);
                }
            }
        } catch (Throwable e) {
            LogUtil.w(TAG,"failed to find the meta-data#" + key);
        }
        return value;
    }

    /**
     * Turns JSON text into nested Maps: object keys stay, arrays become maps keyed "0", "1", …,
     * and nested containers recurse. Scalars become strings, e.g. [1,{"a":true}] gives
     * {"0":"1","1":{"a":"true"}}. Text starting with neither bracket yields an empty map.
     */
    public static Map<String,Object> jsonToMap(String content) {
        // Trimmed so startsWith sees the first bracket even after leading whitespace.
        content = content.trim();
        Map<String, Object> result = new HashMap<>();
        try {
            if (content.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(content);
                for (int i = 0; i < jsonArray.length(); i++) {
                    Object jsonKey = jsonArray.get(i);
                    if (jsonKey instanceof JSONArray || jsonKey instanceof JSONObject) {
                        //-------------------jsonObject嵌套或者jsonArray嵌套-------------------//
                        result.put(i + "", jsonToMap(jsonKey.toString().trim()));
                    } else {
                        result.put(i + "", jsonArray.getString(i));
                    }
                }
            } else if (content.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(content);
                Iterator<String> it = jsonObject.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    Object jsonKey = jsonObject.get(key);
                    if (jsonKey instanceof JSONArray || jsonKey instanceof JSONObject) {
                        result.put(key, jsonToMap(jsonKey.toString().trim()));
                    } else {
                        result.put(key, jsonKey.toString().trim());
                    }
                }
            } else {
                Logger.e("json2Map: 字符串格式错误");
            }
        } catch (JSONException e) {
            Logger.e("json2Map: " + e);
            // A parse error drops any partial result, so callers must tell null (bad JSON) from an
            // empty map (not JSON at all).
            result = null;
        }
        return result;
    }

    /**
     * 扩大view的可触摸区域
     */
    public static void expandTouchArea(final View view, final int size) {
        // 首先，需要获取该view的父view
        final View parentView = (View) view.getParent();
        // Post in the parent's message queue to make sure the parent lays out its children before you call getHitRect()
        parentView.post(new Runnable() {
            @Override
            public void run() {
                // The bounds for the delegate view
                final Rect bounds = new Rect();
                // Get the hit rect of the view in its parent's coordinates.
                view.getHitRect(bounds);
                // Adjust bounds
                bounds.top -= size;
                // Grows the hit rectangle by size pixels on every side, e.g. a 40×40 view with
                // size 20 becomes an 80×80 touch area.
                bounds.bottom += size;
                bounds.left -= size;
                bounds.right += size;

                // A parent keeps only one TouchDelegate, so expanding a second child of the same
                // parent replaces the first.
                parentView.setTouchDelegate(
                        new TouchDelegate(bounds, view));
            }
        });
    }
}
