/*
 * Binds twelve views of MainActivity's layout to fields of target. Five of them, ll_settings,
 * audioWave, btnFlag, btnRecord and btnSave, also get a debounced click listener that passes the
 * clicked view to the single target.onViewClicked, which has to tell them apart by that view.
 * unbind clears every field and listener and throws if called a second time.
 */
package com.tw.renlano.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionButton;
import com.shuyu.waveview.AudioWaveView;
import com.tw.renlano.R;
import com.tw.renlano.view.TimerUpdateView;

public class MainActivity_ViewBinding implements Unbinder {
  public MainActivity target;

  /**
   * References to the five clickable views, kept only so unbind can detach their listeners; views
   * without listeners need none.
   */
  public View llSettingsView;

  public View audioWaveView;

  public View btnFlagView;

  public View btnRecordView;

  public View btnSaveView;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // Reused for each clickable lookup and then copied into its holder field.
    View view;
    view = Utils.findRequiredView(source, R.id.ll_settings, "field 'llSettings' and method 'onViewClicked'");
    target.llSettings = Utils.castView(view, R.id.ll_settings, "field 'llSettings'", LinearLayout.class);
    llSettingsView = view;
    // DebouncingOnClickListener drops a click that comes too soon after another debounced click,
    // so rapid taps reach onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        // clickView is the view tapped, here ll_settings, letting the shared handler branch on its
        // id.
        target.onViewClicked(clickView);
      }
    });
    // findRequiredViewAsType finds and casts in one step and is used for views that take no click
    // listener.
    target.ivSettings = Utils.findRequiredViewAsType(source, R.id.iv_settings, "field 'ivSettings'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.audioWave, "field 'audioWave' and method 'onViewClicked'");
    target.audioWave = Utils.castView(view, R.id.audioWave, "field 'audioWave'", AudioWaveView.class);
    audioWaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onViewClicked(clickView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFlag, "field 'btnFlag' and method 'onViewClicked'");
    target.btnFlag = Utils.castView(view, R.id.btnFlag, "field 'btnFlag'", FloatingActionButton.class);
    btnFlagView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onViewClicked(clickView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnRecord, "field 'btnRecord' and method 'onViewClicked'");
    target.btnRecord = Utils.castView(view, R.id.btnRecord, "field 'btnRecord'", FloatingActionButton.class);
    btnRecordView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onViewClicked(clickView);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSave, "field 'btnSave' and method 'onViewClicked'");
    target.btnSave = Utils.castView(view, R.id.btnSave, "field 'btnSave'", FloatingActionButton.class);
    btnSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onViewClicked(clickView);
      }
    });
    target.llRecord = Utils.findRequiredViewAsType(source, R.id.llRecord, "field 'llRecord'", LinearLayout.class);
    target.mChronometer = Utils.findRequiredViewAsType(source, R.id.chronometer, "field 'mChronometer'", TextView.class);
    target.tvQuality = Utils.findRequiredViewAsType(source, R.id.tv_quality, "field 'tvQuality'", TextView.class);
    target.recordingStatusText = Utils.findRequiredViewAsType(source, R.id.recording_status_text, "field 'recordingStatusText'", TextView.class);
    // The field timerUpdateView is bound to the id time, so field and id names differ here.
    target.timerUpdateView = Utils.findRequiredViewAsType(source, R.id.time, "field 'timerUpdateView'", TimerUpdateView.class);
    // Cast to RelativeLayout when bound, so a view of another type under ll_top fails here rather
    // than on later use.
    target.rlTop = Utils.findRequiredViewAsType(source, R.id.ll_top, "field 'rlTop'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled first, so a second unbind fails the check above instead of nulling fields
    // again.
    this.target = null;

    target.llSettings = null;
    target.ivSettings = null;
    target.audioWave = null;
    target.btnFlag = null;
    target.btnRecord = null;
    target.btnSave = null;
    target.llRecord = null;
    target.mChronometer = null;
    target.tvQuality = null;
    target.recordingStatusText = null;
    target.timerUpdateView = null;
    target.rlTop = null;

    // Each listener captures target, so removing it stops the views from keeping the activity
    // reachable.
    llSettingsView.setOnClickListener(null);
    llSettingsView = null;
    audioWaveView.setOnClickListener(null);
    audioWaveView = null;
    btnFlagView.setOnClickListener(null);
    btnFlagView = null;
    btnRecordView.setOnClickListener(null);
    btnRecordView = null;
    btnSaveView.setOnClickListener(null);
    btnSaveView = null;
  }
}
