/*
 * Sets the single bound field, the toolbar, from the layout, and clears it again in unbind, which
 * may be called only once.
 */
package com.calrivo.servicenow.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calrivo.servicenow.R;

/**
 * ButterKnife generated file.
 */
public class ReportScreen_ViewBinding implements Unbinder {
  private ReportScreen target;

  @UiThread
  public ReportScreen_ViewBinding(ReportScreen target) {
    // Uses the decor view, so the layout must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReportScreen_ViewBinding(ReportScreen target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar_view, "field 'mToolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportScreen target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
  }
}
