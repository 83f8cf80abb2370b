/*
 * A lazily created singleton whose constructor registers it with the main thread's Choreographer;
 * doFrame re-registers on every frame, so once getInstance is called measuring runs for the life
 * of the process. frames and windowStartNanos are touched only on the main thread, while fps is
 * volatile so any thread can read it.
 */
package com.drataro.commonsdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

/**
 * 帧率监测：在主线程按 Choreographer 的帧回调计数，每满一秒更新一次帧率；尚未测满一秒时为 0
 */
public class FPSMonitorUtils implements Choreographer.FrameCallback {
    /**
     * Double-checked locking in getInstance needs this field volatile.
     */
    private static volatile FPSMonitorUtils instance;
    private long windowStartNanos;
    private int frames;
    private volatile int fps;

    public static FPSMonitorUtils getInstance() {
        if (instance == null) {
            synchronized (FPSMonitorUtils.class) {
                if (instance == null) {
                    instance = new FPSMonitorUtils();
                }
            }
        }
        return instance;
    }

    private FPSMonitorUtils() {
        new Handler(Looper.getMainLooper()).post(() -> Choreographer.getInstance().postFrameCallback(this));
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        // The first frame only opens the window and is not counted.
        if (windowStartNanos == 0) {
            windowStartNanos = frameTimeNanos;
        } else {
            frames++;
            long elapsed = frameTimeNanos - windowStartNanos;
            if (elapsed >= 1_000_000_000L) {
                // Scaled to one second: e.g. 61 frames over 1.016 s gives 61e9 / 1.016e9,
                // truncated to 60.
                fps = (int) (frames * 1_000_000_000L / elapsed);
                frames = 0;
                windowStartNanos = frameTimeNanos;
            }
        }
        Choreographer.getInstance().postFrameCallback(this);
    }

    public int getFPS() {
        return fps;
    }
}
