/*
 * Connects a NotificationHolder's four text views to the views with matching ids in its row, and
 * clears them again on unbind. The constructor looks up each required view and throws if one is
 * missing or has the wrong type. unbind can run only once, and a second call throws.
 */
package com.calrivo.servicenow.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calrivo.servicenow.R;

public class NotificationAdapter$NotificationHolder_ViewBinding implements Unbinder {
  private NotificationAdapter.NotificationHolder target;

  @UiThread
  public NotificationAdapter$NotificationHolder_ViewBinding(NotificationAdapter.NotificationHolder target,
      View source) {
    this.target = target;

    // The quoted field description is used only in the error message raised when the id is absent
    // or the view is not a TextView.
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.notification_adapter_title_text_view, "field 'titleTextView'", TextView.class);
    target.shortDesTextView = Utils.findRequiredViewAsType(source, R.id.notification_adapter_short_des_text_view, "field 'shortDesTextView'", TextView.class);
    target.priorityTextView = Utils.findRequiredViewAsType(source, R.id.notification_adapter_priority_text_view, "field 'priorityTextView'", TextView.class);
    target.createdByTextView = Utils.findRequiredViewAsType(source, R.id.notification_adapter_created_by_text_view, "field 'createdByTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field set to null before the views are cleared, so a
    // second unbind finds null and throws instead of clearing twice.
    NotificationAdapter.NotificationHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Setting the holder's fields to null drops its references to the row's views.
    target.titleTextView = null;
    target.shortDesTextView = null;
    target.priorityTextView = null;
    target.createdByTextView = null;
  }
}
