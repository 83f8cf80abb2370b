/*
 * Looks up resources by their name at runtime instead of through compiled R constants. Every
 * lookup asks the Context's Resources for an identifier of one fixed type (layout, string,
 * drawable, mipmap, style, id, dimen, color, anim or raw), searching only the context's own
 * package. Resources.getIdentifier returns 0 when nothing matches, so callers must treat 0 as "not
 * found". The two string helpers turn 0 into an empty string, while the two color helpers hand the
 * id to getColor either way. PassView uses getLayoutId and getId to inflate its layout and find
 * its boxes by name.
 */
package com.dalmevia.kds.loginauth.utils;

import android.content.Context;
import android.util.Log;

public class GetResUtils {

    /**
     * 获取布局id
     *
     * @param context  上下文
     * @param layoutId 布局名称
     * @return id
     */
    public static int getLayoutId(Context context, String layoutId) {

        // The name is the bare entry name, for example "ff_verificationcode_item_code", and the
        // type is fixed here. The package searched is always context.getPackageName().
        return context.getResources().getIdentifier(layoutId, "layout", context.getPackageName());
    }

    /**
     * 获取string资源id
     *
     * @param context  上下文
     * @param stringId string名称
     * @return id
     */
    public static int getStringId(Context context, String stringId) {

        return context.getResources().getIdentifier(stringId, "string", context.getPackageName());
    }

    /**
     * 获取图片id
     *
     * @param context 上下文
     * @param imgId   图片名称
     * @return id
     */
    public static int getDrawableId(Context context, String imgId) {

        return context.getResources().getIdentifier(imgId, "drawable", context.getPackageName());
    }

    /**
     * 获取图片id
     *
     * @param context 上下文
     * @param imgId   图片名称
     * @return id
     */
    public static int getMipmapId(Context context, String imgId) {
        return context.getResources().getIdentifier(imgId, "mipmap", context.getPackageName());
    }

    /**
     * 获取style id
     *
     * @param context 上下文
     * @param styleId style名称
     * @return id
     */
    public static int getStyleId(Context context, String styleId) {

        return context.getResources().getIdentifier(styleId, "style", context.getPackageName());
    }

    /**
     * 获取组件对应id
     *
     * @param context 上下文
     * @param layout  组件id名称
     * @return id
     */
    public static int getId(Context context, String layout) {

        return context.getResources().getIdentifier(layout, "id", context.getPackageName());
    }

    /**
     * 获取尺寸资源对应的id
     *
     * @param context 上下文对象
     * @param layout  dimen名称
     * @return id
     */
    public static int getDimenId(Context context, String layout) {

        return context.getResources().getIdentifier(layout, "dimen", context.getPackageName());
    }

    /**
     * 获取颜色资源对应的id
     *
     * @param context 上下文对象
     * @param layout  color名称
     * @return id
     */
    public static int getColorId(Context context, String layout) {

        return context.getResources().getIdentifier(layout, "color", context.getPackageName());
    }

    /**
     * 获取动画资源对应的id
     *
     * @param context 上下文对象
     * @param layout  动画名称
     * @return id
     */
    public static int getAnimId(Context context, String layout) {

        return context.getResources().getIdentifier(layout, "anim", context.getPackageName());
    }

    /**
     * Uses the same lookup as the methods above for the "raw" type and returns 0 when no raw
     * resource has that name.
     */
    public static int getRawId(Context context, String layout) {
        return context.getResources().getIdentifier(layout, "raw", context.getPackageName());
    }

    /**
     * An id of 0 is what the getXxxId lookups return on a miss, so chaining getStringId(...) into
     * this method yields "" instead of resolving id 0.
     */
    public static String getStringFromRes(Context context, int id) {
        if (id != 0) {
            return context.getString(id);
        }
        return "";
    }

    /**
     * Unlike getStringFromRes, the id goes straight to Resources.getColor with no zero check.
     */
    public static int getColorFromRes(Context context, int id) {
        return context.getResources().getColor(id);
    }

    /**
     * 按名称获取字符串
     *
     * @param context 上下文对象
     * @param name    字符串名称
     * @return 字符串
     */
    public static String getString(Context context, String name) {
        // Combines getStringId and getStringFromRes in one step. For example, an unknown name
        // resolves to id 0 and the method returns "".
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (0 != id) {
            return context.getString(id);
        }
        return "";
    }

    /**
     * 按名称获取颜色
     *
     * @param context 上下文对象
     * @param name    颜色名称
     * @return int 颜色值
     */
    public static int getColor(Context context, String name) {
        // On an unknown name only a warning is logged. Execution still continues to the getColor
        // call below with id 0.
        int id = context.getResources().getIdentifier(name, "color", context.getPackageName());
        if (0 == id) {
            Log.w("EDF_SDK", "color value is zero");
        }
        return context.getResources().getColor(id);
    }

}
