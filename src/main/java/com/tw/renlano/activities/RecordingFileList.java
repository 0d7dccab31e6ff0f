/*
 * Shows the saved recordings from MediaDatabase, filtered by a search text, and drives a bound
 * RecordingService as their player. A row tap goes to play, which stops whatever is loaded and
 * hands the new path to the service. The service's state, time and error reports are posted to the
 * main thread. There showPlayState updates the buttons, disc, arm, progress bar and row bars, and
 * on a natural end calls playNext, which picks the next recording by play mode. A long press puts
 * one row into selectedItem for the edit panel, whose delete goes through ConfirmDialog and
 * returns in onDialogAccepted. playState, playingItem and shownItems are shared by the click
 * handlers, the posted reports and the adapter.
 */
package com.tw.renlano.activities;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import butterknife.BindView;
import butterknife.OnClick;

import com.tw.belrovio.base.BaseActivity;
import com.tw.renlano.R;
import com.tw.renlano.bean.HistoryItem;
import com.tw.renlano.recorder.RecordingService;
import com.tw.renlano.view.MusicView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import unnamed.ConfirmDialog;
import unnamed.MediaDatabase;
import unnamed.DialogCancelListener;
import unnamed.RecordErrorHelper;
import unnamed.RecorderBase;
import unnamed.DialogDismissListener;
import unnamed.DialogAcceptListener;

/**
 * The saved recordings, played through RecordingService. The service reports playback from its
 * command thread, so every listener call hops to {@link #handler} before views are touched.
 */
public class RecordingFileList extends BaseActivity implements RecordingService.ErrorListener,
        RecordingService.StateChangedListener, RecordingService.UpdateTimeViewListener,
        DialogAcceptListener, DialogCancelListener, DialogDismissListener {
    /** MainActivity clears its new-recording marker when a result with this code comes back. */
    public static final int REQUEST_CODE = 15;
    /**
     * Request code of the delete confirmation; onDialogAccepted deletes only when the dialog
     * reports this code.
     */
    public static final int REQUEST_DELETE = 19;
    /**
     * Play modes; each value indexes MODE_ICONS and MODE_NAMES, and the mode button cycles 0, 1,
     * 2, then back to 0.
     */
    public static final int MODE_ONCE = 0;
    public static final int MODE_REPEAT_ONE = 1;
    public static final int MODE_ALL = 2;
    /**
     * Parallel to MODE_NAMES and ordered by mode value, so both arrays must keep the same length
     * and order.
     */
    public static final int[] MODE_ICONS = {R.drawable.ic_list_mode_once, R.drawable.ic_list_mode_repeat, R.drawable.ic_list_mode_all};
    public static final int[] MODE_NAMES = {R.string.list_mode_once, R.string.list_mode_repeat, R.string.list_mode_all};
    /**
     * Cycled in this order by the speed button through speedIndex, so a press after 0.5 returns to
     * 1.0.
     */
    public static final float[] SPEEDS = {1.0f, 1.5f, 2.0f, 0.5f};

    @BindView(R.id.ll_back)
    public LinearLayout llBack;
    @BindView(R.id.ll_search)
    public LinearLayout llSearch;
    @BindView(R.id.recording_file_list_view)
    public ListView mRecordingFileListView;
    @BindView(R.id.tv_start)
    public TextView tvStart;
    @BindView(R.id.stateProgressBar)
    public SeekBar stateProgressBar;
    @BindView(R.id.tv_end)
    public TextView tvEnd;
    @BindView(R.id.iv_center)
    public ImageView ivCenter;
    @BindView(R.id.rl_cd)
    public RelativeLayout rlCd;
    @BindView(R.id.iv_point)
    public ImageView ivPoint;
    @BindView(R.id.rl_control)
    public RelativeLayout rlControl;
    @BindView(R.id.iv_play)
    public ImageView ivPlay;
    @BindView(R.id.iv_mode)
    public ImageView ivMode;
    @BindView(R.id.iv_speed)
    public ImageView ivSpeed;
    @BindView(R.id.ivBack)
    public ImageView ivBack;
    @BindView(R.id.tv_title)
    public TextView tvTitle;
    @BindView(R.id.iv_search)
    public ImageView ivSearch;
    @BindView(R.id.tv_share)
    public TextView tvShare;
    @BindView(R.id.tv_rename)
    public TextView tvRename;
    @BindView(R.id.tv_delete)
    public TextView tvDelete;
    @BindView(R.id.edit_panel)
    public LinearLayout editPanel;
    @BindView(R.id.fl_bottom)
    public CardView flBottom;
    @BindView(R.id.empty_view)
    public TextView mEmptyView;

    /**
     * Null until onServiceConnected and again after a disconnect or onDestroy; play and the play
     * button return early while it is null.
     */
    public RecordingService recordingService = null;
    public MediaDatabase mediaDatabase;
    /**
     * Bound to the main looper, so posted reports run where views may be touched; onDestroy drops
     * whatever is still queued.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /** Every saved recording, newest first, and the ones the search text lets through. */
    public List<HistoryItem> recordings = new ArrayList<HistoryItem>();
    /**
     * Rebuilt on every load; adapter positions and click positions index this list, not
     * recordings.
     */
    public List<HistoryItem> shownItems = new ArrayList<HistoryItem>();
    public RecordingAdapter adapter;
    /**
     * An empty text lets every named recording through, since any string contains the empty
     * string.
     */
    public String searchText = "";
    /** The recording loaded in the player (playing or paused), null when idle. */
    public HistoryItem playingItem = null;
    /** The long-pressed recording the edit panel acts on. */
    public HistoryItem selectedItem = null;
    /** Last play state the service reported: 4 playing, 5 paused, 1 idle. */
    public int playState = 1;
    /**
     * Read only by playNext, after a recording has played to its end.
     */
    public int playMode = MODE_ONCE;
    public int speedIndex = 0;
    /** True while the user drags the progress bar, so time updates do not move it away. */
    public boolean seeking = false;
    public ObjectAnimator discAnimator;
    /**
     * Used by the adapter for each row's date, always on the main thread.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    /**
     * Connects asynchronously after bindService in initListeners; taps that come before it find
     * recordingService null and do nothing.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is the service's LocalBinder, which hands out the service object itself.
            recordingService = ((RecordingService.LocalBinder) service).getService();
            // onDestroy calls resetPlayListeners before unbinding, so a closed screen stops
            // receiving these reports.
            recordingService.setPlayErrorListener(RecordingFileList.this);
            recordingService.setPlayStateChangedListener(RecordingFileList.this);
            recordingService.setPlayUpdateTimeListener(RecordingFileList.this);
            // The service has no speed call; its player keeps the speed for the next start.
            recordingService.player.setSpeed(SPEEDS[speedIndex]);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the reference is dropped; the listeners set above are not reset here.
            recordingService = null;
        }
    };

    /**
     * Started for a result with REQUEST_CODE, so the caller is told in onActivityResult when the
     * list closes.
     */
    public static void openRecordingList(Activity activity) {
        Intent intent = new Intent(activity, RecordingFileList.class);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_recording_file_list;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Created before initViews runs, because loadRecordings there queries it.
        mediaDatabase = new MediaDatabase(this);
    }

    @Override
    public void initViews() {
        // The adapter must exist before loadRecordings below, which calls notifyDataSetChanged on
        // it.
        adapter = new RecordingAdapter();
        mRecordingFileListView.setAdapter(adapter);
        mRecordingFileListView.setEmptyView(mEmptyView);
        // One full turn every 8 s, repeated forever at constant speed; showPlayState starts,
        // pauses, resumes and cancels it.
        discAnimator = ObjectAnimator.ofFloat(rlCd, "rotation", 0f, 360f);
        discAnimator.setDuration(8000);
        discAnimator.setRepeatCount(ValueAnimator.INFINITE);
        discAnimator.setInterpolator(new LinearInterpolator());
        // The arm turns about its top end, so a turn swings its tip onto the disc.
        ivPoint.setPivotY(0);
        // The first load uses the empty search text, so it shows every recording that has a name.
        loadRecordings();
    }

    @Override
    public void initListeners() {
        mRecordingFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap ends any long-press selection, so the edit panel never acts on a row
                // chosen before the tap.
                closeEditPanel();
                play(shownItems.get(position));
            }
        });
        mRecordingFileListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Kept until closeEditPanel; share, rename and delete all read this field rather
                // than a position.
                selectedItem = shownItems.get(position);
                mRecordingFileListView.setItemChecked(position, true);
                editPanel.setVisibility(View.VISIBLE);
                // Returning true consumes the press, so no item click and no playback follow the
                // long press.
                return true;
            }
        });
        stateProgressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags move the label here; onTimeUpdate sets its own label with the
                // progress.
                if (fromUser) {
                    tvStart.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // While this is true, onTimeUpdate leaves the bar alone, so the thumb stays under
                // the finger.
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                // Nothing is loaded while idle, so there is nothing to seek in.
                if (recordingService != null && (playState == 4 || playState == 5)) {
                    // The bar's max is the duration in ms, set in showPlayState, so its progress
                    // is already a seek target in ms.
                    recordingService.seekPlaybackTo(seekBar.getProgress());
                } else {
                    seekBar.setProgress(0);
                    tvStart.setText(formatTime(0));
                }
            }
        });
        // BIND_AUTO_CREATE creates the service if needed; the connection then arrives in
        // onServiceConnected.
        bindService(new Intent(this, RecordingService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Reads the recordings again and shows those whose name contains the search text.
     */
    public final void loadRecordings() {
        // Each call re-reads the database, so renames and deletes show up without patching the
        // lists.
        recordings = mediaDatabase.queryRecordings();
        shownItems = new ArrayList<HistoryItem>();
        // Both sides are lower-cased, so a search for "Meet" shows a recording named "team
        // meeting"; rows with a null name are always hidden.
        String text = searchText.toLowerCase(Locale.getDefault());
        for (HistoryItem item : recordings) {
            if (item.displayName != null && item.displayName.toLowerCase(Locale.getDefault()).contains(text)) {
                shownItems.add(item);
            }
        }
        // A new shownItems list replaced the old one, so the adapter must be told before it reads
        // positions again.
        adapter.notifyDataSetChanged();
    }

    /**
     * Plays a recording from its start. One that is loaded is stopped first: the stop and the
     * play go through the service's command queue in this order.
     */
    public final void play(HistoryItem item) {
        // Before the service connects, a tap or a playNext call is dropped, and playingItem is
        // left unchanged.
        if (recordingService == null) {
            return;
        }
        // Stop before load, so the service never holds two loaded files; playingItem is set before
        // the service reports the new state.
        stopIfLoaded();
        playingItem = item;
        recordingService.playFile(item.filePath);
    }

    /**
     * Reads the service's own state, not playState, which only changes once a posted report has
     * run. Callers must make sure the service is bound.
     */
    public final void stopIfLoaded() {
        int state = recordingService.getState();
        if (state == 4 || state == 5) {
            recordingService.requestStopPlayback();
        }
    }

    @OnClick({R.id.ll_back, R.id.ll_search, R.id.iv_play, R.id.iv_mode, R.id.iv_speed, R.id.tv_share,
            R.id.tv_rename, R.id.tv_delete})
    public void onViewClicked(View view) {
        // Clicks bound through ButterKnife; each case is one control of the screen or the edit
        // panel.
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_search:
                showSearchDialog();
                break;
            case R.id.iv_play:
                if (recordingService == null) {
                    return;
                }
                // Playing pauses and paused resumes. When idle, the last loaded recording restarts
                // from its start, or else the first shown row plays; an empty list does nothing.
                if (playState == 4) {
                    recordingService.requestPausePlayback();
                } else if (playState == 5) {
                    recordingService.requestStartPlayback();
                } else if (playingItem != null) {
                    play(playingItem);
                } else if (!shownItems.isEmpty()) {
                    play(shownItems.get(0));
                }
                break;
            case R.id.iv_mode:
                // Example: from MODE_ALL (2), (2 + 1) % 3 gives 0, MODE_ONCE.
                playMode = (playMode + 1) % MODE_ICONS.length;
                ivMode.setImageResource(MODE_ICONS[playMode]);
                ivMode.setContentDescription(getString(MODE_NAMES[playMode]));
                Toast.makeText(this, MODE_NAMES[playMode], Toast.LENGTH_SHORT).show();
                break;
            case R.id.iv_speed:
                // Example: from index 3 (0.5), (3 + 1) % 4 gives 0 (1.0). Pressed before the
                // service connects, the index still changes and onServiceConnected applies it.
                speedIndex = (speedIndex + 1) % SPEEDS.length;
                if (recordingService != null) {
                    recordingService.player.setSpeed(SPEEDS[speedIndex]);
                }
                // String.valueOf gives "1.5" for 1.5f, which fills the placeholder of list_speed.
                String speedText = getString(R.string.list_speed, String.valueOf(SPEEDS[speedIndex]));
                ivSpeed.setContentDescription(speedText);
                Toast.makeText(this, speedText, Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_share:
                // Shares before closing the panel, because closeEditPanel clears selectedItem.
                share(selectedItem);
                closeEditPanel();
                break;
            case R.id.tv_rename:
                // The panel is closed inside showRenameDialog, after the item has been handed
                // over.
                showRenameDialog(selectedItem);
                break;
            case R.id.tv_delete:
                // The panel stays open while the dialog shows, so selectedItem is still set when
                // onDialogAccepted arrives.
                ConfirmDialog.with(this, getSupportFragmentManager())
                        .setTitle(R.string.list_delete_title)
                        .setContent(R.string.list_delete_content)
                        .setPositiveText(R.string.button_ok)
                        .setNegativeText(R.string.cancel)
                        .setRequestCode(REQUEST_DELETE)
                        .show();
                break;
        }
    }

    /**
     * Clearing selectedItem also turns a later delete confirmation into a no-op; the refresh
     * redraws the row highlight.
     */
    public final void closeEditPanel() {
        selectedItem = null;
        mRecordingFileListView.clearChoices();
        editPanel.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    public final void share(HistoryItem item) {
        // The authority must match the FileProvider declared for the app; the content URI, with
        // the read grant below, lets the receiving app open the file.
        Uri uri = FileProvider.getUriForFile(this, "com.tw.renlano.fileprovider", new File(item.filePath));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, getString(R.string.list_share_with)));
    }

    /**
     * Prefilled with the current text; OK trims it and reloads, cancel keeps the filter, and an
     * empty entry shows everything again.
     */
    public final void showSearchDialog() {
        final EditText input = new EditText(this);
        input.setSingleLine(true);
        input.setText(searchText);
        new AlertDialog.Builder(this)
                .setTitle(R.string.list_search)
                .setView(input)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        searchText = input.getText().toString().trim();
                        loadRecordings();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * The item is captured here because closeEditPanel below clears selectedItem before the user
     * answers.
     */
    public final void showRenameDialog(final HistoryItem item) {
        final EditText input = new EditText(this);
        input.setSingleLine(true);
        input.setText(item.displayName);
        new AlertDialog.Builder(this)
                .setTitle(R.string.list_rename)
                .setView(input)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rename(item, input.getText().toString().trim());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
        // show does not wait for an answer, so the panel closes while the dialog is still open.
        closeEditPanel();
    }

    /**
     * Renames the file in its folder, keeping its extension, and then its row. An empty name, or
     * one taken by another file (renameTo would replace it), is refused.
     */
    public final void rename(HistoryItem item, String newTitle) {
        // Example: "/x/rec1.m4a" renamed to "talk" keeps ".m4a" and becomes "/x/talk.m4a". A name
        // whose only dot is its first character gets no extension, since dot must be above 0.
        File oldFile = new File(item.filePath);
        String name = oldFile.getName();
        int dot = name.lastIndexOf('.');
        String extension = dot > 0 ? name.substring(dot) : "";
        File newFile = new File(oldFile.getParentFile(), newTitle + extension);
        // An unchanged name maps to the same file, which exists; this early return stops that from
        // showing as a failure.
        if (newTitle.equals(item.displayName) && newFile.equals(oldFile)) {
            return;
        }
        if (newTitle.isEmpty() || newFile.exists()) {
            Toast.makeText(this, R.string.list_rename_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // The player holds the old path, so a loaded file is stopped before it moves.
        if (isPlayingItem(item)) {
            stopIfLoaded();
            playingItem = null;
        }
        // The database is updated only after the file has moved; either failure shows the toast,
        // and the list is reloaded in every case.
        if (!oldFile.renameTo(newFile) || !mediaDatabase.renameRecording(item.filePath, newTitle, newFile.getPath())) {
            Toast.makeText(this, R.string.list_rename_failed, Toast.LENGTH_SHORT).show();
        }
        loadRecordings();
    }

    /**
     * A loaded recording is stopped first, then the file and its database row are removed, and the
     * panel and list are refreshed.
     */
    public final void delete(HistoryItem item) {
        if (isPlayingItem(item)) {
            stopIfLoaded();
            playingItem = null;
        }
        new File(item.filePath).delete();
        mediaDatabase.deleteRecording(item.filePath);
        closeEditPanel();
        loadRecordings();
    }

    @Override
    public void onDialogAccepted(int requestCode) {
        // If a row tap closed the panel while the dialog was open, selectedItem is null and
        // nothing is deleted.
        if (requestCode == REQUEST_DELETE && selectedItem != null) {
            delete(selectedItem);
        }
    }

    /**
     * Nothing to undo on cancel; the panel and selection stay as they were.
     */
    @Override
    public void onDialogCancelled(int requestCode) {
    }

    /**
     * Dismissal follows every answer and needs no action here.
     */
    @Override
    public void onDialogDismissed(int requestCode) {
    }

    /**
     * Called from the service's command thread.
     */
    @Override
    public void onStateChanged(final int state) {
        // Read now: by the time the handler runs, a next start may have cleared it.
        final boolean finished = state == 1 && recordingService != null && recordingService.player.completed;
        // The state is passed into the Runnable as it was reported, so each posted update shows
        // its own state even if several queue up.
        handler.post(new Runnable() {
            @Override
            public void run() {
                showPlayState(state, finished);
            }
        });
    }

    /**
     * The list only plays, so recorder reports are ignored.
     */
    @Override
    public void onRecorderStateChanged(RecorderBase recorder, int state) {
    }

    /**
     * Time comes in whole seconds and the bar counts ms, so 7 gives progress 7000 and "00:07".
     */
    @Override
    public void onTimeUpdate(final int second) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Not while dragging or paused, so the thumb stays where the user or the pause
                // left it.
                if (stateProgressBar != null && !seeking && playState == 4) {
                    stateProgressBar.setProgress(second * 1000);
                    tvStart.setText(formatTime(second * 1000L));
                }
            }
        });
    }

    /**
     * Posted because the helper shows UI, which must happen on the main thread.
     */
    @Override
    public void onError(final int errorCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                RecordErrorHelper.showError(RecordingFileList.this, errorCode);
            }
        });
    }

    /**
     * Runs on the main thread through the handler. playState is set before the adapter refresh, so
     * the rows read the new state.
     */
    public final void showPlayState(int state, boolean finished) {
        // A call already on its way when the screen closed finds the views unbound.
        if (ivPlay == null) {
            return;
        }
        playState = state;
        if (state == 4) {
            // Read on every change to playing, including a resume, so the bar's max always matches
            // the loaded file.
            int duration = recordingService.player.getDuration();
            stateProgressBar.setMax(duration);
            tvEnd.setText(formatTime(duration));
            ivPlay.setImageResource(R.drawable.ic_list_pause);
            // A paused animator still counts as started, so a resume continues from the current
            // angle instead of jumping back to 0.
            if (discAnimator.isStarted()) {
                discAnimator.resume();
            } else {
                discAnimator.start();
            }
            // The arm swings 25 degrees onto the disc over 300 ms, and back to 0 for any other
            // state.
            ivPoint.animate().rotation(25f).setDuration(300);
        } else {
            ivPlay.setImageResource(R.drawable.ic_list_play);
            ivPoint.animate().rotation(0f).setDuration(300);
            if (state == 5) {
                discAnimator.pause();
            } else {
                // Idle resets the disc angle and the progress, so the next start begins from a
                // clean view.
                discAnimator.cancel();
                rlCd.setRotation(0f);
                stateProgressBar.setProgress(0);
                tvStart.setText(formatTime(0));
            }
        }
        adapter.notifyDataSetChanged();
        // Only a natural end advances; a stop, an error or a pause never calls playNext.
        if (finished) {
            playNext();
        }
    }

    /**
     * After a recording played to its end the mode decides: once stops, repeat plays it again,
     * all plays the next shown row and stops after the last.
     */
    public final void playNext() {
        // playingItem is null after the loaded recording was renamed or deleted, and nothing
        // follows then.
        if (playingItem == null) {
            return;
        }
        if (playMode == MODE_REPEAT_ONE) {
            play(playingItem);
        } else if (playMode == MODE_ALL) {
            // The loop stops before the last row, so the last one has no successor: with A, B, C
            // shown, B leads to C and C ends playback. A playing item hidden by the filter also
            // ends it.
            for (int i = 0; i < shownItems.size() - 1; i++) {
                if (isPlayingItem(shownItems.get(i))) {
                    play(shownItems.get(i + 1));
                    return;
                }
            }
        }
    }

    /**
     * Rows are read anew after every change, so the loaded recording is found by its path.
     */
    public final boolean isPlayingItem(HistoryItem item) {
        // Compares paths, not references, because every load builds new HistoryItem objects.
        return playingItem != null && playingItem.filePath.equals(item.filePath);
    }

    /**
     * Formats ms as mm:ss with the service's shared format, which is not thread-safe.
     */
    public static String formatTime(long ms) {
        // The lock keeps another thread from changing the zone or formatting between these two
        // calls. Example: 65000 ms gives "01:05".
        synchronized (RecordingService.timeFormat) {
            // A duration is not a time of day: the zone offset must not be added.
            RecordingService.timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return RecordingService.timeFormat.format(new Date(ms));
        }
    }

    @Override
    public void onDestroy() {
        // Playback is stopped, and the listeners are reset before unbinding, so no report can
        // reach a destroyed screen.
        if (recordingService != null) {
            stopIfLoaded();
            recordingService.resetPlayListeners();
            unbindService(serviceConnection);
            recordingService = null;
        }
        // Drops posted updates that have not run yet; ivPlay's null check covers any that run
        // later.
        handler.removeCallbacksAndMessages(null);
        discAnimator.cancel();
        // The bars' timers run on their own threads until stopped.
        for (int i = 0; i < mRecordingFileListView.getChildCount(); i++) {
            ((MusicView) mRecordingFileListView.getChildAt(i).findViewById(R.id.music_view)).setRunning(false);
        }
        // Called last, after the views and service are released.
        super.onDestroy();
    }

    /**
     * Rows of the recordings list; the playing row's bars move.
     */
    public class RecordingAdapter extends BaseAdapter {
        /**
         * Counts only the filtered rows, so positions match shownItems.
         */
        @Override
        public int getCount() {
            return shownItems.size();
        }

        @Override
        public HistoryItem getItem(int position) {
            return shownItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id names a different recording after the filter
            // changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // Recycled rows are reused; inflate is given the parent for layout params but does not
            // attach, since the ListView adds the row itself.
            if (row == null) {
                row = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recording, parent, false);
            }
            HistoryItem item = getItem(position);
            ((TextView) row.findViewById(R.id.tv_name)).setText(item.displayName);
            ((TextView) row.findViewById(R.id.tv_date)).setText(dateFormat.format(new Date(item.timestamp)));
            ((TextView) row.findViewById(R.id.tv_duration)).setText(formatTime(item.duration));
            MusicView bars = row.findViewById(R.id.music_view);
            // A row's bars move only when the service reported playing and the row's path matches
            // the loaded one.
            boolean playing = playState == 4 && isPlayingItem(item);
            // Bars that already move keep their timer, so only a change is handed on.
            if (bars.isRunning() != playing) {
                bars.setRunning(playing);
            }
            return row;
        }
    }
}
