/*
 * Reports when an update finishes, with an integer type and string data.
 */
package com.drataro.core.interf;

public interface WalleUpdateCallback {
    void onUpdateFinished(int type, String data);
}
