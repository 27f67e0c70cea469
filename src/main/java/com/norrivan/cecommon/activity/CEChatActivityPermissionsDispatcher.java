/*
 * Puts CEChatActivity's voice recording behind the RECORD_AUDIO runtime permission, using the
 * PermissionsDispatcher helpers. showRecordingWithCheck either runs showRecording directly, hands
 * the activity a request object so it can show a rationale and then proceed or cancel, or asks the
 * system. The activity must forward its permission results to onRequestPermissionsResult, which
 * maps the outcome to showRecording, onRecordingDenied or onRecordingNeverAskAgain.
 */
package com.norrivan.cecommon.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class CEChatActivityPermissionsDispatcher {
  /**
   * Links the system callback to this request; it must differ from any other request code the
   * activity uses.
   */
  private static final int REQUEST_SHOWRECORDING = 0;

  private static final String[] PERMISSION_SHOWRECORDING = new String[] {"android.permission.RECORD_AUDIO"};
  private CEChatActivityPermissionsDispatcher() {
  }

  static void showRecordingWithCheck(CEChatActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWRECORDING)) {
      target.showRecording();
    } else {
      // A rationale is due when the user denied before without choosing "never ask again".
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWRECORDING)) {
        target.showRationaleRecording(new CEChatActivityPermissionsDispatcher.ShowRecordingPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_SHOWRECORDING, REQUEST_SHOWRECORDING);
      }
    }
  }

  static void onRequestPermissionsResult(CEChatActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SHOWRECORDING:
        // Below API 23 the grant results are unreliable, so check the permission itself
        if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWRECORDING)) {
          target.onRecordingDenied();
          break;
        }
        // Requires every grant result to be granted.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.showRecording();
        } else {
          // After a denial, no rationale means the user chose "never ask again".
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWRECORDING)) {
            target.onRecordingNeverAskAgain();
          } else {
            target.onRecordingDenied();
          }
        }
        break;
      default:
        break;
    }
  }

  /**
   * Holds the activity weakly, so a rationale that outlives the activity does not keep it in
   * memory; proceed and cancel do nothing once it has been collected.
   */
  private static final class ShowRecordingPermissionRequest implements PermissionRequest {
    private final WeakReference<CEChatActivity> weakTarget;

    private ShowRecordingPermissionRequest(CEChatActivity target) {
      this.weakTarget = new WeakReference<CEChatActivity>(target);
    }

    @Override
    public void proceed() {
      CEChatActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_SHOWRECORDING, REQUEST_SHOWRECORDING);
    }

    @Override
    public void cancel() {
      CEChatActivity target = weakTarget.get();
      if (target == null) return;
      target.onRecordingDenied();
    }
  }
}
