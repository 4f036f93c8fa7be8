package com.belrolix.helpers;

import android.util.Log;

import com.belrolix.core.config.Config;

/**
 * App logging. Info lines are written only while Config.DEBUG_STATUS is on; errors always.
 */
public class LogHelper {

    public static void i(String tag, String msg) {
        if (Config.DEBUG_STATUS) Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
