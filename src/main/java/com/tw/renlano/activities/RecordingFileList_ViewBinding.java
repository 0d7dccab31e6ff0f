/*
 * Binds twenty-two views of the RecordingFileList layout to fields of target. Eight of them,
 * ll_back, ll_search, iv_play, iv_mode, iv_speed, tv_share, tv_rename and tv_delete, also get a
 * debounced click listener that passes the clicked view to target.onViewClicked, so one handler
 * serves all eight and must branch on the view. unbind clears all fields and the eight listeners,
 * and a second call throws.
 */
package com.tw.renlano.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tw.renlano.R;

public class RecordingFileList_ViewBinding implements Unbinder {
  public RecordingFileList target;

  /**
   * One holder per clickable view, used only by unbind to detach its listener.
   */
  public View llBackView;

  public View llSearchView;

  public View ivPlayView;

  public View ivModeView;

  public View ivSpeedView;

  public View tvShareView;

  public View tvRenameView;

  public View tvDeleteView;

  /**
   * Lookups run in order and each throws if its view is absent or of the wrong type, so a failure
   * leaves earlier fields set and later ones unset.
   */
  public RecordingFileList_ViewBinding(final RecordingFileList target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.ll_back, "field 'llBack' and method 'onViewClicked'");
    target.llBack = Utils.castView(view, R.id.ll_back, "field 'llBack'", LinearLayout.class);
    llBackView = view;
    // The listener captures target, so it is removed in unbind along with the holder reference.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onViewClicked(clickView);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_search, "field 'llSearch' and method 'onViewClicked'");
    target.llSearch = Utils.castView(view, R.id.ll_search, "field 'llSearch'", LinearLayout.class);
    llSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onViewClicked(clickView);
      }
    });
    // Bound as a ListView; this binding adds no item listener to it.
    target.mRecordingFileListView = Utils.findRequiredViewAsType(source, R.id.recording_file_list_view, "field 'mRecordingFileListView'", ListView.class);
    target.tvStart = Utils.findRequiredViewAsType(source, R.id.tv_start, "field 'tvStart'", TextView.class);
    // Cast to SeekBar, so the view under stateProgressBar must be a SeekBar or a subclass.
    target.stateProgressBar = Utils.findRequiredViewAsType(source, R.id.stateProgressBar, "field 'stateProgressBar'", SeekBar.class);
    target.tvEnd = Utils.findRequiredViewAsType(source, R.id.tv_end, "field 'tvEnd'", TextView.class);
    target.ivCenter = Utils.findRequiredViewAsType(source, R.id.iv_center, "field 'ivCenter'", ImageView.class);
    target.rlCd = Utils.findRequiredViewAsType(source, R.id.rl_cd, "field 'rlCd'", RelativeLayout.class);
    target.ivPoint = Utils.findRequiredViewAsType(source, R.id.iv_point, "field 'ivPoint'", ImageView.class);
    target.rlControl = Utils.findRequiredViewAsType(source, R.id.rl_control, "field 'rlControl'", RelativeLayout.class);
    // Same pattern as ll_back: castView checks the type, the holder keeps the view, and the
    // listener forwards to onViewClicked.
    view = Utils.findRequiredView(source, R.id.iv_play, "field 'ivPlay' and method 'onViewClicked'");
    target.ivPlay = Utils.castView(view, R.id.iv_play, "field 'ivPlay'", ImageView.class);
    ivPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onViewClicked(clickView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_mode, "field 'ivMode' and method 'onViewClicked'");
    target.ivMode = Utils.castView(view, R.id.iv_mode, "field 'ivMode'", ImageView.class);
    ivModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onViewClicked(clickView);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_speed, "field 'ivSpeed' and method 'onViewClicked'");
    target.ivSpeed = Utils.castView(view, R.id.iv_speed, "field 'ivSpeed'", ImageView.class);
    ivSpeedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onViewClicked(clickView);
      }
    });
    // ivBack and ivSearch get no listener here; the clicks this binding wires for back and search
    // go on ll_back and ll_search.
    target.ivBack = Utils.findRequiredViewAsType(source, R.id.ivBack, "field 'ivBack'", ImageView.class);
    target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
    target.ivSearch = Utils.findRequiredViewAsType(source, R.id.iv_search, "field 'ivSearch'", ImageView.class);
    // tv_share, tv_rename and tv_delete are wired the same way and reach the same onViewClicked.
    view = Utils.findRequiredView(source, R.id.tv_share, "field 'tvShare' and method 'onViewClicked'");
    target.tvShare = Utils.castView(view, R.id.tv_share, "field 'tvShare'", TextView.class);
    tvShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onViewClicked(clickView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_rename, "field 'tvRename' and method 'onViewClicked'");
    target.tvRename = Utils.castView(view, R.id.tv_rename, "field 'tvRename'", TextView.class);
    tvRenameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onViewClicked(clickView);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_delete, "field 'tvDelete' and method 'onViewClicked'");
    target.tvDelete = Utils.castView(view, R.id.tv_delete, "field 'tvDelete'", TextView.class);
    tvDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onViewClicked(clickView);
      }
    });
    target.editPanel = Utils.findRequiredViewAsType(source, R.id.edit_panel, "field 'editPanel'", LinearLayout.class);
    // flBottom is cast to the androidx CardView, so the layout must use that class or a subclass.
    target.flBottom = Utils.findRequiredViewAsType(source, R.id.fl_bottom, "field 'flBottom'", CardView.class);
    // Last lookup; reaching here means all twenty-two fields are set.
    target.mEmptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mEmptyView'", TextView.class);
  }

  @Override
  public void unbind() {
    // Copied to a local before the field is nulled so the fields below can still be cleared.
    RecordingFileList target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled, dropping the activity's references to its
    // views.
    target.llBack = null;
    target.llSearch = null;
    target.mRecordingFileListView = null;
    target.tvStart = null;
    target.stateProgressBar = null;
    target.tvEnd = null;
    target.ivCenter = null;
    target.rlCd = null;
    target.ivPoint = null;
    target.rlControl = null;
    target.ivPlay = null;
    target.ivMode = null;
    target.ivSpeed = null;
    target.ivBack = null;
    target.tvTitle = null;
    target.ivSearch = null;
    target.tvShare = null;
    target.tvRename = null;
    target.tvDelete = null;
    target.editPanel = null;
    target.flBottom = null;
    target.mEmptyView = null;

    // Only the eight views that got listeners are touched here; each listener captures target, so
    // detaching it stops the views from holding the activity.
    llBackView.setOnClickListener(null);
    llBackView = null;
    llSearchView.setOnClickListener(null);
    llSearchView = null;
    ivPlayView.setOnClickListener(null);
    ivPlayView = null;
    ivModeView.setOnClickListener(null);
    ivModeView = null;
    ivSpeedView.setOnClickListener(null);
    ivSpeedView = null;
    tvShareView.setOnClickListener(null);
    tvShareView = null;
    tvRenameView.setOnClickListener(null);
    tvRenameView = null;
    tvDeleteView.setOnClickListener(null);
    tvDeleteView = null;
  }
}
