/*
 * Checks and requests the storage read and write permissions for PhotoSelectorActivity and routes
 * the outcome back to its annotated methods. showMultiImageSelectorFragmentWithCheck loads the
 * grid at once, hands a PermissionRequest to the rationale method, or asks the system with request
 * code 1. The system's answer must then be passed to onRequestPermissionsResult, which chooses the
 * granted, denied or never-ask-again method. The inner request object holds the activity only
 * weakly, so a pending rationale does not keep a finished activity alive.
 */
package com.norrivan.cecommon.activity;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class PhotoSelectorActivityPermissionsDispatcher {

  private static final int REQUEST_SHOWMULTIIMAGESELECTORFRAGMENT = 1;

  private static final String[] PERMISSION_SHOWMULTIIMAGESELECTORFRAGMENT = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

  private PhotoSelectorActivityPermissionsDispatcher() { }

  static void showMultiImageSelectorFragmentWithCheck(PhotoSelectorActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWMULTIIMAGESELECTORFRAGMENT)) {
      target.showMultiImageSelectorFragment();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWMULTIIMAGESELECTORFRAGMENT)) {
        target.showRationaleStorage(new ShowMultiImageSelectorFragmentPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_SHOWMULTIIMAGESELECTORFRAGMENT, REQUEST_SHOWMULTIIMAGESELECTORFRAGMENT);
      }
    }
  }

  static void onRequestPermissionsResult(PhotoSelectorActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SHOWMULTIIMAGESELECTORFRAGMENT:
        // For apps targeting below API 23, the grant array is not relied on. The real permission
        // state is checked again, and a missing permission counts as denied.
        if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWMULTIIMAGESELECTORFRAGMENT)) {
          target.onStorageDenied();
          return;
        }
        // Every entry must be granted, so with {GRANTED, DENIED} the denied path is taken. After a
        // denial, a false rationale check means the user chose never to be asked again.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.showMultiImageSelectorFragment();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWMULTIIMAGESELECTORFRAGMENT)) {
            target.onStorageNeverAskAgain();
          } else {
            target.onStorageDenied();
          }
        }
        break;
      default:
        break;
    }
  }

  private static final class ShowMultiImageSelectorFragmentPermissionRequest implements PermissionRequest {
    private final WeakReference<PhotoSelectorActivity> weakTarget;

    private ShowMultiImageSelectorFragmentPermissionRequest(PhotoSelectorActivity target) {
      this.weakTarget = new WeakReference<PhotoSelectorActivity>(target);
    }

    @Override
    public void proceed() {
      PhotoSelectorActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWMULTIIMAGESELECTORFRAGMENT, REQUEST_SHOWMULTIIMAGESELECTORFRAGMENT);
    }

    @Override
    public void cancel() {
      PhotoSelectorActivity target = weakTarget.get();
      if (target == null) return;
      target.onStorageDenied();
    }
  }
}
