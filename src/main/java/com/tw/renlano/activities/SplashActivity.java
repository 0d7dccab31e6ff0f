/*
 * Entry screen that holds the user back until a privacy policy is agreed and runtime permissions
 * are settled, and then moves on to MainActivity. onCreate calls checkPolicyAndPermissions, which
 * either shows the policy dialog (request code 42) or checks permissions. The dialog answer and
 * the permission result each continue along the same path. An agreement is stored under
 * "is_policy_agree", so later launches skip the dialog. Refused permissions lead either to an
 * explanation dialog (code 43) or to the app's system details page.
 */
package com.tw.renlano.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.tw.renlano.R;

import unnamed.AppSettings;
import unnamed.ConfirmDialog;
import unnamed.DialogCancelListener;
import unnamed.PermissionUtils;
import unnamed.DialogDismissListener;
import unnamed.SharedPrefs;
import unnamed.DialogAcceptListener;

public class SplashActivity extends AppCompatActivity implements DialogCancelListener, DialogAcceptListener, DialogDismissListener {
    /**
     * Set in checkPolicyAndPermissions and used for the toast in onDialogCancelled, which can only
     * follow a dialog shown from there.
     */
    public Context context;

    /**
     * finish() removes this screen, so Back from MainActivity does not return to it.
     */
    public final void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }


    public void checkPolicyAndPermissions() {
        context = this;
        // A missing "is_policy_agree" entry, as on a fresh install, counts as not agreed yet.
        boolean policyAgreed = (boolean) SharedPrefs.with(this).getValue("is_policy_agree", false);
        if (!policyAgreed) {
            // The answer arrives in onDialogAccepted or onDialogCancelled under code 42.
            ConfirmDialog.with(getBaseContext(), getSupportFragmentManager())
                    .setTitle(R.string.policy_title)
                    .setContent(R.string.policy_content)
                    .setNegativeText(R.string.policy_disagree)
                    .setPositiveText(R.string.policy_agree)
                    .setRequestCode(42)
                    .show();
        } else if (PermissionUtils.ensurePermissions(this, getRequiredPermissions())) {
            // When permissions are missing they are requested instead, and
            // onRequestPermissionsResult goes on from there.
            openMainActivity();
        }
    }

    @Override
    public void onDialogDismissed(int requestCode) {
    }
    /**
     * Lets the anonymous permission callback call openMainActivity on the given instance.
     */
    public static void launchMain(SplashActivity activity){
        activity.openMainActivity();
    }
    @Override
    public void onDialogCancelled(int requestCode) {
        if (requestCode == 42) {//隐私政策对话框
            // The user stays on this screen; nothing in this class shows the dialog again until
            // onCreate runs again.
            Toast.makeText(context, R.string.dialog_disagree_toast, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // No layout is set here, so the screen shows only the dialogs.
        super.onCreate(savedInstanceState);
        checkPolicyAndPermissions();
    }

    public String[] getRequiredPermissions() {
        // From API 16 on, the full set needed for recording, storage and notification policy is
        // requested; older versions ask for write storage only.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.INTERNET,
                    Manifest.permission.WAKE_LOCK,
                    Manifest.permission.MODIFY_AUDIO_SETTINGS,
                    Manifest.permission.ACCESS_NOTIFICATION_POLICY
            };
        }
        return new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
        };
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every outcome is passed to PermissionUtils together with three callbacks; requestCode is
        // not checked here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.handleRequestResult(this, permissions, grantResults, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                launchMain(SplashActivity.this);
            }

            @Override
            public void onDenied() {
                // Accepting this dialog (code 43) opens the app's system details page in
                // onDialogAccepted; cancelling leaves the user here.
                ConfirmDialog.with(SplashActivity.this.getBaseContext(), getSupportFragmentManager())
                        .setTitle(R.string.permission_title_less)
                        .setContent(R.string.permission_content_less)
                        .setNegativeText(R.string.cancel)
                        .setPositiveText(R.string.permission_confirm_less)
                        .setRequestCode(43)
                        .show();
            }

            @Override
            public void onPermanentlyDenied() {
                // Opens the app's system details page directly, where the permissions can be
                // granted by hand.
                AppSettings.openAppDetails(SplashActivity.this,getPackageName());
            }
        });
    }

    @Override
    public void onDialogAccepted(int requestCode) {
        if (requestCode == 42) {
            // Stored before the permission check, so a launch after a permission refusal goes
            // straight to the permission step.
            SharedPrefs.with(this).putValue("is_policy_agree", true);
            boolean allPermissionsGranted = PermissionUtils.ensurePermissions(this, getRequiredPermissions());
            if (allPermissionsGranted) {//当所有权限均给予时进入主界面
                openMainActivity();
            }
        } else if(requestCode==43){//权限说明对话框
            AppSettings.openAppDetails(this,getPackageName());
        }
    }

}
