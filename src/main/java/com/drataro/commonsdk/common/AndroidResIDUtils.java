/*
 * Looks resources up by name in the context's own package, for code that names its layouts,
 * styles and views instead of using R constants. Each lookup returns 0 when nothing matches.
 */
package com.drataro.commonsdk.common;

import android.content.Context;

public class AndroidResIDUtils {

    public static int getLayoutId(Context context, String name) {
        return getResId(context, name, "layout");
    }

    public static int getStyleId(Context context, String name) {
        return getResId(context, name, "style");
    }

    public static int getIdId(Context context, String name) {
        return getResId(context, name, "id");
    }

    private static int getResId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
