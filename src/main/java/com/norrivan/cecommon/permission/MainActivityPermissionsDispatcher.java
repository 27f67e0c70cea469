/*
 * Guards two features behind Android runtime permissions: image selection needs both external
 * storage permissions, and recording needs the microphone. Each showXWithCheck call runs the
 * feature at once when the permissions are held. When the system says to explain first, it hands
 * the activity a rationale request object; otherwise it asks the system directly with a fixed
 * request code. The activity must pass its permission result to onRequestPermissionsResult, which
 * maps the code back to the matching activity type and calls its granted, denied or
 * never-ask-again handler.
 */
package com.norrivan.cecommon.permission;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import com.norrivan.cecommon.BaseActivity;
import com.norrivan.cecommon.activity.CEChatActivity;
import com.norrivan.cecommon.activity.PhotoSelectorActivity;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

public final class MainActivityPermissionsDispatcher {
    /**
     * Request codes route the system's answer back to the right branch of
     * onRequestPermissionsResult, so the two must stay distinct and match those passed to
     * requestPermissions here and in the rationale requests.
     */
    private static final int c_RequestStorage = 0;
    private static final int c_RequestRecording = 1;

    /**
     * Both storage permissions are asked for together, and the selector opens only when every
     * entry in the array is held.
     */
    private final static String[] c_PermissionStorage = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                                     Manifest.permission.READ_EXTERNAL_STORAGE};
    private final static String[] c_PermissionRecording = new String[]{Manifest.permission.RECORD_AUDIO};

    public static void showStorageWithCheck( PhotoSelectorActivity target ) {
        if( PermissionUtils.hasSelfPermissions( target, c_PermissionStorage ) ) {
            target.showMultiImageSelectorFragment();
        } else if( PermissionUtils.shouldShowRequestPermissionRationale( target, c_PermissionStorage ) ) {
            // The activity decides when to continue: calling proceed on this object asks the
            // system, and calling cancel is treated as a denial.
            target.showRationaleStorage( new ShowStoragePermissionRequest( target ) );
        } else {
            ActivityCompat.requestPermissions( target, c_PermissionStorage , c_RequestStorage );
        }
    }

    public static void showRecodingWithCheck( CEChatActivity target ) {
        if( PermissionUtils.hasSelfPermissions( target, c_PermissionRecording ) ) {
            target.showRecording();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, c_PermissionRecording)) {
            target.showRationaleRecording( new ShowRecordingPermissionRequest( target ) );
        } else {
            ActivityCompat.requestPermissions( target, c_PermissionRecording, c_RequestRecording );
        }
    }

    /**
     * The caller must pass the activity that made the request, because the storage code casts to
     * PhotoSelectorActivity and the recording code casts to CEChatActivity; a mismatched activity
     * throws ClassCastException. Unknown codes fall through and do nothing.
     */
    public static void onRequestPermissionsResult( BaseActivity pTarget, int requestCode, int[] grantResults ) {
        switch( requestCode ) {
            case c_RequestStorage:
                PhotoSelectorActivity target = (PhotoSelectorActivity)pTarget;
                // With a target SDK below 23 the grant array is not consulted; the permission
                // state read back from the system decides, and a missing permission ends as a
                // denial.
                if( PermissionUtils.getTargetSdkVersion( target ) < 23 && !PermissionUtils
                    .hasSelfPermissions( target, c_PermissionStorage ) ) {
                    target.onStorageDenied();
                    return;
                }
                if( PermissionUtils.verifyPermissions( grantResults ) ) {
                    target.showMultiImageSelectorFragment();
                } else if( !PermissionUtils.shouldShowRequestPermissionRationale( target, c_PermissionStorage ) ) {
                    target.onStorageNeverAskAgain();
                } else {
                    target.onStorageDenied();
                }
                break;
            case c_RequestRecording:
                CEChatActivity targetRecording = (CEChatActivity)pTarget;
                if( PermissionUtils.getTargetSdkVersion( targetRecording ) < 23 && !PermissionUtils
                        .hasSelfPermissions( targetRecording, c_PermissionRecording ) ) {
                    targetRecording.onRecordingDenied();
                    return;
                }
                if( PermissionUtils.verifyPermissions( grantResults ) ) {
                    targetRecording.showRecording();
                } else if( !PermissionUtils.shouldShowRequestPermissionRationale( targetRecording, c_PermissionRecording ) ) {
                    targetRecording.onRecordingNeverAskAgain();
                } else {
                    targetRecording.onRecordingDenied();
                }
                break;
            default:
                break;
        }
    }

    private final static class ShowStoragePermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a pending rationale does not keep a finished activity alive; once it has
         * been collected, proceed and cancel do nothing.
         */
        private final WeakReference<PhotoSelectorActivity> weakTarget;

        private ShowStoragePermissionRequest( PhotoSelectorActivity target ) {
            this.weakTarget = new WeakReference( target );
        }

        @Override
        public void proceed() {
            PhotoSelectorActivity target = this.weakTarget.get();
            if( target != null ) {
                ActivityCompat.requestPermissions( target, c_PermissionStorage, c_RequestStorage );
            }
        }

        @Override
        public void cancel() {
            PhotoSelectorActivity target = this.weakTarget.get();
            if( target != null ) {
                target.onStorageDenied();
            }
        }
    }

    /**
     * Same pattern as the storage request, using the recording permission, request code and
     * handlers.
     */
    private final static class ShowRecordingPermissionRequest implements PermissionRequest {
        private final WeakReference<CEChatActivity> weakTarget;

        private ShowRecordingPermissionRequest( CEChatActivity target ) {
            this.weakTarget = new WeakReference( target );
        }

        @Override
        public void proceed() {
            CEChatActivity target = this.weakTarget.get();
            if( target != null ) {
                ActivityCompat.requestPermissions( target, c_PermissionRecording, c_RequestRecording );
            }
        }

        @Override
        public void cancel() {
            CEChatActivity target = this.weakTarget.get();
            if( target != null ) {
                target.onRecordingDenied();
            }
        }
    }
}
