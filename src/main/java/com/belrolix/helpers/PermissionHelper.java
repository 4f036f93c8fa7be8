/*
 * Reports whether the app holds a set of runtime permissions and the battery-optimization
 * exemption, each checked against the stored Context. Every individual check returns false below
 * API 23, and otherwise asks the PowerManager or hasPermission. isAllPermissionOk is the
 * aggregate: it returns true outright below API 23, and otherwise only when all seven of its
 * checks pass. The call and SMS checks exist but are not part of that aggregate.
 */
package com.belrolix.helpers;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;

public class PermissionHelper {

    /**
     * Dereferenced only on API 23 and later, so a null context throws there but not on older
     * devices.
     */
    private Context context = null;

    public PermissionHelper (Context context) {
        this.context = context;
    }

    public boolean isAllPermissionOk(){
        // Runtime permissions are granted at install time before API 23, so the aggregate says
        // true even though each single check returns false on those versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        // The && chain short-circuits, so the first missing permission stops the remaining checks.
        if( canBatteryOptimizations() && canAccessPhoneState() && canAccessCamera() &&
            canAccessGetAccount() && canAccessLocation() && canAccessStorage() &&
            canAccessWriteStorage() ) {
            return true;
        }
        return false;
    }

    @TargetApi(23)
    public boolean canBatteryOptimizations(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // True when the package has been exempted from battery optimizations, so background
            // work is not throttled by Doze.
            if (pm.isIgnoringBatteryOptimizations(context.getPackageName())) {
                return true;
            }else{
                return false;
            }
        } else {
            return false;
        }
    }

    @TargetApi(23)
    public boolean canAccessCall(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return hasPermission(Manifest.permission.CALL_PHONE);
        } else {
            return false;
        }
    }

    @TargetApi(23)
    public boolean canAccessPhoneState(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return hasPermission(Manifest.permission.READ_PHONE_STATE);
        } else {
            return false;
        }
    }

    @TargetApi(23)
    public boolean canAccessCamera(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return hasPermission(Manifest.permission.CAMERA);
        } else {
            return false;
        }
    }

    @TargetApi(23)
    public boolean canAccessWriteStorage(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            return false;
        }
    }

    @TargetApi(23)
    public boolean canAccessStorage(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            return false;
        }
    }

    @TargetApi(23)
    public boolean canAccessLocation(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            return false;
        }
    }

    public boolean canAccessGetAccount(){
        // Unlike the other checks, this one has no version guard of its own; hasPermission still
        // yields false below API 23.
        return hasPermission(Manifest.permission.GET_ACCOUNTS);
    }

    public boolean canAccessSMS() {
        return hasPermission(Manifest.permission.SEND_SMS);
    }

    @TargetApi(23)
    private boolean hasPermission(String permission){
        // The guard is needed because checkSelfPermission only exists on Context from API 23,
        // which is also why @TargetApi silences the lint error.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            return false;
        }
    }
}
