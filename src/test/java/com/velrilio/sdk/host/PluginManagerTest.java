/*
 * Uses AdLoaderExample's helpers to check PluginManager.initAsync. With no plug-in package it
 * answers ERROR_TOBID_INIT. After a type-1 package for version 2.1.0 is written, it answers a
 * DexPlugin that becomes the manager's core, whose entry class comes from a PluginClassLoader, and
 * VersionManager saves that version.
 */
package com.velrilio.sdk.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.velrilio.sdk.base.TBError;
import com.velrilio.sdk.release.DexPlugin;
import com.velrilio.sdk.release.PluginClassLoader;
import com.velrilio.sdk.release.VersionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import example.AdLoaderExample;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PluginManagerTest {
    @Test
    public void initAsyncFailsWithoutAPackageAndLoadsTheCoreOfOne() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // init returns the object initAsync answered within 10 seconds, or null if none came, so
        // the error constant itself is compared.
        assertSame(TBError.ERROR_TOBID_INIT, AdLoaderExample.init(context));

        AdLoaderExample.writeCorePackage(context, "2.1.0");
        DexPlugin core = (DexPlugin) AdLoaderExample.init(context);
        assertSame(core, PluginManager.getInstance().getCore());
        // The entry's class is loaded by PluginClassLoader from the package's copy of DemoCore's
        // bytes, not by the test class path's loader.
        assertEquals(PluginClassLoader.class, core.entry.getClass().getClassLoader().getClass());
        // The version given when the package was written is the one VersionManager stores.
        assertEquals("2.1.0", VersionManager.Holder.getInstance().getVersion(context));
    }
}
