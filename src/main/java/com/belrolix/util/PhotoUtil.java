package com.belrolix.util;

import android.content.Context;

/**
 * Photo tools of the voucher screen. Callers only create it; it has no members in use.
 */
public class PhotoUtil {

    public PhotoUtil(Context context) {
    }
}
