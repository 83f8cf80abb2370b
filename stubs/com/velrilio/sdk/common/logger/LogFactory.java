/*
 * Stand-in for the WindMill/ToBid ad SDK's logging (com.velrilio.sdk.common.logger): the logger
 * writes to android.util.Log, building each message only when it is written; the debugger says
 * whether debug output is on, as Log.isLoggable("Athena", DEBUG) does.
 */
package com.velrilio.sdk.common.logger;

import android.util.Log;

import java.util.function.Supplier;

public class LogFactory {
    private static final Logger LOGGER = new Logger();
    private static final Debugger DEBUGGER = new Debugger();

    public static Logger getLogger() {
        return LOGGER;
    }

    public static Debugger getDebugger() {
        return DEBUGGER;
    }

    public static class Logger {
        public void i(String tag, Supplier<String> message) {
            Log.i(tag, message.get());
        }

        public void w(String tag, Supplier<String> message) {
            Log.w(tag, message.get());
        }

        public void e(String tag, Supplier<String> message) {
            Log.e(tag, message.get());
        }
    }

    public static class Debugger {
        public boolean isDebug() {
            return Log.isLoggable("Athena", Log.DEBUG);
        }
    }
}
