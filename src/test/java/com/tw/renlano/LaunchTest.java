/*
 * Runs one end-to-end launch: a fresh AppHost, the launcher intent resolved through the package
 * manager, the privacy dialog accepted, then follow() looped until no startActivity remains. The
 * screen the chain ends on must be MainActivity with its service at state 1 and its four controls
 * shown. That screen's decor view is drawn into a bitmap and saved, so the result can be inspected
 * after the run.
 */
package com.tw.renlano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.tw.renlano.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as Android does: the launcher activity comes from the manifest's MAIN/LAUNCHER
 * filter, a new user agrees to the privacy policy, each startActivity leads to the next screen, and
 * the screen reached is written to target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchTest {

    @Test
    public void launcherReachesTheRecorderScreen() throws Exception {
        AppHost host = new AppHost();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(host.app.getPackageName());
        List<ResolveInfo> launchers = host.app.getPackageManager().queryIntentActivities(launch, 0);
        // Exactly one activity may answer MAIN/LAUNCHER; more would leave the entry point
        // ambiguous.
        assertEquals(1, launchers.size());
        // Sets the component so the activity receives an explicit intent naming itself, as a
        // launcher's tap delivers.
        launch.setClassName(host.app, launchers.get(0).activityInfo.name);

        // Opens the resolved class with that same intent, then lets the app settle inside start.
        Activity screen = host.start(Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class), launch);
        // A new user is asked to agree to the privacy policy first, and agrees.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the click's work run, including any startActivity it triggers, before following it.
        host.idle();
        // Follows every started screen in turn; screen ends as the last one reached, or stays the
        // launcher activity when nothing was started.
        for (Activity next = host.follow(); next != null; next = host.follow()) {
            screen = next;
        }

        MainActivity main = (MainActivity) screen;
        // 1 is the state the service holds with no take running, the same state the other tests
        // see after a stop or a save.
        assertEquals(1, main.recordingService.getState());
        assertTrue(main.btnRecord.isShown() && main.btnFlag.isShown() && main.btnSave.isShown()
                && main.llSettings.isShown());
        View root = main.getWindow().getDecorView();
        // The qualifiers describe a 360 by 640 dp screen at xhdpi's density of 2, that is 720 by
        // 1280 pixels, and the bitmap takes whatever size the decor view was laid out at.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The folder is relative to the working directory; PNG is lossless, so the quality of 100
        // is ignored.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
