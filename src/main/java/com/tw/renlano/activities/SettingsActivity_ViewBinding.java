/*
 * Connects a SettingsActivity to its layout for the ButterKnife library. The constructor looks up
 * each view by id in the given source view and stores it in the activity's field. It also attaches
 * a click listener to every row, and each listener forwards to onViewClicked. unbind reverses this
 * by clearing the activity's fields and the listeners, and it may be called only once. The view
 * fields kept here let unbind remove the listeners from the same views later.
 */
package com.tw.renlano.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tw.renlano.R;

public class SettingsActivity_ViewBinding implements Unbinder {
  /**
   * Cleared in unbind; a null value marks the bindings as already released.
   */
  public SettingsActivity target;

  public View llBackView;

  public View rlMuteView;

  public View rlRenameView;

  public View rlNotificationView;

  public View rlFormatView;

  public View rlQualityView;

  public View rlRestoreView;

  public View rlPrivacyView;

  public View rlAboutView;

  public View rlFeedbackView;

  /**
   * The rate row is held only here, because the activity has no field for it.
   */
  public View rlRateView;

  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    // Reused for each clickable row: the view is found, cast to the activity's field type, then
    // kept in a field here for unbind.
    View view;
    // findRequiredView throws when the id is absent from source; the quoted text names the field
    // and method in that error message.
    view = Utils.findRequiredView(source, R.id.ll_back, "field 'llBack' and method 'onViewClicked'");
    // castView throws if the view is not a LinearLayout, so a change of the row's type in the
    // layout fails here, at bind time.
    target.llBack = Utils.castView(view, R.id.ll_back, "field 'llBack'", LinearLayout.class);
    llBackView = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a quick double tap does not open two dialogs or activities.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onViewClicked(clickView);
      }
    });
    // Switches and text views are only looked up and typed. They get no listener here, because the
    // activity attaches its own check listener in initViews.
    target.muteSwitch = Utils.findRequiredViewAsType(source, R.id.mute_switch, "field 'muteSwitch'", Switch.class);
    view = Utils.findRequiredView(source, R.id.rl_mute, "field 'rlMute' and method 'onViewClicked'");
    target.rlMute = Utils.castView(view, R.id.rl_mute, "field 'rlMute'", RelativeLayout.class);
    rlMuteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onViewClicked(clickView);
      }
    });
    target.renameSwitch = Utils.findRequiredViewAsType(source, R.id.rename_switch, "field 'renameSwitch'", Switch.class);
    view = Utils.findRequiredView(source, R.id.rl_rename, "field 'rlRename' and method 'onViewClicked'");
    target.rlRename = Utils.castView(view, R.id.rl_rename, "field 'rlRename'", RelativeLayout.class);
    rlRenameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onViewClicked(clickView);
      }
    });
    target.notificationSwitch = Utils.findRequiredViewAsType(source, R.id.notification_switch, "field 'notificationSwitch'", Switch.class);
    view = Utils.findRequiredView(source, R.id.rl_notification, "field 'rlNotification' and method 'onViewClicked'");
    target.rlNotification = Utils.castView(view, R.id.rl_notification, "field 'rlNotification'", RelativeLayout.class);
    rlNotificationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onViewClicked(clickView);
      }
    });
    target.tvFormat = Utils.findRequiredViewAsType(source, R.id.tv_format, "field 'tvFormat'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_format, "field 'rlFormat' and method 'onViewClicked'");
    target.rlFormat = Utils.castView(view, R.id.rl_format, "field 'rlFormat'", RelativeLayout.class);
    rlFormatView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onViewClicked(clickView);
      }
    });
    target.tvQuality = Utils.findRequiredViewAsType(source, R.id.tv_quality, "field 'tvQuality'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_quality, "field 'rlQuality' and method 'onViewClicked'");
    target.rlQuality = Utils.castView(view, R.id.rl_quality, "field 'rlQuality'", RelativeLayout.class);
    rlQualityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onViewClicked(clickView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_restore, "field 'rlRestore' and method 'onViewClicked'");
    target.rlRestore = Utils.castView(view, R.id.rl_restore, "field 'rlRestore'", RelativeLayout.class);
    rlRestoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onViewClicked(clickView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_privacy, "field 'rlPrivacy' and method 'onViewClicked'");
    target.rlPrivacy = Utils.castView(view, R.id.rl_privacy, "field 'rlPrivacy'", RelativeLayout.class);
    rlPrivacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onViewClicked(clickView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_about, "field 'rlAbout' and method 'onViewClicked'");
    target.rlAbout = Utils.castView(view, R.id.rl_about, "field 'rlAbout'", RelativeLayout.class);
    rlAboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onViewClicked(clickView);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_feedback, "field 'rlFeedback' and method 'onViewClicked'");
    target.rlFeedback = Utils.castView(view, R.id.rl_feedback, "field 'rlFeedback'", RelativeLayout.class);
    rlFeedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onViewClicked(clickView);
      }
    });
    // Bound only for its click, so the error text names the method alone.
    view = Utils.findRequiredView(source, R.id.rl_rate, "method 'onViewClicked'");
    rlRateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onViewClicked(clickView);
      }
    });
  }

  @Override
  public void unbind() {
    SettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else so that a repeated call is rejected by the check above.
    this.target = null;

    // Nulling the activity's view fields drops its references to the layout; any later use of them
    // gives a NullPointerException.
    target.llBack = null;
    target.muteSwitch = null;
    target.rlMute = null;
    target.renameSwitch = null;
    target.rlRename = null;
    target.notificationSwitch = null;
    target.rlNotification = null;
    target.tvFormat = null;
    target.rlFormat = null;
    target.tvQuality = null;
    target.rlQuality = null;
    target.rlRestore = null;
    target.rlPrivacy = null;
    target.rlAbout = null;
    target.rlFeedback = null;

    // Listeners are also removed from the stored views, since each listener holds the activity as
    // its target.
    llBackView.setOnClickListener(null);
    llBackView = null;
    rlMuteView.setOnClickListener(null);
    rlMuteView = null;
    rlRenameView.setOnClickListener(null);
    rlRenameView = null;
    rlNotificationView.setOnClickListener(null);
    rlNotificationView = null;
    rlFormatView.setOnClickListener(null);
    rlFormatView = null;
    rlQualityView.setOnClickListener(null);
    rlQualityView = null;
    rlRestoreView.setOnClickListener(null);
    rlRestoreView = null;
    rlPrivacyView.setOnClickListener(null);
    rlPrivacyView = null;
    rlAboutView.setOnClickListener(null);
    rlAboutView = null;
    rlFeedbackView.setOnClickListener(null);
    rlFeedbackView = null;
    rlRateView.setOnClickListener(null);
    rlRateView = null;
  }
}
