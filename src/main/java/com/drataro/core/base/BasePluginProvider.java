/*
 * A plugin module's entry point: a ContentProvider declared in the manifest, which Android creates
 * at process start, after Application.attachBaseContext and before Application.onCreate. Its
 * onCreate calls register(), where the subclass hands its plugin to PluginManager, so the plugin
 * is registered before WalleSDK.init reaches PluginManager.init. It serves no data.
 */
package com.drataro.core.base;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public abstract class BasePluginProvider extends ContentProvider {

    protected abstract void register();

    @Override
    public boolean onCreate() {
        register();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
