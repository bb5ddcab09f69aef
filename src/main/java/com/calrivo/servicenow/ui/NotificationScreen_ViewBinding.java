/*
 * Fills NotificationScreen's three annotated view fields by looking each id up under a root view
 * and casting it, throwing when a view is absent or of the wrong type; no listeners are installed.
 * unbind clears the fields and may be called once only.
 */
package com.calrivo.servicenow.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calrivo.servicenow.R;

public class NotificationScreen_ViewBinding implements Unbinder {
  private NotificationScreen target;

  @UiThread
  public NotificationScreen_ViewBinding(NotificationScreen target) {
    // Uses the window's decor view as root, so the content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NotificationScreen_ViewBinding(NotificationScreen target, View source) {
    this.target = target;

    target.mNotificationRecyclerView = Utils.findRequiredViewAsType(source, R.id.notification_recycle_view, "field 'mNotificationRecyclerView'", RecyclerView.class);
    target.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.notification_screen_empty_text_view, "field 'mEmptyTextView'", TextView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar_view, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationScreen target = this.target;
    // target is nulled on the first unbind, making any later call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNotificationRecyclerView = null;
    target.mEmptyTextView = null;
    target.mToolbar = null;
  }
}
