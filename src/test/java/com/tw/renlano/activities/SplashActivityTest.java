/*
 * Covers the splash screen's start-up path under Robolectric: the policy dialog on a first launch,
 * then the check of the storage and recording permissions, then MainActivity. The agreement lives
 * in the sound_recorder_data preferences as is_policy_agree, and launchAgreed writes it before
 * building the activity so the dialog is skipped. Missing permissions are requested, and answer
 * feeds one result per permission straight into onRequestPermissionsResult. A denial leads to an
 * explanation dialog when the system says to show a rationale, or else straight to the app's
 * details page in system settings.
 */
package com.tw.renlano.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.tw.renlano.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Order matters: assertArrayEquals expects the request to list them in exactly this order.
     */
    private static final String[] DANGEROUS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantNormalPermissions() {
        // A device grants the normal permissions at install; only the dangerous ones are asked.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WAKE_LOCK,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.ACCESS_NOTIFICATION_POLICY);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog shownDialog() {
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    private static void assertOpened(SplashActivity activity, Class<?> next) {
        // The splash must also be finishing once the next screen is started.
        assertEquals(next.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    private static void assertAppDetailsOpened(SplashActivity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The data is the app's own package URI, so the page opened is this app's details.
        assertEquals("package:com.tw.renlano", intent.getDataString());
    }

    /** Answers the permission request the splash screen made, one result for every permission. */
    private static void answer(SplashActivity activity, int result) {
        // Drops the system's permission screen, so only what the answer opens is left.
        shadowOf(activity).clearNextStartedActivities();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Every permission gets the same result, as when the whole request is allowed or denied at
        // once.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void withPermissionsHeld_opensTheRecorderAtOnce() {
        // All three already held: setup makes no request and starts MainActivity.
        shadowOf(app).grantPermissions(DANGEROUS);
        SplashActivity activity = launchAgreed();
        assertOpened(activity, MainActivity.class);
    }

    @Test
    public void missingPermissions_areAsked_andGrantingOpensTheRecorder() {
        SplashActivity activity = launchAgreed();
        // With nothing held, setup requests exactly the three permissions and the splash stays
        // open.
        assertArrayEquals(DANGEROUS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertFalse(activity.isFinishing());

        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertOpened(activity, MainActivity.class);
    }

    @Test
    public void denial_showsTheExplanation_whoseButtonOpensAppDetails() {
        // Only RECORD_AUDIO is marked as needing a rationale, and that is enough for the
        // explanation dialog instead of the settings jump.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        SplashActivity activity = launchAgreed();
        answer(activity, PackageManager.PERMISSION_DENIED);

        AlertDialog dialog = shownDialog();
        assertEquals(app.getString(R.string.permission_content_less),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Nothing is started until the dialog's button is pressed.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertAppDetailsOpened(activity);
    }

    @Test
    public void denialForGood_goesStraightToAppDetails() {
        // No rationale for any permission means the denial is final, so the details page opens
        // without a dialog.
        SplashActivity activity = launchAgreed();
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertAppDetailsOpened(activity);
    }

    /** A launch after the user agreed to the policy on an earlier one. */
    private SplashActivity launchAgreed() {
        // commit writes at once, so the splash finds the agreement when setup creates it.
        app.getSharedPreferences("sound_recorder_data", 0).edit().putBoolean("is_policy_agree", true).commit();
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** The first launch after installing: nothing is stored yet. */
    private SplashActivity launchFirstTime() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    @Test
    public void agreeingToThePolicy_isStored_andGoesOn() {
        shadowOf(app).grantPermissions(DANGEROUS);
        SplashActivity activity = launchFirstTime();
        // Even with all permissions held, nothing starts until the policy dialog is answered.
        assertNull(shadowOf(activity).peekNextStartedActivity());

        press(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.getSharedPreferences("sound_recorder_data", 0).getBoolean("is_policy_agree", false));
        assertOpened(activity, MainActivity.class);
    }

    @Test
    public void disagreeingWithThePolicy_showsTheToast_andStays() {
        SplashActivity activity = launchFirstTime();
        press(shownDialog(), DialogInterface.BUTTON_NEGATIVE);
        // Disagreeing leaves the splash showing: no next screen and no permission request.
        assertEquals(app.getString(R.string.dialog_disagree_toast), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
