package com.belrolix.helpers;

import android.content.Context;

/**
 * Static access to CommonHelper.isServiceRunning by service class.
 */
public class ServiceHelper {

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        return new CommonHelper(context).isServiceRunning(context, serviceClass.getName());
    }
}
