/*
 * Stand-in for the WindMill/ToBid ad SDK's plug-in class loader
 * (com.velrilio.sdk.release.PluginClassLoader), a DexClassLoader on Android. Here, on the JVM,
 * the package is a jar/zip of .class files: its own classes are looked up in it first, the rest
 * in the parent, and native libraries in the folder the package's were copied to.
 */
package com.velrilio.sdk.release;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class PluginClassLoader extends URLClassLoader {
    private final String librarySearchPath;

    public PluginClassLoader(String dexPath, File optimizedDirectory, String librarySearchPath, ClassLoader parent) {
        super(new URL[]{toUrl(dexPath)}, parent);
        this.librarySearchPath = librarySearchPath;
    }

    private static URL toUrl(String path) {
        try {
            return new File(path).toURI().toURL();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(path, e);
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                try {
                    c = findClass(name);
                } catch (ClassNotFoundException e) {
                    return super.loadClass(name, resolve);
                }
            }
            if (resolve) {
                resolveClass(c);
            }
            return c;
        }
    }

    @Override
    protected String findLibrary(String libname) {
        if (librarySearchPath == null) {
            return null;
        }
        File lib = new File(librarySearchPath, System.mapLibraryName(libname));
        return lib.exists() ? lib.getAbsolutePath() : null;
    }
}
