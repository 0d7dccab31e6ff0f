/*
 * Exercises the settings screen and the about, contact, feedback and rating paths under
 * Robolectric. Each test starts a fresh SettingsActivity, taps rows by id and idles the main
 * looper so click handlers and dialogs run, then checks the sound_recorder_data preferences and
 * the shown text. List choices go through a DialogFragment tagged ListDialog: shownList finds its
 * ListView, pick checks a row and pressOk confirms with the dialog's own OK view. Results of
 * started activities are fed back with receiveResult, and checkActivities(true) makes starting
 * something no app resolves fail.
 */
package com.tw.renlano.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckedTextView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.tw.belrovio.widget.PressedTextView;
import com.tw.renlano.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read directly to check what each action saved.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("sound_recorder_data", 0);
    private ActivityController<SettingsActivity> controller;
    private SettingsActivity activity;

    @Before
    public void open() {
        // setup runs create, start and resume, so the rows are bound before a test taps them.
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        activity = controller.get();
    }

    private static void idle() {
        // Runs everything queued on the main looper now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view; idling lets ButterKnife take the next tap. */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void press(int which) {
        // Idles first so the dialog opened by the last tap is shown before it is looked up.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    private static ListView shownList(SettingsActivity activity) {
        idle();
        // The list dialog is a fragment, so it exists only after the idle above has run its
        // transaction.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("ListDialog");
        return dialog.getDialog().findViewById(R.id.dialog_list);
    }

    /** Picks a row as a tap on it would, then returns the row's check mark. */
    private static CheckedTextView pick(ListView list, int position) {
        // Goes through the ListView's item click, so the dialog's own listener moves the check
        // mark.
        list.performItemClick(list.getChildAt(position), position, position);
        return list.getChildAt(position).findViewById(R.id.item_text);
    }

    private static void pressOk(ListView list) {
        // OK is found from the list's root view, the dialog window, because it is a view of the
        // layout, not an AlertDialog button.
        list.getRootView().findViewById(R.id.dialog_positive).performClick();
        idle();
    }

    @Test
    public void switches_areSaved_muteOnlyWithNotificationPolicyAccess() {
        // Rename and notification need no permission and are saved as soon as they are tapped.
        tap(activity, R.id.rl_rename);
        tap(activity, R.id.rl_notification);
        assertTrue(prefs.getBoolean("selected_recording_rename", false));
        assertTrue(prefs.getBoolean("selected_recording_notification", false));

        // Mute needs access to the notification policy: the first time the user leaves the
        // access screen without granting it, and the switch falls back off.
        ShadowActivity shadow = shadowOf(activity);
        tap(activity, R.id.rl_mute);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, request.intent.getAction());
        // receiveResult delivers the answer under this request's code, so the code is checked
        // before it is used.
        assertEquals(12, request.requestCode);
        shadow.receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertFalse(activity.muteSwitch.isChecked());
        assertFalse(prefs.getBoolean("selected_recording_mute", true));

        tap(activity, R.id.rl_mute);
        request = shadow.getNextStartedActivityForResult();
        // Access is granted before the second result, so the same return path now keeps the switch
        // on and saves it.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
        shadow.receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(activity.muteSwitch.isChecked());
        assertTrue(prefs.getBoolean("selected_recording_mute", false));
    }

    @Test
    public void qualityAndFormat_chosenInTheList_areSavedAndShown() {
        tap(activity, R.id.rl_quality);
        ListView list = shownList(activity);
        // The saved quality (standard by default) is the checked row.
        assertTrue(((CheckedTextView) list.getChildAt(1).findViewById(R.id.item_text)).isChecked());
        assertTrue(pick(list, 0).isChecked());
        pressOk(list);
        assertEquals("High", activity.tvQuality.getText().toString());
        // Choosing row 0 shows High and stores 2 under the quality key.
        assertEquals(2, prefs.getInt("selected_recording_qulity", 0));

        tap(activity, R.id.rl_format);
        list = shownList(activity);
        pick(list, 1);
        // OK grows while pressed and shrinks back, each press with only its own animators.
        PressedTextView ok = list.getRootView().findViewById(R.id.dialog_positive);
        // Press, release, press, each followed by 50 ms of looper time, so the last press runs its
        // animation to the enlarged scale.
        for (boolean pressed : new boolean[]{true, false, true}) {
            ok.setPressed(pressed);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertEquals(1.1f, ok.getScaleX(), 0.001f);
        // Two child animations after three presses means each press replaces the set's animators
        // rather than adding to them.
        assertEquals(2, ok.animatorSet.getChildAnimations().size());
        ok.setPressed(false);
        pressOk(list);
        assertEquals("AMR", activity.tvFormat.getText().toString());
        assertEquals(2, prefs.getInt("selected_recording_format", 0));
    }

    @Test
    public void listChoice_survivesRecreation() {
        tap(activity, R.id.rl_format);
        // Row 2 is picked but not confirmed before the activity is recreated.
        pick(shownList(activity), 2);
        controller.recreate();
        activity = controller.get();

        // The list dialog found after recreation still holds the pick, and OK saves it: 3GP,
        // stored as 3.
        pressOk(shownList(activity));
        assertEquals("3GP", activity.tvFormat.getText().toString());
        assertEquals(3, prefs.getInt("selected_recording_format", 0));
    }

    @Test
    public void restoreDefaults_resetsEverySetting() {
        tap(activity, R.id.rl_rename);
        tap(activity, R.id.rl_quality);
        ListView list = shownList(activity);
        pick(list, 2);
        pressOk(list);

        // Restore asks first; only the positive button resets.
        tap(activity, R.id.rl_restore);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(activity.renameSwitch.isChecked());
        assertFalse(prefs.getBoolean("selected_recording_rename", true));
        // Quality goes back to Standard, stored as 5, and the rename switch and key are cleared.
        assertEquals("Standard", activity.tvQuality.getText().toString());
        assertEquals(5, prefs.getInt("selected_recording_qulity", 0));
    }

    @Test
    public void privacyLink_withNoBrowser_showsTheToast() {
        // With activity checking on, a start that nothing resolves fails, and the privacy row must
        // turn that into the toast.
        shadowOf(app).checkActivities(true);
        tap(activity, R.id.rl_privacy);
        assertEquals(app.getString(R.string.application_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void about_opensContact_andEachBackRowReturns() {
        tap(activity, R.id.rl_about);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());

        // Each screen is built from the intent its parent started, so back on contact can be shown
        // to finish only contact.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        tap(about, R.id.rl_contact);
        intent = shadowOf(about).getNextStartedActivity();
        assertEquals(ContactActivity.class.getName(), intent.getComponent().getClassName());
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class, intent).setup().get();
        tap(contact, R.id.ll_back);
        assertTrue(contact.isFinishing());
        assertFalse(about.isFinishing());

        tap(about, R.id.ll_back);
        assertTrue(about.isFinishing());
    }

    @Test
    public void feedback_offersTheMailApps() {
        tap(activity, R.id.rl_feedback);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent is wrapped in a chooser; its type and first recipient are checked.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void rate_opensTheStorePage() {
        tap(activity, R.id.rl_rate);
        // The rate row first asks in a dialog; only its positive button starts the view intent for
        // the store page.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.tw.renlano", intent.getDataString());
    }

    @Test
    public void rate_withNoStoreApp_showsTheToast() {
        // No store app resolves here, so the failed start must end in the application_not_found
        // toast.
        shadowOf(app).checkActivities(true);
        tap(activity, R.id.rl_rate);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.application_not_found), ShadowToast.getTextOfLatestToast());
    }
}
