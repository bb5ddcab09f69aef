/*
 * Binds HRCaseVariableScreen's toolbar, container layout, bottom layout, refresh icon and spinner
 * fields to layout views, and routes three clicks: the refresh icon to onRefreshClicked, the
 * submit text to submitOnClicked and the back text to backOnClicked. Each view with a click
 * handler is also kept in a field here, so unbind can detach its listener after nulling the
 * activity's fields. A second unbind throws.
 */
package com.calrivo.servicenow.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calrivo.servicenow.R;

public class HRCaseVariableScreen_ViewBinding implements Unbinder {
  private HRCaseVariableScreen target;

  private View refreshIconView;

  /**
   * Held only for its listener; the activity gets no field for the submit or back view.
   */
  private View submitTextView;

  private View backTextView;

  @UiThread
  public HRCaseVariableScreen_ViewBinding(HRCaseVariableScreen target) {
    // Searches the activity's whole decor view for the ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HRCaseVariableScreen_ViewBinding(final HRCaseVariableScreen target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar_view, "field 'mToolbar'", Toolbar.class);
    target.mContainerLayout = Utils.findRequiredViewAsType(source, R.id.hr_case_variable_screen_container_layout, "field 'mContainerLayout'", LinearLayout.class);
    target.mBottomLayout = Utils.findRequiredViewAsType(source, R.id.hr_case_variable_screen_bottom_layout, "field 'mBottomLayout'", RelativeLayout.class);
    // The local view variable is reused for each clickable view; each is saved to its own field
    // before the next lookup overwrites it.
    view = Utils.findRequiredView(source, R.id.toolbar_refresh_icon, "field 'mRefreshIcon' and method 'onRefreshClicked'");
    target.mRefreshIcon = Utils.castView(view, R.id.toolbar_refresh_icon, "field 'mRefreshIcon'", ImageView.class);
    refreshIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRefreshClicked();
      }
    });
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.toolbar_progress_icon, "field 'mProgressBar'", ProgressBar.class);
    // A required lookup throws if this id is missing; submitOnClicked receives the clicked view,
    // while backOnClicked takes no argument.
    view = Utils.findRequiredView(source, R.id.hr_case_variable_screen_submit_text_view, "method 'submitOnClicked'");
    submitTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitOnClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.hr_case_variable_screen_back_text_view, "method 'backOnClicked'");
    backTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backOnClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HRCaseVariableScreen target = this.target;
    // Nulling target first makes a second call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mContainerLayout = null;
    target.mBottomLayout = null;
    target.mRefreshIcon = null;
    target.mProgressBar = null;

    // Listeners are removed so these views no longer reach the activity through their callbacks.
    refreshIconView.setOnClickListener(null);
    refreshIconView = null;
    submitTextView.setOnClickListener(null);
    submitTextView = null;
    backTextView.setOnClickListener(null);
    backTextView = null;
  }
}
