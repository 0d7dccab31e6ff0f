/*
 * Binds ContactActivity's ll_back view to target.llBack and sends its debounced clicks to
 * onViewClicked; unbind clears the field and the listener.
 */
package com.tw.renlano.activities;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.tw.renlano.R;

public class ContactActivity_ViewBinding implements Unbinder {
  public ContactActivity target;

  public View llBackView;

  public ContactActivity_ViewBinding(final ContactActivity target, View source) {
    this.target = target;

    View view;
    // Fails at bind time if the layout has no ll_back, naming the field and method in the message.
    view = Utils.findRequiredView(source, R.id.ll_back, "field 'llBack' and method 'onViewClicked'");
    target.llBack = Utils.castView(view, R.id.ll_back, "field 'llBack'", LinearLayout.class);
    llBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickView) {
        target.onViewClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ContactActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the rest so a repeated unbind hits the check above and throws.
    this.target = null;

    target.llBack = null;

    llBackView.setOnClickListener(null);
    llBackView = null;
  }
}
