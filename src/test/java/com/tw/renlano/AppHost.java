/*
 * Builds a per-test Android host in its constructor, in a fixed order: permissions and storage
 * first, then the media provider and the service, and last the bind registration that needs the
 * service's binder. Tests then drive screens through start, follow and idle, which pump the main
 * looper, the service's command looper and any intents queued by startService until both loopers
 * are idle. MediaProvider records every update in mediaUpdates, so tests can read what the media
 * scanner wrote.
 */
package com.tw.renlano;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.tw.renlano.recorder.RecordingService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Does the host's part that Robolectric leaves to its caller: grants the manifest's permissions as a
 * user would, mounts the device's storage, empties the FileProvider cache as a new process has it,
 * runs the recording service (started intents reach onStartCommand, bindService gets its binder),
 * follows startActivity to the next screen, and stands in for the device's media provider that the
 * media scanner talks to.
 */
public final class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final RecordingService service;
    /**
     * Every ContentValues passed to MediaProvider.update, in call order; tests poll it because the
     * scanner's update can arrive later than the save.
     */
    public final List<ContentValues> mediaUpdates = new ArrayList<>();
    /**
     * Counts the start ids handed to onStartCommand, so the first delivered intent gets 1 and each
     * later one is one higher.
     */
    private int startId = 0;

    public AppHost() throws Exception {
        // Reads the permissions the manifest requests, so the grant covers exactly those without
        // listing any here.
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A new process starts with an empty FileProvider cache, while each test has its own storage.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Registers the provider under the media store authority and hands it this host, so its
        // update calls land in this host's mediaUpdates.
        Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY).get().host = this;
        // One service instance per host; idle delivers started intents straight to it, and
        // bindService below reaches the same instance.
        service = Robolectric.buildService(RecordingService.class).create().get();
        // Makes bindService to RecordingService connect with the binder this instance returns, so
        // the bound and started paths share one service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RecordingService.class), service.onBind(null));
    }

    /** Starts an activity as Android would and lets the app settle. */
    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup drives the activity through create, start, resume and visible; idle then drains
        // what those callbacks queued.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        controller.setup();
        idle();
        return controller.get();
    }

    /** Starts the screen the app last asked for with startActivity, or returns null when none. */
    public Activity follow() throws ClassNotFoundException {
        // Each call takes the next recorded startActivity intent off the queue, so calling follow
        // until null walks a whole chain of screens.
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        // The class comes from the intent's component, so an intent without a component throws
        // NullPointerException here.
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** Runs the main looper, the service's started intents and its command thread until all are idle. */
    public void idle() {
        // A round can queue work for another loop, such as a service command posting to the main
        // thread that starts the service again, so up to 20 rounds run; after the 20th it returns
        // even if work remains.
        for (int round = 0; round < 20; round++) {
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                // ++startId gives each delivered intent an id one higher than the last.
                service.onStartCommand(started, 0, ++startId);
            }
            // HandlerThread.getLooper returns null while the thread is not alive, so the command
            // looper is skipped until the service has started it.
            Looper commands = service.handlerThread.getLooper();
            if (commands != null) {
                shadowOf(commands).idle();
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Returns as soon as both loopers report idle after this round's runs; service intents
            // queued by the final main-looper pass are left for the next idle call.
            if (shadowOf(Looper.getMainLooper()).isIdle() && (commands == null || shadowOf(commands).isIdle())) {
                return;
            }
        }
    }

    /** The device's media provider as the media scanner and the service use it. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Set by the AppHost constructor right after create, before any update can reach the
         * provider.
         */
        AppHost host;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Answers every call with an empty Bundle, so callers get a non-null reply that holds
            // nothing.
            return new Bundle();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            // Records the values and reports one row changed, whatever uri or selection is given.
            host.mediaUpdates.add(values);
            return 1;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Has no rows: query returns null, as do getType and insert, and delete reports zero
            // rows.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
