/*
 * Checks runtime permissions, and for storage and audio asks the user when the permission is
 * missing. The request result arrives later in the activity's permission callback, under the
 * request codes defined here.
 */
package com.norrivan.cecommon.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;

import com.norrivan.cecommon.BaseActivity;

public class PermissionUtil {
    //权限
    public static final int c_RequestCodeForREAD_EXTERNAL_STORAGE = 1;
    public static final int c_RequestCodeForRECORD_AUDIO = 2;
    public static final int c_RequestCodeForPermission = 2;

    /**
     * Returns whether the camera is granted and never shows a request to the user.
     */
    public static boolean checkPermissionCamera(Context context) {
        int result = PermissionChecker.checkSelfPermission(context,Manifest.permission.CAMERA );
        boolean hasPermission;
        if(result != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.checkSelfPermission(context,
                    Manifest.permission.CAMERA);
            hasPermission = false;
        } else{
            hasPermission = true;
        }
        return hasPermission;

    }

    /**
     * Returns true only if the permission is already granted. Otherwise it starts a request with
     * code 1 and returns false, even if the user then grants it.
     */
    public static boolean checkAndRequestPermissionREAD_EXTERNAL_STORAGE(BaseActivity activity) {

        int result = PermissionChecker.checkSelfPermission(activity,Manifest.permission.READ_EXTERNAL_STORAGE );
        boolean hasPermission;
        if(result != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, c_RequestCodeForREAD_EXTERNAL_STORAGE);
            hasPermission = false;
        }else{
            hasPermission = true;
        }
        return hasPermission;
    }
    /**
     * Asks for RECORD_AUDIO under code 2 and returns false only when the check gives
     * PERMISSION_DENIED; any other result returns true.
     */
    public static boolean checkAndRequestPermissionRECORD_AUDIO(BaseActivity activity) {

        int result = PermissionChecker.checkSelfPermission(activity,Manifest.permission.RECORD_AUDIO );
        boolean hasPermission;
        if(result == PackageManager.PERMISSION_DENIED){
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO},c_RequestCodeForPermission);
            hasPermission = false;
        }else{
            hasPermission = true;
        }
        return hasPermission;
    }

    /**
     * Checks RECORD_AUDIO without asking; any result other than granted returns false.
     */
    public static boolean checkPermissionRECORE_AUDIO(BaseActivity activity) {
        int result = PermissionChecker.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
        boolean hasPermission;
        if(result != PackageManager.PERMISSION_GRANTED){
            hasPermission = false;
        }else{
            hasPermission = true;
        }
        return hasPermission;
    }
}
