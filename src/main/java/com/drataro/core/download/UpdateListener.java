/*
 * Callback contract for UpdateApkManager: one final result code (0, 1 or 2) plus named progress
 * events; messages are never null.
 */
package com.drataro.core.download;

public interface UpdateListener {
    public static final int UPDATE_RESULT_SUCCEEDED = 0;
    public static final int UPDATE_RESULT_FAILED = 1;
    public static final int UPDATE_RESULT_CANCELLED = 2;

    void onUpdateFinished(int updateResult, String resultMessage);
    void onUpdateEventReported(String eventName, int eventCode, String eventMessage);
}
